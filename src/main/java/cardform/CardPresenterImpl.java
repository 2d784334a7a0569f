/*
 * Drives the card form. handleIntent reads the order id, action and card from the Intent, and
 * closes the page when no pending order matches. onStart fills the fields when editing and sets
 * the confirm button to match. Each edit checks the fields again through YapHelper. onConfirm
 * either marks the invalid fields or packs the card into JSON, encrypts it and sends it for the
 * order while a loading view shows. The view must be the CardActivity itself, since every UI step
 * casts to it.
 */
package cardform;

import android.content.Intent;
import android.text.TextUtils;

import androidx.activity.ComponentActivity;

import com.renvero.yapsdk.yap.model.Card;
import com.renvero.yapsdk.yap.model.TranOdr;
import com.renvero.yapsdk.yap.model.TranOption;
import com.renvero.yapsdk.yap.mvp.card.CardActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.YapHelper;
import app.data.StringRes;
import app.data.TranService;
import app.pay.report.ReportUtil;

import order.PayRequest;

/**
 * Add (action 2) or edit (action 1) a card; confirm sends the encrypted card for the order.
 */
public class CardPresenterImpl implements CardPresenter {
    /**
     * Cleared by detach; every method that calls finish or setResult on it, or passes it on, needs
     * it still set.
     */
    public ComponentActivity activity;
    public final CardView view;
    public String odrId;
    /**
     * 1 means edit, which fills the form from card; 2 means add, and is also the default when the
     * extra is missing.
     */
    public int action;
    public Card card;
    public TranOdr odr;

    public CardPresenterImpl(ComponentActivity activity, CardView view) {
        this.activity = activity;
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void handleIntent(Intent intent) {
        if (intent != null) {
            odrId = intent.getStringExtra("odrId");
            action = intent.getIntExtra("action", 2);
            card = intent.getParcelableExtra("card");
            odr = TranService.getInstance().getPendingOdr(odrId);
        }
        // A null Intent leaves odrId null, so this finishes too. finish only schedules the close,
        // and the method returns normally either way.
        if (TextUtils.isEmpty(odrId) || odr == null) {
            activity.finish();
        }
    }

    @Override
    public void onStart() {
        CardActivity page = (CardActivity) view;
        if (action == 1 && card != null) {
            page.cardNumberView.setText(card.getCardNo());
            page.holderNameEdit.setText(card.getHolderName());
            String year = card.getExpiryYear();
            if (!TextUtils.isEmpty(card.getExpiryMonth()) && year != null && year.length() == 4) {
                // Builds MMYY from a four-digit year: month 08 with year 2027 gives 0827. A year
                // of any other length leaves the expiry unfilled.
                page.expiryView.setText(card.getExpiryMonth() + year.substring(2));
            }
        }
        // Runs after any prefill, so the confirm button starts in step with what the fields now
        // hold.
        onInputChanged(page.holderNameEdit.getText().toString().trim(), page.cardNumberView.getTextTrim(),
                page.expiryView.getYear(), page.expiryView.getMonth(), page.cvvEdit.getText().toString().trim());
    }

    @Override
    public void onInputChanged(String holder, String number, String year, String month, String cvv) {
        ((CardActivity) view).confirmButton.setEnabled(YapHelper.isValidCard(number, holder, month, year, cvv));
    }

    @Override
    public void onConfirm(String holder, String number, String year, String month, String cvv) {
        CardActivity page = (CardActivity) view;
        // Validity is checked again here. An invalid form only gets its number, expiry and CVV
        // fields marked, each by its own test, and nothing is sent.
        if (!YapHelper.isValidCard(number, holder, month, year, cvv)) {
            YapHelper.updateFieldState(page.cardNumberView, number, page.numberErrorView, StringRes.card_number_hint,
                    StringRes.card_number_invalid, YapHelper.isValidNumber(number));
            YapHelper.updateFieldState(page.expiryView, page.expiryView.getTextInterval(), page.expiryErrorView,
                    StringRes.card_expiry_hint, StringRes.card_expiry_invalid, YapHelper.isValidExpiry(month, year));
            YapHelper.updateFieldState(page.cvvEdit, cvv, page.cvvErrorView, StringRes.card_cvv_hint,
                    StringRes.card_cvv_invalid, YapHelper.isValidCvv(cvv));
            return;
        }
        JSONObject json = new JSONObject();
        try {
            // The keys are the same names Card maps with Gson.
            json.put("card_no", number).put("holder_name", holder).put("expiry_month", month)
                    .put("expiry_year", year).put("cvv", cvv);
        } catch (JSONException e) {
            return;
        }
        // The chosen option is recorded for the order before the request goes out, whatever the
        // request's outcome.
        TranService.getInstance().setTranOption(odrId, TranOption.CARD);
        // The option page closes too once the pay page returns.
        activity.setResult(20002);
        PayRequest.CardNotSupportedCallback request = new PayRequest.CardNotSupportedCallback();
        // Only the encrypted JSON string is attached to the request.
        request.encryptedCard = YapHelper.encrypt(json.toString());
        // Loading stays up until the request reports launched or failed, and both callbacks hide
        // it.
        page.showLoading();
        request.send(odrId, new PayRequest.Callback() {
            @Override
            public void onLaunched() {
                page.hideLoading();
            }

            @Override
            public void onFailed(String msg) {
                page.hideLoading();
                TranService.getInstance().showErrorToast(msg);
            }
        }, activity);
    }

    @Override
    public void onCancel() {
        activity.finish();
    }

    @Override
    public void onBack() {
        // Action 2 reports ADD_CARD; any other action, edit included, reports SAVE_CARD.
        ReportUtil.reportPayTypeBack(activity, odrId,
                action == 2 ? ReportUtil.PayChannel.ADD_CARD : ReportUtil.PayChannel.SAVE_CARD);
    }

    @Override
    public void detach() {
        activity = null;
    }
}
