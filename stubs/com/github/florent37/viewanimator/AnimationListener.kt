// Stand-in for ViewAnimator's listeners (com.github.florent37.viewanimator): only the ones this app uses.
package com.github.florent37.viewanimator

interface AnimationListener {

    fun interface Start {
        fun onStart()
    }

    fun interface Stop {
        fun onStop()
    }
}
