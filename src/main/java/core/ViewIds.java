/*
 * Gives the payment screens short names for view ids from the shared R class, so a renamed id in a
 * layout only needs its line here changed.
 */
package core;

import app.data.R;

/** View ids of the payment screens. */
public final class ViewIds {
    public static final int title = R.id.pay_title;
    public static final int back = R.id.pay_back;
    public static final int loading = R.id.pay_loading;
    public static final int amount = R.id.pay_amount;
    public static final int list = R.id.pay_list;
    public static final int empty = R.id.pay_empty;
    public static final int fragment_container = R.id.pay_fragment_container;
    public static final int options = R.id.pay_options;
    public static final int status_icon = R.id.pay_status_icon;
    public static final int status_text = R.id.pay_status_text;
    public static final int row_icon = R.id.pay_row_icon;
    public static final int row_name = R.id.pay_row_name;
    /**
     * The card form's input fields, its two buttons, and the three error views that sit beside the
     * number, expiry and CVV fields.
     */
    public static final int card_number = R.id.pay_card_number;
    public static final int card_holder = R.id.pay_card_holder;
    public static final int card_expiry = R.id.pay_card_expiry;
    public static final int card_cvv = R.id.pay_card_cvv;
    public static final int btn_confirm = R.id.pay_btn_confirm;
    public static final int btn_cancel = R.id.pay_btn_cancel;
    public static final int card_number_error = R.id.pay_card_number_error;
    public static final int card_expiry_error = R.id.pay_card_expiry_error;
    public static final int card_cvv_error = R.id.pay_card_cvv_error;
    /**
     * These three ids belong to the web payment page, which has its own back button id, separate
     * from back above.
     */
    public static final int BACK_BUTTON = R.id.pay_web_back;
    public static final int PROGRESS_BAR = R.id.pay_web_progress;
    public static final int WEB_VIEW = R.id.pay_web_view;
}
