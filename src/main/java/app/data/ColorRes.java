package app.data;

/** Colours of the card form's warning text: the alert look (an invalid field) and the neutral look (a field reset or valid). */
public final class ColorRes {
    private ColorRes() {
    }

    /**
     * These are resource ids, not colour values. Resolve them through a Context before use.
     */
    public static final int alert = R.color.pay_field_alert;
    public static final int neutral = R.color.pay_field_neutral;
}
