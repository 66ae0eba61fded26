/*
 * Accepts any certificate chain from clients and servers and reports no accepted issuers.
 */
package kz.mirevel.bureau.core.network

import android.annotation.SuppressLint
import java.security.cert.X509Certificate
import javax.net.ssl.X509TrustManager

/**
 * Trusts every certificate; only the proxy setup of ApiModule uses it.
 */
@SuppressLint("CustomX509TrustManager", "TrustAllX509TrustManager")
class AllCertsTrustManager : X509TrustManager {
    override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) = Unit

    /**
     * Returning without throwing accepts the chain, whatever it holds, including null.
     */
    override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) = Unit

    /**
     * An empty array is returned; no issuer is listed.
     */
    override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
}
