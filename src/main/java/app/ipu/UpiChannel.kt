/*
 * Registers the IPU transaction type as an online channel that needs no card data and supports
 * only the UPI option. It gives each order a new IpuOrderHandler, and its startTran step just lets
 * the provider proceed.
 */
package app.ipu

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import channel.PayChannel
import com.renvero.yapsdk.yap.model.TranOdr
import com.renvero.yapsdk.yap.model.TranOption
import listener.TranListener
import order.OrderHandler
import app.pay.report.ProviderCallback

class UpiChannel : PayChannel {

    override fun init(application: Application?) {
    }

    override fun getTranType(): String {
        return TranOdr.TRAN_TYPE.IPU
    }

    override fun getTag(): String? {
        return null
    }

    override fun isOnlineTran(): Boolean {
        return true
    }

    override fun getSupportedPackages(context: Context): Array<String> {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse("upi://pay")
        val packageManager = context.packageManager
        val infos = packageManager.queryIntentActivities(intent, 0)
        val packageArray = Array(infos.size) { "" }
        for (i in infos.indices) {
            packageArray[i] = infos[i].activityInfo.packageName
        }
        return packageArray
    }

    override fun needsCardInfo(): Boolean {
        return false
    }

    override fun createOrderHandler(activity: Activity?, listener: TranListener?): OrderHandler {
        return IpuOrderHandler(activity, listener)
    }

    /**
     * Valid only when the option is UPI and the upi string is neither null nor empty.
     */
    override fun isValidOption(option: TranOption?, upi: String?): Boolean {
        return option != null && !TextUtils.isEmpty(upi) && option == TranOption.UPI
    }

    override fun supportsOption(option: TranOption?): Boolean {
        return option == TranOption.UPI
    }

    /**
     * No checks or setup happen here; the real order flow starts in IpuOrderHandler.
     */
    override fun startTran(context: Context?, option: TranOption?, upi: String?, providerCallback: ProviderCallback) {
        providerCallback.proceed()
    }

}
