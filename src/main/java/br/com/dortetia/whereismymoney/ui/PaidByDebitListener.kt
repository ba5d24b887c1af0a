/*
 * Click handler for the debit card option. It records debit on the expense and highlights its
 * label in black.
 */
package br.com.dortetia.whereismymoney.ui

import android.view.View
import android.widget.TextView

import br.com.dortetia.whereismymoney.R
import br.com.dortetia.whereismymoney.extensions.asColor

/**
 * Listener called to notify that a expense was paid by debit card.
 */
class PaidByDebitListener(private val textView: TextView,
                          private val activity: ExpenseActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.expense.paidBy = "lbl_expense_debit"
        textView.setTextColor(asColor(R.color.black))
        // The cash and credit card labels turn grey, leaving debit as the only one shown as
        // selected.
        activity.findViewById<TextView>(R.id.expense_paidby_cash).setTextColor(asColor(R.color.grey_500))
        activity.findViewById<TextView>(R.id.expense_paidby_cc).setTextColor(asColor(R.color.grey_500))
    }
}
