package br.com.dortetia.whereismymoney.ui

import android.view.View
import android.widget.TextView
import br.com.dortetia.whereismymoney.R

/*
 * Defines the functionality of ZERO key on the expense card
 */
class ZeroKeyListener(val card: MainActivity.ExpenseCard): View.OnClickListener {

    override fun onClick(v: View?) {
        // Sends the key with the text now shown, so the view model builds the new value from it.
        card.activity.mainViewModel.onKeyPress("0", card.activity.findViewById<TextView>(R.id.expense_card_value).text.toString())
    }
}
