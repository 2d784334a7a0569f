package app.pay.report;

/**
 * The SDK version and the report keys every order report carries.
 */
public final class AppKeys {
    public static final String sdkVersion = "2.9.4";
    /**
     * ReportUtil sends an order's mid and id under midKey and odrIdKey in every order report.
     */
    public static final String midKey = "game_pay_mid";
    public static final String odrIdKey = "m_order_id";
    public static final String odrNameKey = "order_name";
    public static final String extraKey = "pay_sdk_anm";
    public static final String extraValue = "pay_sdk";

    private AppKeys() {
    }
}
