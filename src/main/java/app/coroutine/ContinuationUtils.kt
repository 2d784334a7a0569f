package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.internal.resumeCancellableWith

/**
 * 将 suspend lambda/函数 拦截 后以可取消方式恢复的执行模式
 */
object ContinuationUtils {

    /**
     * 拦截 continuation 并以可取消方式恢复执行
     *
     * @param continuation 待恢复的 Continuation<Unit>
     * @param completion 启动失败时以异常恢复
     */
    @JvmStatic
    fun startCoroutineSafely(continuation: Continuation<Unit>, completion: Continuation<*>) {
        try {
            // intercepted() routes the start through the dispatcher in the continuation's context.
            // resumeCancellableWith lets a job that is already cancelled skip running the body.
            continuation.intercepted().resumeCancellableWith(Result.success(Unit))
        } catch (e: Throwable) {
            // A failure while starting, such as one thrown by the dispatcher, goes to completion
            // rather than to the caller.
            completion.resumeWithException(e)
        }
    }

    /**
     * 创建协程，拦截后以可取消方式启动
     *
     * 与 startCoroutine 的区别：带参数 receiver
     *
     * @param block 待执行的带参数 lambda/函数
     * @param receiver 注意参数带入
     * @param completion 注意 Continuation<T> 由 block 完成后调用，启动失败时以异常恢复。
     * @param onCancellation 取消时的回调
     */
    @JvmStatic
    fun <R, T> startCoroutineWithHandler(
        block: suspend R.() -> T,
        receiver: R,
        completion: Continuation<T>,
        onCancellation: ((cause: Throwable) -> Unit)? = null
    ) {
        try {
            // The coroutine is only built here. onCancellation is passed on for a cancellation
            // that happens before the first resume.
            block.createCoroutineUnintercepted(receiver, completion).intercepted()
                .resumeCancellableWith(Result.success(Unit), onCancellation)
        } catch (e: Throwable) {
            completion.resumeWithException(e)
        }
    }
}
