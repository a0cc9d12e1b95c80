/*
 * Uploads a JSON snapshot of the current user to object storage. init requests an upload config
 * through the app's request layer and, on success, stores it and calls initOss. initOss starts a
 * background thread that fetches temporary STS credentials from the app server, builds the shared
 * OSS client, writes the user to a local cache file and, only if that write succeeded, uploads the
 * file asynchronously; the file is deleted once the upload succeeds. The config and client are
 * static fields shared by these steps, so fetchFederationToken and uploadStatisticsFile rely on
 * init having stored a config first.
 */
package com.pelbelor.xxxx.aphone.util;

import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.IOUtils;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.pelbelor.xxxx.aphone.OwnApplicationLike;
import com.pelbelor.xxxx.aphone.english.entity.oss.OssConfigEntity;
import com.pelbelor.xxxx.aphone.personal.entity.UserEntity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import zhl.common.request.RequestBuilder;
import zhl.common.request.RequestListener;
import zhl.common.request.RequestManager;
import zhl.common.request.RequestResult;
import zhl.common.request.RequestTask;
import zhl.common.utils.ApiConfig;
import zhl.common.utils.DeviceUtil;
import zhl.common.utils.JsonHp;

public class StatisticsOssUtil {
    private static final String cacheDir = PasswordEncoder.getBaseDir() + "/mjyyfep/file/OSS/";
    private static final String fileName = "statistics_file_cltxt.txt";
    private static final String cacheFile = cacheDir + fileName;

    private static OssConfigEntity ossConfig;
    private static OSS ossClient;


    /**
     * Any failure while fetching or parsing the token, including an unset config, is caught and
     * replaced by a provider built from empty strings, so client construction in initOss still
     * goes ahead.
     */
    private static OSSStsTokenCredentialProvider createCredentialProvider() {
        OSSStsTokenCredentialProvider credentialProvider;
        try {

            OSSFederationToken federationToken = fetchFederationToken();
            credentialProvider = new OSSStsTokenCredentialProvider(
                    federationToken.getTempAK(),
                    federationToken.getTempSK(),
                    federationToken.getSecurityToken());

        } catch (Exception e) {
            OSSLog.logE(e.toString());
            e.printStackTrace();
            credentialProvider = new OSSStsTokenCredentialProvider("", "", "");
        }

        return credentialProvider;
    }
    private static final String ossEndpoint = "https://oss-cn-qingdao.aliyuncs.com";

    private static final String tokenPath = "/aliyun/aliosskey/";

    private static final String TAG = "StatisticsOssUtil";

    /**
     * Calls the app server's key endpoint for the configured bucket, passing the user's access
     * token as a query parameter, and reads the whole response as UTF-8 JSON. Missing fields
     * become empty strings through optString instead of throwing, and the stream and connection
     * are released in the finally block even if reading fails.
     */
    private static OSSFederationToken fetchFederationToken() throws IOException, JSONException {
        String stsServer = ApiConfig.getBaseUrl() + tokenPath + ossConfig.bucket_name + "?token=" + OwnApplicationLike.getToken().access_token;

        URL stsUrl = new URL(stsServer);
        HttpURLConnection conn = (HttpURLConnection) stsUrl.openConnection();
        InputStream input = conn.getInputStream();
        String jsonText;
        try {
            jsonText = IOUtils.readStreamAsString(input, "utf-8");
        } finally {
            input.close();
            conn.disconnect();
        }
        JSONObject jsonObjs = new JSONObject(jsonText);
        String ak = jsonObjs.optString("AccessKeyId");
        String sk = jsonObjs.optString("AccessKeySecret");
        String token = jsonObjs.optString("SecurityToken");
        String expiration = jsonObjs.optString("Expiration");
        return new OSSFederationToken(ak, sk, token, expiration);
    }

    public static void init(){
        Log.i(TAG, "init");
        // Only a successful result with non-null data reaches initOss; every other path just logs,
        // so ossConfig and ossClient keep their previous values.
        RequestManager.execute(RequestBuilder.build(310, "englishStatistics"), new RequestListener() {
            @Override
            public void onSuccess(RequestTask request, RequestResult result) {
                Log.i(TAG, "get oss config success");
                if (result.isSuccess()) {
                    OssConfigEntity ositem = (OssConfigEntity) result.getData();
                    if (ositem != null) {
                        ossConfig = ositem;
                        initOss();

                    } else {
                        Log.e(TAG, "OssConfig is null: " + result.getMessage());
                    }
                } else {
                    Log.e(TAG, "Result data error: " + result.getMessage());
                }
            }

            @Override
            public void onFailure(RequestTask request, String status) {
                Log.e(TAG, "Get OssConfig failed: " + status);
            }
        });
    }

    private static void initOss(){
        Log.i(TAG, "init oss");

        // Work moves to a new thread because the token fetch is a blocking HTTP call and the
        // request callback may run on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                OSSStsTokenCredentialProvider credentialProvider =
                        createCredentialProvider();

                ClientConfiguration conf = new ClientConfiguration();
                conf.setConnectionTimeout(30 * 1000);
                conf.setSocketTimeout(30 * 1000);

                OSSLog.enableLog();
                ossClient = new OSSClient(OwnApplicationLike.getOauthApplicationContext(), ossEndpoint, credentialProvider, conf);
                Log.i(TAG, "init oss success");
                // The upload starts only when the user snapshot was written, so a failed write
                // never sends the file.
                if(saveUserInfo()){
                    uploadStatisticsFile();
                }
            }
        }).start();
    }

    public OssConfigEntity getOssConfig(){
        return ossConfig;
    }

    public static OSS getOssClient(){
        return ossClient;
    }


    /**
     * Parent directories are created first, since createNewFile fails when they are missing.
     * Creation errors are only printed and the File is returned either way, so callers see the
     * problem when they write.
     */
    private static File createFileIfAbsent(String path){
        File file = new File(path);
        if(!file.exists()){
            try {
                file.getParentFile().mkdirs();
                file.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        return file;
    }

    /**
     * Serializes the user with the shared Gson instance and replaces the file's contents (append
     * is false). Returns true only when both write and close succeed.
     */
    public static boolean saveUserInfo(){
        boolean ret = false;

        Log.i(TAG, "put user");
        File file = createFileIfAbsent(cacheFile);

        UserEntity user = OwnApplicationLike.getUserInfo();
        String strUser = JsonHp.getGson().toJson(user);

        FileWriter write = null;
        try {
            write = new FileWriter(file, false);
            write.write(strUser);
            write.close();
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
            // A failed write still closes the file.
            if (write != null) {
                try {
                    write.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        return ret;
    }

    private static void uploadStatisticsFile(){
        // The object key joins the configured prefix, the current time in milliseconds, the device
        // id and the file name. For example, prefix "stats/" at 1700000000000 on device "abc"
        // gives "stats/1700000000000abcstatistics_file_cltxt.txt", so uploads from one device at
        // different milliseconds get distinct keys.
        String imaKey = ossConfig.event_info_url + System.currentTimeMillis() + DeviceUtil.getDeviceId(OwnApplicationLike.getOauthApplicationContext()) + fileName;
        PutObjectRequest put = new PutObjectRequest(ossConfig.bucket_name, imaKey, cacheFile);

        ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {

            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                handleSuccess(request, result);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                handleFailure(request, clientExcepion, serviceException);
            }

            // Deletes the local cache file after a successful upload, so the next saveUserInfo
            // starts with a new file.
            public void handleSuccess(final PutObjectRequest request, final PutObjectResult result){
                File file = new File(cacheFile);
                Log.e(TAG, "submit success");
                if(file.exists()){
                    file.delete();
                }
            }

            // Either exception may be null. A client exception is a local failure such as a
            // network error, while a service exception carries the server's error code and request
            // ids, which are logged under separate tags. The cache file is kept on failure.
            public void handleFailure(final PutObjectRequest request, final ClientException clientExcepion, final ServiceException serviceException){
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }
}
