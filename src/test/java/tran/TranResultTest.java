package tran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static testsupport.TestSupport.payInit;
import static testsupport.TestSupport.waitFor;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.renvero.yapsdk.yap.model.TranError;
import com.renvero.yapsdk.yap.model.TranOdr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.data.TranService;
import standin.PayRoutes;

/** The pay page's result reaching the merchant's TranCallback, and the host's reports reaching the server. */
@RunWith(RobolectricTestRunner.class)
public class TranResultTest {
    /**
     * Holds one entry per callback, in call order, so that a single assertEquals checks the whole
     * sequence; JUnit builds a fresh instance, and so a fresh list, for each test.
     */
    private final List<String> calls = new ArrayList<>();
    private final TranCallback callback = new TranCallback() {
        @Override
        public void onTranSuccess(String odrId) {
            calls.add("success " + odrId);
        }

        @Override
        public void onTranError(String odrId, TranError error) {
            calls.add("error " + odrId + " " + error.getCode() + " " + error.getMsg());
        }

        @Override
        public void onTranPending(String odrId, String msg) {
            calls.add("pending " + odrId + " " + msg);
        }

        @Override
        public void onBackPressedCancel(String odrId) {
            calls.add("back " + odrId);
        }

        @Override
        public void onTranCancel(String odrId) {
            calls.add("cancel " + odrId);
        }
    };

    /**
     * Registers o1 under request code 999 before every forwarded result, so each call starts from
     * a pending order even if an earlier result removed it.
     */
    private void result(int requestCode, int resultCode, Intent data) {
        Activity page = Robolectric.buildActivity(Activity.class).get();
        TranService.getInstance().putPending("o1", new TranReport(page, new ReportListener()), new TranOdr(), 999);
        TranService.onActivityResult("o1", requestCode, resultCode, data, callback);
    }

    private static Intent data(String odrId) {
        return new Intent().putExtra("odrId", odrId);
    }

    @Test
    public void eachResultCodeCallsItsMethod() {
        result(999, 10002, data("o1"));
        result(999, 10001, data("o1").putExtra("errCode", 8).putExtra("errMsg", "declined"));
        result(999, 10004, data("o1").putExtra("errMsg", "waiting"));
        result(999, 10005, data("o1"));
        result(999, Activity.RESULT_CANCELED, null);
        result(999, 12345, data("o1"));
        // another request code, or another order's result, is not ours
        result(998, 10002, data("o1"));
        result(999, 10002, data("o2"));
        // There are six entries for eight results, because the 998 and o2 calls reach no callback;
        // RESULT_CANCELED with null data and the unknown code 12345 both end in onTranCancel.
        assertEquals(Arrays.asList("success o1", "error o1 8 declined", "pending o1 waiting", "back o1",
                "cancel o1", "cancel o1"), calls);
        // The last call named o2 in its data, yet o1 was registered just before it and is now
        // gone.
        assertNull(TranService.getInstance().getPendingOdr("o1"));
    }

    @Test
    public void hostReportsReachTheReportRoute() throws InterruptedException {
        // payInit puts the report URL at base + "/report", where PayRoutes keeps every event body.
        payInit();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // off the UI thread the click is refused
        Thread worker = new Thread(() -> TranService.getInstance().reportTranBtnClick(game, "report-u1", "off-ui"));
        worker.start();
        // join makes the worker's call finish before the UI-thread call is made.
        worker.join();
        TranService.getInstance().reportTranBtnClick(game, "report-u1", "on-ui");
        // Reports arrive in the background, so the main looper is pumped until one is stored;
        // filtering by uid excludes other tests' events, since REPORTS is static and the server
        // starts once.
        waitFor(() -> !PayRoutes.reports("game_pay_btn_click", "report-u1").isEmpty());

        List<String> clicks = new ArrayList<>();
        for (JsonObject r : PayRoutes.reports("game_pay_btn_click", "report-u1")) {
            clicks.add(r.getAsJsonObject("params").get("order_no").getAsString());
        }
        // order_no carries the id passed to reportTranBtnClick, so only the UI-thread call was
        // reported.
        assertEquals(Arrays.asList("on-ui"), clicks);
    }
}
