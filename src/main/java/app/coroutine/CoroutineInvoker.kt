/*
 * Runs suspend blocks at once on the calling thread, without going through a dispatcher, and sends
 * their outcome to a completion. invokeBlock sets the completion context's thread-context elements
 * for the first run segment only. If the block returns without suspending, invokeBlock resumes the
 * completion itself, and if it throws, it resumes the completion with that exception.
 * invokeUndispatched instead uses a ScopeCoroutine as the completion and returns its state to the
 * caller: a value, COROUTINE_SUSPENDED, or a thrown cause.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_RECEIVER_TYPE")

package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

/**
 * 在调用线程中立即执行 suspend lambda/函数，不经调度
 */
object CoroutineInvoker {

    /**
     * 在 completion 的 context 下【立即】执行 block。
     *
     * @param block 待执行的带参数 lambda/函数
     * @param receiver 注意参数带入
     * @param completion 注意 Continuation<T> 由 block 完成后调用。
     */
    @JvmStatic
    fun <R, T> invokeBlock(
        block: suspend R.() -> T,
        receiver: R,
        completion: Continuation<T>
    ) {
        // The block gets the probed continuation, so it resumes that object after a suspension,
        // and the direct results below go to it as well.
        val safe = probeCoroutineCreated(completion)
        val result = try {
            val context = completion.context
            // Thread-context elements are applied only while the first segment runs, and the
            // finally block restores them even when that segment throws.
            val oldValue = updateThreadContext(context, null)
            try {
                block.startCoroutineUninterceptedOrReturn(receiver = receiver, completion = safe)
            } finally {
                restoreThreadContext(context, oldValue)
            }
        } catch (e: Throwable) {
            // A failure before the first suspension goes to the completion, not to the caller, and
            // the return skips the success path.
            safe.resumeWithException(exception = e)
            return
        }

        // After a suspension, the block resumes safe later by itself. Only an immediate value is
        // delivered here: if the block returns 5 without suspending, safe receives success(5).
        if (result !== COROUTINE_SUSPENDED) {
            @Suppress("UNCHECKED_CAST")
            safe.resumeWith(Result.success(result as T))
        }
    }

    /**
     * 【立即】执行 block，返回结果或 COROUTINE_SUSPENDED。
     *
     * @param block 待执行的带参数 lambda/函数
     * @param receiver 注意参数带入
     */
    @JvmStatic
    fun <T, R> ScopeCoroutine<T>.invokeUndispatched(receiver: R, block: suspend R.() -> T): Any? {
        var state = try {
            block.startCoroutineUninterceptedOrReturn(receiver = receiver, completion = this)
        } catch (e: Throwable) {
            // 首个挂起点之前失败，记为异常完成
            CompletedExceptionally(e)
        }

        // makeCompletingOnce passes the immediate state to the job. Waiting for children becomes
        // COROUTINE_SUSPENDED, an exceptional completion is rethrown, and any other state is
        // unboxed to the value.
        if (state !== COROUTINE_SUSPENDED) {
            state = when (val completed = makeCompletingOnce(state)) {
                COMPLETING_WAITING_CHILDREN -> COROUTINE_SUSPENDED
                is CompletedExceptionally -> throw completed.cause
                else -> completed.unboxState()
            }
        }
        return state
    }
}
