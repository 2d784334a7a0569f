/*
 * Bridges the game's scripts and a payment SDK. init configures the SDK, startPay parses a JSON
 * order and opens the SDK's payment screen, and every SDK outcome reaches the scripts as a single
 * pay-result event. The parsed order is kept in the static tranOdr: startPay writes it, and
 * onActivityResult and the success callback read it, so a later startPay replaces the order those
 * paths see. The host activity must forward its results to onActivityResult so the SDK can decode
 * them under the same request code that was passed to startTran.
 */
package org.cocos2dx.javascript.pay;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.renvero.yapsdk.yap.model.TranError;
import com.renvero.yapsdk.yap.model.TranOdr;

import org.cocos2dx.javascript.wrapper.BaseActivity;
import org.cocos2dx.javascript.wrapper.js.JsApi;
import org.cocos2dx.javascript.wrapper.js.Json;

import tran.TranCallback;
import app.data.TranSdk;
import app.data.TranService;

import com.orhanobut.logger.Logger;

import app.config.NetConfig;

public class PayWrapper {

    /**
     * The last order that startPay parsed. It stays null until a parse succeeds and keeps the
     * previous order when a later parse fails.
     */
    private static TranOdr tranOdr;

    /**
     * Request code given to startTran; onActivityResult handles only results carrying this value
     * and ignores all others.
     */
    private static final int mRequestCode = 999;

    /**
     * Each URL is set on the builder only when non-empty, so null or "" leaves that setting as the
     * builder has it. Any exception from building or SDK init is printed and not rethrown, so the
     * caller gets no sign of failure.
     */
    public static void init(Application application, String appId, boolean debug, String server_url, String pay_url, String log_url, String config_url, String reportUrl, String callbackUrl) {
        try {
            NetConfig.Builder builder = new NetConfig.Builder();
            if (!TextUtils.isEmpty(server_url)) {
                builder.setServerUrl(server_url);
            }
            if (!TextUtils.isEmpty(pay_url)) {
                builder.setPayUrl(pay_url);
            }
            if (!TextUtils.isEmpty(log_url)) {
                builder.setLogUrl(log_url);
            }
            if (!TextUtils.isEmpty(config_url)) {
                builder.setConfigUrl(config_url);
            }
            if (!TextUtils.isEmpty(reportUrl)) {
                builder.setReportUrl(reportUrl);
            }
            if (!TextUtils.isEmpty(callbackUrl)) {
                builder.setCallbackUrl(callbackUrl);
            }
            TranSdk.init(application, builder.build(), appId);//初始化
            TranService.getInstance().setDebug(debug);//调试模式
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loginSucReport(String mid, String uid, String orderId) {
        try {
            TranService.getInstance().reportLoginSuccess(mid, uid, orderId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 转账回调 */
    private static final TranCallback mTranServiceListener = new TranCallback() {
        /**
         * 转账成功
         *
         * @param merchantOrderId 商户订单号
         */
        @Override
        public void onTranSuccess(String merchantOrderId) {
            // Success reports code 0, failure 1, back press and cancel 2, and pending 3.
            Logger.d("Pay SDK: onTranSuccess: %s", merchantOrderId);

            // The report is posted to the UI thread, and the runnable reads the shared tranOdr
            // when it runs, not when it is posted.
            if (tranOdr != null) {
                BaseActivity.Instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TranService.getInstance().reportTranSucIssued(BaseActivity.Instance, tranOdr.getMid(), tranOdr.getUid(), tranOdr.getmOdrId());
                    }
                });
            }

            // Unlike the other outcomes, success takes its order id and amount from the stored
            // order instead of the merchantOrderId argument, and it sends no event when no order
            // is stored.
            if (tranOdr != null) {
                JsApi.callBackEvent(PayEvent.ON_PAY_RESULT_CALLBACK, new Json.ObjectBuilder()
                        .put("code", 0)
                        .put("order_id", tranOdr.getmOdrId())
                        .put("pay_amount", tranOdr.getTranAmt())
                        .build());
            }
        }

        /**
         * 转账失败
         *
         * @param merchantOrderId 商户订单号
         * @param error           转账失败信息
         */
        @Override
        public void onTranError(String merchantOrderId, TranError error) {
            Logger.d("Pay SDK: onTranError: %s", merchantOrderId);

            // A null error still produces an event, with err_code -1 and an empty err_msg.
            JsApi.callBackEvent(PayEvent.ON_PAY_RESULT_CALLBACK, new Json.ObjectBuilder()
                    .put("code", 1)
                    .put("order_id", merchantOrderId)
                    .put("err_code", error == null ? -1 : error.getCode())
                    .put("err_msg", error == null ? "" : error.getMsg())
                    .build());
        }

        /**
         * 转账待定
         *
         * @param merchantOrderId 商户订单ID
         * @param msg             转账待定信息
         */
        @Override
        public void onTranPending(String merchantOrderId, String msg) {
            Logger.d("Pay SDK: onTranPending: %s, %s", merchantOrderId, msg);


            JsApi.callBackEvent(PayEvent.ON_PAY_RESULT_CALLBACK, new Json.ObjectBuilder()
                    .put("code", 3)
                    .put("order_id", merchantOrderId)
                    .put("err_msg", msg)
                    .build());
        }

        /**
         * 转账取消
         *
         * @param merchantOrderId 商户订单ID
         */
        @Override
        public void onTranCancel(String merchantOrderId) {
            Logger.d("Pay SDK: onTranCancel: %s", merchantOrderId);

            JsApi.callBackEvent(PayEvent.ON_PAY_RESULT_CALLBACK, new Json.ObjectBuilder()
                    .put("code", 2)
                    .put("order_id", merchantOrderId)
                    .build());
        }

        /**
         * 返回键被按下
         *
         * @param merchantOrderId 商户订单号
         */
        @Override
        public void onBackPressedCancel(String merchantOrderId) {
            Logger.d("Pay SDK: onBackPressedCancel: %s", merchantOrderId);

            // Back press reports the same code as an explicit cancel, so scripts cannot tell the
            // two apart.
            JsApi.callBackEvent(PayEvent.ON_PAY_RESULT_CALLBACK, new Json.ObjectBuilder()
                    .put("code", 2)
                    .put("order_id", merchantOrderId)
                    .build());
        }


    };

    /**
     * The order id comes from the stored order, not from the Intent. With no stored order, the
     * result is dropped with a warning and no script event is sent.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == mRequestCode) {
            if (tranOdr == null) {
                Logger.w("未知问题，不清楚为什么在 onActivityResult 中的订单为空，将跳过订单回调");
                return;
            }
            TranService.onActivityResult(tranOdr.getmOdrId(), requestCode, resultCode, data, mTranServiceListener);
        }
    }

    /**
     * Gson maps the JSON onto TranOdr, and then unit and country are overwritten with INR and in
     * regardless of the JSON. An empty string, bad JSON, or JSON that yields null (setUnit then
     * throws) returns early without starting a payment.
     */
    public static void startPay(String transOrder) {
        if (TextUtils.isEmpty(transOrder)) {
            Logger.d("startPay", "transOrder String is empty");
            return;
        }

        try {
            Gson gson = new Gson();
            TranOdr result = gson.fromJson(transOrder, TranOdr.class);
            result.setUnit("INR");
            result.setCountry("in");
            tranOdr = result;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // The SDK calls run on the UI thread with the order parsed here, even if a second startPay
        // comes in between.
        final TranOdr order = tranOdr;
        BaseActivity.Instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TranService.getInstance().reportTranBtnClick(BaseActivity.Instance, order.getMid(), order.getUid());
                // Passing mRequestCode makes the SDK's result come back through onActivityResult
                // above.
                TranService.getInstance().startTran(BaseActivity.Instance, order, mRequestCode);

            }
        });

    }

}
