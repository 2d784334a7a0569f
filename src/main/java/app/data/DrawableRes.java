package app.data;

/** Backgrounds of the card form's inputs; as in ColorRes, "error" is the neutral look and "normal" the alert. */
public final class DrawableRes {
    private DrawableRes() {
    }

    public static final int normal = R.drawable.pay_input_alert;
    public static final int error = R.drawable.pay_input_neutral;
}
