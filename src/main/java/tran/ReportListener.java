package tran;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.renvero.yapsdk.yap.model.TranError;

import listener.TranListener;

/**
 * Hands an order handler's events to the pay page as TranCallback calls, under the merchant's
 * order id (the handler knows the server's). While the page is not resumed the outcome waits in
 * result until the page replays it (TranReport.replayResult).
 */
public class ReportListener implements TranListener {
    public interface Outcome {
        void deliver(TranCallback callback);
    }

    public TranCallback callback;
    public TranReport report;
    public Outcome result;

    @Override
    public void onTranSucceeded(String odrId) {
        String id = merchantId(odrId);
        dispatch(cb -> cb.onTranSuccess(id));
    }

    @Override
    public void onTranPending(String odrId) {
        String id = merchantId(odrId);
        dispatch(cb -> cb.onTranPending(id, null));
    }

    @Override
    public void onTranFailed(TranError error, String odrId) {
        String id = merchantId(odrId);
        dispatch(cb -> cb.onTranError(id, error));
    }

    private String merchantId(String odrId) {
        // Uses the merchant's order id from the bound order, and falls back to the id the handler
        // reported when no report or no order is bound.
        return report != null && report.odr != null ? report.odr.getmOdrId() : odrId;
    }

    private void dispatch(Outcome outcome) {
        Activity host = report != null ? report.host : null;
        // With no host, or a LifecycleOwner host below RESUMED, the outcome waits in result, and a
        // later outcome replaces an earlier waiting one. A host that is not a LifecycleOwner
        // counts as resumed.
        if (host == null || host instanceof LifecycleOwner
                && !((LifecycleOwner) host).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            result = outcome;
            return;
        }
        // With a null callback the outcome is dropped.
        if (callback != null) {
            outcome.deliver(callback);
        }
    }
}
