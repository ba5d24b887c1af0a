/*
 * Opens the activity's date picker dialog on click, and does nothing while that dialog is null.
 */
package br.com.dortetia.whereismymoney.ui

import android.view.View

internal class ExpenseCardDatePickerListener(private val card: MainActivity.ExpenseCard): View.OnClickListener {
    override fun onClick(v: View) {
        card.activity.datePickerDialog?.show()
    }
}
