package zhl.common.datadroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.pelbelor.fep.aphone.TestServer;
import com.pelbelor.fep.aphone.entity.UserEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.ApiServer;
import zhl.common.datadroid.base.RequestFactory;
import zhl.common.datadroid.requestmanager.Request;
import zhl.common.datadroid.requestmanager.RequestManager;
import zhl.common.utils.ResponseResult;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    private final List<Object> answers = new ArrayList<Object>();
    private final List<Boolean> onMainThread = new ArrayList<Boolean>();

    private final RequestManager.RequestListener listener = new RequestManager.RequestListener() {
        @Override
        public void onRequestFinished(Request request, Bundle resultData, ResponseResult result) {
            onMainThread.add(android.os.Looper.myLooper() == android.os.Looper.getMainLooper());
            answers.add(result);
        }

        @Override
        public void onRequestError(Request request, String error, Exception exception) {
            answers.add(exception);
        }

        @Override
        public void onRequestCancelled(Request request) {
        }
    };

    private ApiServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    @Test
    public void aRequestAnswersOnTheMainThreadWithTheParsedData() {
        RequestManager.execute(RuntimeEnvironment.getApplication(), RequestFactory.create(2), listener);
        TestServer.waitFor(() -> !answers.isEmpty());
        ResponseResult result = (ResponseResult) answers.get(0);
        assertTrue(result.isSuccess());
        assertEquals("李明", ((UserEntity) result.getData()).real_name);
        assertTrue(onMainThread.get(0));
    }

    @Test
    public void aRefusedAnswerIsAFailedResult() {
        server.op("userinfo.getstudentinfo", p -> {
            throw new ApiServer.Refused("未登录");
        });
        RequestManager.execute(RuntimeEnvironment.getApplication(), RequestFactory.create(2), listener);
        TestServer.waitFor(() -> !answers.isEmpty());
        ResponseResult result = (ResponseResult) answers.get(0);
        assertFalse(result.isSuccess());
        assertEquals("未登录", result.getMessage());
        assertNull(result.getData());
    }

    @Test
    public void anUnreachableServerReachesTheErrorCallback() {
        TestServer.stop();
        RequestManager.execute(RuntimeEnvironment.getApplication(), RequestFactory.create(2), listener);
        TestServer.waitFor(() -> !answers.isEmpty());
        assertTrue(answers.get(0) instanceof Exception);
    }

    @Test
    public void clearForgetsTheAnswersOfRunningRequests() throws Exception {
        RequestManager.execute(RuntimeEnvironment.getApplication(), RequestFactory.create(2), listener);
        RequestManager.clear();
        Thread.sleep(500);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(answers.isEmpty());
    }
}
