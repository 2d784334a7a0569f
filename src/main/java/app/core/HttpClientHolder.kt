package app.core

import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import jsbridge.LenientHostnameVerifier
import jsbridge.TrustAllManager
import okhttp3.OkHttpClient

internal object HttpClientHolder {
    private val isProduction: Boolean = NetConfigHolder.netConfig.isProduction()

    val httpClient: OkHttpClient by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        val builder: OkHttpClient.Builder = OkHttpClient.Builder()
        // Outside production, any certificate and host name is accepted.
        if (!isProduction) {
            try {
                val trustAllCerts: TrustAllManager = TrustAllManager()
                var sslSocketFactory: SSLSocketFactory? = null
                try {
                    val sc: SSLContext = SSLContext.getInstance("TLS")
                    sc.init(null, arrayOf<TrustManager>(trustAllCerts), SecureRandom())
                    sslSocketFactory = sc.socketFactory
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                } catch (e: KeyManagementException) {
                    e.printStackTrace()
                } catch (e: NoSuchAlgorithmException) {
                    e.printStackTrace()
                }
                if (sslSocketFactory != null) {
                    builder.sslSocketFactory(sslSocketFactory, trustAllCerts)
                }
                builder.hostnameVerifier(LenientHostnameVerifier())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        builder.build()
    }
}
