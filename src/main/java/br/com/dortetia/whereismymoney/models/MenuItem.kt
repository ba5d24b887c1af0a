/*
 * Groupie list item that shows one drawable resource in the menu_item layout's icon view when
 * bound.
 */
package br.com.dortetia.whereismymoney.models

import android.widget.ImageView

import br.com.dortetia.whereismymoney.R

import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item

class MenuItem(private val icon: Int): Item(){
    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        viewHolder.containerView.findViewById<ImageView>(R.id.menuitem_icon).setImageResource(icon)
    }

    override fun getLayout(): Int = R.layout.menu_item
}
