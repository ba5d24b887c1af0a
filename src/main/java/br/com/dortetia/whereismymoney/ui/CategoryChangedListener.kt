package br.com.dortetia.whereismymoney.ui

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.dortetia.whereismymoney.R
import br.com.dortetia.whereismymoney.extensions.str
import com.yarolegovich.discretescrollview.DiscreteScrollView

/*
 * LISTENER for category changed, sets the selected category on the expense and shows its title
 */
class CategoryChangedListener<T : RecyclerView.ViewHolder>(
        private val card: MainActivity.ExpenseCard
) : DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder> {
    override fun onCurrentItemChanged(viewHolder: RecyclerView.ViewHolder?, position: Int) {
        // The position indexes categories, so that list must keep the same order as the
        // scroll list.
        card.activity.expense.catID = card.activity.mainViewModel.categories[position].categoryId
        card.activity.expense.catTitle = card.activity.mainViewModel.categories[position].title
        card.activity.expense.catIcon = card.activity.mainViewModel.categories[position].icon

        val categoryTitle = card.activity.findViewById<TextView>(R.id.expense_card_category_title)
        // catTitle is resolved through str, the same helper used elsewhere for R.string ids.
        categoryTitle.text = str(card.activity.expense.catTitle)
    }
}
