package base;

import app.data.TranService;
import order.PayRequest;

/** Ends a list page's loading state once the pay page or app opened, or shows why it did not. */
public abstract class PagePayCallback implements PayRequest.Callback {

    /** The page, or null once its presenter let go of it. */
    protected abstract Object page();

    protected void showLoading() {
        // page() is called twice. It must give the same page both times, and that page must be a
        // CardListView.
        if (page() != null) {
            ((CardListView) page()).showLoading();
        }
    }

    @Override
    public void onLaunched() {
        if (page() != null) {
            ((CardListView) page()).hideLoading();
        }
    }

    @Override
    public void onFailed(String msg) {
        // A failure also ends the loading state before the toast shows.
        onLaunched();
        TranService.getInstance().showErrorToast(msg);
    }
}
