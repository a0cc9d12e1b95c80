/*
 * Robolectric tests of the request classes whose answers depend on what earlier requests stored on
 * the local ApiServer. The server is started fresh before each test and stopped after it. Some
 * checks read or edit server.state(), the server's JSON state, directly: to check what a request
 * stored, or to set up a record that no request in the test creates.
 */
package com.pelbelor.fep.aphone.poc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.pelbelor.fep.aphone.TestServer;
import com.pelbelor.fep.aphone.entity.AwardResultEntity;
import com.pelbelor.fep.aphone.entity.OrderStatusEntity;
import com.pelbelor.fep.aphone.entity.SendUploadAvatarEntity;
import com.pelbelor.fep.aphone.entity.SignInInfoEntity;
import com.pelbelor.fep.aphone.entity.UploadAvatarEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;
import zhl.common.datadroid.base.BaseApi;

/** The request classes whose answers depend on what earlier requests stored. */
@RunWith(RobolectricTestRunner.class)
public class StateApisTest {

    private final Context context = RuntimeEnvironment.getApplication();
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
    public void everyPaymentOrderStaysUnpaid() throws Exception {
        // Three orders go through three payment routes, and only the internal order numbers are
        // kept.
        String[] orders = {
                GetAlipaySignApi.getAlipaySign(context, 1, 1, 201, 1000).getData().internal_order_no,
                GetWxpayApi.getWxpayOrder(context, 1, 2, 201, 1000).getData().internal_order_no,
                GetUnionPayOrderApi.getUnionPayOrder(context, 6, 3, 202, 3000).getData().internal_order_no};
        assertNotEquals(orders[0], orders[1]);
        for (String order : orders) {
            // Every order is expected to still read status 0, since nothing in the test pays it.
            assertEquals(0, GetOrderStatusApi.getOrderStatus(context, order).getData().status);
        }
        // An order number that no earlier request created.
        ApiRequest<OrderStatusEntity> unknown = GetOrderStatusApi.getOrderStatus(context, "R99");
        assertFalse(unknown.isSuccess());
        assertEquals("订单不存在", unknown.getMessage());
    }

    @Test
    public void rewardsAreGivenOncePerModuleAndDay() throws Exception {
        // Signing in twice on the same day gives 1 day and 5 gold the first time, then 0 gold the
        // second time.
        SignInInfoEntity first = SignInApi.getSignInInfo(context).getData();
        SignInInfoEntity again = SignInApi.getSignInInfo(context).getData();
        assertEquals(1, first.sign_days);
        assertEquals(5, first.gold);
        assertEquals(0, again.gold);
        AwardResultEntity award = GetRewardApi.submitRewardResult(context, 2, 7, 90).getData();
        // Reward gold comes first, then the running total.
        assertEquals(20, award.gold);
        // The total is 25, which is the 5 gold from sign-in plus the 20 just awarded.
        assertEquals(25, award.total_gold);
        // Repeating the same first two arguments with a higher score still gives 0 gold.
        assertEquals(0, GetRewardApi.submitRewardResult(context, 2, 7, 100).getData().gold);
    }

    @Test
    public void anAvatarUploadChangesThePupil() throws Exception {
        SendUploadAvatarEntity image = new SendUploadAvatarEntity();
        // NO_WRAP keeps line breaks out of the encoded string, and three bytes are enough to give
        // non-empty data.
        image.base64_str = Base64.encodeToString(new byte[]{1, 2, 3}, Base64.NO_WRAP);
        UploadAvatarEntity uploaded = UploadAvatar.uploadAvatar(context, image).getData();
        // The URL the upload returned must be the one the user info reports afterwards.
        assertEquals(uploaded.avatar_url, GetUserInfoApi.getUserInfo(context).getData().avatar_url);
        // Empty image data must be refused with the server's message.
        image.base64_str = "";
        assertEquals("头像数据错误", UploadAvatar.uploadAvatar(context, image).getMessage());
    }

    @Test
    public void theTokenAndTheClassApplicationAreKeptByTheServer() throws Exception {
        // The server stores the token under rest.push_tokens, keyed by the user id written as the
        // string "10001".
        assertTrue(BaseApi.resultOf(new SubmitPushToke().execute(context, 0, 10001L, "tok-1")).isSuccess());
        assertEquals("tok-1", server.state().getAsJsonObject("rest").getAsJsonObject("push_tokens")
                .get("10001").getAsString());
        // There is no application yet, so cancelling is refused.
        assertEquals("没有该申请", CancelApplyClassApi.cancelApplyClass(context, 5).getMessage());
        // Writing message_id 5 into the user's state creates the application that the next cancel
        // removes; the cancel then resets it to 0.
        server.state().getAsJsonObject("user").addProperty("message_id", 5);
        assertTrue(CancelApplyClassApi.cancelApplyClass(context, 5).isSuccess());
        assertEquals(0, server.state().getAsJsonObject("user").get("message_id").getAsInt());
    }
}
