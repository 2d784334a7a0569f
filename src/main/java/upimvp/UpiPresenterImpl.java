/*
 * Fills the UPI page with the packages YapHelper names for the pending order's UPI tran type. load
 * wraps each package in a UpiClient labelled with its app name and sets a CardAdapterBase whose
 * listener is the view. showState switches between loading, empty and list. detach clears only the
 * activity, so a later load shows the empty state.
 */
package upimvp;

import android.content.pm.PackageManager;
import android.view.View;

import androidx.activity.ComponentActivity;

import com.renvero.yapsdk.yap.model.TranOdr;
import com.renvero.yapsdk.yap.model.TranOption;
import com.renvero.yapsdk.yap.model.UpiClient;
import com.renvero.yapsdk.yap.mvp.upi.UpiClientActivity;

import adapter.CardAdapterBase;
import app.core.YapHelper;
import app.data.TranService;
import base.CardAmountView;
import core.ViewIds;
import util.Logger;

import java.util.List;

/** Lists the installed apps that handle upi:// for the order's UPI channel. */
public class UpiPresenterImpl implements UpiPresenter {
    public final Logger.LogTag tag = new Logger.LogTag("UpiPresenter");
    public String odrId;
    public UpiView view;
    public ComponentActivity activity;
    public List<Object> dataList;

    public UpiPresenterImpl(ComponentActivity activity, UpiView view) {
        this.activity = activity;
        this.view = view;
        view.setPresenter(this);
    }

    /** 1 (loading) also loads the apps; then the list, or 2 (empty) when there is none. */
    public void showState(int state, boolean show) {
        CardAmountView page = (CardAmountView) view;
        if (page == null) {
            return;
        }
        if (state == 1 && show) {
            page.showLoading();
            // load ends by calling showState with 0 or 2, never 1, so this branch does not loop
            // back into itself.
            load();
            return;
        }
        page.hideLoading();
        // Only state 2 with show true reveals the empty view, while state 2 hides the list
        // whatever show is; showState(0, true) hides the loading and the empty text and shows the
        // list.
        page.findViewById(ViewIds.empty).setVisibility(state == 2 && show ? View.VISIBLE : View.GONE);
        page.recyclerView.setVisibility(state == 2 ? View.GONE : View.VISIBLE);
    }

    public void load() {
        TranOdr odr = TranService.getInstance().getPendingOdr(odrId);
        if (activity == null || odr == null) {
            showState(2, true);
            return;
        }
        PackageManager pm = activity.getPackageManager();
        for (String pkg : YapHelper.getProviderItems(activity, odr.getTranType(TranOption.UPI, null))) {
            String name = pkg;
            try {
                // When the package has no application info, the package name stays as the label
                // shown.
                name = pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString();
            } catch (PackageManager.NameNotFoundException e) {
                Logger.warn(tag, "no label for " + pkg);
            }
            dataList.add(new UpiClient(name, pkg));
        }
        if (dataList.isEmpty()) {
            showState(2, true);
            return;
        }
        CardAdapterBase adapter = new CardAdapterBase(dataList);
        adapter.listener = (UpiClientActivity) view;
        ((CardAmountView) view).recyclerView.setAdapter(adapter);
        showState(0, true);
    }

    @Override
    public void detach() {
        activity = null;
    }
}
