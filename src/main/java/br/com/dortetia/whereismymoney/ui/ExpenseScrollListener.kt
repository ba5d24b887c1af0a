package br.com.dortetia.whereismymoney.ui

import br.com.dortetia.whereismymoney.R
import br.com.dortetia.whereismymoney.data.db.entity.Expense
import com.xwray.groupie.GroupAdapter
import com.yarolegovich.discretescrollview.DiscreteScrollView
import kotlin.jvm.internal.Ref

/*
 * LISTENER that scrolls the category list to the given position when an expense is updated.
 */
class ExpenseScrollListener(internal val adapter: GroupAdapter<*>,
                            internal val card: MainActivity.ExpenseCard,
                            internal val exp: Expense?,
                            internal val catPosition: Ref.IntRef?) : (Int) -> Unit {

    override fun invoke(position: Int) {
        // Animates the category list to the given position when an expense is updated; the index
        // must be valid.
        card.activity.findViewById<DiscreteScrollView>(R.id.expense_card_category_list).smoothScrollToPosition(position)
    }
}
