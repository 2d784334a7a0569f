/*
 * Carries one web payment. startTran posts the order parameters to the order path and checks the
 * reply; it calls payRequest.onOrderReady only when the reply succeeded and its order id and
 * amount match the local order. Each request hook then goes through openWeb, which opens
 * WebActivity on the reply's jump URL. When a result comes back, onActivityResult asks the server
 * for the transaction status and maps it onto the listener. The order and the reply are kept in
 * fields so these later calls can use them.
 */
package i3

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import app.core.BaseOdrClient
import app.core.ClientConfig
import app.core.ResponseCallback
import app.data.TranService
import app.pay.report.PayLogger
import com.renvero.webyap.yap.network.WebOdrResponse
import com.renvero.yapsdk.yap.model.TranError
import com.renvero.yapsdk.yap.model.TranOdr
import com.renvero.yapsdk.yap.mvp.web.WebActivity
import com.renvero.yapsdk.yap.network.response.SendTranParamResponse
import listener.TranListener
import order.OrderHandler
import order.PayRequest
import task.PayOrderTask
import tran.IpuPaySdk
import java.util.LinkedHashMap
import java.util.TreeMap

/**
 * Creates the web order on the server, checks it against the local order (as IpuOrderHandler
 * does), then opens its jump URL for every kind of request. The status is asked when the page
 * returns: 2 succeeded, 3 failed (error 4), anything else pending.
 */
class WebOrderHandler(activity: Activity?, listener: TranListener?) : OrderHandler(activity, listener) {

    /**
     * Set by startTran, even to null. openWeb reads the tran type and merchant group from it.
     */
    var tranOdr: TranOdr? = null
    /**
     * Holds the last server reply, whether or not it passed the checks. openWeb and
     * onActivityResult stop when it is null.
     */
    var odrResponse: WebOdrResponse? = null

    override fun release() {
        // Only the activity is dropped; the listener and the stored order and reply stay.
        mActivity = null
    }

    override fun startTran(tranOdr: TranOdr?, payRequest: PayRequest?) {
        this.tranOdr = tranOdr
        // A null order returns without any callback, so no error reaches the listener.
        if (tranOdr == null) {
            return
        }
        tranOdr.setTranType(TranOdr.TRAN_TYPE.WEB)
        val callback = object : ResponseCallback {
            override fun onSuccess(result: Any?, extra: Any?, fromCache: Boolean) {
                val resp = result as WebOdrResponse?
                odrResponse = resp
                if (resp == null) {
                    // Error codes here: 5 for a server or network failure, 8 for an order error
                    // that has a message, and 6 when the reply does not match the local order.
                    notifyTranError(5, "WebOdrImpl: server error, try it later.", "")
                } else if (!resp.isSuc) {
                    val msg = resp.msg
                    // An order error with an empty message falls through to the generic code 5.
                    if (resp.isOdrError && !TextUtils.isEmpty(msg)) {
                        notifyTranError(8, msg, "")
                    } else {
                        notifyTranError(5, if (TextUtils.isEmpty(msg)) "WebOdrImpl: server error, try it later." else msg, "")
                    }
                } else if (resp.mOdrId != tranOdr.getmOdrId()) {
                    notifyTranError(6, "WebOdrImpl: the mOdrId not same in response and tranOdr.", resp.odrId)
                } else if (resp.yapAmt != tranOdr.getTranAmt()) {
                    notifyTranError(6, "WebOdrImpl: the tranAmt not same in response and tranOdr.", resp.odrId)
                } else {
                    // onOrderReady dispatches to the request's hook on this handler, and each of
                    // those hooks calls openWeb.
                    payRequest?.onOrderReady()
                }
            }

            override fun onFailure(e: Exception?, extra: Any?) {
                notifyTranError(5, e?.message ?: "WebOdrImpl: network error.", "")
            }
        }
        val config = ClientConfig<WebOdrResponse>()
        // The host follows the service's debug flag. The path is fixed, and the uid comes from the
        // order.
        config.host = if (TranService.getInstance().isDebug) BaseOdrClient.DEBUG_HOST else BaseOdrClient.RELEASE_HOST
        config.path = BaseOdrClient.ODR_PATH
        config.uid = tranOdr.getUid()
        config.callback = callback
        config.responseType = WebOdrResponse::class.java
        // A TreeMap keeps the parameters sorted by key.
        val params = TreeMap<String, String>()
        PayLogger.putOdrParams(tranOdr, payRequest, TranOdr.TRAN_TYPE.WEB, params)
        config.params = params
        // The task runs the request and answers through the callback above.
        PayOrderTask(mActivity, config, BaseOdrClient.ODR_PATH).execute()
    }

    override fun onCardNotSupported(callback: PayRequest.CardNotSupportedCallback?) {
        openWeb(callback)
    }

    override fun onOptionNotSupported(request: PayRequest.NetBankingRequest?) {
        openWeb(request)
    }

    override fun onSimpleNotSupported(callback: PayRequest.SimpleNotSupportedCallback?) {
        openWeb(callback)
    }

    override fun startDeeplinkPay(callback: PayRequest.DeeplinkCallback?) {
        openWeb(callback)
    }

    private fun openWeb(request: PayRequest?) {
        val resp = odrResponse
        val odr = tranOdr
        val activity = mActivity
        // If any piece is missing, both the listener (code 6) and the request are told, and no
        // page opens.
        if (resp == null || odr == null || activity == null || TextUtils.isEmpty(resp.jumpUrl)) {
            notifyTranError(6, "WebOdrImpl: url is null.", resp?.odrId)
            request?.onFailed("WebOdrImpl: url is null.")
            return
        }
        val option = request?.tranOption
        // A bank code wins over a package name. Together with the option, it picks the tran type
        // and merchant group passed to the page.
        val code = request?.code ?: request?.packageName
        WebActivity.startWeb(
            activity, odr, resp.jumpUrl, 10005, resp.odrId ?: "",
            odr.getTranType(option, code) ?: "", odr.getPMidGroup(option, code) ?: ""
        )
        // Reported once the page's start has been asked for, not after any payment.
        request?.onLaunched()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Without a reply or an activity, nothing is reported to the listener.
        val resp = odrResponse ?: return
        val activity = mActivity ?: return
        val callback = object : ResponseCallback {
            override fun onSuccess(result: Any?, extra: Any?, fromCache: Boolean) {
                val status = result as SendTranParamResponse?
                when (status?.tranStatus) {
                    2 -> mTranImplListener?.onTranSucceeded(resp.odrId)
                    3 -> mTranImplListener?.onTranFailed(TranError(4, status.resMsg), resp.odrId)
                    else -> mTranImplListener?.onTranPending(resp.odrId)
                }
            }

            override fun onFailure(e: Exception?, extra: Any?) {
                // A failed status query reports pending, which leaves the outcome open rather than
                // calling it failed.
                mTranImplListener?.onTranPending(resp.odrId)
            }
        }
        // The order id is passed twice, and the extra parameter map is empty.
        IpuPaySdk.sendTranParam(
            activity, resp.mid, resp.odrId, resp.odrId, TranOdr.TRAN_TYPE.WEB,
            LinkedHashMap(), resp.uid, callback
        ).execute()
    }
}
