package tran;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.renvero.yapsdk.yap.model.TranOdr;

import app.data.TranSdk;
import order.OrderHandler;
import report.ReportClient;
import util.Logger;

/**
 * A pending transaction of one pay page (its host): the order, the handler of its current pay
 * request and the listener that turns the handler's events into TranCallback calls.
 */
public class TranReport {
    public static final Logger.LogTag logTag = new Logger.LogTag("TranReport");

    public Activity host;
    public final ReportListener listener;
    public TranOdr odr;
    public OrderHandler orderHandler;

    public TranReport(Activity host, ReportListener listener) {
        this.host = host;
        this.listener = listener;
        // Links the listener back to this report, which it reads for the host and the merchant
        // order id. A second report built on the same listener takes it over.
        listener.report = this;
    }

    public static void reportLoginSuc(String uid, String country, String tranType) {
        ReportClient.getInstance().report(TranSdk.application, "login_suc", uid,
                "uid", uid, "country", country, "pay_type", tranType);
    }

    public static boolean isNotUiThread() {
        // True on every thread but the main one, including a thread with no looper, where myLooper
        // is null.
        return Looper.myLooper() != Looper.getMainLooper();
    }

    public void bind(TranOdr odr) {
        this.odr = odr;
    }

    public Activity getHost() {
        return host;
    }

    public TranOdr getOdr() {
        return odr;
    }

    public void setOrderHandler(OrderHandler handler) {
        orderHandler = handler;
    }

    /** The pay page came back: the handler asks the server for the status. */
    public void handleResult(int requestCode, int resultCode, Intent data) {
        if (orderHandler != null) {
            orderHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The outcome that arrived while the host was not resumed, or null. */
    public Object getResult() {
        return listener.result;
    }

    /** Hands the waiting outcome to the callback and forgets it. */
    public void replayResult(TranCallback callback) {
        ReportListener.Outcome outcome = listener.result;
        // Cleared before delivery, so an outcome is delivered at most once and is discarded when
        // the callback is null.
        listener.result = null;
        if (outcome != null && callback != null) {
            outcome.deliver(callback);
        }
    }

    public void release() {
        if (orderHandler != null) {
            orderHandler.release();
            orderHandler = null;
        }
        // The handler is released and dropped first. A null host makes later outcomes wait in the
        // listener instead of reaching the callback.
        host = null;
    }
}
