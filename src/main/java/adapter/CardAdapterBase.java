/*
 * Renders a mixed list as two view types. getItemViewType tests each row's exact class,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder either sets a header's
 * text or hands the row to bindItem and attaches the click. Subclasses such as CardAdapter
 * override only bindItem. The rows list is kept by reference, not copied, so changes made by
 * callers show up on the next bind.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvero.yapsdk.yap.model.HeaderListData;
import com.renvero.yapsdk.yap.model.NBModel;
import com.renvero.yapsdk.yap.model.UpiClient;
import com.renvero.yapsdk.yap.model.Walts;

import app.core.YapHelper;
import app.data.R;

import core.Layouts;
import core.ViewIds;

import java.util.List;

/**
 * List of section titles (rows whose class is exactly HeaderListData) and items (its
 * subclasses); only items are clickable.
 */
public class CardAdapterBase extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Each element must be a HeaderListData or a subclass of it, because onBindViewHolder casts
     * every row; any other type throws ClassCastException at bind time.
     */
    public final List<?> rows;
    /**
     * Read only when a click happens, so a listener set after binding still receives clicks; while
     * it is null, clicks are ignored.
     */
    public ItemClickListener listener;

    public interface ItemClickListener {
        void onItemClick(View view, HeaderListData data, int position);
    }

    public CardAdapterBase(List<?> rows) {
        this.rows = rows;
    }

    @Override
    public int getItemViewType(int position) {
        // Uses an exact class test, not instanceof, so a subclass such as NBModel counts as an
        // item (type 1) even though it is also a HeaderListData.
        return rows.get(position).getClass() == HeaderListData.class ? 0 : 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The header layout's root view is later cast straight to TextView, so item_header must
        // have a TextView as its root.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(viewType == 0 ? Layouts.item_header : Layouts.item_row, parent, false);
        // The empty anonymous subclass is there because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(v) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        HeaderListData data = (HeaderListData) rows.get(position);
        View v = holder.itemView;
        if (getItemViewType(position) == 0) {
            ((TextView) v).setText(data.getTitle());
            return;
        }
        // The item_row layout must contain row_name and row_icon; a missing view reaches bindItem
        // as null.
        bindItem((TextView) v.findViewById(ViewIds.row_name), (ImageView) v.findViewById(ViewIds.row_icon), data);
        v.setOnClickListener(view -> {
            if (listener != null) {
                // Reads the position when the click happens instead of capturing it, so the
                // reported index follows later moves; it is -1 (NO_POSITION) while the row is
                // being removed.
                listener.onItemClick(view, data, holder.getAdapterPosition());
            }
        });
    }

    /** Shows an item's name and icon. */
    public void bindItem(TextView name, ImageView icon, HeaderListData data) {
        String icUrl = null;
        if (data instanceof NBModel) {
            name.setText(((NBModel) data).getName());
            icUrl = ((NBModel) data).getIcon();
        } else if (data instanceof Walts) {
            name.setText(((Walts) data).getName());
            icUrl = ((Walts) data).getIcon();
        } else if (data instanceof UpiClient) {
            name.setText(((UpiClient) data).getName());
        }
        // The placeholder is set first so a recycled row does not keep the previous item's image;
        // for UpiClient and any unmatched type, loadImage is given a null url.
        icon.setImageResource(R.drawable.pay_row_icon);
        YapHelper.loadImage(icon, icUrl, R.drawable.pay_row_icon);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
