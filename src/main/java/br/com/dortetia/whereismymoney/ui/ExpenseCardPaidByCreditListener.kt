/*
 * Sets the expense's paidBy to the credit key, colours the clicked view black and turns the cash
 * and debit views grey.
 */
package br.com.dortetia.whereismymoney.ui

import android.view.View
import android.widget.TextView

import br.com.dortetia.whereismymoney.R
import br.com.dortetia.whereismymoney.extensions.asColor

internal class ExpenseCardPaidByCreditListener(private val selected: TextView, private val card: MainActivity.ExpenseCard): View.OnClickListener {
    override fun onClick(v: View) {
        card.activity.expense.paidBy = "lbl_expense_credit"

        // The highlighted view is the one given at construction, not looked up here, so it must be
        // the credit option.
        selected.setTextColor(asColor(R.color.black))
        card.activity.findViewById<TextView>(R.id.expense_card_paidby_cash).setTextColor(asColor(R.color.grey_400))
        card.activity.findViewById<TextView>(R.id.expense_card_paidby_dc).setTextColor(asColor(R.color.grey_400))
    }
}
