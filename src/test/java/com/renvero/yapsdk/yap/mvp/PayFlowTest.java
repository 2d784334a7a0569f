/*
 * Runs TranService.startTran from a blank host activity and follows the page it opens, which
 * depends on the pay config the test server returns. Rewriting fields of pay-config.json switches
 * the flow to the KYC form or the simple page. PayRoutes.mark changes what the server returns for
 * one order id. Each started activity is taken from its starter with next and built by hand from
 * its intent. setUp initializes the pay SDK before each test, and tearDown calls Screens.restore
 * after it.
 */
package com.renvero.yapsdk.yap.mvp;

import static com.renvero.yapsdk.yap.mvp.Screens.host;
import static com.renvero.yapsdk.yap.mvp.Screens.next;
import static com.renvero.yapsdk.yap.mvp.Screens.odr;
import static com.renvero.yapsdk.yap.mvp.Screens.rewrite;
import static com.renvero.yapsdk.yap.mvp.Screens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.idle;
import static testsupport.TestSupport.payInit;
import static testsupport.TestSupport.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.renvero.yapsdk.yap.model.TranOdr;
import com.renvero.yapsdk.yap.model.TranOption;
import com.renvero.yapsdk.yap.mvp.kyc.KYCActivity;
import com.renvero.yapsdk.yap.mvp.main.NativeActivity;
import com.renvero.yapsdk.yap.mvp.nb.NBActivity;
import com.renvero.yapsdk.yap.mvp.simple.SimpleActivity;
import com.renvero.yapsdk.yap.mvp.web.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import app.data.R;
import app.data.TranService;
import core.ViewIds;
import standin.PayRoutes;
import storage.LegacyStore;

/** The pages TranService.startTran opens after the pay config: KYC form, simple page, native page. */
@RunWith(RobolectricTestRunner.class)
public class PayFlowTest {
    /**
     * Blank activity that starts the flow; the first page is read from the activities it started.
     */
    private Activity host;

    @Before
    public void setUp() {
        payInit();
        host = host();
    }

    @After
    public void tearDown() throws Exception {
        Screens.restore();
    }

    /**
     * Starts the flow for a new order with request code 999 and returns the intent it fired, which
     * the tests build into the page.
     */
    private ShadowActivity.IntentForResult start(String odrId) {
        TranService.getInstance().startTran(host, odr(odrId), 999);
        return next(host);
    }

    @Test
    public void kycFormChecksTheEmailStoresTheValuesAndResumesTheFlow() throws Exception {
        // Turning kyc on makes startTran open the KYC form instead of the native page.
        rewrite("pay-config.json", "\"kyc\": 0", "\"kyc\": 1");
        KYCActivity kyc = Robolectric.buildActivity(KYCActivity.class, start("k-1").intent).setup().get();
        Button submit = kyc.findViewById(R.id.submit_btn);
        EditText name = kyc.findViewById(R.id.name_edit);
        EditText email = kyc.findViewById(R.id.email_edit);
        // Submit stays disabled until the name is set and the email passes its check. The email
        // error appears only once the email field loses focus.
        assertFalse(submit.isEnabled());
        name.setText("Ann");
        email.requestFocus();
        email.setText("ann@");
        assertFalse(submit.isEnabled());
        name.requestFocus();
        assertEquals(kyc.getString(R.string.email_error), ((TextInputLayout) kyc.findViewById(R.id.email_input)).getError());
        email.setText("ann@example.com");
        assertTrue(submit.isEnabled());
        // Submitting finishes the form and stores the email in LegacyStore under the order's
        // kyc_email_key. It then restarts the flow from the host, which now goes to the native
        // page with the name in the TranOdr extra.
        submit.performClick();
        assertTrue(kyc.isFinishing());
        TranOdr odr = odr("k-1");
        assertEquals("ann@example.com", LegacyStore.getInstance(kyc)
                .getString(TranService.getInstance().buildKey(odr, "kyc_email_key")));
        Intent resumed = next(host).intent;
        assertEquals(NativeActivity.class.getName(), resumed.getComponent().getClassName());
        assertEquals("Ann", ((TranOdr) resumed.getParcelableExtra("TranOdr")).getUserName());

        // back leaves the form without resuming the flow
        kyc = Robolectric.buildActivity(KYCActivity.class, start("k-2").intent).setup().get();
        // Back finishes the form with a toast, sends a kyc_cancel report to the server and starts
        // no next page from the host.
        kyc.onBackPressed();
        assertTrue(kyc.isFinishing());
        assertEquals("do not finish KYC!", ShadowToast.getTextOfLatestToast());
        // The report arrives asynchronously, so the test polls for it.
        waitFor(() -> !PayRoutes.reports("kyc_cancel").isEmpty());
        assertNull(shadowOf(host).peekNextStartedActivityForResult());
    }

    /** The simple page with the pay page opened from it; back there asks the status. */
    private SimpleActivity simple(String odrId) {
        // The simple page opens the pay page at once with request code 10005. The test feeds back
        // a 10002 result and waits for the page to finish with the order id in its result.
        SimpleActivity page = Robolectric.buildActivity(SimpleActivity.class, start(odrId).intent).setup().get();
        ShadowActivity.IntentForResult web = next(page);
        assertEquals(10005, web.requestCode);
        assertEquals(WebActivity.class.getName(), web.intent.getComponent().getClassName());
        shadowOf(page).receiveResult(web.intent, 10002, new Intent().putExtra("odrId", odrId));
        waitFor(page::isFinishing);
        assertEquals(odrId, shadowOf(page).getResultIntent().getStringExtra("odrId"));
        return page;
    }

    @Test
    public void simplePageEndsPendingUntilTheOrderIsPaid() throws Exception {
        // The simple UI with WEB as the default pay type routes startTran to SimpleActivity.
        rewrite("pay-config.json", "\"ui_type\": \"native\", \"default_sdk_pay_type\": \"IPU\"",
                "\"ui_type\": \"simple\", \"default_sdk_pay_type\": \"WEB\"");
        // An unmarked order ends with 10004. Once marked with status 2, the same path ends with
        // 10002.
        assertEquals(10004, shadowOf(simple("s-1")).getResultCode());
        PayRoutes.mark("s-2", 2, null);
        assertEquals(10002, shadowOf(simple("s-2")).getResultCode());

        // without an order the page only closes: nothing is kept pending, no request is sent
        SimpleActivity none = Robolectric.buildActivity(SimpleActivity.class, new Intent()).setup().get();
        // With no order in the intent, the page finishes during setup and registers no callback,
        // so getCallback(null) finds nothing.
        assertTrue(none.isFinishing());
        assertNull(TranService.getCallback(null));
    }

    @Test
    public void nativePageListsTheOptionsAndShowsTheOutcomeOfItsListPage() {
        // Marks n-1 with status 3 and the message declined before the page opens. The result later
        // carries errCode 4 and that message.
        PayRoutes.mark("n-1", 3, "declined");
        ActivityController<NativeActivity> controller =
                Robolectric.buildActivity(NativeActivity.class, start("n-1").intent).setup();
        NativeActivity page = controller.get();
        // Runs queued work so the option rows are in place.
        idle();
        ViewGroup options = page.findViewById(ViewIds.options);
        // The options are listed in this order, so row 1 is net banking.
        assertEquals(Arrays.asList(TranOption.UPI.getName(), TranOption.NB.getName(), TranOption.WALTS.getName(),
                TranOption.CARD.getName()), rows(options));

        // the bank page pays while the native page is paused; the outcome waits for its return
        options.getChildAt(1).performClick();
        ShadowActivity.IntentForResult nb = next(page);
        // The bank list is opened for result with request code 10002.
        assertEquals(10002, nb.requestCode);
        // Pausing and stopping the native page first shows that the outcome waits until the page
        // comes back.
        controller.pause().stop();
        NBActivity banks = Robolectric.buildActivity(NBActivity.class, nb.intent).setup().get();
        waitFor(() -> banks.recyclerView.getAdapter() != null);
        // Row 0 is the Popular banks header, so row 1 is the first bank.
        assertEquals("Bank A", rows(banks.recyclerView).get(1));
        banks.recyclerView.getChildAt(1).performClick();
        ShadowActivity.IntentForResult web = next(banks);
        assertEquals(10005, web.requestCode);
        // A 10002 result from the pay page finishes the bank list. The order's result then appears
        // on its callback, which the test polls for.
        shadowOf(banks).receiveResult(web.intent, 10002, new Intent());
        assertTrue(banks.isFinishing());
        waitFor(() -> TranService.getCallback("n-1").getResult() != null);
        // On resume, the native page picks up the stored result. Its title names the net banking
        // option, its status shows failed, and its result is 10001 with the order id, errCode and
        // errMsg, while the page stays open.
        controller.restart().resume();
        idle();

        assertEquals(page.getString(R.string.tran_option_title, TranOption.NB.getName()), page.titleView.getText());
        assertEquals(page.getString(R.string.pay_status_failed),
                ((TextView) page.findViewById(ViewIds.status_text)).getText().toString());
        Intent result = shadowOf(page).getResultIntent();
        assertEquals(10001, shadowOf(page).getResultCode());
        assertEquals("n-1", result.getStringExtra("odrId"));
        assertEquals(4, result.getIntExtra("errCode", 0));
        assertEquals("declined", result.getStringExtra("errMsg"));
        assertFalse(page.isFinishing());
    }
}
