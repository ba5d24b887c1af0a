/*
 * Saves through the activity's current expenseCard, not through the card instance this listener
 * holds.
 */
package br.com.dortetia.whereismymoney.ui

import android.view.View

internal class ExpenseCardSaveListener(private val card: MainActivity.ExpenseCard): View.OnClickListener {
    override fun onClick(v: View) {
        card.activity.expenseCard.save()
    }
}
