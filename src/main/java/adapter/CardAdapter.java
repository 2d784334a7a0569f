package adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.renvero.yapsdk.yap.model.Card;
import com.renvero.yapsdk.yap.model.HeaderListData;

import java.util.List;

/** Saved cards (name and number) and the trailing add-card row (name only). */
public class CardAdapter extends CardAdapterBase {
    public CardAdapter(List<Object> rows) {
        super(rows);
    }

    @Override
    public void bindItem(TextView name, ImageView icon, HeaderListData data) {
        Card card = (Card) data;
        // The add-card row shows only its name. A saved card shows its name, two spaces, then its
        // number.
        name.setText(card.isAddCard() ? card.getName() : card.getName() + "  " + card.getCardNo());
    }
}
