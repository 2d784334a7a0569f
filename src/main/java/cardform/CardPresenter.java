/*
 * Each input change and each confirm pass all five fields as raw strings, in the order holder,
 * number, year, month, cvv, with year before month.
 */
package cardform;

import android.content.Intent;

import mvp.BaseView;

/** Presenter of the add/edit card form. */
public interface CardPresenter extends BaseView {
    void handleIntent(Intent intent);

    void onStart();

    void onInputChanged(String holder, String number, String year, String month, String cvv);

    void onConfirm(String holder, String number, String year, String month, String cvv);

    void onCancel();

    void onBack();
}
