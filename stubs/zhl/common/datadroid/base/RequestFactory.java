// Stand-in for the maker's common library (not served): makes a request by code; the code table names the app's
// request classes.
package zhl.common.datadroid.base;

import com.pelbelor.fep.aphone.poc.AplyJoinClass;
import com.pelbelor.fep.aphone.poc.GetClassInfoApi;
import com.pelbelor.fep.aphone.poc.GetConfigByKeyApi;
import com.pelbelor.fep.aphone.poc.GetHomeWorkHistoryList;
import com.pelbelor.fep.aphone.poc.GetHomeWorkList;
import com.pelbelor.fep.aphone.poc.GetReciteWordApi;
import com.pelbelor.fep.aphone.poc.GetUserInfoApi;
import com.pelbelor.fep.aphone.poc.SubmitHandWrittenWorkApi;
import com.pelbelor.fep.aphone.poc.question.GetResultHomeworkApi;
import com.pelbelor.fep.aphone.poc.SubmitLessonResult;
import com.pelbelor.fep.aphone.poc.SubmitReadLessonApi;

import java.util.HashMap;
import java.util.Map;

import zhl.common.datadroid.requestmanager.Request;

public class RequestFactory {

    static final Map<Integer, Class<? extends BaseApi>> CODES = new HashMap<Integer, Class<? extends BaseApi>>();

    static {
        // area: base
        CODES.put(2, GetUserInfoApi.class);
        // area: homework
        CODES.put(17, GetHomeWorkList.class);
        CODES.put(18, GetHomeWorkList.class);
        CODES.put(144, GetConfigByKeyApi.class);
        CODES.put(176, SubmitHandWrittenWorkApi.class);
        CODES.put(531, GetHomeWorkHistoryList.class);
        CODES.put(532, GetClassInfoApi.class);
        CODES.put(533, AplyJoinClass.class);
        // area: book
        CODES.put(111, SubmitLessonResult.class);
        CODES.put(126, SubmitReadLessonApi.class);
        // area: words
        CODES.put(541, GetReciteWordApi.class);
        CODES.put(542, GetResultHomeworkApi.class);
        // area: speaking
        CODES.put(105, com.pelbelor.fep.aphone.poc.GetSpokenLessonApi.class);
        CODES.put(106, com.pelbelor.fep.aphone.poc.GetSpokenSentenceApi.class);
        CODES.put(107, com.pelbelor.fep.aphone.poc.PutSentenceScoreApi.class);
        CODES.put(108, com.pelbelor.fep.aphone.poc.PutLessonScoreApi.class);
        CODES.put(109, com.pelbelor.fep.aphone.poc.GetLessonBillboardApi.class);
        CODES.put(110, com.pelbelor.fep.aphone.poc.PutPriseChangeApi.class);
        // area: scene
        CODES.put(112, com.pelbelor.fep.aphone.poc.GetSpokenSceneApi.class);
        CODES.put(113, com.pelbelor.fep.aphone.poc.GetSpokenSceneSentenceApi.class);
        CODES.put(114, com.pelbelor.fep.aphone.poc.PutSceneSentenceScoreApi.class);
        CODES.put(115, com.pelbelor.fep.aphone.poc.PutSceneScoreApi.class);
        CODES.put(116, com.pelbelor.fep.aphone.poc.GetSceneBillboardApi.class);
        // area: me
        CODES.put(10, com.pelbelor.fep.aphone.poc.GetMessageApi.class);
        CODES.put(11, com.pelbelor.fep.aphone.poc.GetMessageApi.class);
        CODES.put(12, com.pelbelor.fep.aphone.poc.ReadMessageApi.class);
        CODES.put(15, com.pelbelor.fep.aphone.poc.UpdateUserinfoApi.class);
        CODES.put(24, com.pelbelor.fep.aphone.poc.GetApkVersionInfo.class);
        CODES.put(25, com.pelbelor.fep.aphone.poc.GetClassGoldRankingApi.class);
        CODES.put(27, com.pelbelor.fep.aphone.poc.GetShareInfoApi.class);
        CODES.put(61, com.pelbelor.fep.aphone.poc.GetUserPurviewInfoApi.class);
        CODES.put(62, com.pelbelor.fep.aphone.poc.GetMemberProduct.class);
        CODES.put(63, com.pelbelor.fep.aphone.poc.PurchaseMemberApi.class);
        CODES.put(64, com.pelbelor.fep.aphone.poc.GetOrderStatusApi.class);
        CODES.put(125, com.pelbelor.fep.aphone.poc.GetBookEnabledApi.class);
        // area: rest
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
