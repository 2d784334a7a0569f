package waltsmvp;

import base.PagePayCallback;

/** The wallet's pay page: loading until it opened. */
public class PayCallback extends PagePayCallback {
    public final WaltsPresenterImpl presenter;

    public PayCallback(WaltsPresenterImpl presenter) {
        this.presenter = presenter;
        // Loading starts in the constructor, so creating the callback already shows it.
        showLoading();
    }

    @Override
    protected Object page() {
        return presenter.view;
    }
}
