// Stand-in for ViewAnimator (com.github.florent37.viewanimator): the entry point this app calls.
package com.github.florent37.viewanimator

import android.view.View

object ViewAnimator {
    @JvmStatic
    fun animate(vararg views: View): AnimationBuilder = AnimationBuilder(views.toMutableList())
}
