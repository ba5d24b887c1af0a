package br.com.dortetia.whereismymoney.ui

import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SwitchCompat

import br.com.dortetia.whereismymoney.R
import br.com.dortetia.whereismymoney.extensions.asCoin
import br.com.dortetia.whereismymoney.extensions.asHtml
import br.com.dortetia.whereismymoney.extensions.str

import com.ramotion.fluidslider.FluidSlider

import org.jetbrains.anko.alert

/**
 * Listener called when user click in 'Recurring times' label to edit the recurring times in expense.
 *
 * The dialog is shown only when the expense value is not zero; the interval is between 2 and 60.
 */
class RecurringClickListener(val activity: ExpenseActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        // A zero value has nothing to split. The count is reset to 1 and no dialog opens.
        if (activity.expense.value == 0.0) {
            val toast = Toast.makeText(activity,
                    "First, you need inform the total/parcel value of expense.", Toast.LENGTH_LONG)
            toast.show()
            activity.expense.recurringTimes = 1
            activity.findViewById<TextView>(R.id.expense_recurring_times).text = "${activity.expense.recurringTimes}x"
        } else {
            val min = 2
            val max = 60

            val total = max - min
            // Maps the stored count into the slider's 0 to 1 range. For example, 31 gives (31 - 2)
            // / 58 = 0.5.
            val initialPos = (activity.expense.recurringTimes - min.toFloat()) / total

            val inflater = activity.layoutInflater
            val view: View = inflater.inflate(R.layout.dialog_expense_edit_recurring, null)

            view.findViewById<FluidSlider>(R.id.edit_recurring_value)
                    .setPositionListener(RecurringSliderBubbleListener(view, this, min, total, initialPos, max))
            view.findViewById<FluidSlider>(R.id.edit_recurring_value).setPosition(initialPos)
            view.findViewById<FluidSlider>(R.id.edit_recurring_value).setStartText(min.toString())
            view.findViewById<FluidSlider>(R.id.edit_recurring_value).setEndText(max.toString())

            // The string resource needs a format placeholder for the currency-formatted value.
            val hint = String.format(str(R.string.dialog_edit_recurring_type_label), asCoin(activity.expense.value))
            view.findViewById<TextView>(R.id.edit_recurring_type_label).text = asHtml(hint)
            // Above one time the value already stands for one parcel, so the switch starts on and
            // Apply does not split it again.
            view.findViewById<SwitchCompat>(R.id.edit_recurring_type).isChecked = activity.expense.recurringTimes > 1

            // min and total are passed on so Apply converts the position exactly like the bubble.
            activity.alert(RecurringAlertAction(this, view, min, total)).show()
        }
    }
}
