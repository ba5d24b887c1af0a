/*
 * Puts a category title into the single text view of the filter_category_item layout. It sets no
 * click listener, so it only displays the title.
 */
package br.com.dortetia.whereismymoney.models

import br.com.dortetia.whereismymoney.R
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item
import kotlinx.android.synthetic.main.filter_category_item.view.*

class FilterCategoryItem(val title: String) : Item() {

    override fun getLayout(): Int = R.layout.filter_category_item

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        // The title is shown exactly as given, with no formatting.
        viewHolder.containerView.filtercategory_title.text = this.title
    }
}
