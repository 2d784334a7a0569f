package nbmvp;

import app.data.TranService;
import base.CardListView;
import order.PayRequest;

/** Ends the loading state once the bank's pay page opened, or shows why it did not. */
public class NBPayCallback implements PayRequest.Callback {
    public final NBPresenterImpl presenter;

    public NBPayCallback(NBPresenterImpl presenter) {
        this.presenter = presenter;
        if (presenter.view != null) {
            ((CardListView) presenter.view).showLoading();
        }
    }

    @Override
    public void onLaunched() {
        if (presenter.view != null) {
            ((CardListView) presenter.view).hideLoading();
        }
    }

    @Override
    public void onFailed(String msg) {
        onLaunched();
        TranService.getInstance().showErrorToast(msg);
    }
}
