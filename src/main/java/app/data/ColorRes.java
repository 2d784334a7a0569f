package app.data;

/**
 * Colours of the card form's warning text. As YapHelper uses them, "error" is the neutral look (a field reset
 * or valid) and "normal" the alert look (an invalid field).
 */
public final class ColorRes {
    private ColorRes() {
    }

    public static final int normal = R.color.pay_field_alert;
    public static final int error = R.color.pay_field_neutral;
}
