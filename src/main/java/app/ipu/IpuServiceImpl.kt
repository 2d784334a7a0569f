/*
 * Holds the order and server response that IpuOrderHandler copies in after a valid order reply,
 * and opens the payment's jump URL in a WebActivity. If there is no URL, code 6 goes to the
 * listener and the callback instead. Otherwise the page is started with request code 10005 and the
 * callback is told it launched.
 */
package app.ipu

import android.text.TextUtils
import com.renvero.ipu.network.IPUOdrResponse
import com.renvero.yapsdk.yap.model.TranError
import com.renvero.yapsdk.yap.model.TranOdr
import com.renvero.yapsdk.yap.mvp.web.WebActivity
import util.Logger
import order.PayRequest
import service.BasePresenter

class IpuServiceImpl : BasePresenter() {

    var tranOdr: TranOdr? = null
    var odrResponse: IPUOdrResponse? = null

    companion object {
        @JvmField
        val LOG = Logger.LogTag(
            "IPUServiceImpl"
        )
    }

    fun openWebPay(deeplinkCallback: PayRequest.DeeplinkCallback?) {
        if (TextUtils.isEmpty(odrResponse?.jumpUrl)) {
            val odrId = odrResponse?.odrId
            mTranImplListener?.onTranFailed(
                TranError(
                    6,
                    "IPUServiceImpl: url is null."
                ), odrId
            )
            deeplinkCallback?.onFailed("IPUServiceImpl: url is null.")
        } else {
            val uiOption = deeplinkCallback?.tranOption
            val channelName = deeplinkCallback?.packageName
            // The channel and group come from the callback's option and package; with no order,
            // both fall back to empty strings.
            val transType = tranOdr?.getTranType(uiOption, channelName) ?: ""
            val tPmidGroup = tranOdr?.getPMidGroup(uiOption, channelName) ?: ""
            WebActivity.startWeb(
                mActivity, tranOdr, odrResponse?.jumpUrl,
                10005, odrResponse?.odrId ?: "", transType,
                tPmidGroup
            )
            deeplinkCallback?.onLaunched()
        }
    }
}
