/*
 * Writes strings to a SharedPreferences that must be assigned before first use, and commits each
 * write synchronously.
 */
package jsbridge

import android.content.SharedPreferences

internal object SharedPrefsWriter {
    lateinit var instance: SharedPreferences

    fun saveString(key: String, value: String): Boolean {
        // Locking the instance serializes writers; commit blocks until the write is stored and
        // reports whether it succeeded.
        synchronized(instance) {
            val edit = instance.edit()
            edit.putString(key, value)
            return edit.commit()
        }
    }
}
