package br.com.dortetia.whereismymoney.ui

import android.content.DialogInterface
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import br.com.dortetia.whereismymoney.R
import br.com.dortetia.whereismymoney.extensions.asCoin
import br.com.dortetia.whereismymoney.extensions.str

import com.ramotion.fluidslider.FluidSlider

import org.jetbrains.anko.AlertBuilder

/**
 * Builds the dialog to edit the recurring times of the expense.
 */
class RecurringAlertAction(private val listener: RecurringClickListener,
                           private val view: View,
                           private val min: Int,
                           private val total: Int) :
        ((AlertBuilder<out DialogInterface>) -> Unit) {
    override fun invoke(builder: AlertBuilder<out DialogInterface>) {
        builder.apply {
            customView = view
            // Not cancelable, so the dialog closes only through Apply or Cancel.
            isCancelable = false
            positiveButton(str(R.string.lbl_btn_apply)) {
                // Same formula as RecurringSliderBubbleListener, so the saved count equals the
                // bubble text.
                listener.activity.expense.recurringTimes =
                        min + (total * view.findViewById<FluidSlider>(R.id.edit_recurring_value).position).toInt()
                listener.activity.findViewById<TextView>(R.id.expense_recurring_times).text = "${listener.activity.expense.recurringTimes}x"

                // Updates the value of expense when the type is for installment.
                val switchType = view.findViewById<SwitchCompat>(R.id.edit_recurring_type)
                // recurringTimes is at least 2 here, so the division is never by zero. Unchecked
                // splits the total, e.g. 100.0 over 4 gives 25.0.
                val newValue = if (switchType.isChecked) listener.activity.expense.value // first option
                else listener.activity.expense.value / listener.activity.expense.recurringTimes // second option

                listener.activity.findViewById<TextView>(R.id.expense_value).text = asCoin(newValue)
                // The expense keeps the new value; the next dialog starts with the switch on, so
                // this parcel is not divided again.
                listener.activity.expense.value = newValue
                it.dismiss()
            }
            negativeButton(str(R.string.lbl_btn_cancel), CancelAlertAction)
        }
    }
}
