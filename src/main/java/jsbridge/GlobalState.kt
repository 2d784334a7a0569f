package jsbridge

/**
 * Process-wide mutable values with no synchronization; any thread may read or overwrite them.
 */
object GlobalState {
    var lastTimestamp: Long = 0
    var label: String? = null
}
