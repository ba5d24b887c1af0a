// Stand-in for AdMob's InterstitialAd (com.google.android.gms.ads.InterstitialAd): keeps its unit id, no ads are fetched.
package com.google.android.gms.ads

import android.content.Context

class InterstitialAd(val context: Context) {

    var adUnitId: String = ""
}
