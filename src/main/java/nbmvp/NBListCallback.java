/*
 * Handles the bank-list reply for an NBPresenterImpl. On success it keeps copies of the popular
 * and full bank lists in the presenter. It keeps further copies in CardCache under the channel's
 * cache key, then shows either the list or the empty state. A failed or unsuccessful reply shows
 * the empty state.
 */
package nbmvp;

import com.renvero.yapsdk.yap.model.NBModel;
import com.renvero.yapsdk.yap.network.response.NBListResponse;

import app.core.ResponseCallback;
import app.pay.report.CardCache;
import util.Logger;

import java.util.ArrayList;
import java.util.List;

/** Fills the net-banking page from the bank list and keeps copies in the cache. */
public class NBListCallback implements ResponseCallback {
    public final NBPresenterImpl presenter;

    public NBListCallback(NBPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(Object result, Object extra, boolean fromCache) {
        // A result of any other type counts as no reply.
        NBListResponse response = result instanceof NBListResponse ? (NBListResponse) result : null;
        if (response == null || !response.isSuc()) {
            presenter.showState(2, true);
            return;
        }
        // The presenter gets its own copies, so its lists are separate objects from the reply's.
        presenter.headers = copy(response.getPopular());
        presenter.nbList = copy(response.getBanks());
        // Without a channel or a cache key, nothing is cached.
        String key = presenter.channel != null ? presenter.channel.getCacheKey() : null;
        if (key != null) {
            // Puts to nbLists are made while holding the map's own lock. Headers go through
            // CardCache.putHeaders.
            synchronized (CardCache.nbLists) {
                // The cache gets a second copy, separate from the presenter's list.
                CardCache.nbLists.put(key, copy(presenter.nbList));
            }
            CardCache.putHeaders(key, copy(presenter.headers));
        }
        // Either list being non-empty is enough; two empty lists show the empty text.
        if (presenter.hasData(presenter.headers) || presenter.hasData(presenter.nbList)) {
            presenter.showData();
        } else {
            presenter.showState(2, true);
        }
    }

    @Override
    public void onFailure(Exception e, Object extra) {
        Logger.error(presenter.tag, "nb list failure: " + (e != null ? e.getMessage() : ""));
        presenter.showState(2, true);
    }

    /**
     * Each model is copied through NBModel's copy constructor. A null list gives an empty list,
     * never null.
     */
    static List<NBModel> copy(List<NBModel> list) {
        List<NBModel> copies = new ArrayList<>();
        if (list != null) {
            for (NBModel model : list) {
                copies.add(new NBModel(model));
            }
        }
        return copies;
    }
}
