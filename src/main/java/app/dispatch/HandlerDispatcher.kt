/*
 * Dispatches coroutine blocks by posting them to an Android Handler. The immediate variant skips
 * posting when the caller is already on that handler's looper.
 */
package app.dispatch

import android.os.Handler

class HandlerDispatcher private constructor(
    private val handler: Handler,
    private val name: String?,
    private val invokeImmediately: Boolean
) : MainDispatcherBase() {
    @Volatile
    private var _immediate: HandlerDispatcher? = if (invokeImmediately) this else null

    /**
     * For a non-immediate instance, this builds the immediate twin during construction. The twin's
     * _immediate points to itself, so the nesting stops after one level.
     */
    override val immediate: HandlerDispatcher =
        _immediate ?: HandlerDispatcher(handler, name, true).also { _immediate = it }

    constructor(handler: Handler, name: String? = null) : this(handler, name, false)

    /**
     * A non-immediate dispatcher always posts. An immediate one posts only when called from a
     * thread whose looper differs from the handler's.
     */
    override fun isDispatchNeeded(context: kotlin.coroutines.CoroutineContext): Boolean = !invokeImmediately || android.os.Looper.myLooper() != handler.looper

    override fun dispatch(context: kotlin.coroutines.CoroutineContext, block: Runnable) {
        handler.post(block)
    }

    override fun equals(other: Any?): Boolean = other is HandlerDispatcher && other.handler == handler && other.invokeImmediately == invokeImmediately

    /**
     * The hash uses only the handler's identity, so both variants on one handler share a hash, and
     * equals separates them by invokeImmediately.
     */
    override fun hashCode(): Int = System.identityHashCode(handler)

    override fun toString(): String = toStringInternalImpl() ?: (name ?: handler.toString()).let {
        if (invokeImmediately) "$it.immediate" else it
    }
}
