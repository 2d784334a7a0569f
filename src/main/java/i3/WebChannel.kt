/*
 * Describes the web pay channel to the channel layer: transactions of type WEB that are online and
 * outside, with no card details and no installed packages needed, and an empty init. Each order
 * goes through a new WebOrderHandler made for the given activity and listener. startTran does no
 * local work and lets the provider callback proceed at once.
 */
package i3

import android.app.Activity
import android.app.Application
import android.content.Context
import app.pay.report.ProviderCallback
import channel.PayChannel
import com.renvero.yapsdk.yap.model.TranOdr
import com.renvero.yapsdk.yap.model.TranOption
import listener.TranListener
import order.OrderHandler

/**
 * Pays any option on the pay server's web page; its bank list is served at /nb/list.
 */
class WebChannel : PayChannel {

    override fun init(application: Application?) {
    }

    override fun getTranType(): String {
        return TranOdr.TRAN_TYPE.WEB
    }

    override fun getTag(): String? {
        return null
    }

    override fun isOnlineTran(): Boolean {
        return true
    }

    override fun isOutside(): Boolean {
        return true
    }

    override fun getSupportedPackages(context: Context): Array<String> {
        return arrayOf()
    }

    override fun needsCardInfo(): Boolean {
        return false
    }

    override fun createOrderHandler(activity: Activity?, listener: TranListener?): OrderHandler {
        return WebOrderHandler(activity, listener)
    }

    /**
     * The code is ignored, so any option that supportsOption accepts is valid whatever the bank or
     * app code.
     */
    override fun isValidOption(option: TranOption?, code: String?): Boolean {
        return supportsOption(option)
    }

    override fun supportsOption(option: TranOption?): Boolean {
        // TranOption.NULL counts as no option, the same as a null reference.
        return option != null && option != TranOption.NULL
    }

    override fun startTran(context: Context?, option: TranOption?, code: String?, providerCallback: ProviderCallback) {
        providerCallback.proceed()
    }

    /**
     * The same WEB string as the transaction type also keys this channel's cached bank lists, as
     * NBListCallback stores them under getCacheKey.
     */
    override fun getCacheKey(): String {
        return TranOdr.TRAN_TYPE.WEB
    }

    override fun getListSource(): String {
        return "/nb/list"
    }
}
