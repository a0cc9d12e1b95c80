/*
 * Robolectric tests that drive the account request classes against a local ApiServer. The server
 * is started before each test and stopped after it, so each test begins from its seed data.
 * sendCode asks the server to send a code and then reads that code straight out of the server's
 * JSON state, under rest.codes, so no message has to be received. signIn runs LoginOauthApi and
 * wraps the raw answer with BaseApi.resultOf. Each test chains these steps, code then check then
 * change, and ends by signing in with the new credentials to prove the change took hold.
 */
package com.pelbelor.fep.aphone.poc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonElement;
import com.pelbelor.fep.aphone.TestServer;
import com.pelbelor.fep.aphone.entity.MessageValidateEntity;
import com.pelbelor.fep.aphone.entity.UserEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;
import zhl.common.datadroid.base.BaseApi;
import zhl.common.utils.ResponseResult;

/** Sign-in, validation codes, registration, password and phone changes. */
@RunWith(RobolectricTestRunner.class)
public class AccountApisTest {

    /**
     * The seed pupil's phone; with the password 123456 it signs in as user 10001.
     */
    private static final String PHONE = "13800138000";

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
    public void signInAnswersForTheSeedPupilAndRefusesAWrongPassword() throws Exception {
        // The verification status is expected to go from 0 before sign-in to 1 after it, so it
        // reflects the sign-in state that is kept between calls.
        assertEquals(0, LoginVerifyApi.getLoginVerification(context).getData().status);
        ResponseResult<?> result = signIn(PHONE, "123456");
        assertEquals(10001, ((JsonElement) result.getData()).getAsJsonObject().get("user_id").getAsLong());
        assertEquals(1, LoginVerifyApi.getLoginVerification(context).getData().status);
        // The server's message is compared literally, so any change to its text breaks this check.
        assertEquals("用户名或密码错误", signIn(PHONE, "654321").getMessage());
    }

    @Test
    public void registrationTakesOnlyTheCodeThatWasSent() throws Exception {
        UserEntity pupil = new UserEntity();
        pupil.phone = "13900000002";
        String code = sendCode(pupil.phone);
        // The wrong code is chosen so it can never equal the sent one: a sent code of 000000 gives
        // 111111, any other code gives 000000. The last argument is 1 here and 2 in the reset
        // test.
        ApiRequest<MessageValidateEntity> wrong = ValidateMsgCodeApi.validateMsgCode(context, pupil.phone, "",
                code.equals("000000") ? "111111" : "000000", 1);
        assertFalse(wrong.isSuccess());
        assertEquals("验证码错误", wrong.getMessage());
        MessageValidateEntity checked = ValidateMsgCodeApi.validateMsgCode(context, pupil.phone, "", code, 1).getData();
        // The new phone gets uid 10002, the next id after the seed pupil's 10001.
        assertEquals(10002, checked.uid);
        pupil.user_id = checked.uid;
        // The code taken from the check's answer is what registration carries forward, not the
        // code that was sent.
        pupil.code = checked.code;
        pupil.password = "abc123";
        pupil.real_name = "王芳";
        assertEquals("王芳", SubmitRegisterUser.submitRegisterUser(context, pupil).getData().real_name);
        assertTrue(signIn(pupil.phone, "abc123").isSuccess());
        // Submitting the same pupil a second time must be refused.
        assertFalse(SubmitRegisterUser.submitRegisterUser(context, pupil).isSuccess());
    }

    @Test
    public void aForgottenPasswordIsResetWithACheckedCode() throws Exception {
        MessageValidateEntity checked = ValidateMsgCodeApi.validateMsgCode(context, PHONE, "", sendCode(PHONE), 2)
                .getData();
        assertEquals(10001, checked.uid);
        // The password reset takes the whole checked entity, which carries both the uid and the
        // code.
        assertTrue(UpdateForgetPwdApi.updateForgetPassword(context, "newpass", checked).isSuccess());
        // The old password must stop working once the reset succeeds.
        assertFalse(signIn(PHONE, "123456").isSuccess());
        assertTrue(signIn(PHONE, "newpass").isSuccess());
    }

    @Test
    public void thePupilChangesPasswordAndPhone() throws Exception {
        assertEquals("原密码错误", UpdatePasswordApi.updatePassword(context, "000000", "abcdef").getMessage());
        assertTrue(UpdatePasswordApi.updatePassword(context, "123456", "abcdef").isSuccess());
        String phone = "13700000003";
        // The new phone needs a code of its own. Signing in on the next line with that phone and
        // the password set just above proves both changes were stored.
        assertTrue(UpdatePhoneApi.updatePhone(context, phone, sendCode(phone)).isSuccess());
        assertTrue(signIn(phone, "abcdef").isSuccess());
        assertEquals(phone, GetUserInfoApi.getUserInfo(context).getData().phone);
    }

    private String sendCode(String phone) throws Exception {
        UserEntity user = new UserEntity();
        user.phone = phone;
        assertTrue(GetValidateCode.getValidateCode(context, user).isSuccess());
        // Reads the code the server recorded for this phone, as a string keyed by the phone
        // number.
        return server.state().getAsJsonObject("rest").getAsJsonObject("codes").get(phone).getAsString();
    }

    private ResponseResult<?> signIn(String username, String password) throws Exception {
        return BaseApi.resultOf(new LoginOauthApi().execute(context, username, password));
    }
}
