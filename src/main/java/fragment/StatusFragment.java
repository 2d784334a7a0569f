/*
 * Shows an order's outcome as one icon and one text, both picked from the status field.
 * onCreateView inflates the layout, and onViewCreated then fills it through refreshView. A caller
 * that changes status later calls refreshView again with the fragment's view. Until both a view
 * and a status exist, the call does nothing.
 */
package fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.data.R;

import core.Layouts;
import core.ViewIds;

/** The native page's outcome: an icon and a text for the status. */
public class StatusFragment extends Fragment {
    public enum Status { SUCCESSFUL, PENDING, FAILED_ERROR1, FAILED_ERROR2 }

    public String odrId;
    public Status status;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false keeps the inflater from adding the view to container, because the fragment
        // manager attaches the returned view itself.
        return inflater.inflate(Layouts.fragment_status, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshView(view);
    }

    /** Accepts null: the first status is set before the fragment has a view. */
    public void refreshView(View view) {
        // If either is null the views stay as they are, so a status set before the view exists is
        // shown later, when onViewCreated calls this.
        if (view == null || status == null) {
            return;
        }
        int icon;
        int text;
        if (status == Status.SUCCESSFUL) {
            icon = R.drawable.pay_status_success;
            text = R.string.pay_status_success;
        } else if (status == Status.PENDING) {
            icon = R.drawable.pay_status_pending;
            text = R.string.pay_status_pending;
        } else if (status == Status.FAILED_ERROR1) {
            icon = R.drawable.pay_status_failed;
            text = R.string.pay_status_failed;
        } else {
            icon = R.drawable.pay_status_unfinished;
            text = R.string.pay_status_unfinished;
        }
        ((ImageView) view.findViewById(ViewIds.status_icon)).setImageResource(icon);
        ((TextView) view.findViewById(ViewIds.status_text)).setText(text);
    }
}
