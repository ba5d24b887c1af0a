/*
 * Scrolls the expense card's category carousel to a given index. Since the class is itself an
 * (Int) -> Unit, an instance can be passed wherever a position callback is expected.
 */
package br.com.dortetia.whereismymoney.ui

import br.com.dortetia.whereismymoney.R
import br.com.dortetia.whereismymoney.models.CategoryItem
import com.xwray.groupie.GroupAdapter
import com.yarolegovich.discretescrollview.DiscreteScrollView
import kotlin.jvm.internal.Ref

/*
 * LISTENER that scrolls the category list to the given position.
 */
class CategoryScrollListener(internal val adapter: GroupAdapter<*>,
                             internal val card: MainActivity.ExpenseCard,
                             internal val cat: CategoryItem,
                             internal val catPosition: Ref.IntRef?) : (Int) -> Unit {

    override fun invoke(position: Int) {
        // The list is looked up on the activity at each call, so the card's layout must already be
        // inflated.
        card.activity.findViewById<DiscreteScrollView>(R.id.expense_card_category_list).smoothScrollToPosition(position)
    }
}
