/*
 * Drives one IPU payment in two phases. startTran posts an order request built from the TranOdr
 * and PayRequest. Its callback checks the server's IPUOdrResponse against the local order, creates
 * or reuses an IpuServiceImpl, and then calls payRequest.onOrderReady. startDeeplinkPay needs that
 * service, so startTran must succeed first; it opens the deeplink in the chosen app or the web
 * page through openWebPay, then reports the transaction. When the launched screen returns,
 * onActivityResult asks IpuPaySdk for the status and hands the reply to IpuTranCallback.
 */
package app.ipu

import android.app.Activity
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.text.TextUtils
import com.renvero.ipu.network.IPUOdrResponse
import com.renvero.yapsdk.yap.model.TranError
import com.renvero.yapsdk.yap.model.TranOdr
import listener.ActivityParams
import listener.TranListener
import util.Logger
import app.core.BaseOdrClient
import app.core.ClientConfig
import app.core.ResponseCallback
import order.OrderHandler
import order.PayRequest
import app.pay.report.PayLogger
import app.pay.report.ReportUtil
import report.ReportClient
import app.data.TranSdk
import app.data.TranService
import task.PayOrderTask
import tran.IpuPaySdk
import java.util.LinkedHashMap
import java.util.TreeMap

class IpuOrderHandler : OrderHandler {

    /**
     * Built on the first order response that passes every check. Later orders reuse it, because
     * nothing here sets it back to null.
     */
    var tranService: IpuServiceImpl? = null
    /**
     * Latest order given to startTran, even a null one. The order callback compares against this
     * field when the reply arrives, not against a captured copy, so a newer startTran changes what
     * is checked.
     */
    var tranOdr: TranOdr? = null
    /**
     * Overwritten by every order reply, including with null. The error paths use its odrId as the
     * order reference, which is null before any reply.
     */
    var odrResponse: IPUOdrResponse? = null

    constructor(activity: Activity?, listener: TranListener?) : super(activity, listener)

    /**
     * Clears the activity and calls the service's release, but the service object stays assigned,
     * so a later startTran reuses it.
     */
    override fun release() {
        mActivity = null
        if (tranService != null) {
            tranService?.release()
        }
    }

    /**
     * requestCode, resultCode and data are not read. The status query runs only when the service
     * holds both an order response and an activity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (tranService != null) {
            val odrResponse = tranService?.odrResponse
            val activity = tranService?.mActivity
            if (odrResponse != null && activity != null) {
                // The response's odrId is sent twice, as the last id and as the order number.
                val lastId = odrResponse.odrId
                // No extra parameters are sent; the map stays empty.
                val otherParams = LinkedHashMap<String, String>()
                val payMid = odrResponse.mid
                val odrNo = odrResponse.odrId
                val tranType = TranOdr.TRAN_TYPE.IPU
                val uid = odrResponse.uid
                // The callback reports to the service's listener, which is the listener the
                // service was initialised with.
                val callback = IpuTranCallback(tranService!!)
                IpuPaySdk
                    .sendTranParam(activity, payMid, odrNo, lastId, tranType, otherParams, uid, callback)
                    .execute()
            }
        }
    }

    /**
     * A null order does nothing: no request is sent and no error is reported.
     */
    override fun startTran(tranOdr: TranOdr?, payRequest: PayRequest?) {
        this.tranOdr = tranOdr
        if (tranOdr != null) {
            tranOdr.setTranType(TranOdr.TRAN_TYPE.IPU)
            val callback = object : ResponseCallback {

                override fun onSuccess(result: Any?, extra: Any?, fromCache: Boolean) {
                    // The cast assumes the task yields an IPUOdrResponse. The checks below run in
                    // order and only the first failure is reported. For example, a failed reply
                    // with isOdrError and a non-empty msg gives code 8 with that msg, while a
                    // failed reply with an empty msg gives code 5 with the generic text.
                    odrResponse = result as IPUOdrResponse?
                    var hasError = false
                    if (odrResponse == null) {
                        hasError = true
                        notifyTranError(
                            5,
                            "IPUOdrImpl: server error, try it later.",
                            ""
                        )
                    } else if (!odrResponse!!.isSuc) {
                        hasError = true
                        val msg = odrResponse!!.msg
                        if (odrResponse!!.isOdrError && msg != null && !msg.isEmpty()) {
                            notifyTranError(8, msg, "")
                        } else if (msg == null || msg.isEmpty()) {
                            notifyTranError(5, "IPUOdrImpl: server error, try it later.", "")
                        } else {
                            notifyTranError(5, msg, "")
                        }
                    } else if (odrResponse!!.mOdrId != this@IpuOrderHandler.tranOdr?.getmOdrId()) {
                        hasError = true
                        notifyTranError(
                            6,
                            "IPUOdrImpl: the mOdrId not same in response and tranOdr.",
                            odrResponse!!.odrId
                        )
                    } else if (odrResponse!!.tranAmt != this@IpuOrderHandler.tranOdr?.tranAmt) {
                        hasError = true
                        notifyTranError(
                            6,
                            "IPUOdrImpl: the tranAmt not sanme in response and tranOdr.",
                            odrResponse!!.odrId
                        )
                    }
                    // Only a reply that passed all four checks gets this far.
                    if (!hasError) {
                        if (tranService == null) {
                            // The service is initialised with ActivityParams whose flag is false
                            // and with this handler's mTranImplListener, so its failures reach the
                            // same listener.
                            val tranListener = mTranImplListener
                            val tranParams = ActivityParams()
                            ActivityParams.setFlag(tranParams, false)
                            tranParams.tranImplListener = tranListener
                            tranService = IpuServiceImpl().also {
                                it.init(this@IpuOrderHandler.mActivity, tranParams)
                            }
                        }
                        // Both guards report code 6 and return before onOrderReady, so the request
                        // never learns the order is ready.
                        if (tranService == null) {
                            notifyTranError(
                                6,
                                "IPUOdrImpl: the tranServiceImpl obj is null.",
                                odrResponse?.odrId
                            )
                            return
                        }
                        if (this@IpuOrderHandler.tranOdr == null) {
                            notifyTranError(
                                6,
                                "IPUOdrImpl: the tranOder obj is null",
                                odrResponse?.odrId
                            )
                            return
                        }
                        // startDeeplinkPay and onActivityResult later read these two values from
                        // the service, so they must be set before onOrderReady is signalled.
                        tranService?.odrResponse = odrResponse
                        tranService?.tranOdr = this@IpuOrderHandler.tranOdr
                        payRequest?.onOrderReady()
                    }
                }

                // An exception with a null or empty message is reported as a network error.
                override fun onFailure(e: Exception?, extra: Any?) {
                    if (e?.message != null && !e.message!!.isEmpty()) {
                        notifyTranError(5, e.message, "")
                    } else {
                        notifyTranError(5, "IPUOdrImpl: network error.", "")
                    }
                }
            }

            // The debug flag on the TranService singleton picks the host; both configs use the
            // same order path.
            val config = if (TranService.getInstance().isDebug) {
                ClientConfig<IPUOdrResponse>().apply {
                    host = BaseOdrClient.DEBUG_HOST
                    path = BaseOdrClient.ODR_PATH
                }
            } else {
                ClientConfig<IPUOdrResponse>().apply {
                    host = BaseOdrClient.RELEASE_HOST
                    path = BaseOdrClient.ODR_PATH
                }
            }

            config.uid = tranOdr.uid
            config.callback = callback
            // The TreeMap keeps request parameters sorted by key. PayLogger fills it from the
            // order, the request and the IPU type.
            TreeMap<String, String>().also {
                PayLogger.putOdrParams(tranOdr, payRequest, TranOdr.TRAN_TYPE.IPU, it)
            }.also {
                config.params = it
            }
            // The callback above receives the outcome of this task.
            PayOrderTask(mActivity, config, BaseOdrClient.ODR_PATH).execute()
        }
    }

    /**
     * Card, option and simple requests are all rejected with code 6, as are the next two
     * overrides.
     */
    override fun onCardNotSupported(callback: PayRequest.CardNotSupportedCallback?) {
        notifyTranError(
            6,
            "ipu not support card",
            odrResponse?.odrId
        )
    }

    override fun onOptionNotSupported(request: PayRequest.NetBankingRequest?) {
        notifyTranError(
            6,
            "ipu not support option",
            odrResponse?.odrId
        )
    }

    override fun onSimpleNotSupported(callback: PayRequest.SimpleNotSupportedCallback?) {
        notifyTranError(
            6,
            "ipu not support simple",
            odrResponse?.odrId
        )
    }

    /**
     * Without the service set up by startTran, only the error is reported: nothing is launched and
     * no transaction report is sent.
     */
    override fun startDeeplinkPay(deeplinkCallback: PayRequest.DeeplinkCallback?) {
        val service = tranService
        if (service == null) {
            notifyTranError(
                6,
                "IPUOdrImpl: the IPUServiceImpl is null",
                odrResponse?.odrId
            )
            return
        }
        // The branches are tried in order: missing response, missing activity, a deeplink, a jump
        // URL, then failure. Each failure goes to both the service listener and the callback.
        val serviceResponse = service.odrResponse
        if (serviceResponse == null) {
            service.mTranImplListener?.onTranFailed(
                TranError(6, "IPUServiceImpl: odrResp is null"), ""
            )
            deeplinkCallback?.onFailed("IPUServiceImpl: odrResp is null")
        } else if (service.mActivity == null) {
            service.mTranImplListener?.onTranFailed(
                TranError(6, "IPUServiceImpl: activity is null."), serviceResponse.odrId
            )
            deeplinkCallback?.onFailed("IPUServiceImpl: activity is null.")
        } else if (!TextUtils.isEmpty(serviceResponse.deeplink)) {
            Logger.info(IpuServiceImpl.LOG, "deeplink: " + service.odrResponse?.deeplink)
            // An ACTION_VIEW intent on the deeplink URI lets any app that handles that scheme
            // receive it.
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(service.odrResponse?.deeplink)
            // Open the deeplink directly in the app the user picked, if that app can handle it
            var matched: ResolveInfo? = null
            // With flags 0, every activity able to view the URI is listed, and the first whose
            // package equals the callback's packageName wins. With a null callback, no package
            // matches.
            for (info in TranSdk.getApplication()!!.packageManager.queryIntentActivities(intent, 0)) {
                Logger.info(IpuServiceImpl.LOG, info.activityInfo.packageName)
                if (info.activityInfo.packageName == deeplinkCallback?.packageName) {
                    matched = info
                    break
                }
            }
            if (matched != null) {
                val activityInfo = matched.activityInfo
                // Setting the class makes the intent explicit, so it goes straight to that
                // activity with no chooser.
                intent.setClassName(activityInfo.packageName, activityInfo.name)
                Logger.info(
                    IpuServiceImpl.LOG,
                    "Pre selected app package " + TranSdk.getApplication()!!.packageManager
                        .getApplicationLabel(matched.activityInfo.applicationInfo)
                )
                // Request code 10005 is the same one openWebPay passes to WebActivity.
                service.mActivity.startActivityForResult(intent, 10005)
                if (deeplinkCallback != null) {
                    deeplinkCallback.onLaunched()
                } else {
                    service.openWebPay(deeplinkCallback)
                }
            } else {
                // If no installed app matches, the deeplink is not opened at all and the web page
                // is tried instead. That fails with code 6 if jumpUrl is empty.
                service.openWebPay(deeplinkCallback)
            }
        } else if (!TextUtils.isEmpty(service.odrResponse?.jumpUrl)) {
            // With no deeplink but a jump URL, the web page is opened directly.
            Logger.info(IpuServiceImpl.LOG, "jumpUrl: " + service.odrResponse?.jumpUrl)
            service.openWebPay(deeplinkCallback)
        } else {
            val odrId = service.odrResponse?.odrId
            service.mTranImplListener?.onTranFailed(
                TranError(6, "IPUServiceImpl: deeplink and url is null."), odrId
            )
            deeplinkCallback?.onFailed("IPUServiceImpl: deeplink and url is null.")
        }

        // The report runs after every branch above, failed launches included, as long as this
        // handler holds both a response and an order. Local copies keep the null checks valid.
        val odrResponse = odrResponse
        val tranOdr = tranOdr
        if (odrResponse != null && tranOdr != null) {

            val context = mActivity
            // Without pay type info, the four pay-type fields are reported as empty strings.
            val payTypeInfo = ReportUtil.PayTypeInfo.create(deeplinkCallback)
            var payTypeName = ""
            var payOrderName = ""
            var payOrderCode = ""
            var payTypeLevel = ""
            if (payTypeInfo != null) {
                payTypeName = payTypeInfo.typeName
                payOrderName = payTypeInfo.name
                payOrderCode = payTypeInfo.code
                payTypeLevel = payTypeInfo.level.toString()
            }
            val tranOption = deeplinkCallback?.tranOption
            val appName = deeplinkCallback?.packageName
            val uid = tranOdr.uid
            val mid = tranOdr.mid
            val mOdrId = tranOdr.getmOdrId()
            val odrId = odrResponse.odrId
            val tranAmt = tranOdr.tranAmt
            val unit = tranOdr.unit
            val phoneNumber = tranOdr.phoneNumber
            val callbackUrl = tranOdr.callbackUrl
            // Channel and group come from the order for the callback's option and package, so they
            // follow the app the callback names.
            val tranType = tranOdr.getTranType(tranOption, appName)
            val pMidGroup = tranOdr.getPMidGroup(tranOption, appName)
            val channelId = tranOdr.channelId
            val odrName = tranOdr.odrName
            // After the context, event name and uid, the arguments alternate key and value. For
            // example, the key pay_sdk_anm is paired with the constant pay_sdk.
            ReportClient.getInstance().report(
                context,
                "pay_order_transaction",
                uid,
                "game_pay_mid",
                mid,
                "m_order_id",
                mOdrId,
                "order_id",
                odrId,
                "uid",
                uid,
                "amount",
                tranAmt,
                "unit",
                unit,
                "phone",
                phoneNumber,
                "callback_url",
                callbackUrl,
                "pay_channel",
                tranType,
                "p_mid_group",
                pMidGroup,
                "channel_id",
                channelId,
                "order_name",
                odrName,
                "pay_sdk_anm",
                "pay_sdk",
                "pay_type_name",
                payTypeName,
                "pay_order_name",
                payOrderName,
                "pay_order_code",
                payOrderCode,
                "pay_order_level",
                payTypeLevel
            )
        }
    }
}
