/*
 * Runs one transaction for an order passed in as a parcelable and closes itself when the outcome
 * arrives. On the first start, onCreate binds a TranReport to the order, with a ReportListener
 * that routes results to this activity's TranCallback methods. It registers that report in
 * TranService under the order id, then sends a request. isTranStarted is saved and restored with
 * the order id, so a recreated instance finishes instead of starting again. Activity results with
 * request code 10005 go to the registered report. Each outcome callback runs its matching handler,
 * and success, pending and cancel then finish.
 */
package com.renvero.yapsdk.yap.mvp.simple;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.renvero.yapsdk.yap.model.TranError;
import com.renvero.yapsdk.yap.model.TranOdr;
import com.renvero.yapsdk.yap.model.TranOption;

import core.Layouts;
import tran.TranCallback;
import app.data.TranService;
import util.Logger;
import tran.TranReport;
import tran.ReportListener;
import order.PayRequest;
import base.CardListView;

import org.jetbrains.annotations.NotNull;

/**
 * YAP Simple Transaction
 */
public class SimpleActivity extends CardListView implements TranCallback {

    public final Logger.LogTag logger = new Logger.LogTag("SimpleActivity");

    /**
     * Set once the report is registered and the request is sent; saved as "isStartTraning" so a
     * recreated instance closes instead of sending twice.
     */
    public boolean isTranStarted;

    public TranOdr odr;

    public String odrId;

    public int requestCode;


    /**
     * The request code is also stored as an extra so onCreate can hand it to
     * TranService.putPending.
     */
    public static void start(Activity activity, TranOdr tranOdr, int requestCode) {
        Intent intent = new Intent(activity, SimpleActivity.class);
        intent.putExtra("tranOdr", tranOdr);
        intent.putExtra("requestCode", requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public int getLayoutId() {
        return Layouts.LAYOUT_SIMPLE;
    }



    /**
     * Pending, success and back-cancel each run their handler and then close the screen.
     */
    @Override
    public void onTranPending(String odrId, String tradeState) {
        Logger.debug(logger, "TranStatus onTranPending: " + odrId + ", " + tradeState + ", " + this);
        handlePending(odrId, tradeState);
        finish();
    }

    /**
     * Progress updates are ignored; the screen stays open until a final outcome.
     */
    @Override
    public void onTranProgress(String odrId) {

    }

    @Override
    public void onTranError(String odrId, TranError err) {
        Logger.error(logger, "TranStatus onError: " + odrId + ", " + err.getMsg() + ", " + this);
        handleError(odrId, err);
        if (TranService.getInstance().isDebug()) {
            Logger.error(logger, Log.getStackTraceString(new Throwable()));
        }
        // Error code 8 keeps the screen open and shows the message in a dialog; any other code
        // closes it after handleError.
        if (err.getCode() == 8) {
            showErrorDialog(err.getMsg());
        } else {
            finish();
        }
    }

    @Override
    public void onTranSuccess(String odrId) {
        Logger.debug(logger, "TranStatus onSuccess: " + odrId + ", " + this);
        handleSuccess(odrId);
        finish();
    }

    @Override
    public void onBackPressedCancel(String odrId) {
        Logger.debug(logger, "TranStatus onBackPressedCancel: " + odrId + ", " + this);
        handleCancel(odrId);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10005 is forwarded to this order's registered report; a missing
        // report, or any other code, becomes an error with code 7, which closes the screen.
        if (requestCode == 10005) {
            TranReport report = TranService.getCallback(odrId);
            if (report != null) {
                report.handleResult(requestCode, resultCode, data);
            } else {
                onTranError(odrId, new TranError(7, "onActivityResult tranService error"));
            }
        } else {
            // The tran type goes into the message; it is null when no order was read.
            String tranType = (odr != null) ? odr.getTranType(TranOption.SimpleTran, null) : null;
            onTranError(odrId, new TranError(7, "onActivityResult tran fail, data error:" + tranType));
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These window settings run before super.onCreate; together they give a transparent status
        // bar with content laid out beneath it.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        super.onCreate(savedInstanceState);
        this.isFullScreen = true;
        Intent intent = getIntent();
        if (intent != null) {
            odr = intent.getParcelableExtra("tranOdr");
            // Without an order or order id, the activity finishes and returns before initView, so
            // nothing is registered or sent.
            if (odr != null && !TextUtils.isEmpty(odr.getmOdrId())) {
                odrId = odr.getmOdrId();
                // Defaults to -1 when the launcher gave no request code.
                requestCode = intent.getIntExtra("requestCode", -1);
                if (savedInstanceState != null) {
                    isTranStarted = savedInstanceState.getBoolean("isStartTraning");
                }
            } else {
                Logger.error(logger, "TranOdr and odrId can not null!");
                finish();
                return;
            }
        }

        initView();

        Logger.debug(logger, "isStartTraning:" + isTranStarted);

        // First run: bind the report, register it, send, then mark as started.
        if (!isTranStarted) {
            ReportListener listen = new ReportListener();
            listen.callback = this;
            TranReport report = new TranReport(this, listen);
            report.bind(odr);
            // Registering under the order id lets onActivityResult and onDestroy find the report
            // through getCallback.
            TranService.getInstance().putPending(odrId, report, odr, requestCode);
            PayRequest.SimpleNotSupportedCallback request = new PayRequest.SimpleNotSupportedCallback();
            // The request is sent with only the order id; the callback and activity arguments are
            // null.
            request.send(odrId, null, null);
            isTranStarted = true;
        } else {
            // Already started before recreation, so this instance just closes.
            this.finish();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The registered report is released when the screen is destroyed, found by order id.
        if (!TextUtils.isEmpty(odrId)) {
            TranReport report = TranService.getCallback(odrId);
            if (report != null) {
                report.release();
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Logger.debug(logger, "onRestoreInstanceState");
        // This runs after onCreate, so the saved order id and flag overwrite what onCreate set.
        odrId = savedInstanceState.getString("odrId");
        isTranStarted = savedInstanceState.getBoolean("isStartTraning");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view is built again on resume while the base class reports it as not visible.
        if (!isVisible) {
            initView();
        }
    }

    @Override
    public void onSaveInstanceState(@NotNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.debug(logger, "onSaveInstanceState");
        // The order id and started flag are kept so a recreated instance neither loses the order
        // nor sends again.
        outState.putString("odrId", this.odrId);
        outState.putBoolean("isStartTraning", isTranStarted);
    }

}
