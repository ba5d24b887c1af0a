/*
 * Stops each OkHttp request before it is sent when the device reports no connected network,
 * throwing NoConnectivityException instead; otherwise the request continues down the chain
 * unchanged.
 */
package br.com.dortetia.whereismymoney.data.network

import android.content.Context
import android.net.ConnectivityManager
import br.com.dortetia.whereismymoney.internal.NoConnectivityException
import okhttp3.Interceptor
import okhttp3.Response

class ConnectivityInterceptorImpl(
    context: Context
) : ConnectivityInterceptor {
    /**
     * The application context is kept instead of the given one, so an activity passed in is not
     * held by a long-lived interceptor.
     */
    private val appContext = context.applicationContext


    override fun intercept(chain: Interceptor.Chain): Response {
        if (!isOnline())
            throw NoConnectivityException()

        return chain.proceed(chain.request())
    }

    private fun isOnline(): Boolean {
        val connectivityManager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo

        // No active network at all (null) counts as offline, as does a network that is present but
        // not connected.
        return networkInfo != null && networkInfo.isConnected
    }

}
