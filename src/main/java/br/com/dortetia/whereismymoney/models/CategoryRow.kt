/*
 * Shows a category icon from the category_row layout and reports taps on it through onClick.
 */
package br.com.dortetia.whereismymoney.models

import android.widget.ImageView
import br.com.dortetia.whereismymoney.R
import br.com.dortetia.whereismymoney.extensions.setImageFromIdentifier
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item

class CategoryRow(
        val categoryId: Int,
        val icon: String,
        val title: String,
        val onClick: (Int) -> Unit = {}
) : Item() {

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        viewHolder.containerView.findViewById<ImageView>(R.id.categoryrow_icon).setImageFromIdentifier(icon)
        viewHolder.containerView.findViewById<ImageView>(R.id.categoryrow_icon).setOnClickListener {
            // The callback receives the position given to this bind, not categoryId, so the value
            // depends on where the row sits in the adapter.
            this.onClick(position)
        }
    }

    override fun getLayout() = R.layout.category_row
}
