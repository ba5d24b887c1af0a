// Stand-in for the Facebook SDK (com.facebook.FacebookSdk): ad attribution stays on the device, initialising only logs.
package com.facebook

import android.content.Context
import android.util.Log

object FacebookSdk {

    @JvmStatic
    fun sdkInitialize(context: Context) {
        Log.i("FacebookSdk", "app events logged locally for ${context.packageName}")
    }
}
