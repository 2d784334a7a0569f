/*
 * Lists the cards for an order and opens CardActivity when an entry is tapped. startCardOption
 * opens this page for a result, passing the order id. onCreate builds a CardOptionPresenter if
 * none was injected, hands it the intent, and then loads the cards and reports that the page was
 * shown. A tap becomes an add or edit launch with request code 10001. The result of that launch
 * either reloads the list or closes this page as well.
 */
package com.renvero.yapsdk.yap.mvp.card.option;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.renvero.yapsdk.yap.model.Card;
import com.renvero.yapsdk.yap.model.HeaderListData;
import com.renvero.yapsdk.yap.mvp.card.CardActivity;

import app.data.StringRes;

import app.pay.report.ReportUtil;

import base.CardAmountView;

import cardoption.presenter.CardOptionPresenter;
import cardoption.presenter.CardOptionView;

import adapter.CardAdapterBase;

import mvp.BaseView;

/**
 * Card option list activity.
 */
public class CardOptionActivity extends CardAmountView
        implements CardAdapterBase.ItemClickListener {
    /**
     * Holds the order id that handleCardSelected reads through getOdrId.
     */
    public CardOptionView presenter;
    
    /**
     * Does nothing for a null activity or an empty order id.
     */
    public static void startCardOption(Activity activity, String odrId, int requestCode) {
        if (!TextUtils.isEmpty(odrId) && activity != null) {
            Intent intent = new Intent(activity, CardOptionActivity.class);
            intent.putExtra("odrId", odrId);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public int getTitleId() {
        return StringRes.card_option_title;
    }

    public void setPresenter(BaseView presenter) {
        this.presenter = (CardOptionView)presenter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10001 is the code handleCardSelected uses for CardActivity. Result 20001 reloads the
        // list, 20002 finishes this page too, and any other result, a plain cancel included,
        // leaves the page open.
        if (requestCode == 10001) {
            if (resultCode == 20001) {
                if (presenter != null) {
                    presenter.loadCards();
                }
            } else if (resultCode == 20002) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling begins finishing this page, the presenter reports the
        // back press.
        super.onBackPressed();
        if (presenter != null) {
            presenter.reportBack();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (presenter == null) {
            presenter = new CardOptionPresenter(this, this);
        }
        // The intent is handled first so loadCards and reportShow run with the order id
        // already set.
        presenter.handleIntent(getIntent());
        if (presenter != null) {
            presenter.loadCards();
        }
        if (presenter != null) {
            presenter.reportShow();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detach();
        }
    }

    /**
     * Every clicked item is cast to Card, so any other HeaderListData type throws
     * ClassCastException here.
     */
    @Override
    public void onItemClick(View view, HeaderListData data, int position) {
        handleCardSelected((Card) data);
    }

    /**
     * Nothing is launched or reported if the card is null or the presenter gives no order id. The
     * add entry is a Card whose isAddCard is true, so one list holds both saved cards and the add
     * action. The reported channel always matches the page launched.
     */
    public void handleCardSelected(Card card) {
        String odrId = null;
        if (presenter != null) {
            odrId = presenter.getOdrId();
        }
        if (card != null && !TextUtils.isEmpty(odrId)) {
            if (card.isAddCard()) {
                CardActivity.startAddCard(this, odrId, 10001);
                ReportUtil.reportPayTypeClick(this
                        , odrId
                        , ReportUtil.PayChannel.ADD_CARD);
            } else {
                CardActivity.startEditCard(this, odrId, card, 10001);
                ReportUtil.reportPayTypeClick(this
                        , odrId
                        , ReportUtil.PayChannel.SAVE_CARD);
            }
        }
    }
}
