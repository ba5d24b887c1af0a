/*
 * Handles a tap on the expense card's recurring-times control. It opens a dialog with a slider for
 * 2 to 60 parcels and a switch that decides whether the entered amount is divided among them. The
 * dialog only opens when the expense value is non-zero. Applying writes the chosen count into the
 * activity's expense, updates the card's times label and passes the resulting amount to the main
 * view model through doUpdateValue.
 */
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

/*
 * The custom behavior when user click on set recurring times.
 * Will show the dialog to choose the recurring times and whether the value is per parcel or total
 */
class RecurringTimesClickListener(internal val card: MainActivity.ExpenseCard): View.OnClickListener {

    override fun onClick(v: View) {
        // With a zero value there is nothing to spread over parcels, so the count is reset to 1
        // and the label shows "1x" instead of opening the dialog.
        if(card.activity.expense.value == 0.00){
            val toast = Toast.makeText(card.activity, "First, you need inform the total/parcel value of expense.", Toast.LENGTH_LONG)
            toast.show()
            card.activity.expense.recurringTimes = 1
            card.activity.findViewById<TextView>(R.id.expense_card_recurring_times).text = "${card.activity.expense.recurringTimes}x"
            return
        }

        // Maps the 2..60 parcel range onto the slider's 0..1 position, e.g. 12 times gives (12 -
        // 2) / 58 ≈ 0.172.
        val initialPos = (card.activity.expense.recurringTimes.toFloat() - 2) / 58
        // The view is inflated with a null parent because it is handed to the alert as its
        // customView.
        val dialogView = card.activity.layoutInflater.inflate(R.layout.dialog_expense_edit_recurring, null)

        //Custom properties of the slider
        dialogView.findViewById<FluidSlider>(R.id.edit_recurring_value).positionListener = { pos -> dialogView.findViewById<FluidSlider>(R.id.edit_recurring_value).bubbleText = "${2 + (pos * 58).toInt()}x" }
        dialogView.findViewById<FluidSlider>(R.id.edit_recurring_value).position = initialPos
        dialogView.findViewById<FluidSlider>(R.id.edit_recurring_value).startText = "2"
        dialogView.findViewById<FluidSlider>(R.id.edit_recurring_value).endText = "60"

        //Text that show the value handling
        dialogView.findViewById<TextView>(R.id.edit_recurring_type_label).text =
                asHtml(String.format(str(R.string.dialog_edit_recurring_type_label),
                        asCoin(card.activity.expense.value)
                ))

        //Creating and displaying the dialog
        card.activity.alert {
            customView = dialogView
            isCancelable = false
            positiveButton(str(R.string.lbl_btn_apply)) {
                // This is the inverse of the slider mapping, and toInt truncates, e.g. position
                // 0.5 gives 2 + 29 = 31 times.
                card.activity.expense.recurringTimes = 2 + (58 * dialogView.findViewById<FluidSlider>(R.id.edit_recurring_value).position).toInt()
                card.activity.findViewById<TextView>(R.id.expense_card_recurring_times).text = "${card.activity.expense.recurringTimes}x"
                // When the switch is checked the amount is kept as is; when unchecked it is
                // divided among the parcels, e.g. 300.0 over 3 times gives 100.0.
                val newValue = if (dialogView.findViewById<SwitchCompat>(R.id.edit_recurring_type).isChecked) card.activity.expense.value else card.activity.expense.value/card.activity.expense.recurringTimes
                card.activity.mainViewModel.doUpdateValue(newValue)
                it.dismiss()
            }
            negativeButton(str(R.string.lbl_btn_cancel)) { it.cancel() }
        }.show()
    }
}
