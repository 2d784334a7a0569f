/*
 * Turns a pay config answer into Walts entries for a WaltsPresenterImpl. onSuccess keeps each
 * config item whose view type PaymentFlow maps to TranOption.WALTS, refills CardCache.cachedWalts,
 * then gives the presenter the list and calls showList. A result that is not a ConfigResponse, or
 * that has no config list, ends as an empty list, as onFailure does.
 */
package waltsmvp;

import com.renvero.yapsdk.yap.model.NativeListData;
import com.renvero.yapsdk.yap.model.TranOption;
import com.renvero.yapsdk.yap.model.Walts;
import com.renvero.yapsdk.yap.network.response.ConfigResponse;

import app.core.ResponseCallback;
import app.pay.report.CardCache;
import paymentconfig.PaymentFlow;
import util.Logger;

import java.util.ArrayList;
import java.util.List;

/** Takes the wallets out of the pay config, caches them and shows them. */
public class ConfigCallback implements ResponseCallback {
    public final WaltsPresenterImpl presenter;

    public ConfigCallback(WaltsPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(Object result, Object extra, boolean fromCache) {
        List<Walts> list = new ArrayList<>();
        if (result instanceof ConfigResponse && ((ConfigResponse) result).getConfigList() != null) {
            for (NativeListData item : ((ConfigResponse) result).getConfigList()) {
                if (PaymentFlow.toTranOption(item.getViewType()) == TranOption.WALTS) {
                    list.add(new Walts(item.getName(), item.getCode(), item.getIcon()));
                }
            }
        }
        // The shared cache is cleared and refilled under its own lock with new Walts objects built
        // from each entry, not the objects the presenter receives.
        synchronized (CardCache.cachedWalts) {
            CardCache.cachedWalts.clear();
            for (Walts walts : list) {
                CardCache.cachedWalts.add(new Walts(walts));
            }
        }
        presenter.waltsList = list;
        presenter.showList();
    }

    @Override
    public void onFailure(Exception e, Object extra) {
        // A null exception logs an empty reason, and the page still gets an empty list so its
        // loading ends.
        Logger.error(presenter.logTag, "wallet config failure: " + (e != null ? e.getMessage() : ""));
        presenter.waltsList = new ArrayList<>();
        presenter.showList();
    }
}
