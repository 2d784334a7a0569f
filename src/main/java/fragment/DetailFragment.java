/*
 * Builds one row for each distinct pay option found among the order's stored channel-type keys. On
 * a tap, it records that option for the order and then opens the matching page or starts the
 * payment at once. The order comes from TranService by odrId, which must be set before the view is
 * created, since no arguments are read.
 */
package fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renvero.yapsdk.yap.model.TranOdr;
import com.renvero.yapsdk.yap.model.TranOption;
import com.renvero.yapsdk.yap.model.TranOptionInfo;
import com.renvero.yapsdk.yap.mvp.card.option.CardOptionActivity;
import com.renvero.yapsdk.yap.mvp.nb.NBActivity;
import com.renvero.yapsdk.yap.mvp.upi.UpiClientActivity;
import com.renvero.yapsdk.yap.mvp.walts.WaltsActivity;

import app.data.TranService;

import base.CardListView;

import core.Layouts;
import core.ViewIds;

import order.PayRequest;

import java.util.EnumSet;

/**
 * The native page's pay options, as the pay config stored them on the order. A list option
 * opens its page (10001-10004); any other option sends the order straight to the pay page.
 */
public class DetailFragment extends Fragment {
    public String odrId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(Layouts.fragment_detail, container, false);
        LinearLayout options = view.findViewById(ViewIds.options);
        TranOdr odr = TranService.getInstance().getPendingOdr(odrId);
        // EnumSet drops repeated options, such as keys (UPI, a) and (UPI, b). It iterates in
        // declaration order, so rows always appear as UPI, Net Banking, Wallet, Pay, Card,
        // whatever the map's order.
        EnumSet<TranOption> set = EnumSet.noneOf(TranOption.class);
        if (odr != null) {
            for (TranOptionInfo info : odr.getExtTranTypes().keySet()) {
                // NULL and null options get no row, and with no pending order the list stays
                // empty.
                if (info.getOption() != null && info.getOption() != TranOption.NULL) {
                    set.add(info.getOption());
                }
            }
        }
        for (TranOption option : set) {
            View row = inflater.inflate(Layouts.item_row, options, false);
            ((TextView) row.findViewById(ViewIds.row_name)).setText(option.getName());
            row.setOnClickListener(v -> select(option));
            options.addView(row);
        }
        return view;
    }

    public void select(TranOption option) {
        // The host activity must implement CardListView, or this cast fails.
        CardListView act = (CardListView) requireActivity();
        TranService.getInstance().setTranOption(odrId, option);
        if (option == TranOption.CARD) {
            CardOptionActivity.startCardOption(act, odrId, 10001);
        } else if (option == TranOption.NB) {
            NBActivity.start(act, odrId, 10002);
        } else if (option == TranOption.UPI) {
            UpiClientActivity.start(act, odrId, 10003);
        } else if (option == TranOption.WALTS) {
            WaltsActivity.launch(act, odrId, 10004);
        } else {
            // Any other option, SimpleTran included, shows loading and sends the order at once
            // with a null callback.
            act.showLoading();
            new PayRequest.SimpleNotSupportedCallback().send(odrId, null, act);
        }
    }
}
