/*
 * Hosts the native payment flow for one order. onCreate reads the TranOdr extra and finishes if it
 * or its order id is missing. Otherwise it registers a TranReport in TranService whose
 * ReportListener calls back into this activity's TranCallback methods, and it shows a detail
 * fragment. Results from card pages and from code 10005 are forwarded to that report, and the
 * callbacks switch the page to a status fragment. onDestroy releases the report, removes its
 * pending entry and clears the shared CardCache maps.
 */
package com.renvero.yapsdk.yap.mvp.main;

import fragment.StatusFragment;
import fragment.DetailFragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.renvero.yapsdk.yap.model.TranError;
import com.renvero.yapsdk.yap.model.TranOdr;

import core.Layouts;
import app.data.StringRes;
import tran.TranCallback;
import app.data.TranService;
import core.ViewIds;

import app.pay.report.CardCache;
import app.pay.report.ReportUtil;

import tran.ReportListener;
import tran.TranReport;

import util.Logger;

import base.CardListView;

import org.jetbrains.annotations.NotNull;

/**
 * Native pay main activity.
 */
public class NativeActivity extends CardListView implements TranCallback {
    public final Logger.LogTag logger = new Logger.LogTag("NativeActivity");
    public DetailFragment detailFragment;
    public StatusFragment statusFragment;
    /**
     * odr is read from the launch intent; only odrId is also written to and restored from the
     * saved state.
     */
    public TranOdr odr;
    public String odrId;

    @Override
    public int getLayoutId() {
        return Layouts.activity_native;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isNativePage = true;

        // Init data.
        Intent intent = getIntent();
        if (intent != null) {
            odr = intent.getParcelableExtra("TranOdr");
            // finish does not stop onCreate: the title is still set and the launch is still
            // reported with a possibly null odr, but no fragment is shown.
            if (odr == null || TextUtils.isEmpty(odr.getmOdrId())) {
                Logger.error(logger, "TranOdr and odrId can not null!");
                finish();
            } else {
                odrId = odr.getmOdrId();

                // The request code defaults to -1 when the intent carries none, and it is stored
                // with the pending report.
                int requestCode = intent.getIntExtra("requestCode", -1);
                ReportListener listener = new ReportListener();
                listener.callback = this;
                TranReport report = new TranReport(this, listener);
                report.bind(odr);
                // The pending entry is keyed by odrId, which getCallback, onResume and onDestroy
                // use to find the report again.
                TranService.getInstance().putPending(odrId, report, odr, requestCode);
            }
        }

        setTitleText(StringRes.native_title);
        if (odr != null) {
            // An existing detailFragment is reused; a new one gets the order id before it is
            // shown.
            if (detailFragment == null) {
                DetailFragment fragment = new DetailFragment();
                fragment.odrId = odr.getmOdrId();
                detailFragment = fragment;
            }
            showFragment(detailFragment, ViewIds.fragment_container);
        }
        ReportUtil.reportPayNativeLaunch(this, odr);
    }

    @Override
    public void finish() {
        // The back report is sent only while the detail fragment is visible, so finishing from the
        // status screen reports nothing.
        super.finish();
        if (detailFragment != null && detailFragment.isVisible()) {
            ReportUtil.reportPayNativeBack(this, odr);
        }
        if (Logger.isEnabled()) {
            Logger.debug(logger, "finish activity:" + Log.getStackTraceString(new Throwable()));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Release and removal happen only while a report is still registered, and the removal is
        // synchronized on the TranService instance.
        if (!TextUtils.isEmpty(odrId)) {
            TranReport listener = TranService.getCallback(odrId);
            if (listener != null) {
                listener.release();

                // Remove.
                TranService service = TranService.getInstance();
                synchronized (service) {
                    service.pending.remove(odrId);
                }
            }
        }

        // CardCache maps are static, so ending this activity clears the card data for every reader
        // of that class.
        synchronized (CardCache.class) {
            CardCache.savedCards.clear();
            CardCache.cardDetails.clear();
            CardCache.cardBrands.clear();
            CardCache.cardOptions.clear();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        hideLoading();
        // A cancel from request codes 10001 to 10004 is dropped. Every forwarded result reaches
        // handleResult as code 10005; for example, an OK result for 10002 arrives as 10005.
        boolean cardRequest = requestCode == 10001 || requestCode == 10002
                || requestCode == 10003 || requestCode == 10004;
        // A cancelled card page is ignored; every other result goes to the pending report.
        if (cardRequest && resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        if (cardRequest || requestCode == 10005) {
            TranReport report = TranService.getCallback(odrId);
            if (report != null) {
                report.handleResult(10005, resultCode, data);
            }
        }
    }

    @Override
    public void onTranSuccess(String odrId) {
        Logger.debug(logger, "TranStatus onSuccess: " + odrId + ", " + this);
        // Each outcome callback switches to the status screen first, then runs the matching
        // base-class handler.
        showStatus(StatusFragment.Status.SUCCESSFUL);
        handleSuccess(odrId);
    }

    @Override
    public void onBackPressedCancel(String odrId) {
        Logger.debug(logger, "TranStatus onBackPressedCancel: " + odrId + ", " + this);
        // A back-press cancel is shown as PENDING rather than as a failure.
        showStatus(StatusFragment.Status.PENDING);
        handleCancel(odrId);
    }

    @Override
    public void onTranPending(String odrId, String error) {
        Logger.debug(logger, "TranStatus onTranPending: " + odrId + ", " + error + ", " + this);
        // A pending outcome uses FAILED_ERROR2, which differs from the FAILED_ERROR1 used in
        // onTranError.
        showStatus(StatusFragment.Status.FAILED_ERROR2);
        handlePending(odrId, error);
    }

    @Override
    public void onTranError(String odrId, TranError error) {
        Logger.error(logger, "TranStatus onTranError: " + odrId + ", " + error.getMsg() + ", " + this);
        showStatus(StatusFragment.Status.FAILED_ERROR1);
        handleError(odrId, error);

        // Only error code 8 also opens a dialog with the message; other codes show just the status
        // screen.
        if (error.getCode() == 8) {
            showErrorDialog(error.getMsg());
        }
        if (TranService.getInstance().isDebug()) {
            Logger.error(logger, Log.getStackTraceString(new Throwable()));
        }
    }

    @Override
    public void onTranProgress(String odrId) {}

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restoring odrId lets onResume and onDestroy still find the pending report after the
        // activity is recreated.
        odrId = savedInstanceState.getString("odrId");
    }

    @Override
    public void onSaveInstanceState(@NotNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("odrId", odrId);
    }

    public final void showStatus(StatusFragment.Status status) {
        hideLoading();

        // The status fragment is created once and reused, and later calls change only its status.
        // getView returns null until the fragment has been shown, so the first refreshView gets
        // null.
        if (statusFragment == null) {
            StatusFragment fragment = new StatusFragment();
            fragment.odrId = odrId;
            statusFragment = fragment;
        }
        // The title uses the option registered under odrId, so that option must exist before any
        // status is shown.
        String title = getString(StringRes.tran_option_title, TranService.getInstance().getTranOption(odrId).getName());
        if (titleView != null) {
            titleView.setText(title);
        }
        statusFragment.status = status;
        statusFragment.refreshView(statusFragment.getView());
        showFragment(statusFragment, ViewIds.fragment_container);
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the report already holds a result, handlePendingResult runs on each resume.
        TranReport listener = TranService.getCallback(odrId);
        if (listener != null && listener.getResult() != null) {
            handlePendingResult();
        }
    }

    /**
     * The request code is passed to startActivityForResult and also as an extra, which onCreate
     * stores with the pending report.
     */
    public static void startNative(Activity activity, TranOdr mOdr, int requestCode) {
        Intent intent = new Intent(activity, NativeActivity.class);
        intent.putExtra("TranOdr", mOdr);
        intent.putExtra("requestCode", requestCode);
        activity.startActivityForResult(intent, requestCode);
    }
}
