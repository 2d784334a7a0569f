package app.coroutine

import i2.g_2
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.internal.s_2
import kotlinx.coroutines.internal.x_2
import s2.f1_2
import s2.p_2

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
        val safe = g_2.a(completion)
        val result = try {
            val context = completion.context
            val oldValue = x_2.c(context, null)
            try {
                block.startCoroutineUninterceptedOrReturn(receiver = receiver, completion = safe)
            } finally {
                x_2.a(context, oldValue)
            }
        } catch (e: Throwable) {
            safe.resumeWithException(exception = e)
            return
        }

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
    fun <T, R> s_2<T>.invokeUndispatched(receiver: R, block: suspend R.() -> T): Any? {
        p0()

        var state = try {
            block.startCoroutineUninterceptedOrReturn(receiver = receiver, completion = this)
        } catch (e: Throwable) {
            // 首个挂起点之前失败，记为异常完成
            p_2(e)
        }

        if (state === COROUTINE_SUSPENDED) {
            state = COROUTINE_SUSPENDED
        } else {
            state = when (val state2 = R(state)) {
                f1_2.b -> COROUTINE_SUSPENDED
                is p_2 -> throw state2.a
                else -> f1_2.h(state2)
            }
        }
        return state
    }
}
