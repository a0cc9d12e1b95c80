/*
 * Robolectric tests for the member-center screen, a WebView page that calls the app through a
 * JavaScript bridge registered as "memberCenter". The test instance registers on the default
 * EventBus in setUp and unregisters before the server stops, so any ChargeEvent posted during a
 * test ends up in charges. enterMember calls the bridge the way the page script would, waits for
 * the purchase dialog fragment and returns its product list. The tests check the product rows,
 * back navigation through the web history, and that an unpaid purchase posts no charge and grants
 * no membership.
 */
package com.pelbelor.fep.aphone.activity.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import com.pelbelor.fep.aphone.MeLaunch;
import com.pelbelor.fep.aphone.OwnApplication;
import com.pelbelor.fep.aphone.R;
import com.pelbelor.fep.aphone.TestServer;
import com.pelbelor.fep.aphone.dialog.MemberPurchaseDialog;
import com.pelbelor.fep.aphone.event.ChargeEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class RechargeMemberActivityTest {

    /**
     * A fresh list for each test, because JUnit creates a new instance for every test method.
     */
    private final List<ChargeEvent> charges = new ArrayList<ChargeEvent>();

    @Before
    public void setUp() {
        TestServer.start();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        TestServer.stop();
    }

    /**
     * Greenrobot EventBus delivers events to public methods named onEvent, matching the parameter
     * type, so this method has to stay public and keep its name.
     */
    public void onEvent(ChargeEvent event) {
        charges.add(event);
    }

    private ListView enterMember(RechargeMemberActivity activity) {
        WebView web = activity.findViewById(R.id.web_view);
        ((RechargeMemberActivity.MemberJsBridge) shadowOf(web).getJavascriptInterface("memberCenter")).enterMember();
        TestServer.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("member_purchase") != null);
        MemberPurchaseDialog dialog = (MemberPurchaseDialog) activity.getSupportFragmentManager().findFragmentByTag("member_purchase");
        // The dialog is shown asynchronously, so its view is read only after the fragment has
        // appeared under "member_purchase".
        return dialog.getView().findViewById(R.id.lv_products);
    }

    @Test
    public void enterMemberListsTheProductsAndBackClosesThePage() {
        RechargeMemberActivity activity = MeLaunch.open(R.id.btn_open_member, RechargeMemberActivity.class);
        ListView products = enterMember(activity);
        assertEquals(2, products.getAdapter().getCount());
        // Each product row is a display string that joins the name and the price with two spaces.
        assertEquals("月度会员  ¥18.00", products.getAdapter().getItem(0));
        WebView web = activity.findViewById(R.id.web_view);
        // Two history entries let the first back click step the WebView back; at the first entry a
        // second back click finishes the screen.
        shadowOf(web).pushEntryToHistory("https://parent.example/member-center.html");
        shadowOf(web).pushEntryToHistory("https://parent.example/member-detail.html");
        activity.findViewById(R.id.tv_back).performClick();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.tv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPurchaseEndsUnpaidAndGrantsNoMembership() {
        RechargeMemberActivity activity = MeLaunch.open(R.id.btn_open_member, RechargeMemberActivity.class);
        ListView products = enterMember(activity);
        // Item position 1 selects the second product.
        products.performItemClick(null, 1, 1);
        TestServer.waitFor(() -> "支付未完成，会员未开通".equals(ShadowToast.getTextOfLatestToast()));
        // The server has recorded order M1 even though the payment was not completed.
        assertTrue(TestServer.get().state().getAsJsonObject("orders").has("M1"));
        assertTrue(charges.isEmpty());
        assertFalse(activity.isFinishing());
        // Besides the toast, the test checks that no ChargeEvent was posted, the screen stays open
        // and the user has no memberInfo.
        assertNull(OwnApplication.getUser().memberInfo);
    }
}
