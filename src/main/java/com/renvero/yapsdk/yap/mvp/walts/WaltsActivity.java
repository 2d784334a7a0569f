/*
 * A screen that lists Walts entries for one payment order and starts a payment when an entry is
 * tapped. Callers open it through launch, which puts the order id in the intent; onCreate makes a
 * WaltsPresenterImpl if none was set, and most state lives in that presenter's fields (orderId,
 * activity, view, items, waltsList). onCreate then shows the order amount and fills the list from
 * a copy of CardCache.cachedWalts, or shows loading and starts a TranPresenter fetch when the
 * cache is empty. A tap sends a NetBankingRequest whose result goes to a PayCallback. Showing the
 * screen and pressing back are reported through ReportUtil, and onDestroy detaches the presenter.
 */
package com.renvero.yapsdk.yap.mvp.walts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.ComponentActivity;

import com.renvero.yapsdk.yap.model.HeaderListData;
import com.renvero.yapsdk.yap.model.TranOdr;
import com.renvero.yapsdk.yap.model.TranOption;
import com.renvero.yapsdk.yap.model.Walts;

import core.Layouts;
import app.data.TranService;

import app.pay.report.CardCache;
import app.pay.report.ReportUtil;

import waltsmvp.ConfigCallback;
import waltsmvp.PayCallback;
import waltsmvp.WaltsPresenter;
import waltsmvp.WaltsPresenterImpl;
import waltsmvp.WaltsView;

import presenter.TranPresenter;

import order.PayRequest;

import java.util.ArrayList;
import java.util.List;

import util.Logger;

import base.CardAmountView;
import base.CardListView;

import adapter.CardAdapterBase;

import mvp.BaseView;

public class WaltsActivity extends CardAmountView implements WaltsView,
        CardAdapterBase.ItemClickListener {

    public WaltsPresenter presenter;

    /**
     * start activity
     * @param context: Activity
     * @param orderId: payment order
     * @param requestCode: activity request code
     */
    public static void launch(Activity context, String orderId, int requestCode) {
        // Nothing is started when orderId is null or empty or context is null, so in that case the
        // caller gets no result for requestCode.
        if (!TextUtils.isEmpty(orderId) && context != null) {
            Intent intent = new Intent(context, WaltsActivity.class);
            // id of the order to pay
            intent.putExtra("odrId", orderId);
            context.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public int getLayoutId() {
        return Layouts.WALTS_LAYOUT;
    }

    /**
     * walts item clicked
     * @param walts
     */
    public void handleItemClick(Walts walts) {
        if (presenter != null) {
            // The presenter must be a WaltsPresenterImpl or this cast throws; the click is ignored
            // unless that presenter has both an activity and an order id.
            WaltsPresenterImpl impl = (WaltsPresenterImpl) presenter;
            Logger.debug(impl.logTag, "itemClick:" + walts.getName());
            if (impl.activity != null && !TextUtils.isEmpty(impl.orderId)) {
                // The request carries the tapped item's name, code and icon, and its outcome goes
                // to a PayCallback built on the same presenter.
                new PayRequest.NetBankingRequest(walts.getName(), walts.getCode(), TranOption.WALTS,
                        ReportUtil.Event.Source.WALTS, walts.getIcon())
                        .send(impl.orderId, new PayCallback(impl), impl.activity);
            }
        }
    }

    @Override
    public void onItemClick(View view, HeaderListData data, int position) {
        // Every item the adapter reports must be a Walts, or this cast throws.
        handleItemClick((Walts) data);
    }

    public void setPresenter(BaseView presenter) {
        // Any BaseView passed in must also be a WaltsPresenter, or this cast throws.
        this.presenter = (WaltsPresenter) presenter;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (presenter != null) {
            WaltsPresenterImpl impl = (WaltsPresenterImpl) presenter;
            ComponentActivity activity = impl.activity;
            if (activity != null) {
                ReportUtil.reportBack(activity, impl.orderId, ReportUtil.Page.WALTS);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A presenter already given through setPresenter is kept; only when none is set is a new
        // one bound to this activity.
        if (presenter == null) {
            presenter = new WaltsPresenterImpl(this, this);
        }
        //1.init data
        WaltsPresenterImpl impl = (WaltsPresenterImpl) presenter;
        Intent intent = getIntent();
        if (intent != null) {
            impl.orderId = intent.getStringExtra("odrId");
        }
        // A missing order id logs an error and asks the view to finish; the method does not return
        // here.
        if (impl.orderId == null) {
            Logger.error(impl.logTag, "mOrderId can not null");
            if (impl.view != null) {
                ((WaltsActivity) impl.view).finish();
            }
        }
        if (impl.view != null) {
            ((CardAmountView) impl.view).showAmount(TranService.getInstance().getTranAmt(impl.orderId));
        }
        // Each onCreate starts the presenter with a new, empty items list.
        impl.items = new ArrayList<>();
        //2.update ui
        if (presenter != null) {
            WaltsPresenterImpl loader = (WaltsPresenterImpl) presenter;
            if (loader.activity != null) {
                // copy the cached wallets so the cache is not shared
                List<Walts> cached = CardCache.cachedWalts;
                ArrayList<Walts> list;
                // The copy is made while holding the cached list's lock, and each entry goes
                // through the Walts copy constructor, so changes to waltsList never reach
                // CardCache.
                synchronized (cached) {
                    list = new ArrayList<>();
                    for (Walts walts : cached) {
                        list.add(new Walts(walts));
                    }
                }
                loader.waltsList = list;
                // With cached entries the list is shown at once; with none, a loading state is
                // shown and a TranPresenter for the pending order is started, and its
                // ConfigCallback receives the result.
                if (list.size() > 0) {
                    loader.showList();
                } else {
                    if (loader.view != null) {
                        ((CardListView) loader.view).showLoading();
                    }
                    TranOdr odr = TranService.getInstance().getPendingOdr(loader.orderId);
                    TranPresenter.factory.create(loader.activity, odr, TranService.getInstance().isDebug(),
                            new ConfigCallback(loader)).start();
                }
            }
        }
        //3.report
        if (presenter != null) {
            WaltsPresenterImpl reporter = (WaltsPresenterImpl) presenter;
            ComponentActivity activity = reporter.activity;
            if (activity != null) {
                ReportUtil.reportShow(activity, reporter.orderId, ReportUtil.Page.WALTS);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Detaching here lets the presenter drop its hold on this view once the activity is
            // gone.
            presenter.detach();
        }
    }
}
