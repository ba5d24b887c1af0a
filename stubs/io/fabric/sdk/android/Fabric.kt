// Stand-in for Fabric (io.fabric.sdk.android.Fabric): starting kits only logs them, nothing is sent.
package io.fabric.sdk.android

import android.content.Context
import android.util.Log

object Fabric {

    @JvmStatic
    fun with(context: Context, vararg kits: Any): Fabric {
        Log.i("Fabric", "kits for ${context.packageName}: ${kits.joinToString { it.javaClass.simpleName }}")
        return this
    }
}
