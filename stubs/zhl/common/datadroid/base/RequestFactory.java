// Stand-in for the maker's common library (not served): makes a request by code; the code table names the app's
// request classes.
package zhl.common.datadroid.base;

import com.pelbelor.fep.aphone.poc.*;
import com.pelbelor.fep.aphone.poc.question.GetResultHomeworkApi;

import java.util.HashMap;
import java.util.Map;

import zhl.common.datadroid.requestmanager.Request;

public class RequestFactory {

    static final Map<Integer, Class<? extends BaseApi>> CODES = new HashMap<Integer, Class<? extends BaseApi>>();

    static {
        CODES.put(2, GetUserInfoApi.class);
        CODES.put(17, GetHomeWorkList.class);
        CODES.put(18, GetHomeWorkList.class);
        CODES.put(144, GetConfigByKeyApi.class);
        CODES.put(176, SubmitHandWrittenWorkApi.class);
        CODES.put(531, GetHomeWorkHistoryList.class);
        CODES.put(532, GetClassInfoApi.class);
        CODES.put(533, AplyJoinClass.class);
        CODES.put(111, SubmitLessonResult.class);
        CODES.put(126, SubmitReadLessonApi.class);
        CODES.put(541, GetReciteWordApi.class);
        CODES.put(542, GetResultHomeworkApi.class);
        CODES.put(105, GetSpokenLessonApi.class);
        CODES.put(106, GetSpokenSentenceApi.class);
        CODES.put(107, PutSentenceScoreApi.class);
        CODES.put(108, PutLessonScoreApi.class);
        CODES.put(109, GetLessonBillboardApi.class);
        CODES.put(110, PutPriseChangeApi.class);
        CODES.put(112, GetSpokenSceneApi.class);
        CODES.put(113, GetSpokenSceneSentenceApi.class);
        CODES.put(114, PutSceneSentenceScoreApi.class);
        CODES.put(115, PutSceneScoreApi.class);
        CODES.put(116, GetSceneBillboardApi.class);
        CODES.put(10, GetMessageApi.class);
        CODES.put(11, GetMessageApi.class);
        CODES.put(12, ReadMessageApi.class);
        CODES.put(15, UpdateUserinfoApi.class);
        CODES.put(24, GetApkVersionInfo.class);
        CODES.put(25, GetClassGoldRankingApi.class);
        CODES.put(27, GetShareInfoApi.class);
        CODES.put(61, GetUserPurviewInfoApi.class);
        CODES.put(62, GetMemberProduct.class);
        CODES.put(63, PurchaseMemberApi.class);
        CODES.put(64, GetOrderStatusApi.class);
        CODES.put(125, GetBookEnabledApi.class);
    }

    public static Request create(int code, Object... args) {
        return new Request(code, args);
    }

    /** The request class behind a code. */
    public static BaseApi apiFor(int code) {
        Class<? extends BaseApi> type = CODES.get(code);
        if (type == null) {
            throw new IllegalArgumentException("No request class for code " + code);
        }
        try {
            return type.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
