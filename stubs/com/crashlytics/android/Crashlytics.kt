// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics): non-fatal reports are written to the log, nothing is sent.
package com.crashlytics.android

import android.util.Log

class Crashlytics {

    companion object {
        @JvmStatic
        fun logException(throwable: Throwable) {
            Log.e("Crashlytics", "non-fatal: $throwable", throwable)
        }
    }
}
