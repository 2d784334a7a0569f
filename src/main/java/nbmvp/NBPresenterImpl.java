/*
 * Holds the net-banking page's state and draws it. NBListCallback fills headers and nbList.
 * showData then flattens them into dataList with a title row before each non-empty group, gives
 * the page a new adapter and switches to the list state. showState switches the view between
 * loading, empty text and list, and the view must be a CardAmountView. detach drops the activity,
 * after which showData adds no rows.
 */
package nbmvp;

import android.view.View;

import androidx.activity.ComponentActivity;

import com.renvero.yapsdk.yap.model.HeaderListData;
import com.renvero.yapsdk.yap.model.NBModel;
import com.renvero.yapsdk.yap.mvp.nb.NBActivity;

import adapter.CardAdapterBase;
import app.data.R;
import base.CardAmountView;
import channel.PayChannel;
import core.ViewIds;
import util.Logger;

import java.util.List;

/** Holds the net-banking page's state: popular banks (headers) and all banks. */
public class NBPresenterImpl implements NBPresenter {
    public final Logger.LogTag tag = new Logger.LogTag("NBPresenter");
    public String odrId;
    public NBView view;
    public ComponentActivity activity;
    /**
     * Must be set before showData, which clears it in place and hands the same list to the
     * adapter.
     */
    public List<Object> dataList;
    public PayChannel channel;
    public List<NBModel> headers;
    public List<NBModel> nbList;

    public NBPresenterImpl(ComponentActivity activity, NBView view) {
        this.activity = activity;
        this.view = view;
        // The view gets a reference back to this presenter when the presenter is built.
        view.setPresenter(this);
    }

    public boolean hasData(List<?> list) {
        return list != null && !list.isEmpty();
    }

    /** 1 shows the loading view, 2 the empty text, anything else the list. */
    public void showState(int state, boolean show) {
        showState((CardAmountView) view, state, show);
    }

    /**
     * For example, state 1 with show true shows loading and hides the empty text and the list.
     * State 2 with show false hides all three. State 0 hides loading and the empty text and shows
     * the list.
     */
    static void showState(CardAmountView page, int state, boolean show) {
        if (page == null) {
            return;
        }
        if (state == 1 && show) {
            page.showLoading();
        } else {
            page.hideLoading();
        }
        page.findViewById(ViewIds.empty).setVisibility(state == 2 && show ? View.VISIBLE : View.GONE);
        page.recyclerView.setVisibility(state == 1 || state == 2 ? View.GONE : View.VISIBLE);
    }

    public void showData() {
        dataList.clear();
        // Without an activity the title strings cannot be read, so the whole group is skipped.
        if (activity != null && hasData(headers)) {
            dataList.add(new HeaderListData(activity.getString(R.string.popular_banks)));
            dataList.addAll(headers);
        }
        if (activity != null && hasData(nbList)) {
            dataList.add(new HeaderListData(activity.getString(R.string.all_banks)));
            dataList.addAll(nbList);
        }
        if (view != null) {
            CardAdapterBase adapter = new CardAdapterBase(dataList);
            // The view also serves as the adapter's listener, so it must be an NBActivity.
            adapter.listener = (NBActivity) view;
            ((CardAmountView) view).recyclerView.setAdapter(adapter);
        }
        // State 0 hides loading and the empty text and shows the list.
        showState(0, true);
    }

    @Override
    public void detach() {
        activity = null;
    }
}
