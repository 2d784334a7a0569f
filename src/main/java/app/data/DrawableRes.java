package app.data;

/** Backgrounds of the card form's inputs: the alert look and the neutral look, as in ColorRes. */
public final class DrawableRes {
    private DrawableRes() {
    }

    /**
     * These are drawable resource ids, resolved through the resources like any drawable.
     */
    public static final int alert = R.drawable.pay_input_alert;
    public static final int neutral = R.drawable.pay_input_neutral;
}
