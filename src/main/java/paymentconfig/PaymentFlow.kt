package paymentconfig

import app.data.TranSdk
import channel.PayChannel
import com.renvero.yapsdk.yap.model.TranOdr
import com.renvero.yapsdk.yap.model.TranOption
import com.renvero.yapsdk.yap.network.response.ConfigResponse
import payflow.TranOptionCallback

/** One start of an order, and the lookups of the registered pay channels by tran type. */
class PaymentFlow(val odr: TranOdr?, val callback: TranOptionCallback?) {
    companion object {
        /** The channel registered under this tran type by any adapter, or null. */
        @JvmStatic
        fun getPayChannel(tranType: String?): PayChannel? {
            if (tranType == null) return null
            for (adapter in TranSdk.getAdapters()) {
                // Adapters are searched in TranSdk order; the first one with this tran type wins.
                adapter.payChannels[tranType]?.let { return it }
            }
            return null
        }

        /**
         * Needs a registered channel that also reports isInitialized.
         */
        @JvmStatic
        fun isTranTypeAvailable(tranType: String?): Boolean = getPayChannel(tranType)?.isInitialized() == true

        /**
         * True even before the channel is initialised.
         */
        @JvmStatic
        fun isSupportedType(tranType: String?): Boolean = getPayChannel(tranType) != null

        @JvmStatic
        fun applyConfig(odr: TranOdr?, cfg: ConfigResponse) {
            // A null order is left alone.
            if (odr == null) return
            // Old ext config is cleared before the config's defaults replace tran type and PMid
            // group.
            odr.clearExtConfig()
            odr.setTranType(cfg.defaultSdkTranType)
            odr.setPMidGroup(cfg.defaultPMidGroup)
        }

        /** The config's view_type as a pay option. */
        @JvmStatic
        fun toTranOption(viewType: String?): TranOption = when (viewType) {
            "upi" -> TranOption.UPI
            "nb" -> TranOption.NB
            "wallet" -> TranOption.WALTS
            "card" -> TranOption.CARD
            "simple", "web" -> TranOption.SimpleTran
            else -> TranOption.NULL
        }
    }
}
