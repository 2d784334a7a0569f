package i3

import channel.PayChannel
import com.renvero.yapsdk.yap.model.TranOdr
import payment.TranAdapter

/**
 * The web pay module: one channel that pays on the pay server's web page.
 */
class WebModule : TranAdapter {
    /**
     * One entry, keyed by the same web tran type the channel returns from getTranType.
     */
    override val payChannels: Map<String, PayChannel> = mapOf(TranOdr.TRAN_TYPE.WEB to WebChannel())

    override fun init() {
    }

    override fun getName(): String? {
        return "web"
    }
}
