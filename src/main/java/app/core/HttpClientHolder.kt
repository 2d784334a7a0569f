package app.core

import okhttp3.OkHttpClient

/**
 * A single shared client, built lazily under a lock on first access.
 */
internal object HttpClientHolder {
    // Every configuration keeps OkHttp's own certificate and host name checks.
    val httpClient: OkHttpClient by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        OkHttpClient.Builder().build()
    }
}
