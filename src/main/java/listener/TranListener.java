package listener;

import com.renvero.yapsdk.yap.model.TranError;

/**
 * What an order handler tells about its order.
 */
public interface TranListener {
    void onTranSucceeded(String odrId);

    void onTranPending(String odrId);

    /**
     * odrId may be empty when the failure came before the server gave an order id.
     */
    void onTranFailed(TranError error, String odrId);
}
