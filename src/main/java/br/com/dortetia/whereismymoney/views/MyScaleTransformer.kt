/*
 * Shrinks and fades each DiscreteScrollView item as it moves away from the centred position,
 * around a configurable pivot. transformItem maps a position of 0 to the maximum scale and alpha
 * and a position of ±1 to the minimums, in a straight line. The Builder edits a single instance,
 * and build() derives the two difference fields from the max and min values. For that reason build
 * must come after every setter.
 */
package br.com.dortetia.whereismymoney.views

import android.view.View

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer
import com.yarolegovich.discretescrollview.transform.Pivot

import kotlin.math.abs

class MyScaleTransformer : DiscreteScrollItemTransformer {
    private var pivotX = Pivot.X.CENTER.create()
    private var pivotY = Pivot.Y.CENTER.create()
    /**
     * These defaults pair with a maximum of 1, so each difference starts at 0.2.
     */
    private var minScale = 0.8f
    private var maxMinDiff = 0.2f
    private var minAlpha = 0.8f
    private var maxMinAlphaDiff = 0.2f

    override fun transformItem(item: View, position: Float) {
        pivotX.setOn(item)
        pivotY.setOn(item)
        // With the defaults, position 0.5 gives 0.8 + 0.2 × 0.5 = 0.9, and position 1.5 gives 0.7,
        // which is below minScale.
        val scale = minScale + maxMinDiff * (1 - abs(position))
        val alpha = minAlpha + maxMinAlphaDiff * (1 - abs(position))
        item.scaleX = scale
        item.scaleY = scale
        item.alpha = alpha
    }

    class Builder {

        /**
         * Setters change this instance directly, so calling build more than once returns the same
         * object.
         */
        private val transformer = MyScaleTransformer()
        private var maxScale = 1f
        private var maxAlpha = 1f

        fun setMinScale(scale: Float): Builder {
            transformer.minScale = scale
            return this
        }

        fun setMinAlpha(alpha: Float): Builder {
            transformer.minAlpha = alpha
            return this
        }

        fun setMaxScale(scale: Float): Builder {
            this.maxScale = scale
            return this
        }

        fun setMaxAlpha(alpha: Float): Builder {
            this.maxAlpha = alpha
            return this
        }

        fun setPivotX(pivotX: Pivot.X): Builder {
            return setPivotX(pivotX.create())
        }

        fun setPivotX(pivot: Pivot): Builder {
            assertAxis(pivot, Pivot.AXIS_X)
            transformer.pivotX = pivot
            return this
        }

        fun setPivotY(pivotY: Pivot.Y): Builder {
            return setPivotY(pivotY.create())
        }

        fun setPivotY(pivot: Pivot): Builder {
            assertAxis(pivot, Pivot.AXIS_Y)
            transformer.pivotY = pivot
            return this
        }

        fun build(): MyScaleTransformer {
            // For example, setMinScale(0.5) with the default maxScale of 1 gives maxMinDiff 0.5.
            transformer.maxMinDiff = maxScale - transformer.minScale
            transformer.maxMinAlphaDiff = maxAlpha - transformer.minAlpha
            return transformer
        }

        private fun assertAxis(pivot: Pivot, axis: Int) {
            // require throws IllegalArgumentException with this message when a pivot is for the
            // other axis.
            require(pivot.axis == axis) { "You passed a Pivot for wrong axis." }
        }
    }

}
