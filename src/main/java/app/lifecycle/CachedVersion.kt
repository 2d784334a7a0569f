package app.lifecycle

class CachedVersion {
    companion object {
        var sharedChannel: String? = null
    }
}
