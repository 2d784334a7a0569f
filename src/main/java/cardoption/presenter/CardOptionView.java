package cardoption.presenter;

import android.content.Intent;

import mvp.BaseView;

/**
 * Contract between the card option screen and its presenter.
 */
public interface CardOptionView extends BaseView {

    /**
     * 获取传递过来的id
     */
    String getOdrId();

    /**
     * Fills the card list from cache or by request.
     */
    void loadCards();

    /** Reports the back press of the card option page. */
    void reportBack();

    /** Reports that the card option page is shown. */
    void reportShow();

    void handleIntent(Intent intent);

}
