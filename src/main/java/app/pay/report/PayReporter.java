/*
 * Three thin wrappers over ReportUtil.send. Each passes the order and a fixed set of key-value
 * pairs, so the order's common fields come first and these pairs follow. reportAction and
 * reportLinkResult take the event name from the caller, while reportPayWebError fixes it.
 */
package app.pay.report;

import android.content.Context;

import com.renvero.yapsdk.yap.model.TranOdr;

/**
 * The web pay page's report events.
 */
public final class PayReporter {
    private PayReporter() {
    }

    public static void reportAction(Context ctx, String event, TranOdr odr, String url, long ms, String odrId,
                                    String channel, String pMidGroup) {
        // The duration is sent as text, so 1500 becomes "1500".
        ReportUtil.send(ctx, event, odr, "url", url, "time_ms", String.valueOf(ms), "order_id", odrId,
                "pay_channel", channel, "p_mid_group", pMidGroup);
    }

    public static void reportPayWebError(Context ctx, TranOdr odr, String code, String desc, String odrId,
                                         String channel, String pMidGroup) {
        // code and desc are sent as given; a null value travels on as null to send.
        ReportUtil.send(ctx, "pay_web_error", odr, "code", code, "desc", desc, "order_id", odrId,
                "pay_channel", channel, "p_mid_group", pMidGroup);
    }

    public static void reportLinkResult(Context ctx, String event, TranOdr odr, String url, String odrId,
                                        String channel, String pMidGroup) {
        ReportUtil.send(ctx, event, odr, "url", url, "order_id", odrId, "pay_channel", channel,
                "p_mid_group", pMidGroup);
    }
}
