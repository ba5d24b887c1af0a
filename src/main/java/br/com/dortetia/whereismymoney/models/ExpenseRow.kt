/*
 * Shows one expense as a Groupie list row and turns taps on its category, description and date
 * into filter requests. Each tap updates the row's shared filterCtrl mode, then passes the new
 * mode and the matching key to onFilterListener.
 */
package br.com.dortetia.whereismymoney.models

import br.com.dortetia.whereismymoney.R
import br.com.dortetia.whereismymoney.app.App
import br.com.dortetia.whereismymoney.data.db.entity.Expense
import br.com.dortetia.whereismymoney.extensions.asCoin
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item
import kotlinx.android.synthetic.main.expense_row.view.*
import pyxis.uzuki.live.richutilskt.utils.RichUtils

/**
 * filterCtrl is the current filter mode, first set by the caller and then changed by each tap; the
 * default listener ignores taps.
 */
class ExpenseRow(
    val expense: Expense,
    var filterCtrl: String,
     val onFilterListener: (field: String, filter: String) -> Unit = { _, _ -> }
) : Item() {

    override fun getLayout(): Int = R.layout.expense_row

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        // The icon is found by the drawable name stored in catIcon; getIdentifier returns 0 when
        // no drawable has that name.
        val iconRes: Int = App().res.getIdentifier(
            expense.catIcon, "drawable", App().packageName)

        viewHolder.containerView.expenserow_category_icon.setImageResource(iconRes)

        viewHolder.containerView.expenserow_category_title.text = expense.catTitle

        viewHolder.containerView.expenserow_description.text = expense.description

        viewHolder.containerView.expenserow_date.text = RichUtils.asDateString(
            expense.date, "dd MMM yyyy")

        viewHolder.containerView.expenserow_value.text = expense.value.asCoin()

        viewHolder.containerView.expenserow_category_title.setOnClickListener {
            // A second tap on the same field clears the filter. From "category" the mode goes to
            // "all". From any other mode, such as "date", it goes to "category".
            filterCtrl = if (filterCtrl == "category") {
                "all"
            } else "category"

            onFilterListener(filterCtrl, expense.catID.toString())
        }
        viewHolder.containerView.expenserow_description.setOnClickListener {
            filterCtrl = if (filterCtrl == "description") {
                "all"
            } else "description"

            onFilterListener(filterCtrl, expense.description)
        }

        viewHolder.containerView.expenserow_date.setOnClickListener {
            filterCtrl = if (filterCtrl == "date") {
                "all"
            } else "date"

            // The filter key uses yyyyMMdd, not the displayed format, so the listener gets an
            // eight-digit day string.
            onFilterListener(filterCtrl, RichUtils.asDateString(expense.date, "yyyyMMdd"))
        }
    }
}
