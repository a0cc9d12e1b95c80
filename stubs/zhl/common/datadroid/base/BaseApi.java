// Stand-in for the maker's common library (not served): a request class that the RequestManager runs.
package zhl.common.datadroid.base;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;

import zhl.common.utils.ResponseResult;

public abstract class BaseApi {

    private static final String RESULT_KEY = "result";

    private static final java.util.Map<Bundle, ResponseResult<?>> RESULTS =
            java.util.Collections.synchronizedMap(new java.util.WeakHashMap<Bundle, ResponseResult<?>>());

    public abstract Bundle execute(Context context, Serializable... values) throws HttpException;

    public static Bundle toBundle(ResponseResult<?> result) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(RESULT_KEY, result != null && result.isSuccess());
        RESULTS.put(bundle, result);
        return bundle;
    }

    /** The result that toBundle stored with this bundle. */
    public static ResponseResult<?> resultOf(Bundle bundle) {
        return bundle == null ? null : RESULTS.get(bundle);
    }
}
