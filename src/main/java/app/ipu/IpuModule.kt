package app.ipu

import channel.PayChannel
import com.renvero.yapsdk.yap.model.TranOdr
import payment.TranAdapter

/**
 * The UPI module: UpiChannel under the IPU tran type. IpuInitializer registers it at start-up.
 */
class IpuModule : TranAdapter {
    /**
     * Only the IPU tran type is mapped, to one UpiChannel created with the module.
     */
    override val payChannels: Map<String, PayChannel> = mapOf(TranOdr.TRAN_TYPE.IPU to UpiChannel())

    override fun init() {
    }

    override fun getName(): String? {
        return "ipu"
    }
}
