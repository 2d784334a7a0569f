package channel

import android.app.Activity
import android.app.Application
import android.content.Context
import app.pay.report.ProviderCallback
import com.renvero.yapsdk.yap.model.TranOption
import listener.TranListener
import order.OrderHandler

/**
 * One way to pay (a tran type): which options it takes and the handler that creates its orders.
 */
interface PayChannel {
    /**
     * Called with the application before use. isInitialized reports readiness and defaults to
     * true.
     */
    fun init(application: Application?)

    fun getTranType(): String?

    fun getTag(): String?

    fun isOnlineTran(): Boolean

    /** The apps that can pay through this channel. */
    fun getSupportedPackages(context: Context): Array<String>

    /**
     * True when this channel needs the card form before paying.
     */
    fun needsCardInfo(): Boolean

    /**
     * Builds the handler that creates this channel's orders and reports to the listener.
     */
    fun createOrderHandler(activity: Activity?, listener: TranListener?): OrderHandler

    /** Does this channel take this option with this code. */
    fun isValidOption(option: TranOption?, code: String?): Boolean

    /** Does this channel take this option. */
    fun supportsOption(option: TranOption?): Boolean

    /** A check before paying: calls proceed() or onFail(). */
    fun startTran(context: Context?, option: TranOption?, code: String?, providerCallback: ProviderCallback)

    fun isInitialized(): Boolean = true

    /** True when an order's select_pay_type may start this channel without the pay config. */
    fun isOutside(): Boolean = false

    /** The key of this channel's bank list in CardCache, or null. */
    fun getCacheKey(): String? = null

    /** The path of this channel's bank list on the server, or null. */
    fun getListSource(): String? = null
}
