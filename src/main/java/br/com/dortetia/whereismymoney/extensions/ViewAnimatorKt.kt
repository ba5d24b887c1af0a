/*
 * Offers a Kotlin builder syntax for ViewAnimator. View.animate wraps a fresh AnimationBuilder for
 * the view, runs the caller's setup block, and then starts the builder. Each extension function
 * inside the block forwards one setting to that builder, so every setting made in the block
 * applies to the single animation started afterwards.
 */
package br.com.dortetia.whereismymoney.extensions

import android.view.View
import com.github.florent37.viewanimator.AnimationBuilder
import com.github.florent37.viewanimator.AnimationListener
import com.github.florent37.viewanimator.ViewAnimator

/**
 * Kotlin wrapper around the ViewAnimator.animate builder
 *
 */
class ViewAnimatorKt internal constructor(view: View) {

    val animate: AnimationBuilder = ViewAnimator.animate(view)

    internal fun start() {
        animate.start()
    }
}

// Begin animator methods

fun ViewAnimatorKt.alpha(vararg alpha: Float) {
    animate.alpha(*alpha)
}

fun ViewAnimatorKt.translationY(vararg y: Float) {
    animate.translationY(*y)
}

fun ViewAnimatorKt.translationX(vararg x: Float) {
    animate.translationX(*x)
}

fun ViewAnimatorKt.duration(duration: Long) {
    animate.duration(duration)
}

fun ViewAnimatorKt.onStart(listener: () -> Unit) {
    // Adapts the plain Kotlin lambda to the library's Start listener interface.
    animate.onStart(AnimationListener.Start { listener.invoke() })
}

fun ViewAnimatorKt.onStop(listener: () -> Unit) {
    animate.onStop(AnimationListener.Stop { listener.invoke() })
}

// End animator methods

fun View.animate(setup: ViewAnimatorKt.() -> Unit) {
    val animator = ViewAnimatorKt(this)
    animator.setup()
    animator.start()
}
