package app.core

/** The answer of a request, delivered on the main thread; extra is the raw body and fromCache is always false. */
interface ResponseCallback {
    fun onSuccess(result: Any?, extra: Any?, fromCache: Boolean)

    /**
     * The exception may be null, so a handler can't count on it for a message.
     */
    fun onFailure(e: Exception?, extra: Any?)
}
