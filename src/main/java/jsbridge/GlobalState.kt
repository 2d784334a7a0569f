/*
 * Process-wide mutable version info: code 0 and name null until assigned.
 */
package jsbridge

object GlobalState {
    var versionCode: Long = 0
    var versionName: String? = null
}
