/*
 * Drives the IPU order path under Robolectric against StandInServer. setUp registers
 * com.upi.app.Pay for upi links, pending puts an order and its TranReport into TranService, and
 * pick sends a deeplink request for one package. The tests check the started activity, the
 * pay_order_transaction report, and the TranCallback calls recorded in calls after handleResult or
 * a rejected order answer.
 */
package app.ipu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.payInit;
import static testsupport.TestSupport.waitFor;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renvero.yapsdk.yap.model.TranError;
import com.renvero.yapsdk.yap.model.TranOdr;
import com.renvero.yapsdk.yap.mvp.web.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.data.TranService;
import app.pay.report.ReportUtil;
import order.PayRequest;
import paymentconfig.PaymentFlow;
import standin.PayRoutes;
import standin.StandInServer;
import tran.ReportListener;
import tran.TranCallback;
import tran.TranReport;

/** The UPI order: UpiChannel (registered by IpuInitializer) creates it, opens the deeplink or the web page, asks the status. */
@RunWith(RobolectricTestRunner.class)
public class IpuOrderTest {
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private Activity page;
    private TranReport report;

    @Before
    public void setUp() {
        payInit();
        page = Robolectric.buildActivity(Activity.class).setup().get();
        ComponentName upiApp = new ComponentName("com.upi.app", "com.upi.app.Pay");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("upi");
        shadowOf(page.getPackageManager()).addActivityIfNotPresent(upiApp);
        shadowOf(page.getPackageManager()).addIntentFilterForActivity(upiApp, filter);
    }

    /** What the native page does: its pending order with a report whose listener calls the page back. */
    private void pending(String odrId) {
        TranOdr odr = new Gson().fromJson("{\"mid\":\"m1\",\"m_odr_id\":\"" + odrId + "\",\"uid\":\"u1\","
                + "\"amount\":\"100\",\"country\":\"IN\",\"phone\":\"9876543210\",\"unit\":\"INR\"}", TranOdr.class);
        odr.setTranType(TranOdr.TRAN_TYPE.IPU);
        ReportListener listener = new ReportListener();
        // Each callback adds one line, e.g. error ipu-2 4 card declined with the error's code and
        // message, which the tests wait for.
        listener.callback = new TranCallback() {
            public void onTranSuccess(String id) { calls.add("success " + id); }
            public void onTranError(String id, TranError e) { calls.add("error " + id + " " + e.getCode() + " " + e.getMsg()); }
            public void onTranPending(String id, String msg) { calls.add("pending " + id); }
            public void onBackPressedCancel(String id) { calls.add("back " + id); }
        };
        // A plain Activity is not a LifecycleOwner, so ReportListener hands each outcome to the
        // callback at once instead of keeping it for replayResult.
        report = new TranReport(page, listener);
        report.bind(odr);
        TranService.getInstance().putPending(odrId, report, odr, 999);
    }

    /** What the UPI app list does when an app is picked. */
    private void pick(String odrId, String app) {
        // onLaunched is recorded both when the UPI app opens and when WebActivity opens instead,
        // as the first two tests show.
        new PayRequest.DeeplinkCallback(app, ReportUtil.Event.Source.LIST).send(odrId, new PayRequest.Callback() {
            public void onLaunched() { calls.add("launched"); }
            public void onFailed(String msg) { calls.add("failed " + msg); }
        }, page);
    }

    @Test
    public void upiAppPaysThroughTheDeeplinkAndTheStatusFollowsTheServer() {
        assertTrue(PaymentFlow.getPayChannel(TranOdr.TRAN_TYPE.IPU) instanceof UpiChannel);
        pending("ipu-1");
        pick("ipu-1", "com.upi.app");
        waitFor(() -> calls.contains("launched"));
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        // The app is started for a result with request code 10005, and the handleResult calls
        // below pass that same code back.
        assertEquals(10005, started.requestCode);
        assertEquals("com.upi.app", started.intent.getComponent().getPackageName());
        assertTrue(started.intent.getDataString().startsWith("upi://pay?"));
        // The report for the order names the chosen package in pay_order_name.
        waitFor(() -> transactionReport("ipu-1") != null);
        assertEquals("com.upi.app", transactionReport("ipu-1").getAsJsonObject("params").get("pay_order_name").getAsString());

        // the UPI app's own result code is not trusted: the server says pending until the order is paid
        report.handleResult(10005, Activity.RESULT_OK, null);
        waitFor(() -> calls.contains("pending ipu-1"));
        // Marking ipu-1 with status 2 makes the next status answer a success, even though this
        // page result is RESULT_CANCELED.
        PayRoutes.mark("ipu-1", 2, null);
        report.handleResult(10005, Activity.RESULT_CANCELED, null);
        waitFor(() -> calls.contains("success ipu-1"));
    }

    @Test
    public void withoutTheAppThePayPageOpensAndAFailedPaymentIsAnError() {
        pending("ipu-2");
        pick("ipu-2", "com.not.installed");
        waitFor(() -> calls.contains("launched"));
        Intent web = shadowOf(page).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // Without the app, the request falls back to WebActivity, with web_url set to the server's
        // pay page for an order id beginning with S.
        assertTrue(web.getStringExtra("web_url").startsWith(StandInServer.baseUrl() + "/pay/page?order_id=S"));
        // Status 3 with a message ends as onTranError with code 4 and that message.
        PayRoutes.mark("ipu-2", 3, "card declined");
        report.handleResult(10005, Activity.RESULT_CANCELED, null);
        waitFor(() -> calls.contains("error ipu-2 4 card declined"));
    }

    @Test
    public void orderAnswersThatDoNotMatchAreErrors() throws Exception {
        String order = StandInServer.read("pay-order.json");
        try {
            // An order answer with status 2 and a msg is rejected right after pick, with no
            // handleResult, as error code 8 with that message.
            write("{\"status\":2,\"msg\":\"daily limit reached\"}");
            pending("ipu-3");
            pick("ipu-3", "com.upi.app");
            waitFor(() -> calls.contains("error ipu-3 8 daily limit reached"));
            // The normal answer gains amount 100.00 beside status 1, while the order's amount is
            // 100, and the mismatch is expected as error code 6.
            write(order.replace("\"status\": 1,", "\"status\": 1, \"amount\": \"100.00\","));
            pending("ipu-4");
            pick("ipu-4", "com.upi.app");
            // calls already holds the ipu-3 error, so the ipu-4 error is expected second; the
            // finally writes back the saved pay-order.json.
            waitFor(() -> calls.size() > 1);
            assertEquals("error ipu-4 6 IPUOdrImpl: the tranAmt not sanme in response and tranOdr.", calls.get(1));
        } finally {
            write(order);
        }
    }

    private static void write(String json) throws Exception {
        Files.writeString(StandInServer.data("pay-order.json").toPath(), json);
    }

    /**
     * Returns the pay_order_transaction report whose m_order_id matches, or null until one
     * arrives, so waitFor can poll it.
     */
    private static JsonObject transactionReport(String odrId) {
        for (JsonObject r : PayRoutes.reports("pay_order_transaction")) {
            if (odrId.equals(r.getAsJsonObject("params").get("m_order_id").getAsString())) {
                return r;
            }
        }
        return null;
    }
}
