// Stand-in for DiscreteScrollView's Pivot (com.yarolegovich.discretescrollview.transform): only what this app calls.
package com.yarolegovich.discretescrollview.transform

import android.view.View

/** A pivot on one axis, at a fraction of the view's size along it. */
class Pivot(val axis: Int, private val fraction: Float) {

    fun setOn(view: View) {
        if (axis == AXIS_X) view.pivotX = view.width * fraction
        else view.pivotY = view.height * fraction
    }

    enum class X(private val fraction: Float) {
        CENTER(0.5f);

        fun create() = Pivot(AXIS_X, fraction)
    }

    enum class Y(private val fraction: Float) {
        CENTER(0.5f);

        fun create() = Pivot(AXIS_Y, fraction)
    }

    companion object {
        const val AXIS_X = 0
        const val AXIS_Y = 1
    }
}
