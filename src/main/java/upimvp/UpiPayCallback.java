package upimvp;

import base.PagePayCallback;

/** The UPI app or pay page: loading until it opened. */
public class UpiPayCallback extends PagePayCallback {
    public final UpiPresenterImpl presenter;

    public UpiPayCallback(UpiPresenterImpl presenter) {
        this.presenter = presenter;
        // Loading starts in the constructor, so creating the callback already shows it.
        showLoading();
    }

    @Override
    protected Object page() {
        return presenter.view;
    }
}
