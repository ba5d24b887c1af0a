package br.com.dortetia.whereismymoney.notifications

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

// The FCM project's server key; none is held here.
const val FCM_SERVER_KEY = ""

interface APIService {

    @Headers("Content-Type:application/json", "Authorization:key=$FCM_SERVER_KEY")
    @POST("fcm/send")
    fun sendNotification(@Body body: Sender): Call<MyResponse>
}
