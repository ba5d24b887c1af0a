/*
 * Forwards the key string "c" to the main view model. It passes the value field's current text,
 * read at click time.
 */
package br.com.dortetia.whereismymoney.ui

import android.view.View
import android.widget.TextView

import br.com.dortetia.whereismymoney.R

internal class ExpenseCardKeyCListener(private val card: MainActivity.ExpenseCard): View.OnClickListener {
    override fun onClick(v: View) {
        card.activity.mainViewModel.onKeyPress("c", card.activity.findViewById<TextView>(R.id.expense_card_value).text.toString())
    }
}
