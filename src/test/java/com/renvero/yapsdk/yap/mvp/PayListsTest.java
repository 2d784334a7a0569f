/*
 * Opens each option page that the native page leads to, for an order set up by Screens.pending,
 * and checks the rows its list shows. The rows come from the test server or from CardCache. setUp
 * clears the three CardCache lists, because the card test expects its second page to read from the
 * cache and the wallets test counts what was cached. The card form test drives focus and text
 * changes to reach each field check. The web pay page test covers link handling and the result of
 * back.
 */
package com.renvero.yapsdk.yap.mvp;

import static com.renvero.yapsdk.yap.mvp.Screens.host;
import static com.renvero.yapsdk.yap.mvp.Screens.next;
import static com.renvero.yapsdk.yap.mvp.Screens.open;
import static com.renvero.yapsdk.yap.mvp.Screens.pending;
import static com.renvero.yapsdk.yap.mvp.Screens.rewrite;
import static com.renvero.yapsdk.yap.mvp.Screens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.payInit;
import static testsupport.TestSupport.waitFor;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.renvero.yapsdk.yap.model.Card;
import com.renvero.yapsdk.yap.mvp.card.CardActivity;
import com.renvero.yapsdk.yap.mvp.card.option.CardOptionActivity;
import com.renvero.yapsdk.yap.mvp.nb.NBActivity;
import com.renvero.yapsdk.yap.mvp.upi.UpiClientActivity;
import com.renvero.yapsdk.yap.mvp.walts.WaltsActivity;
import com.renvero.yapsdk.yap.mvp.web.WebActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import app.core.YapHelper;
import app.data.R;
import app.pay.report.CardCache;
import core.ViewIds;
import crypto.CipherKeys;
import standin.PayRoutes;
import standin.StandInServer;

/** The pages the native page opens for an option, and the web pay page. */
@RunWith(RobolectricTestRunner.class)
public class PayListsTest {
    private Activity host;

    @Before
    public void setUp() {
        payInit();
        host = host();
        // These lists are static fields, so without clearing, one test's cached entries would be
        // seen by the next.
        CardCache.cachedCards.clear();
        CardCache.cachedWalts.clear();
        CardCache.nbLists.clear();
    }

    @After
    public void tearDown() throws Exception {
        Screens.restore();
    }

    @Test
    public void savedCardsComeFromTheServerThenFromTheCache() throws Exception {
        // On the first open, the saved cards come from pay-cards.json, with a header row and an
        // add row around them: three rows in all.
        pending(host, "c-1", "WEB");
        CardOptionActivity page = open(CardOptionActivity.class, "c-1");
        waitFor(() -> page.recyclerView.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("Saved cards", "Card 1  411111******1111", "Add a new card"), rows(page.recyclerView));
        assertEquals("100", page.amountView.getText().toString());

        // Changing the server file after the first load still leaves the second page showing Card
        // 1, so that list comes from CardCache.
        rewrite("pay-cards.json", "Card 1", "Other");
        CardOptionActivity again = open(CardOptionActivity.class, "c-1");
        assertEquals("Card 1  411111******1111", rows(again.recyclerView).get(1));
        // A saved card opens the form with action 1 and the card extra; the last row opens it with
        // action 2 for a new card.
        again.recyclerView.getChildAt(1).performClick();
        ShadowActivity.IntentForResult edit = next(again);
        assertEquals(1, edit.intent.getIntExtra("action", 0));
        assertEquals("Card 1", ((Card) edit.intent.getParcelableExtra("card")).getName());
        again.recyclerView.getChildAt(2).performClick();
        assertEquals(2, next(again).intent.getIntExtra("action", 0));
    }

    /** The form's buttons drop a tap that comes within 500 ms of the last one (ClickUtil). */
    private static void tap(View button) {
        // Advances the main looper clock by one second before each tap, so the 500 ms guard never
        // drops it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        button.performClick();
    }

    @Test
    public void cardFormChecksItsFieldsAndSendsTheEncryptedCard() throws Exception {
        // Sets the card encryption key; after submit the test decrypts card_data with
        // YapHelper.decrypt.
        CipherKeys.setKey("0123456789abcdef");
        pending(host, "f-1", "WEB");
        // Action 2 opens an empty form for a new card.
        CardActivity form = Robolectric.buildActivity(CardActivity.class,
                new Intent().putExtra("odrId", "f-1").putExtra("action", 2)).setup().get();
        form.cardNumberView.requestFocus();
        form.cardNumberView.setText("4111 11");
        // Leaving the number field with a short number shows the invalid message in the alert
        // color.
        form.expiryView.requestFocus();
        assertEquals(form.getString(R.string.card_number_invalid), form.numberErrorView.getText().toString());
        assertEquals(ContextCompat.getColor(form, R.color.pay_field_alert), form.numberErrorView.getCurrentTextColor());
        form.cardNumberView.requestFocus();
        // Makes getCurrentFocus return the number field too, not only the view's own focus state.
        shadowOf(form).setCurrentFocus(form.cardNumberView);
        form.cardNumberView.setText("4111111111111111");
        // The number is grouped in fours as it is set, and a valid number turns the message back
        // to the neutral color.
        assertEquals("4111 1111 1111 1111", form.cardNumberView.getText().toString());
        assertEquals(ContextCompat.getColor(form, R.color.pay_field_neutral), form.numberErrorView.getCurrentTextColor());
        form.holderNameEdit.setText("Test User");
        // Four expiry digits become MM/YY, so 1230 gives 12/30. Confirm stays disabled until the
        // CVV is filled.
        form.expiryView.setText("1230");
        assertEquals("12/30", form.expiryView.getText().toString());
        assertFalse(form.confirmButton.isEnabled());
        form.cvvEdit.requestFocus();
        shadowOf(form).setCurrentFocus(form.cvvEdit);
        form.cvvEdit.setText("123");
        // With focus in the CVV field, its message view shows the hint, and with all four fields
        // valid, confirm is enabled.
        assertEquals(form.getString(R.string.card_cvv_hint), form.cvvErrorView.getText().toString());
        assertTrue(form.confirmButton.isEnabled());

        // Confirm sets result 20002, opens the pay page for result with 10005 and sends the order
        // with card_data encrypted. The year is sent as four digits, so 30 becomes 2030.
        tap(form.confirmButton);
        ShadowActivity.IntentForResult web = next(form);
        assertEquals(10005, web.requestCode);
        assertEquals(20002, shadowOf(form).getResultCode());
        Map<String, String> order = PayRoutes.ORDERS.get(web.intent.getStringExtra("odr_id"));
        JSONObject card = new JSONObject(YapHelper.decrypt(order.get("card_data")));
        assertEquals("4111111111111111", card.getString("card_no"));
        assertEquals("2030", card.getString("expiry_year"));

        // A saved card parsed with Gson from snake_case keys; it fills the edit form's holder and
        // expiry fields.
        Card saved = new Gson().fromJson("{\"holder_name\":\"Test User\",\"expiry_month\":\"12\",\"expiry_year\":\"2030\"}",
                Card.class);
        CardActivity edit = Robolectric.buildActivity(CardActivity.class, new Intent().putExtra("odrId", "f-1")
                .putExtra("action", 1).putExtra("card", saved)).setup().get();
        assertEquals("Test User", edit.holderNameEdit.getText().toString());
        assertEquals("12/30", edit.expiryView.getText().toString());
        // Cancel finishes the edit form.
        tap(edit.cancelButton);
        assertTrue(edit.isFinishing());
    }

    @Test
    public void netBankingListsPopularAndAllBanks() {
        pending(host, "b-1", "WEB");
        NBActivity page = open(NBActivity.class, "b-1");
        waitFor(() -> page.recyclerView.getAdapter() != null);
        // Popular banks come first under their header, then every bank under All banks, so a bank
        // can appear twice.
        assertEquals(Arrays.asList("Popular banks", "Bank A", "Bank B", "All banks", "Bank A", "Bank B", "Bank C"),
                rows(page.recyclerView));
    }

    @Test
    public void upiListShowsTheInstalledUpiApps() {
        // For an IPU order with no app handling upi links, the empty view is shown.
        pending(host, "u-1", "IPU");
        UpiClientActivity none = open(UpiClientActivity.class, "u-1");
        assertEquals(View.VISIBLE, none.findViewById(ViewIds.empty).getVisibility());
        // Registers an activity with a VIEW filter for the upi scheme; a page opened after this
        // lists its package.
        ComponentName app = new ComponentName("com.upi.app", "com.upi.app.Pay");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("upi");
        shadowOf(host.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(host.getPackageManager()).addIntentFilterForActivity(app, filter);
        UpiClientActivity page = open(UpiClientActivity.class, "u-1");
        assertEquals(Collections.singletonList("com.upi.app"), rows(page.recyclerView));
    }

    @Test
    public void walletsComeFromThePayConfig() {
        pending(host, "w-1", "WEB");
        WaltsActivity page = open(WaltsActivity.class, "w-1");
        waitFor(() -> page.recyclerView.getAdapter() != null);
        // Wallets come from the pay config and are also stored in CardCache.cachedWalts.
        assertEquals(Arrays.asList("Wallet 1", "Wallet 2"), rows(page.recyclerView));
        assertEquals(2, CardCache.cachedWalts.size());
    }

    @Test
    public void webPageLoadsHttpInPlaceHandsOtherLinksToAppsAndBackSetsTheOrder() {
        // A server page for order S0. The intent also carries the order object and the odr_id
        // extra.
        String url = StandInServer.baseUrl() + "/pay/page?order_id=S0";
        WebActivity page = Robolectric.buildActivity(WebActivity.class, new Intent()
                .putExtra("tranOdr", Screens.odr("g-1")).putExtra("web_url", url).putExtra("odr_id", "S0")).setup().get();
        WebView web = page.findViewById(ViewIds.WEB_VIEW);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // An http link returns false, so the web view loads it itself. A upi link returns true and
        // is handed to an app through a VIEW intent.
        assertFalse(client.shouldOverrideUrlLoading(web, StandInServer.baseUrl() + "/next"));
        assertTrue(client.shouldOverrideUrlLoading(web, "upi://pay?pa=x"));
        assertEquals("upi://pay?pa=x", shadowOf(page).getNextStartedActivity().getDataString());
        // Back ends with result 10002 and the TranOdr's id g-1, not the odr_id extra S0.
        page.findViewById(ViewIds.BACK_BUTTON).performClick();
        assertEquals(10002, shadowOf(page).getResultCode());
        assertEquals("g-1", shadowOf(page).getResultIntent().getStringExtra("odrId"));
        assertTrue(page.isFinishing());
    }
}
