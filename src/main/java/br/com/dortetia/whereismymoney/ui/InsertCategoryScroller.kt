/*
 * A callback that takes a list position and smoothly scrolls the activity's category scroller to
 * that position. It looks up the view again on every call.
 */
package br.com.dortetia.whereismymoney.ui

import br.com.dortetia.whereismymoney.R
import br.com.dortetia.whereismymoney.data.db.entity.Category

import com.xwray.groupie.GroupAdapter
import com.yarolegovich.discretescrollview.DiscreteScrollView

import kotlin.jvm.internal.Ref

internal class InsertCategoryScroller(
    private val adapter: GroupAdapter<*>,
    private val activity: ExpenseActivity,
    private val category: Category,
    private val catPosition: Ref.IntRef
) : Function1<Int, Unit> {
    override fun invoke(position: Int) {
        // The position passes through unchanged, so the scroll view itself decides how to handle
        // out-of-range values.
        activity.findViewById<DiscreteScrollView>(R.id.expense_category_list).smoothScrollToPosition(position)
    }
}
