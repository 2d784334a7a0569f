/*
 * Shows the UPI app list for a pending order and starts a deeplink payment when the user taps an
 * app. onCreate creates or reuses a UpiPresenterImpl, reads the order id from the intent and shows
 * the order amount. It then gives the presenter an empty list and shows state 1. A tap sends a
 * DeeplinkCallback request with the app's package name and a UpiPayCallback. Back and show events
 * are reported, and the presenter is detached on destroy.
 */
package com.renvero.yapsdk.yap.mvp.upi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.ComponentActivity;

import com.renvero.yapsdk.yap.model.HeaderListData;
import com.renvero.yapsdk.yap.model.UpiClient;

import adapter.CardAdapterBase;
import core.Layouts;
import app.data.TranService;
import util.Logger;
import mvp.BaseView;
import order.PayRequest;
import base.CardAmountView;
import upimvp.UpiPayCallback;
import upimvp.UpiPresenter;
import upimvp.UpiPresenterImpl;
import upimvp.UpiView;
import app.pay.report.ReportUtil;

import java.util.ArrayList;

/**
 * YAP <em>UPI</em> payment
 */
public class UpiClientActivity extends CardAmountView implements UpiView, CardAdapterBase.ItemClickListener {


    /**
     * Methods cast this to UpiPresenterImpl to reach its fields, so setPresenter must be given
     * that implementation.
     */
    public UpiPresenter presenter;


    /**
     * Launches for a result with the order id under "odrId"; a null activity or an empty id
     * launches nothing.
     */
    public static void start(final Activity activity, final String odrId, int requestCode) {
        if (TextUtils.isEmpty(odrId) || activity == null) {
            return;
        }

        Intent intent = new Intent(activity, UpiClientActivity.class);
        intent.putExtra("odrId", odrId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public int getListLayoutId() {
        return Layouts.LAYOUT_UPI;
    }

    /**
     * Adds nothing of its own to the base class's initData.
     */
    @Override
    public void initData() {
        super.initData();
    }

    public void startPayment(UpiClient itemData) {
        if (presenter != null) {
            UpiPresenterImpl impl = (UpiPresenterImpl) presenter;
            Logger.debug(impl.tag, "itemClick:" + itemData.getName());
            if (!TextUtils.isEmpty(impl.odrId)) {
                // The chosen app's package name is the deeplink target; nothing is sent while
                // there is no presenter or the order id is empty.
                String packageName = itemData.getPackageName();
                new PayRequest.DeeplinkCallback(packageName, ReportUtil.Event.Source.LIST)
                        .send(impl.odrId, new UpiPayCallback(impl), impl.activity);
            }
        }
    }

    @Override
    public void onItemClick(View view, HeaderListData itemData, int position) {
        // The cast assumes the UPI layout's adapter only supplies UpiClient items.
        UpiClient upi = (UpiClient)itemData;
        startPayment(upi);
    }


    public void setPresenter(final BaseView presenter) {
        this.presenter = (UpiPresenter) presenter;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (presenter != null) {
            UpiPresenterImpl impl = (UpiPresenterImpl) presenter;
            ComponentActivity activity = impl.activity;
            if (activity != null) {
                ReportUtil.reportBack(activity, impl.odrId, ReportUtil.Page.UPI);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A presenter already supplied through setPresenter is kept; otherwise one is built with
        // this activity passed for both constructor arguments.
        if (presenter == null) {
            presenter = new UpiPresenterImpl(this, this);
        }
        UpiPresenterImpl impl = (UpiPresenterImpl) presenter;
        Intent intent = getIntent();
        if (intent != null) {
            impl.odrId = intent.getStringExtra("odrId");
        }
        // finish() only schedules closing, so onCreate still shows the amount and reports the page
        // with the null id.
        if (impl.odrId == null) {
            Logger.error(impl.tag, "mOdrId can not null");
            if (impl.view != null) {
                ((UpiClientActivity) impl.view).finish();
            }
        }
        if (impl.view != null) {
            String amount = TranService.getInstance().getTranAmt(impl.odrId);
            ((CardAmountView) impl.view).showAmount(amount);
        }
        // The list starts empty, and onCreate adds no items.
        impl.dataList = new ArrayList<>();

        // State 1 is shown right after the empty list is set.
        if (presenter != null) {
            ((UpiPresenterImpl) presenter).showState(1, true);
        }

        if (presenter != null) {
            UpiPresenterImpl reporter = (UpiPresenterImpl) presenter;
            ComponentActivity activity = reporter.activity;
            if (activity != null) {
                // The page-show report uses the presenter's host activity and order id.
                ReportUtil.reportShow(activity, reporter.odrId, ReportUtil.Page.UPI);
            }
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Detaching on destroy lets the presenter drop its link to this view.
            presenter.detach();
        }
    }



}
