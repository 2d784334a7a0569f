package org.cocos2dx.javascript.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.renvero.yapsdk.yap.mvp.main.NativeActivity;

import org.cocos2dx.javascript.wrapper.BaseActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import app.data.TranService;
import standin.PayRoutes;
import testsupport.TestSupport;

/** Pay as the script calls it (startPay, loginSucReport); results come back through the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class PayWrapperTest {
    private final List<String> lines = TestSupport.scriptLines();
    private BaseActivity activity;
    private ShadowActivity.IntentForResult page;

    @Before
    public void setUp() {
        // Pay is set up before the launcher starts, and lines is cleared afterwards so only each
        // test's own events are counted.
        TestSupport.payInit();
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        lines.clear();
    }

    @Test
    public void badOrEmptyOrderStartsNothing() {
        PayWrapper.startPay("");
        PayWrapper.startPay("not json");
        TestSupport.idle();
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        assertTrue(lines.isEmpty());
    }

    /** The script event for one result of the pay page. */
    private String result(int resultCode, Intent data) {
        // Registers o1 as pending with request code 999 before every result, as the valid-order
        // test calls this once per result code.
        TranService.getInstance().putPending("o1", null, null, 999);
        lines.clear();
        shadowOf(activity).receiveResult(page.intent, resultCode, data.putExtra("odrId", "o1"));
        TestSupport.idle();
        assertEquals(1, lines.size());
        String prefix = "JsApi.callBackEvent(\"FFPayEvent.OnPayResultCallaback\", ";
        assertTrue(lines.get(0), lines.get(0).startsWith(prefix) && lines.get(0).endsWith(");"));
        // Strips the prefix and the trailing ");" and leaves only the JSON argument.
        return lines.get(0).substring(prefix.length(), lines.get(0).length() - 2);
    }

    @Test
    public void validOrderOpensThePayPageAndItsResultsReachTheScript() {
        PayWrapper.startPay("{\"mid\":\"m1\",\"m_odr_id\":\"o1\",\"uid\":\"u1\",\"amount\":\"100\",\"phone\":\"9876543210\"}");
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        page = shadowOf(activity).getNextStartedActivityForResult();
        // The same 999 that result() passes to putPending.
        assertEquals(999, page.requestCode);
        assertEquals(NativeActivity.class.getName(), page.intent.getComponent().getClassName());

        // Result codes map to script codes: 10002 to 0 with pay_amount, 10001 to 1 with err_code
        // and err_msg, 10004 to 3 with err_msg, and 10005 to 2.
        assertEquals("{\"code\":0,\"order_id\":\"o1\",\"pay_amount\":\"100\"}", result(10002, new Intent()));
        assertEquals("{\"code\":1,\"order_id\":\"o1\",\"err_code\":5,\"err_msg\":\"x\"}",
                result(10001, new Intent().putExtra("errCode", 5).putExtra("errMsg", "x")));
        assertEquals("{\"code\":3,\"order_id\":\"o1\",\"err_msg\":\"y\"}", result(10004, new Intent().putExtra("errMsg", "y")));
        assertEquals("{\"code\":2,\"order_id\":\"o1\"}", result(10005, new Intent()));

        // a cancel ends the payment for the script too
        lines.clear();
        // A cancel carries no data and no odrId extra, yet the event still names o1.
        shadowOf(activity).receiveResult(page.intent, 0, null);
        TestSupport.idle();
        assertEquals("JsApi.callBackEvent(\"FFPayEvent.OnPayResultCallaback\", {\"code\":2,\"order_id\":\"o1\"});", lines.get(0));
    }

    @Test
    public void loginIsReported() {
        PayWrapper.loginSucReport("m-login", "u-login", "o-login");
        TestSupport.waitFor(() -> !PayRoutes.reports("login_suc", "m-login").isEmpty());
        // loginSucReport hands its arguments on as the report's uid, country and pay type
        JsonObject login = PayRoutes.reports("login_suc", "m-login").get(0);
        JsonObject params = login.getAsJsonObject("params");
        assertEquals("m-login", params.get("uid").getAsString());
        assertEquals("u-login", params.get("country").getAsString());
        assertEquals("o-login", params.get("pay_type").getAsString());
        // The report also carries the app's package name as pkg.
        assertEquals(activity.getPackageName(), login.get("pkg").getAsString());
    }
}
