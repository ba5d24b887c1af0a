/*
 * Builds a new Retrofit instance on each call for the given base URL, converting request and
 * response bodies as JSON through Gson.
 */
package br.com.dortetia.whereismymoney.notifications

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object Client {

    fun create(baseUrl: String): Retrofit {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
}
