// Stand-in for AdMob's banner view (com.google.android.gms.ads.AdView): an empty placeholder, no ads are fetched.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout

class AdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    fun loadAd(request: AdRequest) {
        Log.i("AdView", "ad request ignored (no ad service here), test devices: ${request.testDevices}")
    }
}
