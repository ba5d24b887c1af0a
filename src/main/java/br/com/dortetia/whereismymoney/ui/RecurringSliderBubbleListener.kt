/*
 * Slider callback that writes the recurring count for the current position into the slider bubble.
 * It uses the same formula that Apply later stores.
 */
package br.com.dortetia.whereismymoney.ui

import android.view.View

import br.com.dortetia.whereismymoney.R

import com.ramotion.fluidslider.FluidSlider

/**
 * Updates the slider bubble with the chosen recurring times.
 */
class RecurringSliderBubbleListener(private val view: View,
                                    private val listener: RecurringClickListener,
                                    private val min: Int,
                                    private val total: Int,
                                    private val initialPos: Float,
                                    private val max: Int):
        ((Float) -> Unit) {
    override fun invoke(pos: Float) {
        // pos runs from 0 to 1. With min 2 and total 58, pos 0.5 gives 2 + 29 = 31, shown as
        // "31x". toInt truncates, so pos 1 gives 60.
        view.findViewById<FluidSlider>(R.id.edit_recurring_value).setBubbleText("${min + (total * pos).toInt()}x")
    }
}
