/*
 * Gives the payment screens short names for their layout resources, so code refers to these
 * constants rather than to R directly.
 */
package core;

import app.data.R;

/** Layout ids of the payment screens. */
public final class Layouts {
    public static final int activity_card = R.layout.pay_activity_card;
    public static final int activity_native = R.layout.pay_activity_native;
    public static final int LAYOUT_SIMPLE = R.layout.pay_activity_simple;
    public static final int LAYOUT_LIST = R.layout.pay_activity_list;
    /**
     * The NB, UPI and wallet pages reuse the same list layout as LAYOUT_LIST, so a change to that
     * layout reaches all four.
     */
    public static final int LAYOUT_NB = R.layout.pay_activity_list;
    public static final int LAYOUT_UPI = R.layout.pay_activity_list;
    public static final int WALTS_LAYOUT = R.layout.pay_activity_list;
    public static final int WEB_ACTIVITY = R.layout.pay_activity_web;
    public static final int fragment_detail = R.layout.pay_fragment_detail;
    public static final int fragment_status = R.layout.pay_fragment_status;
    public static final int item_header = R.layout.pay_item_header;
    public static final int item_row = R.layout.pay_item_row;
}
