/*
 * onCreate in CardListView sets the content from getLayoutId, which forwards to getListLayoutId so
 * a subclass can swap the list layout. initData then finds the amount and list views. The layout
 * must contain ViewIds.list, because the list is used immediately; the amount view may be missing,
 * since showAmount checks for null.
 */
package base;

import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.Layouts;
import core.ViewIds;

/** Base of the list pages (cards, banks, UPI apps, wallets): the amount and the list. */
public abstract class CardAmountView extends CardListView {
    public RecyclerView recyclerView;
    public TextView amountView;

    public int getListLayoutId() {
        return Layouts.LAYOUT_LIST;
    }

    @Override
    public int getLayoutId() {
        return getListLayoutId();
    }

    @Override
    public void initData() {
        // super.initData runs first; a layout without ViewIds.list leaves recyclerView null, and
        // the next step throws NullPointerException.
        super.initData();
        amountView = findViewById(ViewIds.amount);
        recyclerView = findViewById(ViewIds.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    public void showAmount(String amount) {
        if (amountView != null) {
            amountView.setText(amount);
        }
    }
}
