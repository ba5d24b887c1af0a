/*
 * Sends synchronous HTTP GET and POST requests through one OkHttpClient per instance, with
 * 45-second timeouts and a cookie jar that keeps cookies between calls. Both methods block on
 * execute, so on Android they must run off the main thread. They return the decoded body only for
 * status 200, and an empty string for other statuses or any exception. Subclasses can override
 * get.
 */
package br.com.dortetia.whereismymoney.models

import com.crashlytics.android.Crashlytics

import java.net.CookieManager
import java.net.CookiePolicy
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit

import okhttp3.ConnectionSpec
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

@Suppress("DEPRECATION")
open class SiteBase{
    var client: OkHttpClient

    init {
        // Accepting all cookies lets session cookies from one request be sent on later requests
        // made through the same instance.
        val cookieManager = CookieManager()
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL)
        client = OkHttpClient.Builder()
                .readTimeout(45, TimeUnit.SECONDS)
                .connectTimeout(45, TimeUnit.SECONDS)
                .cookieJar(JavaNetCookieJar(cookieManager))
                .connectionSpecs(arrayListOf(ConnectionSpec.MODERN_TLS, ConnectionSpec.COMPATIBLE_TLS,
                        ConnectionSpec.CLEARTEXT, ConnectionSpec.RESTRICTED_TLS))
                .build()
    }

    open fun get(url: String, encoding: Charset = Charsets.UTF_8): String{
        var html = ""

        val request: Request = Request.Builder().url(url).get().build()
        try{
            val response: Response = client.newCall(request).execute()

            // Any status other than 200 leaves the result as "".
            if (response.code() == 200) {
                if (response.body() != null) {
                    // Reads the whole body into memory and decodes it with the caller's charset,
                    // so a Latin-1 page needs ISO_8859_1 passed in.
                    html = response.body()!!.byteStream().readBytes().toString(encoding)
                    response.body()!!.close()
                }
                response.close()
            }
        }catch (e: Exception){
            // Timeouts and I/O errors are logged to Crashlytics and swallowed, so callers see "".
            Crashlytics.logException(e)
        }

        return html
    }

    @Suppress("DEPRECATION")
    fun post(url: String, body: RequestBody, encoding: Charset = Charsets.UTF_8, withJsonHeader: Boolean = false): String{
        var str = ""

        val request: Request.Builder = Request.Builder()
                .url(url).post(body)

        // Sets the JSON content type only on request; otherwise the header comes from the body's
        // media type.
        if (withJsonHeader)
            request.addHeader("content-type", "application/json; charset=utf-8")
        try {
            val response: Response = client.newCall(request.build()).execute()

            if (response.code() == 200) {
                if (response.body() != null) {
                    str = response.body()!!.byteStream().readBytes().toString(encoding)
                    response.body()!!.close()
                }
                response.close()
            }
        }catch (e: Exception){
            e.printStackTrace()
            Crashlytics.logException(e)
        }

        return str
    }

}
