/*
 * Each field equals its R.string id, and callers use it as an int resource id, for example with
 * setText or getString. The class holds no text itself, and the private constructor prevents
 * instances.
 */
package app.data;

/** The strings the SDK's Java code names (values of R.string). */
public final class StringRes {
    private StringRes() {
    }

    public static final int card_number_hint = R.string.card_number_hint;
    public static final int card_expiry_hint = R.string.card_expiry_hint;
    public static final int card_cvv_hint = R.string.card_cvv_hint;
    public static final int card_number_invalid = R.string.card_number_invalid;
    public static final int card_expiry_invalid = R.string.card_expiry_invalid;
    public static final int card_cvv_invalid = R.string.card_cvv_invalid;
    public static final int card_option_title = R.string.card_option_title;
    public static final int cardListTitle = R.string.cardListTitle;
    public static final int addCardName = R.string.addCardName;
    public static final int native_title = R.string.native_title;
    public static final int tran_option_title = R.string.tran_option_title;
}
