package jsbridge

/**
 * A JS handler: called on the main thread with the page's call (name, data, eventId).
 */
interface EventCallback {
    /**
     * callbackId carries the eventId of the page's call.
     */
    fun onEvent(name: String, data: String, callbackId: Int)
}
