package order;

import android.app.Activity;

import com.renvero.yapsdk.yap.model.TranOdr;
import com.renvero.yapsdk.yap.model.TranOption;

import app.data.TranService;
import app.pay.report.ReportUtil;
import channel.PayChannel;
import paymentconfig.PaymentFlow;
import tran.TranReport;

/**
 * One pay request of a pending order: send() finds the order's channel, which creates the order on
 * the server; once it is ready the channel's handler serves the request through its hook.
 */
public abstract class PayRequest {
    public interface Callback {
        void onLaunched();

        void onFailed(String msg);
    }

    public String name;
    public String code;
    public String icon;
    public String packageName;
    public TranOption tranOption;
    public ReportUtil.Event.Source source;
    public Callback callback;
    public OrderHandler handler;

    public String getPackageName() {
        return packageName;
    }

    public TranOption getTranOption() {
        return tranOption;
    }

    /**
     * The callback and the activity may be null: the pay page is then opened from the activity of
     * the order's TranReport.
     */
    public void send(String odrId, Callback cb, Activity act) {
        // Stored first, so even the early failures below reach the caller.
        callback = cb;
        TranReport report = TranService.getCallback(odrId);
        TranOdr odr = TranService.getInstance().getPendingOdr(odrId);
        // Both the report and the pending order must exist for odrId.
        if (report == null || odr == null) {
            onFailed("PayRequest: no pending order " + odrId);
            return;
        }
        // The option is recorded on the service before a channel is looked up, even if none is
        // found.
        TranService.getInstance().setTranOption(odrId, tranOption);
        if (act == null) {
            act = report.getHost();
        }
        // The bank code wins over the package name when choosing the type.
        String type = odr.getTranType(tranOption, code != null ? code : packageName);
        PayChannel channel = PaymentFlow.getPayChannel(type);
        if (channel == null) {
            onFailed("PayRequest: no channel for " + type);
            return;
        }
        // The handler reports to the report's listener, not to this request's callback.
        handler = channel.createOrderHandler(act, report.listener);
        // Registered on the report before startTran runs, so the report holds it even if startTran
        // fails at once.
        report.setOrderHandler(handler);
        handler.startTran(odr, this);
    }

    /** Called by the handler once the server order exists. */
    public void onOrderReady() {
        // Ignored when send() never created a handler.
        if (handler != null) {
            dispatch(handler);
        }
    }

    protected abstract void dispatch(OrderHandler handler);

    public void onLaunched() {
        if (callback != null) {
            callback.onLaunched();
        }
    }

    public void onFailed(String msg) {
        if (callback != null) {
            callback.onFailed(msg);
        }
    }

    /** The simple (web) page: pay at once with the order's default type. */
    public static class SimpleNotSupportedCallback extends PayRequest {
        public SimpleNotSupportedCallback() {
            // The option is fixed for this subclass, as for the card and UPI requests.
            // NetBankingRequest takes its option from the caller.
            tranOption = TranOption.SimpleTran;
        }

        @Override
        protected void dispatch(OrderHandler handler) {
            handler.onSimpleNotSupported(this);
        }
    }

    /** A bank or a wallet picked from a list. */
    public static class NetBankingRequest extends PayRequest {
        public NetBankingRequest(String name, String code, TranOption option, ReportUtil.Event.Source source,
                                 String icon) {
            this.name = name;
            // code picks the bank or wallet and takes priority over packageName in send().
            this.code = code;
            this.tranOption = option;
            this.source = source;
            this.icon = icon;
        }

        @Override
        protected void dispatch(OrderHandler handler) {
            handler.onOptionNotSupported(this);
        }
    }

    /** The UPI app picked from the list. */
    public static class DeeplinkCallback extends PayRequest {
        public DeeplinkCallback(String packageName, ReportUtil.Event.Source source) {
            this.packageName = packageName;
            this.source = source;
            this.tranOption = TranOption.UPI;
        }

        @Override
        protected void dispatch(OrderHandler handler) {
            handler.startDeeplinkPay(this);
        }
    }

    /** A card entered in the card form; encryptedCard is YapHelper.encrypt of the card JSON. */
    public static class CardNotSupportedCallback extends PayRequest {
        public String encryptedCard;

        public CardNotSupportedCallback() {
            tranOption = TranOption.CARD;
        }

        @Override
        protected void dispatch(OrderHandler handler) {
            handler.onCardNotSupported(this);
        }
    }
}
