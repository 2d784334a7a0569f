/*
 * Shows the net-banking bank list for a pending order and starts a payment when the user taps a
 * bank. onCreate creates or reuses an NBPresenterImpl and reads the order id from the intent. It
 * shows the order amount and resolves the order's NB tran type to a pay channel. It then fills the
 * list from cached models, or starts a ListLoader that reports back through NBListCallback. Every
 * method reaches the shared state (order id, channel, headers, list, host activity, view) by
 * casting the presenter to NBPresenterImpl. A tap sends a NetBankingRequest with an NBPayCallback,
 * and the presenter is detached on destroy.
 */
package com.renvero.yapsdk.yap.mvp.nb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.ComponentActivity;

import com.renvero.yapsdk.yap.model.HeaderListData;
import com.renvero.yapsdk.yap.model.NBModel;
import com.renvero.yapsdk.yap.model.TranOdr;
import com.renvero.yapsdk.yap.model.TranOption;

import adapter.CardAdapterBase;
import core.Layouts;
import app.data.TranService;
import paymentconfig.PaymentFlow;
import loader.ListLoader;
import util.Logger;
import mvp.BaseView;
import nbmvp.NBListCallback;
import nbmvp.NBPayCallback;
import nbmvp.NBPresenter;
import nbmvp.NBPresenterImpl;
import nbmvp.NBView;
import order.PayRequest;
import base.CardAmountView;
import base.CardListView;
import app.pay.report.CardCache;
import app.pay.report.ReportUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * YAP <em>NB</em> payment
 */
public class NBActivity extends CardAmountView implements NBView, CardAdapterBase.ItemClickListener {


    /**
     * Every method casts this to NBPresenterImpl to reach its fields, so setPresenter must be
     * given that implementation or those casts throw ClassCastException.
     */
    public NBPresenter presenter;


    /**
     * Launches for a result, passing the order id under the "odrId" extra that onCreate reads
     * back; a null activity or an empty id launches nothing.
     */
    public static void start(final Activity activity, final String odrId, int requestCode) {
        if (TextUtils.isEmpty(odrId) || activity == null) {
            return;
        }

        Intent intent = new Intent(activity, NBActivity.class);
        intent.putExtra("odrId", odrId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public int getListLayoutId() {
        return Layouts.LAYOUT_NB;
    }



    /**
     * Builds the request from the tapped bank's name, code and icon, tagged with the NB option and
     * the list source, and sends it for the presenter's order; nothing is sent while there is no
     * presenter or the order id is empty.
     */
    public void startPayment(NBModel itemData) {
        if (presenter != null) {
            NBPresenterImpl impl = (NBPresenterImpl) presenter;
            if (!TextUtils.isEmpty(impl.odrId)) {
                String name = itemData.getName();
                String code = itemData.getCode();
                String icon = itemData.getIcon();
                new PayRequest.NetBankingRequest(name, code, TranOption.NB, ReportUtil.Event.Source.LIST, icon)
                        .send(impl.odrId, new NBPayCallback(impl), impl.activity);
            }
        }
    }

    @Override
    public void onItemClick(View view, HeaderListData itemData, int position) {
        // The cast assumes the NB layout's adapter only supplies NBModel items.
        NBModel nb = (NBModel)itemData;
        startPayment(nb);
    }




    public void setPresenter(final BaseView presenter) {
        this.presenter = (NBPresenter) presenter;
    }

    @Override
    public void onBackPressed() {
        // The back event is reported after the base handling, using the presenter's host activity
        // and order id.
        super.onBackPressed();
        if (presenter != null) {
            NBPresenterImpl impl = (NBPresenterImpl) presenter;
            ComponentActivity activity = impl.activity;
            if (activity != null) {
                ReportUtil.reportBack(activity, impl.odrId, ReportUtil.Page.NB);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A presenter already supplied through setPresenter is kept; otherwise one is built with
        // this activity passed for both constructor arguments.
        if (presenter == null) {
            presenter = new NBPresenterImpl(this, this);
        }
        NBPresenterImpl impl = (NBPresenterImpl) presenter;
        Intent intent = getIntent();
        if (intent != null) {
            impl.odrId = intent.getStringExtra("odrId");
        }
        // finish() only schedules closing, so the rest of onCreate still runs with the null order
        // id.
        if (impl.odrId == null) {
            Logger.error(impl.tag, "modrId can not null");
            if (impl.view != null) {
                ((NBActivity) impl.view).finish();
            }
        }
        if (impl.view != null) {
            // The amount is looked up in TranService by order id and shown through the
            // CardAmountView base.
            String amount = TranService.getInstance().getTranAmt(impl.odrId);
            ((CardAmountView) impl.view).showAmount(amount);
        }
        // The list starts empty on every create, before any cached or loaded data is attached.
        impl.dataList = new LinkedList<>();
        TranOdr odr = TranService.getInstance().getPendingOdr(impl.odrId);
        ArrayList<NBModel> nbList = null;
        if (odr == null) {
            if (impl.view != null) {
                ((NBActivity) impl.view).finish();
            }
            Logger.error(impl.tag, "init tranOdr is null, finish Activity");
        } else {
            // Any failed step (no order, no NB tran type, or a type with no registered channel)
            // finishes the screen, leaving the channel null so the list setup below skips cache and
            // loader.
            String tranType = odr.getTranType(TranOption.NB, null);
            if (TextUtils.isEmpty(tranType)) {
                if (impl.view != null) {
                    ((NBActivity) impl.view).finish();
                }
                Logger.error(impl.tag, "init tranType is null, finish Activity");
            } else if ((impl.channel = PaymentFlow.getPayChannel(tranType)) == null) {
                if (impl.view != null) {
                    ((NBActivity) impl.view).finish();
                }
                Logger.error(impl.tag, "init mTranTypeImpl is null, finish Activity");
            }
        }

        if (presenter != null) {
            NBPresenterImpl loader = (NBPresenterImpl) presenter;
            if (loader.activity != null) {
                // With no channel, both the cache key and the list source are null: headers are
                // looked up with a null key, the cache read is skipped, and the no-data path runs.
                String cacheKey = loader.channel != null ? loader.channel.getCacheKey() : null;
                String listSource = loader.channel != null ? loader.channel.getListSource() : null;
                loader.headers = CardCache.getHeaders(cacheKey);
                if (!TextUtils.isEmpty(cacheKey)) {
                    Map<String, List<NBModel>> cache = CardCache.nbLists;
                    // Reads of the shared cache map are synchronized on the map itself.
                    synchronized (cache) {
                        // hand out copies so the cached models stay untouched
                        ArrayList<NBModel> copies = new ArrayList<>();
                        List<NBModel> cached = cache.get(cacheKey);
                        if (cached != null) {
                            for (NBModel model : cached) {
                                copies.add(new NBModel(model));
                            }
                            nbList = copies;
                        }
                    }
                }
                loader.nbList = nbList;
                // If either headers or a cached list has data, showData renders at once without
                // loading. If neither does, the view is initialised and either the empty state is
                // shown or a load is started.
                if (!loader.hasData(loader.headers) && !loader.hasData(loader.nbList)) {
                    if (loader.view != null) {
                        ((CardListView) loader.view).initView();
                    }
                    if (TextUtils.isEmpty(listSource)) {
                        // With nothing cached and no list source there is nothing to load, so
                        // state 2 is shown directly.
                        loader.showState(2, true);
                    } else {
                        TranOdr listOdr = TranService.getInstance().getPendingOdr(loader.odrId);
                        // The order is fetched again for the loader, and the result goes to
                        // NBListCallback, which holds the presenter.
                        ListLoader.create(loader.activity, listOdr, listSource, TranService.getInstance().isDebug(), new NBListCallback(loader)).load();
                    }
                } else {
                    loader.showData();
                }
            }
        }

        if (presenter != null) {
            NBPresenterImpl reporter = (NBPresenterImpl) presenter;
            ComponentActivity activity = reporter.activity;
            if (activity != null) {
                // The page-show report is sent on every create that has a host activity, including
                // ones that have already called finish().
                ReportUtil.reportShow(activity, reporter.odrId, ReportUtil.Page.NB);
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
