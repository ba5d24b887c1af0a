/*
 * Gives the connectivity check an OkHttp interceptor type of its own.
 */
package br.com.dortetia.whereismymoney.data.network

import okhttp3.Interceptor

interface ConnectivityInterceptor : Interceptor
