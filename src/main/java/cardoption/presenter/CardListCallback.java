/*
 * Handles the card-list response for a CardOptionPresenter. On a successful response that carries
 * a list, it replaces the presenter's cards with that list in reversed order and refills the
 * shared CardCache with copies. Error responses and failures are only logged. Every path ends in
 * refreshList, so the loading indicator is hidden and the list is rebuilt even when no cards
 * arrived.
 */
package cardoption.presenter;

import com.renvero.yapsdk.yap.model.Card;
import com.renvero.yapsdk.yap.network.response.CardListResponse;

import app.core.ResponseCallback;

import app.pay.report.CardCache;

import java.util.Collections;
import java.util.List;

import util.Logger;

public class CardListCallback implements ResponseCallback {
    public final CardOptionPresenter presenter;

    public CardListCallback(CardOptionPresenter presenter) {
        this.presenter = presenter;
    }


    @Override
    public void onSuccess(Object responseData, Object extra, boolean isFromCache) {
        CardListResponse cardResponse = (CardListResponse) responseData;
        if (cardResponse != null) {
            if (cardResponse.isSuc() && cardResponse.getCardList() != null) {
                Logger.debug(presenter.tag, "card success :" + cardResponse.getCardList().size());
                // Reverses the response's own list in place, so [A, B, C] from the server is shown
                // and cached as [C, B, A].
                Collections.reverse(cardResponse.getCardList());
                presenter.cards.clear();
                presenter.cards.addAll(cardResponse.getCardList());
                List<Card> list = presenter.cards;
                // Locks on the same cache object that loadCards locks on when reading, so a reader
                // never sees the cache half cleared. Each entry is a new Card, so the cache holds
                // different instances from presenter.cards.
                synchronized (CardCache.cachedCards) {
                    CardCache.cachedCards.clear();
                    for (Card card : list) {
                        CardCache.cachedCards.add(new Card(card));
                    }
                }
            } else {
                Logger.error(presenter.tag, "card Error :" + cardResponse.getMsg());
            }
        }
        // Runs even when cardResponse is null or unsuccessful, so the loading shown by loadCards
        // is always hidden.
        presenter.refreshList();
    }

    @Override
    public void onFailure(Exception exception, Object extra) {
        if (exception != null) {
            Logger.error(presenter.tag, "card onResponseFailure :" + exception.getMessage());
        } else {
            Logger.error(presenter.tag, "card onResponseFailure");
        }
        presenter.refreshList();
    }
}
