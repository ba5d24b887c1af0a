// Stand-in for Facebook's AppEventsLogger (com.facebook.appevents): app events are written to the local log, nothing is sent.
package com.facebook.appevents

import android.content.Context
import android.util.Log

class AppEventsLogger private constructor(private val source: String) {

    fun logEvent(eventName: String) {
        Log.i("AppEventsLogger", "$source: $eventName")
    }

    companion object {
        @JvmStatic
        fun newLogger(context: Context): AppEventsLogger = AppEventsLogger(context.javaClass.simpleName)
    }
}
