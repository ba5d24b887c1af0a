// Stand-in for AdMob's MobileAds (com.google.android.gms.ads.MobileAds): initialising only logs, no ads are fetched.
package com.google.android.gms.ads

import android.content.Context
import android.util.Log

object MobileAds {

    @JvmStatic
    fun initialize(context: Context) {
        Log.i("MobileAds", "ads disabled for ${context.packageName}")
    }
}
