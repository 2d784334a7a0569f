/*
 * Checks small runtime helpers one at a time. invokeBlock must run a block at once on the caller
 * and pass its value or exception to the continuation. startCoroutineWithHandler must go through
 * the continuation's dispatcher. MainDispatchers.Main must post to the main looper, and
 * getJavaObjectType must give the boxed class.
 */
package app

import android.os.Looper
import app.coroutine.ContinuationUtils
import app.coroutine.CoroutineInvoker
import app.dispatch.MainDispatchers
import app.reflect.getJavaObjectType
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RuntimePiecesTest {
    /**
     * Keeps the last result given to resumeWith; its context lets a test give it a dispatcher.
     */
    private class Recorder<T>(override val context: CoroutineContext = EmptyCoroutineContext) : Continuation<T> {
        var result: Result<T>? = null
        override fun resumeWith(result: Result<T>) { this.result = result }
    }

    @Test
    fun invokeBlockRunsAtOnceOnTheCallingThread() {
        val caller = Thread.currentThread()
        val done = Recorder<String>()
        CoroutineInvoker.invokeBlock<Int, String>({ assertTrue(Thread.currentThread() === caller); "v$this" }, 7, done)
        assertEquals("v7", done.result!!.getOrThrow())

        val failed = Recorder<String>()
        CoroutineInvoker.invokeBlock<Int, String>({ throw IllegalStateException("boom") }, 1, failed)
        assertEquals("boom", failed.result!!.exceptionOrNull()!!.message)
    }

    @Test
    fun startCoroutineWithHandlerGoesThroughTheDispatcher() {
        val queued = ArrayList<Runnable>()
        val dispatcher = object : CoroutineDispatcher() {
            override fun dispatch(context: CoroutineContext, block: Runnable) { queued.add(block) }
        }
        val done = Recorder<Int>(dispatcher)
        ContinuationUtils.startCoroutineWithHandler<Int, Int>({ this * 2 }, 21, done)
        // Nothing has run yet because the dispatcher only queued the block; running the one queued
        // block resumes Recorder with 21 * 2 = 42.
        assertEquals(null, done.result)
        queued.single().run()
        assertEquals(42, done.result!!.getOrThrow())
    }

    @Test
    fun mainDispatcherPostsToTheMainLooper() {
        val main = MainDispatchers.Main!!
        var ran = false
        main.dispatch(EmptyCoroutineContext, Runnable { ran = Looper.myLooper() == Looper.getMainLooper() })
        // The block waits in the main looper's queue until idle runs it; the test then expects the
        // immediate form to need no dispatch from the test's thread.
        assertFalse(ran)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ran)
        assertTrue(main.isDispatchNeeded(EmptyCoroutineContext))
        assertFalse(main.immediate.isDispatchNeeded(EmptyCoroutineContext))
    }

    @Test
    fun javaObjectTypeBoxesPrimitives() {
        assertEquals(Integer::class.java, Int::class.getJavaObjectType())
        assertEquals(String::class.java, String::class.getJavaObjectType())
    }
}
