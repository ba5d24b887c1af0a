/*
 * Holds a category's id, icon name, title, budget value, and warning and caution percentage
 * thresholds. As a list item it shows only its icon and title from the category_item layout, while
 * CategoryGridItem reads the budget fields to colour its gauge.
 */
package br.com.dortetia.whereismymoney.models

import android.widget.ImageView
import android.widget.TextView
import br.com.dortetia.whereismymoney.R
import br.com.dortetia.whereismymoney.extensions.setImageFromIdentifier
import br.com.dortetia.whereismymoney.extensions.str
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item

class CategoryItem(
        val categoryId: Int = -1,
        val icon: String = "",
        val title: String = "",
        val value: Double = 0.0,
        val warning: Int = 0,
        val caution: Int = 0
) : Item() {

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        viewHolder.containerView.findViewById<ImageView>(R.id.categoryitem_icon).setImageFromIdentifier(icon)
        viewHolder.containerView.findViewById<TextView>(R.id.categoryitem_title).text = title.str()
    }

    override fun getLayout() = R.layout.category_item

}
