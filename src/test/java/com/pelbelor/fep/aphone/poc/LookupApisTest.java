/*
 * Parameterized Robolectric test of the request classes that only read seed data. Each row holds a
 * display name, a Call that sends one request with the application context, a pick function that
 * pulls one value from the parsed answer, and the value expected. The runner builds one instance
 * per row through the constructor and runs answersFromTheSeedData on it, with a fresh server each
 * time. Expected values are compared as boxed Objects, so each one's type must match the boxed
 * type of the picked field.
 */
package com.pelbelor.fep.aphone.poc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelbelor.fep.aphone.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

/** The request classes that read the server's seed data: each sends its op and parses the answer. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class LookupApisTest {

    /**
     * A custom interface is used because the request methods throw checked exceptions, which
     * java.util.function.Function cannot declare.
     */
    interface Call<T> {
        ApiRequest<T> send(Context context) throws Exception;
    }

    /**
     * The name "{0}" labels each run with the first element of its row.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> cases() {
        // Boxed types matter here. For example, 3000 is an Integer and 0.2f is a Float, so a long
        // or double field would not be equal to them. The schools row joins the list size and the
        // first name, so one string checks both.
        return Arrays.asList(
                c("notices", GetNoticeApi::getNotice, d -> d.get(1), "张伟同学连续签到7天"),
                c("channels", GetRechargeChannel::getRechargeChannels, d -> d.get(1).name, "微信支付"),
                c("money products", GetMoneyProduct::getMoneyProduct, d -> d.get(1).price, 3000),
                c("member info", x -> GetUserMemberInfoApi.getUserMemberInfo(x, 1), d -> d.member_type, 0),
                c("app config", x -> GetAppAdConfigApi.getAppAdConfig(x, 1),
                        d -> d.image_url.endsWith("/files/ad_start.png"), true),
                c("book units", x -> GetBookUnitApi.getBookUnits(x, 3, 1), d -> d.units.get(1).unit_name,
                        "Unit 2 Colours"),
                c("book version", x -> GetBookVersionApi.getBookVersion(x, 3, 1, 1), d -> d.version, 2),
                c("contents", x -> GetContentInfoApi.getContentInfo(x, 3, 1, 1), d -> d.get(1).page_no, 10),
                c("ratio config", GetratioConfigApi::getRatioConfig, d -> d.get(1).ratio, 0.2f),
                c("schools", x -> PublicApi.getSchoolInfo(x, "110100", "110102", 1),
                        d -> d.size() + " " + d.get(0).name, "1 育才小学"));
    }

    /**
     * Being generic lets each row's pick lambda see the same T as its call when it compiles. The
     * returned array then drops that type.
     */
    private static <T> Object[] c(String name, Call<T> call, Function<T, Object> pick, Object expected) {
        return new Object[]{name, call, pick, expected};
    }

    private final Call<Object> call;
    private final Function<Object, Object> pick;
    private final Object expected;

    /**
     * The casts erase each row's own T. They hold because c built every row's call and pick with
     * the same T.
     */
    @SuppressWarnings("unchecked")
    public LookupApisTest(String name, Call<?> call, Function<?, Object> pick, Object expected) {
        this.call = (Call<Object>) call;
        this.pick = (Function<Object, Object>) pick;
        this.expected = expected;
    }

    @Before
    public void setUp() {
        TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    @Test
    public void answersFromTheSeedData() throws Exception {
        ApiRequest<Object> result = call.send(RuntimeEnvironment.getApplication());
        // The server's message is given as the failure text, so a refused request shows why it was
        // refused.
        assertTrue(result.getMessage(), result.isSuccess());
        assertEquals(expected, pick.apply(result.getData()));
    }
}
