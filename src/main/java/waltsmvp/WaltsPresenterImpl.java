/*
 * Keeps the Walts page's list. ConfigCallback sets waltsList and calls showList, which refills
 * items and, when there is a view, sets a CardAdapterBase over items with the view as click
 * listener. It then shows the empty text when items is empty and hides loading. detach clears only
 * the activity.
 */
package waltsmvp;

import android.view.View;

import androidx.activity.ComponentActivity;

import com.renvero.yapsdk.yap.model.Walts;
import com.renvero.yapsdk.yap.mvp.walts.WaltsActivity;

import adapter.CardAdapterBase;
import base.CardAmountView;
import core.ViewIds;
import util.Logger;

import java.util.List;

/** Holds the wallet page's list, taken from the pay config. */
public class WaltsPresenterImpl implements WaltsPresenter {
    public final Logger.LogTag logTag = new Logger.LogTag("WaltsPresenter");
    public String orderId;
    public ComponentActivity activity;
    public WaltsView view;
    public List<Object> items;
    public List<Walts> waltsList;

    public WaltsPresenterImpl(ComponentActivity activity, WaltsView view) {
        this.activity = activity;
        this.view = view;
        view.setPresenter(this);
    }

    /** The wallets, or the empty text when there is none. */
    public void showList() {
        CardAmountView page = (CardAmountView) view;
        items.clear();
        if (waltsList != null) {
            items.addAll(waltsList);
        }
        // items is refilled before this check, so its data is current even when no view is
        // attached to show it.
        if (page == null) {
            return;
        }
        CardAdapterBase adapter = new CardAdapterBase(items);
        adapter.listener = (WaltsActivity) view;
        page.recyclerView.setAdapter(adapter);
        page.findViewById(ViewIds.empty).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        page.hideLoading();
    }

    @Override
    public void detach() {
        activity = null;
    }
}
