package payment

import channel.PayChannel

/**
 * A pay module: its channels keyed by tran type. TranSdk.init initialises it and its channels.
 */
interface TranAdapter {
    /**
     * Keys are tran types; PaymentFlow.getPayChannel searches every adapter's map.
     */
    val payChannels: Map<String, PayChannel>

    fun init()

    fun getName(): String?
}
