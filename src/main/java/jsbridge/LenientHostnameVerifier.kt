package jsbridge

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSession

/**
 * 接受所有主机名
 */
class LenientHostnameVerifier : HostnameVerifier {
    override fun verify(hostname: String?, session: SSLSession?): Boolean = true
}
