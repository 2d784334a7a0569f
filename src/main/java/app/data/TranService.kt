/*
 * Runs a payment: it checks that the SDK is initialized and the order is valid, then either opens
 * the simple screen at once for an outside channel or requests a remote config. That config's
 * response later picks the screen through startByConfig. One shared instance keeps a map of
 * pending transactions keyed by order id, guarded by synchronizing on the instance.
 * onActivityResult closes the loop: it matches the returned order id and request code against the
 * pending entry, drops it, and maps the result code onto the caller's TranCallback.
 */
package app.data

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.text.TextUtils
import android.widget.Toast
import app.pay.report.AppKeys
import app.pay.report.LegacyCleaner
import app.pay.report.ReportUtil
import com.renvero.yapsdk.yap.model.TranError
import com.renvero.yapsdk.yap.model.TranOdr
import com.renvero.yapsdk.yap.model.TranOption
import com.renvero.yapsdk.yap.mvp.main.NativeActivity
import com.renvero.yapsdk.yap.mvp.simple.SimpleActivity
import com.renvero.yapsdk.yap.network.response.ConfigResponse
import channel.PayChannel
import paymentconfig.ConfigResponseHandler
import paymentconfig.PaymentFlow
import presenter.TranPresenter
import storage.LegacyStore
import report.ReportClient
import app.lifecycle.CachedVersion
import payflow.TranOptionCallback
import tran.TranCallback
import tran.TranReport
import util.Logger
import util.Prefs
import widget.LoadingDialog
import java.lang.ref.WeakReference

class TranService {

    /**
     * Keyed by order id, and null is a legal key. Entries are created by putPending and removed in
     * onActivityResult once they hold a TranReport. The accessor methods read and write it inside
     * synchronized(this).
     */
    @JvmField
    val pending = HashMap<String?, PendingTran>()

    /**
     * Backing flag for isDebug. It is passed to the presenter when the remote config is requested.
     */
    @JvmField
    var debug = false

    var isDebug: Boolean
        get() = debug
        set(debug) {
            this.debug = debug
        }

    
    fun reportLoginSuccess(uid: String?, country: String?, tranType: String?) {
        Logger.debug(logTag, "loginSucReport")
        TranReport.reportLoginSuc(uid, country, tranType)
    }

    fun reportTranBtnClick(act: Activity?, uid: String?, orderNo: String?) {
        Logger.debug(logTag, "tranBtnClickReport")
        // Off the UI thread, the click is logged as a warning and dropped without being reported.
        if (TranReport.isNotUiThread()) {
            Logger.warn(TranReport.logTag, "Err -> Method must be called in UI thread.")
            return
        }
        ReportUtil.reportGamePayBtnClick(act, uid, orderNo)
    }

    fun reportTranSucIssued(act: Activity?, tranAmt: String?, uid: String?, playerId: String?) {
        Logger.debug(logTag, "tranSucIssuedReport")
        // Same UI-thread rule as reportTranBtnClick: off that thread, the event is dropped.
        if (TranReport.isNotUiThread()) {
            Logger.warn(TranReport.logTag, "Err -> Method must be called in UI thread.")
            return
        }
        ReportUtil.reportGameSucIssued(act, tranAmt, uid, playerId)
    }

    
    /**
     * Checks run in a fixed order: SDK initialization, then the one-time legacy cleanup, then the
     * order fields, then channel initialization, and only then analytics and dispatch. Any failure
     * shows a toast and returns without calling any callback.
     */
    fun startTran(activity: Activity?, tranOdr: TranOdr?, requestCode: Int) {
        Logger.debug(logTag, "startTran isDebug：" + isDebug)

        // Needs both TranSdk.init and at least one registered adapter.
        if (TranSdk.getApplication() == null || TranSdk.getAdapters().isEmpty()) {
            Logger.error(logTag, "showErrorToast : The sdk is not initialized")
            Toast.makeText(activity, "The sdk is not initialized", Toast.LENGTH_LONG).show()
            return
        }

        if (tranOdr != null) Logger.debug(logTag, "tranOdr:" + tranOdr.printString())

        // When no version is cached in memory, it is loaded from preferences. A missing value, or
        // one below 30, clears the legacy data and writes "294" to both preferences and memory.
        // Example: a stored "25" parses to 25, which is below 30, so the store is cleared and
        // "294" is written.
        if (CachedVersion.versionCode == null || CachedVersion.versionCode.isNullOrEmpty()) {
            CachedVersion.versionCode = Prefs.getString(
                TranSdk.getApplication(),
                "version_code",
                null
            )
            if (CachedVersion.versionCode.isNullOrEmpty() || Integer.parseInt(CachedVersion.versionCode!!) < 30) {

                LegacyCleaner.clean(TranSdk.getApplication())
                val store: LegacyStore? = LegacyStore.getInstance(TranSdk.getApplication())
                store?.clear()
                Prefs.putString(TranSdk.getApplication(), "version_code", "294")
                CachedVersion.versionCode = "294"
            }
        } else {
            // Same threshold check for a value already in memory. A cached "294" is not below 30,
            // so it skips the cleanup.
            if (Integer.parseInt(CachedVersion.versionCode!!) < 30) {
                LegacyCleaner.clean(TranSdk.getApplication())
                val store: LegacyStore? = LegacyStore.getInstance(TranSdk.getApplication())
                store?.clear()
                Prefs.putString(TranSdk.getApplication(), "version_code", "294")
                CachedVersion.versionCode = "294"
            }
        }


        // Fields are checked in a fixed order and only the first empty one is reported. For
        // example, an order with an empty mid and an empty uid yields only the mid message.
        var errorMsg: String? = null
        val odrCheckFail =
            (
                    if (tranOdr == null) {
                        errorMsg = "the TranOdr obj is null."
                        true
                    } else if (TextUtils.isEmpty(tranOdr.getMid())) {
                        errorMsg = "The mid can not be empty."
                        true
                    } else if (TextUtils.isEmpty(tranOdr.getmOdrId())) {
                        errorMsg = "The m_odr_id can not be empty."
                        true
                    } else if (TextUtils.isEmpty(tranOdr.getUid())) {
                        errorMsg = "The uid can not be empty."
                        true
                    } else if (TextUtils.isEmpty(tranOdr.getTranAmt())) {
                        errorMsg = "The amount can not be empty."
                        true
                    } else if (TextUtils.isEmpty(tranOdr.getCountry())) {
                        errorMsg = "The country can not be empty."
                        true
                    } else if (TextUtils.isEmpty(tranOdr.getPhoneNumber())) {
                        errorMsg = "The phone number can not be empty"
                        true
                    } else if (TextUtils.isEmpty(tranOdr.getUnit())) {
                        errorMsg = "The unit can not be empty"
                        true
                    } else {
                        false
                    }
                    )

        if (!odrCheckFail) {

            ReportUtil.reportPayActive(activity, tranOdr)

            // Every payment channel of every adapter must be initialized
            if (TranSdk.getApplication() != null) {
                val adapters = TranSdk.getAdapters()

                // Stops at the first uninitialized channel of any adapter. errorMsg names that
                // adapter, and the whole payment is blocked.
                outerFor@ for (adapter in adapters) {
                    val channels = adapter.payChannels
                    for ((key, value) in channels) {
                        val init = value.isInitialized()
                        if (!init) {
                            errorMsg = "not support " + adapter.getName() + ", please contact us"
                            break@outerFor
                        }
                    }
                }
            } else {
                errorMsg = "Please init first"
            }

            if (!TextUtils.isEmpty(errorMsg)) {
                showErrorToast(errorMsg)
                return
            }
            // The callback holds the activity both weakly and strongly. The outside branch below
            // uses the weak reference to notice that the activity is gone.
            val weakRef: WeakReference<Activity?> = WeakReference(activity)
            val optionCallback = TranOptionCallback(this, weakRef, activity, tranOdr, requestCode)
            val optionLogic = PaymentFlow(tranOdr, optionCallback)

            if (tranOdr != null && activity != null) {
                // Sent only when both the order and the activity exist. The arguments after the
                // uid are passed as alternating name/value pairs.
                ReportClient.getInstance().report(activity, "get_pay_config",
                    tranOdr.getUid(), AppKeys.midKey, tranOdr.getMid(), AppKeys.odrIdKey, tranOdr.getmOdrId(),
                    "uid", tranOdr.getUid(), "amount", tranOdr.getTranAmt(), "unit", tranOdr.getUnit(),
                    "phone", tranOdr.getPhoneNumber(), "callback_url", tranOdr.getCallbackUrl(),
                    "channel_id", tranOdr.getChannelId(), AppKeys.odrNameKey, tranOdr.getOdrName(), "checksum", tranOdr.getChecksum(),AppKeys.extraKey,AppKeys.extraValue)
            }
            // These re-checks run on the order held by PaymentFlow. A failure goes through
            // reportError, which shows a toast.
            val mTranOdr = optionLogic.odr
            if (mTranOdr == null) {
                optionLogic.callback?.let {
                    reportError(it.service, "TranOptionLogic: mTranOdr null")
                }
                return
            }
            val mid: String? = mTranOdr.getMid()
            val countryCode: String? = mTranOdr.getCountry()
            val tranChannelId: String? = mTranOdr.getSelectTranType()
            if (TextUtils.isEmpty(countryCode)) {
                optionLogic.callback?.let {
                    reportError(it.service, "TranOptionLogic: country empty")
                }
                return
            }
            if (TextUtils.isEmpty(mid)) {
                optionLogic.callback?.let {
                    reportError(it.service, "TranOptionLogic: mid null")
                }
                return
            }
            // A selected transaction type is stored in the order's extra info so it travels with
            // the order.
            if (!TextUtils.isEmpty(tranChannelId)) {
                mTranOdr.putExtInfo("odr_tran_type", tranChannelId)
            }
            val channel: PayChannel? = PaymentFlow.getPayChannel(tranChannelId)
            // An outside channel that PaymentFlow reports as available skips the remote config and
            // starts SimpleActivity directly with the selected type. Every other case, including a
            // null channel, takes the config branch.
            if (channel?.isOutside() ?: false && PaymentFlow.isTranTypeAvailable(tranChannelId)) {
                val cb = optionLogic.callback
                if (cb != null) {
                    val srv = cb.service
                    val ac = cb.activityRef.get()
                    if (ac == null) {
                        srv.showErrorToast("act is null")
                        return
                    }
                    val act = cb.activity
                    val odr = cb.odr
                    val requestCode = cb.requestCode
                    ReportUtil.reportGetPayConfigOutside(act, odr, tranChannelId)
                    // The transaction type is set on the order before the screen starts, so the
                    // screen sees the selected channel.
                    odr.setTranType(tranChannelId)
                    if (PaymentFlow.getPayChannel(tranChannelId) != null) {
                        SimpleActivity.start(ac, odr, requestCode)
                    } else {
                        srv.showErrorToast("iTranType is null")
                    }
                }
            } else {
                // The dialog is shown only when LoadingDialog allows it and it is not already
                // showing. It is handed to ConfigResponseHandler, which receives the config
                // result.
                val progressDialog: LoadingDialog = LoadingDialog(activity)
                if (progressDialog.canShow()) {
                    val dialog: Dialog? = progressDialog.dialog
                    if (dialog != null && !dialog.isShowing()) {
                        dialog.show()
                    }
                }


                // The presenter gets the debug flag and starts at once. The flow continues in
                // ConfigResponseHandler, not in this method.
                TranPresenter.factory.create(
                    activity, optionLogic.odr, isDebug, ConfigResponseHandler(
                        optionLogic,
                        progressDialog,
                        activity
                    )
                ).start()
            }


        } else {
            showErrorToast(errorMsg)
        }
    }

    /**
     * Joins mid, uid and suffix with no separator. For example, mid "M1", uid "U2" and suffix "_x"
     * give "M1U2_x".
     */
    fun buildKey(mTranOdr: TranOdr, suffix: String?): String {
        return mTranOdr.getMid() + mTranOdr.getUid() + suffix
    }

    /**
     * Applies the config's default transaction type and group to the order, then picks the screen
     * by uiType. "simple" and "web" both open SimpleActivity, "native" opens NativeActivity, and
     * any other value shows a toast. A missing channel for the default type, or an empty uiType,
     * also shows a toast instead of starting a screen.
     */
    fun startByConfig(
        response: ConfigResponse,
        act: Activity?,
        odr: TranOdr,
        requestCode: Int
    ) {
        odr.setTranType(response.defaultSdkTranType)
        odr.setPMidGroup(response.defaultPMidGroup)
        val channel: PayChannel? = PaymentFlow.getPayChannel(response.defaultSdkTranType)
        val uiType = response.uiType
        if (channel != null && uiType != null && !TextUtils.isEmpty(uiType)) {
            when (uiType) {
                "simple", "web" -> {
                    SimpleActivity.start(act, odr, requestCode)
                }
                "native" -> {
                    NativeActivity.startNative(act, odr, requestCode)
                }
                else -> {
                    showErrorToast("UI type $uiType is not support")
                }
            }
        } else {
            showErrorToast("iTranType is null or UI Type is null")
        }
    }

    /**
     * Only updates an existing pending entry. An unknown order id is ignored without any message.
     */
    fun setTranOption(odrId: String?, option: TranOption) {
        synchronized(this) {
            val p = pending[odrId]
            if (p != null) {
                p.option = option
            }
        }
    }

    /**
     * Returns TranOption.NULL, never null, when the order has no pending entry.
     */
    fun getTranOption(odrId: String?): TranOption {
        synchronized(this) {
            val p = pending[odrId]
            return if (p != null) {
                p.option
            } else TranOption.NULL

        }
    }

    /**
     * Creates the entry if needed but fills it only while it has no callback. So the first
     * registration for an order id wins, and later calls leave its request code, order and amount
     * unchanged.
     */
    fun putPending(odrId: String?, report: TranReport?, tranOdr: TranOdr?, requestCode: Int) {
        synchronized(this) {
            var p = pending[odrId]
            if (p == null) {
                p = PendingTran()
                pending[odrId] = p
            }
            if (p.callback == null) {
                p.requestCode = requestCode
                p.callback = report
                p.odr = tranOdr
                // The amount is copied from the order when the entry is registered, and getTranAmt
                // returns this copy.
                p.amount = tranOdr?.getTranAmt()
            }
        }
    }

    fun getPendingOdr(orderId: String?): TranOdr? {
        synchronized(this) {
            val p = pending[orderId]
            return if (p != null) {
                p.odr
            } else null

        }
    }

    fun getTranAmt(orderId: String?): String? {
        synchronized(this) {
            val p = pending[orderId]
            return if (p != null) {
                p.amount
            } else null

        }
    }

    /**
     * The toast uses the application context, so no activity is needed. Before init, only the log
     * line is written.
     */
    fun showErrorToast(msg: String?) {
        Logger.error(logTag, "showErrorToast :$msg")
        if (TranSdk.getApplication() != null) {
            Toast.makeText(TranSdk.getApplication(), msg, Toast.LENGTH_LONG).show()
        }
    }

    companion object {
        @JvmField
        val logTag = Logger.LogTag("TranServiceNative")

        /**
         * Single shared instance; the static methods below always work on it.
         */
        @JvmField
        val instance = TranService()

        @JvmStatic
        fun getInstance(): TranService {
            return instance
        }

        fun reportError(service: TranService, error: String?) {
            service.showErrorToast(error)
        }

        @JvmStatic
        fun onActivityResult(
            orderId: String?, requestCode: Int, resultCode: Int, data: Intent?,
            callback: TranCallback?
        ) {
            Logger.debug(
                logTag,
                "onActivityResult odrId:$orderId, requestCode:$requestCode, resultCode:$resultCode"
            )
            // Nothing is delivered for an empty order id, not even a cancel.
            if (TextUtils.isEmpty(orderId)) return

            // A zero result code with no intent counts as a cancel before any pending lookup, so
            // the cancel reaches the callback even for an unknown order.
            if (resultCode == 0 && data == null) {
                // Now the result is surely a click on cancel button.
                Logger.info(logTag, "click cancel.")
                callback?.onTranCancel(orderId)
                return
            }

            val service: TranService = getInstance()
            // An unknown order id ends here without calling the callback.
            var p: PendingTran = service.pending.get(orderId) ?: return

            // The entry is released and removed only when it holds a TranReport; otherwise it
            // stays in the map. Removal happens before the request code check, so a mismatched
            // code still uses up the entry.
            val txReport = getCallback(orderId)
            if (txReport != null) {
                txReport.release()
                synchronized(service) { service.pending.remove(orderId) }
            }

            val reqCode = p.requestCode
            // The stored request code must match exactly. -1, the PendingTran default, is never
            // accepted.
            if (requestCode == -1 || reqCode != requestCode) return
            if (data == null) {
                return
            }
            val b = data.extras

            if (callback == null) return

            if (b == null) return
            // The order id returned in the extras must equal the one passed in; otherwise nothing
            // is delivered.
            var oId = b.getString("odrId") ?: return
            if (TextUtils.isEmpty(oId) || oId != orderId) return

            // Result codes map to callbacks: 10002 gives success, 10005 a back-pressed cancel,
            // 10001 an error built from the errCode and errMsg extras, and 10004 pending with
            // errMsg. Any other code, for example 7, is reported as a cancel.
            when (resultCode) {
                10002 -> {
                    callback.onTranSuccess(oId)
                }

                10005 -> {
                    callback.onBackPressedCancel(oId)
                }

                10001 -> {
                    var errMsg: String? = b.getString("errMsg")
                    val errCode = b.getInt("errCode")
                    callback.onTranError(oId, TranError(errCode, errMsg))
                    Logger.error(logTag, "TranError:$errMsg")
                }

                10004 -> {
                    val payNotOkMessage: String? = b.getString("errMsg")
                    callback.onTranPending(oId, payNotOkMessage)
                }

                else -> {
                    callback.onTranCancel(oId)
                }
            }
        }

        /**
         * Reads the entry under the instance lock and returns its TranReport. It returns null when
         * the order is unknown or no callback has been registered yet.
         */
        @JvmStatic
        fun getCallback(orderId: String?): TranReport? {
            val s = getInstance()
            var p: PendingTran?
            synchronized(s) { p = s.pending[orderId] }
            if (p != null) {
                return p!!.callback
            }
            return null
        }
    }

    /**
     * Per-order state kept between startTran and onActivityResult. requestCode starts at -1, which
     * onActivityResult rejects, and option starts at TranOption.NULL.
     */
    class PendingTran {
        var callback: TranReport? = null
        var odr: TranOdr? = null
        var amount: String? = null
        var requestCode: Int = -1
        var option: TranOption = TranOption.NULL
    }
}
