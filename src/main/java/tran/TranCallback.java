package tran;

import com.renvero.yapsdk.yap.model.TranError;

/**
 * The merchant's result callback: which method runs follows the pay page's result code
 * (TranService.onActivityResult).
 */
public interface TranCallback {
    void onTranSuccess(String odrId);

    void onTranError(String odrId, TranError error);

    void onTranPending(String odrId, String msg);

    void onBackPressedCancel(String odrId);

    /**
     * These two are optional hooks. Their defaults do nothing, so an implementer needs only the
     * four methods above.
     */
    default void onTranCancel(String odrId) {
    }

    default void onTranProgress(String odrId) {
    }
}
