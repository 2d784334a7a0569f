/*
 * Every public report method ends in send, either directly or through sendFor. send builds one
 * flat key, value list, with the order's six common fields first when there is an order, then the
 * caller's pairs. It picks a uid and hands everything to ReportClient, swallowing any exception.
 * sendFor first looks up the pending order by id, and when none is found it adds the id alone so
 * the event still names its order.
 */
package app.pay.report;

import android.content.Context;

import com.renvero.yapsdk.yap.model.TranOdr;
import com.renvero.yapsdk.yap.model.TranOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.data.TranSdk;
import app.data.TranService;
import order.PayRequest;
import report.ReportClient;

/**
 * The SDK's report events. Each carries the order's mid, m_order_id, uid, amount, unit and country
 * (when the order is known) plus its own values; any argument may be null and nothing is thrown.
 */
public final class ReportUtil {
    /**
     * Values are sent by name(), so SAVE_CARD is reported as "SAVE_CARD"; renaming a constant
     * changes the reported value.
     */
    public enum PayChannel { CARD, ADD_CARD, SAVE_CARD }

    public enum Page { NB, UPI, WALTS }

    public static final class Event {
        public enum Source { LIST, WALTS }
    }

    /** What the user picked, for the order transaction report. */
    public static final class PayTypeInfo {
        public String typeName;
        public String name;
        public String code;
        public int level;

        public static PayTypeInfo create(PayRequest r) {
            if (r == null) {
                return null;
            }
            PayTypeInfo info = new PayTypeInfo();
            TranOption option = r.getTranOption();
            // A missing option or option name gives "" rather than null.
            info.typeName = option == null || option.getName() == null ? "" : option.getName();
            // Falls back to the package name, then to ""; with name null and packageName "x", both
            // name and code become "x" when code is also null.
            info.name = r.name != null ? r.name : r.packageName != null ? r.packageName : "";
            info.code = r.code != null ? r.code : r.packageName != null ? r.packageName : "";
            // level is the ordinal of the request's source, or -1 when there is none, so
            // reordering that enum changes the reported level.
            info.level = r.source == null ? -1 : r.source.ordinal();
            return info;
        }
    }

    private ReportUtil() {
    }

    /**
     * kv alternates key and value. Null values go through to ReportClient as they are, and an
     * unpaired last key is still added to the list.
     */
    static void send(Context ctx, String event, TranOdr odr, String... kv) {
        try {
            List<String> all = new ArrayList<>();
            String uid = null;
            if (odr != null) {
                uid = odr.getUid();
                Collections.addAll(all, AppKeys.midKey, odr.getMid(), AppKeys.odrIdKey, odr.getmOdrId(),
                        "uid", uid, "amount", odr.getTranAmt(), "unit", odr.getUnit(), "country", odr.getCountry());
            }
            Collections.addAll(all, kv);
            // The order's uid wins. Otherwise the first "uid" key in kv supplies it:
            // reportGamePayBtnClick(ctx, "u1", "o9") reports uid "u1". The loop stops at the first
            // match or at the last complete pair.
            for (int i = 0; uid == null && i + 1 < kv.length; i += 2) {
                if ("uid".equals(kv[i])) {
                    uid = kv[i + 1];
                }
            }
            ReportClient.getInstance().report(ctx, event, uid, all.toArray(new String[0]));
        } catch (Exception e) {
            // reports never break the payment
        }
    }

    private static void sendFor(Context ctx, String event, String odrId, String... kv) {
        // An order is found only while it is still pending under this id.
        TranOdr odr = TranService.getInstance().getPendingOdr(odrId);
        if (odr == null) {
            List<String> all = new ArrayList<>();
            // Uses the same m_order_id key that send writes for a known order, so the event
            // carries the id whether or not the order is pending.
            Collections.addAll(all, AppKeys.odrIdKey, odrId);
            Collections.addAll(all, kv);
            kv = all.toArray(new String[0]);
        }
        send(ctx, event, odr, kv);
    }

    private static String nameOf(Enum<?> e) {
        // A null enum sends a null value instead of throwing.
        return e == null ? null : e.name();
    }

    public static void reportAppActive(String channelId) {
        // There is no context parameter, so the application context from TranSdk is used and no
        // order is attached.
        send(TranSdk.application, "app_active", null, "channel_id", channelId);
    }

    public static void reportGamePayBtnClick(Context ctx, String uid, String orderNo) {
        send(ctx, "game_pay_btn_click", null, "uid", uid, "order_no", orderNo);
    }

    public static void reportGameSucIssued(Context ctx, String amt, String uid, String playerId) {
        send(ctx, "game_suc_issued", null, "amount", amt, "uid", uid, "player_id", playerId);
    }

    public static void reportPayActive(Context ctx, TranOdr odr) {
        // No extra pairs are added: only the order's common fields are sent.
        send(ctx, "pay_active", odr);
    }

    public static void reportGetPayConfigOutside(Context ctx, TranOdr odr, String type) {
        send(ctx, "get_pay_config_outside", odr, "pay_type", type);
    }

    public static void reportGetPayConfigSuc(Context ctx, TranOdr odr, String cfg) {
        send(ctx, "get_pay_config_suc", odr, "config", cfg);
    }

    public static void reportGetPayConfigFail(Context ctx, TranOdr odr, String why) {
        send(ctx, "get_pay_config_fail", odr, "reason", why);
    }

    public static void reportKycLaunch(Context ctx, TranOdr odr, String type) {
        send(ctx, "kyc_launch", odr, "pay_type", type);
    }

    public static void reportKycFinish(Context ctx, TranOdr odr, String name, String email, String type) {
        send(ctx, "kyc_finish", odr, "user_name", name, "email", email, "pay_type", type);
    }

    public static void reportKycCancel(Context ctx, TranOdr odr, String type) {
        send(ctx, "kyc_cancel", odr, "pay_type", type);
    }

    public static void reportPayNativeLaunch(Context ctx, TranOdr odr) {
        send(ctx, "pay_native_launch", odr);
    }

    public static void reportPayNativeBack(Context ctx, TranOdr odr) {
        send(ctx, "pay_native_back", odr);
    }

    public static void reportPayTypeClick(Context ctx, String odrId, PayChannel channel) {
        sendFor(ctx, "pay_type_click", odrId, "pay_type", nameOf(channel));
    }

    public static void reportPayTypeBack(Context ctx, String odrId, PayChannel channel) {
        sendFor(ctx, "pay_type_back", odrId, "pay_type", nameOf(channel));
    }

    public static void reportPayTypeShow(Context ctx, String odrId, PayChannel channel) {
        sendFor(ctx, "pay_type_show", odrId, "pay_type", nameOf(channel));
    }

    public static void reportBack(Context ctx, String odrId, Page page) {
        sendFor(ctx, "page_back", odrId, "page", nameOf(page));
    }

    public static void reportShow(Context ctx, String odrId, Page page) {
        sendFor(ctx, "page_show", odrId, "page", nameOf(page));
    }
}
