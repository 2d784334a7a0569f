package app.core

/** The order hosts come from the NetConfig given to TranSdk.init; the host app picks debug or release there. */
open class BaseOdrClient {
    companion object {
        /**
         * Both hosts read payUrl anew on each access, and an unset payUrl gives an empty host.
         */
        @JvmStatic
        val DEBUG_HOST: String get() = NetConfigHolder.netConfig.payUrl ?: ""

        @JvmStatic
        val RELEASE_HOST: String get() = NetConfigHolder.netConfig.payUrl ?: ""

        const val ODR_PATH = "/order/create"
        const val STATUS_PATH = "/order/status"
        const val CARD_LIST_PATH = "/card/list"
    }
}
