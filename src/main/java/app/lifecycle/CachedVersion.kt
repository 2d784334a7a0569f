/*
 * Global mutable strings; ActivityTracker treats a null or empty sharedChannel as unchecked.
 */
package app.lifecycle

class CachedVersion {
    companion object {
        var sharedChannel: String? = null

        var versionCode: String? = null
    }
}
