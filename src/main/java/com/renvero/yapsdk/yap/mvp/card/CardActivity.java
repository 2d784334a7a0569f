/*
 * Shows a form for adding or editing a payment card and hands all input to a CardPresenter. The
 * static starters open it for a result with an order id and an action extra: 2 for adding, or 1
 * with the card attached for editing. onCreate binds the views and attaches one shared text
 * watcher and one shared focus listener. It then creates a CardPresenterImpl if none was injected,
 * and calls handleIntent before onStart. Every text change sends the five trimmed field values to
 * onInputChanged, losing focus validates that one field, and confirm and cancel clicks go to the
 * presenter.
 */
package com.renvero.yapsdk.yap.mvp.card;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renvero.yapsdk.yap.model.Card;
import com.renvero.yapsdk.yap.widget.CardExpiryEditView;
import com.renvero.yapsdk.yap.widget.CardNumberEditView;

import app.core.YapHelper;

import core.Layouts;
import app.data.StringRes;
import core.ViewIds;

import base.CardListView;

import cardform.CardPresenter;
import cardform.CardView;

import mvp.BaseView;

import util.ClickUtil;

import cardform.CardPresenterImpl;

/**
 * Add card or edit card.
 */
public class CardActivity extends CardListView implements View.OnClickListener
        , CardView {
    /**
     * The views are public, are set only in onCreate, and are read by the watcher and the focus
     * listener, which onCreate attaches after binding them.
     */
    public CardNumberEditView cardNumberView;
    public EditText holderNameEdit;
    public CardExpiryEditView expiryView;
    public EditText cvvEdit;
    public Button confirmButton;
    public Button cancelButton;
    public TextView numberErrorView;
    public TextView expiryErrorView;
    public TextView cvvErrorView;
    /**
     * Receives all input and lifecycle events; it may be set through setPresenter before onCreate,
     * otherwise onCreate builds a CardPresenterImpl.
     */
    public CardPresenter presenter;

    /**
     * Nothing happens if odrId is null or empty, so the caller never gets a result for that
     * request code. Action 2 with no card extra is what tells this launch apart from
     * startEditCard.
     */
    public static void startAddCard(Activity activity, String odrId,  int requestCode) {
        if (!TextUtils.isEmpty(odrId)) {
            Intent intent = new Intent(activity, CardActivity.class);
            intent.putExtra("odrId", odrId);
            intent.putExtra("action", 2);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Has the same empty-odrId guard as startAddCard; putting the card in the Intent requires Card
     * to be Parcelable or Serializable.
     */
    public static void startEditCard(Activity activity
            , String odrId, Card card, int requestCode) {
        if (!TextUtils.isEmpty(odrId)) {
            Intent intent = new Intent(activity, CardActivity.class);
            intent.putExtra("odrId", odrId);
            intent.putExtra("action", 1);
            intent.putExtra("card", card);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public int getLayoutId() {
        return Layouts.activity_card;
    }

    /**
     * Casts to CardPresenter, so any other BaseView passed here throws ClassCastException.
     */
    public void setPresenter(BaseView presenter) {
        this.presenter = (CardPresenter) presenter;
    }

    /**
     * One watcher is shared by all four inputs, so it re-reads every field instead of using the
     * changed text s.
     */
    public final TextWatcher textWatcher = new TextWatcher(){

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count
                , int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Number and expiry come from the custom views' own getters, with the year and month
            // read separately, rather than from raw text.
            String cardHolder = holderNameEdit.getText().toString().trim();
            String cardNumber = cardNumberView.getTextTrim();
            String cardYear = expiryView.getYear();
            String cardMonth = expiryView.getMonth();
            String cardCvv = cvvEdit.getText().toString().trim();
            if (presenter != null) {
                presenter.onInputChanged(cardHolder, cardNumber, cardYear, cardMonth, cardCvv);
            }

            // Only the focused field's error view is reset to its hint, so an error on another
            // field stays until the user types there; the holder name has no branch because it has
            // no error view.
            View focusedView = CardActivity.this.getCurrentFocus();
            if (focusedView != null) {
                int viewId = focusedView.getId();
                if (viewId == ViewIds.card_number) {
                    YapHelper.setHintState(cardNumberView, numberErrorView, StringRes.card_number_hint);
                } else if (viewId == ViewIds.card_expiry) {
                    YapHelper.setHintState(expiryView, expiryErrorView, StringRes.card_expiry_hint);
                } else if (viewId == ViewIds.card_cvv) {
                    YapHelper.setHintState(cvvEdit, cvvErrorView, StringRes.card_cvv_hint);
                }
            }
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Validation runs only on focus loss; gaining focus changes nothing. The holder name never
     * gets this listener, so it is not validated here.
     */
    public View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                int id = v.getId();
                if (id == ViewIds.card_number) {
                    String cardNumber = cardNumberView.getTextTrim();
                    // updateFieldState gets the text, both message ids and the validity result;
                    // the presenter takes no part in per-field validation.
                    YapHelper.updateFieldState(cardNumberView, cardNumber,  numberErrorView
                            , StringRes.card_number_hint
                            , StringRes.card_number_invalid
                            , YapHelper.isValidNumber(cardNumber));
                } else if (id == ViewIds.card_expiry) {
                    String cardMonth = expiryView.getMonth();
                    String cardYear = expiryView.getYear();
                    // Validity is judged on month and year separately, while the displayed
                    // interval text is what is passed as the field value.
                    YapHelper.updateFieldState(expiryView, expiryView.getTextInterval(),  expiryErrorView
                            , StringRes.card_expiry_hint
                            , StringRes.card_expiry_invalid
                            , YapHelper.isValidExpiry(cardMonth, cardYear));
                } else if (id == ViewIds.card_cvv) {
                    String cardCvv = cvvEdit.getText().toString().trim();
                    YapHelper.updateFieldState(cvvEdit, cardCvv,  cvvErrorView
                            , StringRes.card_cvv_hint
                            , StringRes.card_cvv_invalid
                            , YapHelper.isValidCvv(cardCvv));
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        // super runs first, so default back handling has already begun before the presenter's
        // onBack is called.
        super.onBackPressed();
        if (presenter != null) {
            presenter.onBack();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.btn_confirm) {
            // A tap that ClickUtil.isFastClick reports as fast is dropped, and no presenter call
            // is made for it.
            if (!ClickUtil.isFastClick()) {
                String cardHolder = holderNameEdit.getText().toString().trim();
                String cardNumber = cardNumberView.getTextTrim();
                String cardYear = expiryView.getYear();
                String cardMonth = expiryView.getMonth();
                String cardCvv = cvvEdit.getText().toString().trim();
                if (presenter != null) {
                    // Values are read again at click time, independent of what onInputChanged last
                    // received.
                    presenter.onConfirm(cardHolder, cardNumber, cardYear, cardMonth, cardCvv);
                }
            }
        } else if (id == ViewIds.btn_cancel) {
            if (!ClickUtil.isFastClick()) {
                if (presenter != null) {
                    presenter.onCancel();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Init view.
        cardNumberView = findViewById(ViewIds.card_number);
        holderNameEdit = findViewById(ViewIds.card_holder);
        expiryView = findViewById(ViewIds.card_expiry);
        cvvEdit = findViewById(ViewIds.card_cvv);
        confirmButton = findViewById(ViewIds.btn_confirm);
        cancelButton = findViewById(ViewIds.btn_cancel);
        numberErrorView = findViewById(ViewIds.card_number_error);
        expiryErrorView = findViewById(ViewIds.card_expiry_error);
        cvvErrorView = findViewById(ViewIds.card_cvv_error);

        // Init listener.
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // The holder name is watched for changes, but unlike the other three fields it gets no
        // focus listener below.
        cardNumberView.addTextChangedListener(textWatcher);
        holderNameEdit.addTextChangedListener(textWatcher);
        expiryView.addTextChangedListener(textWatcher);
        cvvEdit.addTextChangedListener(textWatcher);
        cardNumberView.setOnFocusChangeListener(focusListener);
        expiryView.setOnFocusChangeListener(focusListener);
        cvvEdit.setOnFocusChangeListener(focusListener);

        // Init data.
        if (presenter == null) {
            presenter = new CardPresenterImpl(this, this);
        }
        presenter.handleIntent(getIntent());
        if (presenter != null) {
            presenter.onStart();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // detach is the last presenter call this activity makes.
            presenter.detach();
        }
    }
}
