/*
 * putOdrParams fills the caller's map with order fields under the server's key names. put skips
 * null keys and values, so absent fields are left out rather than written as null. Later puts
 * overwrite earlier ones, so extInfo entries, added last, can replace any standard key.
 */
package app.pay.report;

import com.renvero.yapsdk.yap.model.TranOdr;
import com.renvero.yapsdk.yap.model.TranOption;

import java.util.Map;

import app.core.NetConfigHolder;
import order.PayRequest;

/**
 * The order-creation parameters of an order and its pay request (it logs nothing).
 */
public final class PayLogger {
    private PayLogger() {
    }

    public static void putOdrParams(TranOdr odr, PayRequest req, String tranType, Map<String, String> out) {
        if (odr == null) {
            return;
        }
        TranOption option = req != null ? req.getTranOption() : null;
        // The code prefers req.code and falls back to the package name; it is null when there is
        // no request. Together with option it feeds getPMidGroup.
        String code = req == null ? null : req.code != null ? req.code : req.packageName;
        String callbackUrl = odr.getCallbackUrl();
        // The order's own callback url wins; an empty or null one falls back to NetConfig's value,
        // and if that is also null the key is left out.
        if (callbackUrl == null || callbackUrl.isEmpty()) {
            callbackUrl = NetConfigHolder.INSTANCE.getNetConfig().getCallbackUrl();
        }
        put(out, "mid", odr.getMid());
        put(out, "m_order_id", odr.getmOdrId());
        put(out, "uid", odr.getUid());
        put(out, "amount", odr.getTranAmt());
        put(out, "unit", odr.getUnit());
        put(out, "country", odr.getCountry());
        put(out, "phone", odr.getPhoneNumber());
        put(out, "callback_url", callbackUrl);
        put(out, "channel_id", odr.getChannelId());
        put(out, "order_name", odr.getOdrName());
        put(out, "checksum", odr.getChecksum());
        put(out, "user_name", odr.getUserName());
        put(out, "email", odr.getEmail());
        put(out, "pay_type", tranType);
        put(out, "p_mid_group", odr.getPMidGroup(option, code));
        if (req != null) {
            put(out, "pay_app", req.packageName);
            // pay_code is written as is, so a null code omits the key even though p_mid_group
            // above fell back to the package name.
            put(out, "pay_code", req.code);
            // Only this request subclass carries encryptedCard.
            if (req instanceof PayRequest.CardNotSupportedCallback) {
                put(out, "card_data", ((PayRequest.CardNotSupportedCallback) req).encryptedCard);
            }
        }
        // Example: extInfo {"amount":"5"} replaces the amount written above with "5".
        if (odr.getExtInfo() != null) {
            for (Map.Entry<String, String> e : odr.getExtInfo().entrySet()) {
                put(out, e.getKey(), e.getValue());
            }
        }
    }

    private static void put(Map<String, String> out, String key, String value) {
        if (key != null && value != null) {
            out.put(key, value);
        }
    }
}
