// Stand-in for ViewAnimator's AnimationBuilder (com.github.florent37.viewanimator): only the members this app calls.
package com.github.florent37.viewanimator

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.util.Property
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

/** Collects property animations for its views; start() plays them all together as ObjectAnimators. */
class AnimationBuilder internal constructor(private val views: MutableList<View>) {

    /**
     * Shared by every view, including views added by andAnimate; in the library, andAnimate opens
     * a new builder whose animations apply only to the new views.
     */
    private val properties = ArrayList<Pair<Property<View, Float>, FloatArray>>()
    private var durationMillis = 300L
    private var interpolator: TimeInterpolator? = null
    private var startListener: AnimationListener.Start? = null
    private var stopListener: AnimationListener.Stop? = null

    /** Adds more views that take the same animations. */
    fun andAnimate(vararg more: View): AnimationBuilder = apply { views.addAll(more) }

    fun alpha(vararg values: Float) = property(View.ALPHA, values)

    fun translationX(vararg values: Float) = property(View.TRANSLATION_X, values)

    fun translationY(vararg values: Float) = property(View.TRANSLATION_Y, values)

    fun duration(millis: Long): AnimationBuilder = apply { durationMillis = millis }

    fun accelerate(): AnimationBuilder = apply { interpolator = AccelerateInterpolator() }

    fun decelerate(): AnimationBuilder = apply { interpolator = DecelerateInterpolator() }

    fun onStart(listener: AnimationListener.Start): AnimationBuilder = apply { startListener = listener }

    fun onStop(listener: AnimationListener.Stop): AnimationBuilder = apply { stopListener = listener }

    private fun property(property: Property<View, Float>, values: FloatArray): AnimationBuilder =
        apply { properties.add(property to values) }

    /**
     * Returns the AnimatorSet, while the library's start returns its ViewAnimator.
     */
    fun start(): AnimatorSet {
        val animators = views.flatMap { view ->
            properties.map { (property, values) -> ObjectAnimator.ofFloat(view, property, *values) as Animator }
        }
        return AnimatorSet().apply {
            playTogether(animators)
            duration = durationMillis
            this@AnimationBuilder.interpolator?.let { setInterpolator(it) }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    startListener?.onStart()
                }

                override fun onAnimationEnd(animation: Animator) {
                    stopListener?.onStop()
                }
            })
            start()
        }
    }
}
