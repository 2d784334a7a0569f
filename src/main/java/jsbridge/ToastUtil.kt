/*
 * Shows a system toast per key and suppresses repeats. Each shown key is recorded with its show
 * time, and another request for it within the toast's default length returns null. A countdown
 * timer started with the toast removes the key after that length, so the next request shows again.
 */
package jsbridge

import android.content.Context
import android.os.CountDownTimer
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object ToastUtil {

    // 系统 Toast 的默认时长（毫秒）
    private val SYSTEM_TOAST_DURATIONS: HashMap<Int, Long?> = HashMap<Int, Long?>().apply {
        put(Toast.LENGTH_SHORT, 2000L)
        put(Toast.LENGTH_LONG, 3500L)
    }

    val recentToasts by lazy { HashMap<Any, Long>() }

    fun show(
        key: Any,
        context: Context,
        text: CharSequence,
        duration: Int
    ): Toast? {
        // Only LENGTH_SHORT and LENGTH_LONG are mapped, so any other duration value throws here.
        val realDuration = SYSTEM_TOAST_DURATIONS[duration]!!
        if (recentToasts.containsKey(key)) {
            val now = System.currentTimeMillis()
            // For example, a LENGTH_SHORT toast shown at t=10000 blocks its key until t=12000.
            if (now - (recentToasts[key] ?: 0L) < realDuration) {
                // 上次触发时刻的 key 对应的 Toast 正在显示中，不再展示新 Toast
                return null
            }
        }
        recentToasts[key] = System.currentTimeMillis()
        val toast = Toast.makeText(context, text, duration)
        MainScope().launch {
            withContext(Dispatchers.Main) {
                toast!!.show()
                val timer = ExpiryTimer(realDuration, key)
                timer.start()
            }
        }
        return toast
    }

    private class ExpiryTimer(
        duration: Long,
        private val key: Any
    ) : CountDownTimer(duration, duration) {
        override fun onTick(millisUntilFinished: Long) {
            // do nothing
        }

        override fun onFinish() {
            recentToasts.remove(key)
        }
    }
}
