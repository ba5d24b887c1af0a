// Stand-in for AdMob's AdRequest (com.google.android.gms.ads.AdRequest): holds the request, nothing is sent.
package com.google.android.gms.ads

class AdRequest private constructor(val testDevices: List<String>) {

    class Builder {
        private val testDevices = mutableListOf<String>()

        fun addTestDevice(deviceId: String): Builder {
            testDevices.add(deviceId)
            return this
        }

        fun build(): AdRequest = AdRequest(testDevices.toList())
    }
}
