/*
 * Adds a fixed header from the expense_header layout. Bind sets nothing, so the layout appears
 * exactly as defined.
 */
package br.com.dortetia.whereismymoney.models

import br.com.dortetia.whereismymoney.R
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item

class ExpenseHeader : Item() {

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
    }

    override fun getLayout() = R.layout.expense_header

}
