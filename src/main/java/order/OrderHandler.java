package order;

import android.app.Activity;
import android.content.Intent;

import com.renvero.yapsdk.yap.model.TranError;
import com.renvero.yapsdk.yap.model.TranOdr;

import listener.TranListener;

/**
 * Creates one order on the pay server for a channel, then serves the request that asked for it
 * (one hook per kind of request) and asks for the status when the pay page returns.
 */
public abstract class OrderHandler {
    public Activity mActivity;
    public TranListener mTranImplListener;

    public OrderHandler(Activity activity, TranListener listener) {
        mActivity = activity;
        mTranImplListener = listener;
    }

    /**
     * The error is dropped when no listener is set.
     */
    protected void notifyTranError(int code, String msg, String odrId) {
        if (mTranImplListener != null) {
            mTranImplListener.onTranFailed(new TranError(code, msg), odrId);
        }
    }

    public abstract void release();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Creates the order, then calls request.onOrderReady() or reports a failure through the
     * listener.
     */
    public abstract void startTran(TranOdr odr, PayRequest request);

    /**
     * Each hook is reached from the matching PayRequest subclass's dispatch once the order is
     * ready.
     */
    public abstract void onCardNotSupported(PayRequest.CardNotSupportedCallback callback);

    public abstract void onOptionNotSupported(PayRequest.NetBankingRequest request);

    public abstract void onSimpleNotSupported(PayRequest.SimpleNotSupportedCallback callback);

    public abstract void startDeeplinkPay(PayRequest.DeeplinkCallback callback);
}
