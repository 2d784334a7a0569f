/*
 * Handles the server reply for the payment configuration and starts the payment from it. A
 * successful reply dismisses the loading view and is reported, then must pass validity checks
 * before it is applied to the flow's order. The order also gets a transaction type and a
 * payment-method group for each configured option. The payment then starts through the callback's
 * service. When the config turns KYC on, it starts only after a user name and a valid email are
 * found on the order, in stored values or through the KYC screen. A failed request dismisses the
 * loading view and reports a network error.
 */
package paymentconfig

import storage.LegacyStore
import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import app.core.ResponseCallback
import app.data.TranSdk
import app.data.TranService
import app.pay.report.ConfigReportUtil
import app.pay.report.ReportUtil
import com.renvero.yapsdk.yap.model.TranOption
import com.renvero.yapsdk.yap.model.TranOptionInfo
import com.renvero.yapsdk.yap.mvp.kyc.KYCActivity
import com.renvero.yapsdk.yap.network.response.ConfigResponse
import widget.LoadingDialog
import java.lang.ref.WeakReference
import payflow.KycFlow
import util.EmailValidator
import util.KycSession
import util.Logger

class ConfigResponseHandler(
    private val flow: PaymentFlow,
    private val loadingView: LoadingDialog,
    private val activity: Activity?,
) : ResponseCallback {
    override fun onSuccess(raw: Any?, tag: Any?, cache: Boolean) {
        val configResponse = raw as ConfigResponse?
        loadingView.dismiss()
        ReportUtil.reportGetPayConfigSuc(activity, flow.odr, ConfigReportUtil.toReportString(configResponse))

        // A null status also counts as invalid, so status 0 or an empty uiType stops the flow here
        // with "config is invalid.".
        val isOK = configResponse != null &&
            configResponse.status != null &&
            configResponse.status == 1 &&
            !TextUtils.isEmpty(configResponse.uiType) &&
            !TextUtils.isEmpty(configResponse.defaultSdkTranType) &&
            !TextUtils.isEmpty(configResponse.defaultPMidGroup)

        if (!isOK) {
            ReportUtil.reportGetPayConfigFail(activity, flow.odr, "config is invalid.")
            // The error reaches the service only when the flow has a callback; otherwise it is
            // only reported.
            flow.callback?.let {
                TranService.reportError(it.service, "config is invalid.")
            }
            return
        }

        // A well-formed config whose default transaction type is unsupported is rejected with the
        // same message as an invalid one.
        if (!PaymentFlow.isSupportedType(configResponse.defaultSdkTranType)) {
            ReportUtil.reportGetPayConfigFail(activity, flow.odr, "config is invalid.")
            flow.callback?.let {
                TranService.reportError(it.service, "config is invalid.")
            }
            return
        }

        PaymentFlow.applyConfig(flow.odr, configResponse)

        flow.odr?.let {
            // put ext tran type
            if (configResponse.defaultSdkTranType != null && configResponse.configList != null) {
                if (configResponse.configList.isNotEmpty()) {
                    for (item in configResponse.configList) {
                        // Items are skipped when no channel exists for their transaction type or
                        // the channel does not support their option.
                        val option = PaymentFlow.toTranOption(item.viewType)
                        val tranType = item.sdkTranType
                        val channel = PaymentFlow.getPayChannel(tranType)

                        if (channel == null) {
                            continue
                        }
                        if (!channel.supportsOption(option)) {
                            continue
                        }
                        // Non-WALTS options are stored directly under (option, code); WALTS items
                        // also need the channel to accept their code.
                        if (option != TranOption.WALTS) {
                            it.putExtTranType(TranOptionInfo(option, item.code), tranType)
                            continue
                        }
                        if (channel.isValidOption(option, item.code)) {
                            it.putExtTranType(TranOptionInfo(option, item.code), tranType)
                        }
                    }
                }
            }

            // put ext pmid group
            if (configResponse.defaultPMidGroup != null && configResponse.configList != null) {
                if (configResponse.configList.isNotEmpty()) {
                    for (item in configResponse.configList) {
                        val option = PaymentFlow.toTranOption(item.viewType)
                        // An item with an empty code is stored under the code "all" for its
                        // option.
                        if (TextUtils.isEmpty(item.code)) {
                            it.putExtPMidGroup(TranOptionInfo(option, "all"), item.pMidGroup)
                        } else {
                            it.putExtPMidGroup(TranOptionInfo(option, item.code), item.pMidGroup)
                        }
                    }
                }
            }
        }

        flow.callback?.let {
            // Without a live activity nothing is started, and the service gets the error.
            if (it.activityRef.get() == null) {
                TranService.reportError(it.service, "act is null")
                return
            }
            if (configResponse.defaultSdkTranType == null ||
                configResponse.defaultPMidGroup == null
            ) {
                ReportUtil.reportGetPayConfigFail(it.activity, it.odr, "Logic error, config is not correct!")
                TranService.reportError(it.service, "NetWork Error")
                return
            }
            if (configResponse.extObj != null && configResponse.extObj.kyc == 1) {
                Logger.info(TranService.logTag, "KYC is open")
                val service = it.service
                val activitySafe = it.activity
                val odr = it.odr
                val code = it.requestCode
                // Values on the order come first: with a name and a valid email already there, the
                // payment starts at once.
                if (!TextUtils.isEmpty(odr.userName) &&
                    !TextUtils.isEmpty(odr.email) &&
                    EmailValidator.isValid(odr.email)
                ) {
                    service.startByConfig(configResponse, activitySafe, odr, code)
                } else {
                    // Otherwise the name and email stored under keys built from the order are
                    // tried. Both must be present and the email valid before they are copied onto
                    // the order.
                    val name = LegacyStore.getInstance(TranSdk.getApplication()).getString(service.buildKey(odr, "kyc_name_key"))
                    val email = LegacyStore.getInstance(TranSdk.getApplication()).getString(service.buildKey(odr, "kyc_email_key"))
                    if (!TextUtils.isEmpty(name) &&
                        !TextUtils.isEmpty(email) &&
                        EmailValidator.isValid(email)
                    ) {
                        odr.userName = name
                        odr.email = email
                        service.startByConfig(configResponse, activitySafe, odr, code)
                    } else {
                        val tranType = configResponse.defaultSdkTranType
                        val safeActivity = WeakReference(activitySafe)
                        // With no usable details, everything needed for a later start (service,
                        // weak activity, order, type, config, request code) is put in the shared
                        // KycSession before KYCActivity opens.
                        KycSession.instance.state = KycFlow(service, safeActivity, odr, tranType, configResponse, code)
                        Logger.info(TranService.logTag, "launch kyc activity")
                        ReportUtil.reportKycLaunch(activitySafe.applicationContext, odr, tranType)
                        val intent = Intent(activitySafe, KYCActivity::class.java)
                        activitySafe.startActivity(intent)
                    }
                }
            } else {
                Logger.info(TranService.logTag, "KYC is close")
                // With KYC off or no extObj, the payment starts straight from the config.
                it.service.startByConfig(configResponse, it.activity, it.odr, it.requestCode)
            }
        }
    }

    override fun onFailure(e: Exception?, tag: Any?) {
        loadingView.dismiss()
        // A null exception gives the message "network error", and the service gets "network
        // error." whatever the cause.
        val message = if (e != null) e.message else "network error"
        ReportUtil.reportGetPayConfigFail(activity, flow.odr, "get config from server fail. $message")

        flow.callback?.let {
            TranService.reportError(it.service, "network error.")
        }
    }
}
