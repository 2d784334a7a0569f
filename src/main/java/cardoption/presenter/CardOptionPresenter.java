/*
 * Drives the card selection screen for one pending order. handleIntent looks up the order by the
 * id in the intent. loadCards then either shows cached cards or requests them through CardRequest,
 * whose CardListCallback writes into the shared cards list and calls back into refreshList.
 * refreshList rebuilds the adapter as a header, the cards, then an "add card" entry. handleIntent
 * must run before loadCards, because loadCards does nothing while odr is null.
 */
package cardoption.presenter;

import android.content.Intent;
import android.text.TextUtils;

import androidx.activity.ComponentActivity;

import com.renvero.yapsdk.yap.model.Card;
import com.renvero.yapsdk.yap.model.HeaderListData;
import com.renvero.yapsdk.yap.model.TranOdr;
import com.renvero.yapsdk.yap.mvp.card.option.CardOptionActivity;

import app.core.YapHelper;

import app.data.StringRes;
import app.data.TranService;

import app.pay.report.CardCache;
import app.pay.report.ReportUtil;

import request.CardRequest;

import adapter.CardAdapter;
import adapter.CardAdapterBase;

import java.util.ArrayList;
import java.util.List;

import util.Logger;

public class CardOptionPresenter implements CardOptionView {
    public final Logger.LogTag tag = new Logger.LogTag("CardOptionPresenter");
    /**
     * Written by loadCards from the cache and by CardListCallback from the network, and read by
     * refreshList.
     */
    public final List<Card> cards = new ArrayList<>();
    public final CardOptionActivity view;
    public String odrId;
    public ComponentActivity activity;
    public TranOdr odr;

    public CardOptionPresenter(ComponentActivity activity, CardOptionActivity view) {
        this.activity = activity;
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void handleIntent(Intent intent) {
        if (intent != null) {
            odrId = intent.getStringExtra("odrId");
            this.odr = TranService.getInstance().getPendingOdr(odrId);
        }
        // Both must be present; a null intent or an unknown id leaves odr null and closes the
        // screen.
        if (odrId != null && odr != null) {
            if (view != null) {
                String tranAmtStr = odr.getTranAmt();
                view.showAmount(tranAmtStr);
            }
        } else {
            Logger.error(tag, "mOdrId can not null");
            if (view != null) {
                view.finish();
            }
        }
    }

    @Override
    public void detach() {
        // After this, refreshList drops the header and add-card entry, the report methods do
        // nothing, and loadCards returns at once.
        activity = null;
    }

    @Override
    public String getOdrId() {
        return odrId;
    }

    /**
     * Rows are built in a fixed order. With a live activity and two cards the list is [header,
     * card1, card2, add-card entry]; with activity detached it holds only the cards.
     */
    public void refreshList() {
        if (view != null) {
            view.hideLoading();
        }
        List<Object> list = new ArrayList<>();
        if (activity != null) {
            list.add(new HeaderListData(activity.getString(StringRes.cardListTitle)));
        }
        if (cards.size() > 0) {
            list.addAll(cards);
        }
        if (activity != null) {
            Card card = new Card();
            card.setAddCard(true);
            card.setName(activity.getString(StringRes.addCardName));
            list.add(card);
        }
        if (view != null) {
            CardOptionActivity activity = (CardOptionActivity) view;
            CardAdapterBase adapter = new CardAdapter(list);
            // Points item events at the activity through the adapter's listener field.
            adapter.listener = activity;
            activity.recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void reportBack() {
        if (activity != null) {
            ReportUtil.reportPayTypeBack(activity, odrId, ReportUtil.PayChannel.CARD);
        }
    }

    @Override
    public void reportShow() {
        if (activity != null) {
            ReportUtil.reportPayTypeShow(activity, odrId, ReportUtil.PayChannel.CARD);
        }
    }

    @Override
    public void loadCards() {
        // Returns silently when any of these is null, so no loading indicator is shown.
        if (view != null && activity != null && odr != null) {
            // 手机号交易时：能拿到本地缓存的卡列表就直接展示，不重新请求；
            // 否则需请求后台获取卡列表
            if (!odr.isRealPhone()) {
                // Orders without a real phone never request cards; they show whatever cards
                // already holds plus the header and add-card entry.
                refreshList();
            } else {
                String phoneNum = YapHelper.phoneNumberOf(odr);
                if (TextUtils.isEmpty(phoneNum)) {
                    refreshList();
                } else {
                    //card cache
                    List<Card> cacheCards;
                    // Copies under the same lock CardListCallback uses to refill the cache, so the
                    // snapshot is never taken halfway through a refill.
                    synchronized (CardCache.cachedCards) {
                        cacheCards = new ArrayList<>();
                        for (Card card : CardCache.cachedCards) {
                            cacheCards.add(new Card(card));
                        }
                    }

                    // A non-empty cache returns early with no network call. Only an empty cache
                    // falls through to the request.
                    if (cacheCards.size() > 0) {
                        Logger.debug(tag, "use local card cache");
                        cards.clear();
                        cards.addAll(cacheCards);
                        refreshList();
                        return;
                    }

                    // 请求卡列表
                    view.showLoading();
                    CardRequest request = CardRequest
                            .create(activity, phoneNum, TranOdr.TRAN_TYPE.FC, odr.getMid(),
                                    TranService.getInstance().isDebug(), new CardListCallback(this));
                    request.send();
                }
            }
        }
    }

}
