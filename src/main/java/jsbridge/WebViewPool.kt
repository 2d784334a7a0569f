package jsbridge

import android.app.Application
import android.content.Context
import android.content.MutableContextWrapper
import com.calvenia.jsbridge.view.JSWebView
import java.lang.ref.WeakReference
import java.util.Stack

/**
 * Keeps one web view made ahead (weakly held); its wrapper context is re-pointed to the activity that takes it.
 */
object WebViewPool {
    var application: Application? = null
    val pool = Stack<WeakReference<JSWebView>>()

    fun initPool() {
        val app = application ?: return
        if (pool.isNotEmpty()) return
        // The pool is checked again inside, since another call may have filled it before this
        // runs.
        MainThreadHelper.postIdleHandler {
            if (pool.isEmpty()) pool.push(WeakReference(createView(app)))
            false
        }
    }

    /**
     * The wrapper starts on the given context and can be re-pointed to an activity later.
     */
    fun createView(context: Context): JSWebView = JSWebView(MutableContextWrapper(context))
}
