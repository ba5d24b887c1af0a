/*
 * On each true emission from the keyboard model, shows its formatted value in the expense label
 * and stores its raw value in the activity's expense.
 */
package br.com.dortetia.whereismymoney.ui

import android.widget.TextView

import androidx.lifecycle.Observer

import br.com.dortetia.whereismymoney.R
import br.com.dortetia.whereismymoney.mvvm.KeyboardViewModel

internal class ExpenseValueObserver<T>(
    private val model: KeyboardViewModel,
    private val activity: ExpenseActivity
) : Observer<Boolean> {
    override fun onChanged(changed: Boolean) {
        // False emissions leave both untouched.
        if (!changed) {
            return
        }
        val txtExpenseValue = activity.findViewById<TextView>(R.id.expense_value)
        txtExpenseValue.text = model.valueFormatted
        activity.expense.value = model.value
    }
}
