package nbmvp;

import base.PagePayCallback;

/** The bank's pay page: loading until it opened. */
public class NBPayCallback extends PagePayCallback {
    public final NBPresenterImpl presenter;

    public NBPayCallback(NBPresenterImpl presenter) {
        this.presenter = presenter;
        // Loading shows as soon as the callback is created, before the page opens.
        showLoading();
    }

    @Override
    protected Object page() {
        return presenter.view;
    }
}
