// Stand-in for the maker's common library (not served): runs requests off the main thread and answers on it.
package zhl.common.datadroid.requestmanager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.Serializable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import zhl.common.datadroid.base.BaseApi;
import zhl.common.datadroid.base.RequestFactory;
import zhl.common.utils.ResponseResult;

public class RequestManager {

    public interface RequestListener {
        void onRequestFinished(Request request, Bundle resultData, ResponseResult result);

        void onRequestError(Request request, String error, Exception exception);

        void onRequestCancelled(Request request);
    }

    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final AtomicInteger generation = new AtomicInteger();

    public static void execute(Context context, Request request, RequestListener listener) {
        execute(context, request, listener, null);
    }

    /** As execute, running onAnswer on the main thread just before the listener hears the answer. */
    public static void execute(Context context, final Request request, final RequestListener listener,
                               final Runnable onAnswer) {
        final Context appContext = context.getApplicationContext();
        final int started = generation.get();
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = null;
                Exception failure = null;
                try {
                    Object[] args = request.getArgs();
                    Serializable[] values = new Serializable[args.length];
                    for (int i = 0; i < args.length; i++) {
                        values[i] = (Serializable) args[i];
                    }
                    bundle = RequestFactory.apiFor(request.getRequestType()).execute(appContext, values);
                } catch (Exception e) {
                    failure = e;
                }
                final Bundle answer = bundle;
                final Exception error = failure;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (started != generation.get()) {
                            return;
                        }
                        if (onAnswer != null) {
                            onAnswer.run();
                        }
                        if (error != null) {
                            listener.onRequestError(request, error.getMessage(), error);
                        } else {
                            listener.onRequestFinished(request, answer, BaseApi.resultOf(answer));
                        }
                    }
                });
            }
        });
    }

    /** Forgets the answers of the requests still running. */
    public static void clear() {
        generation.incrementAndGet();
    }
}
