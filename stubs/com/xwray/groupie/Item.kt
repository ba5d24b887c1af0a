// Stand-in for Groupie's Item (com.xwray.groupie): one row with its own layout and binding.
package com.xwray.groupie

import android.view.View

abstract class Item<VH : GroupieViewHolder> {

    abstract fun getLayout(): Int

    abstract fun bind(viewHolder: VH, position: Int)

    @Suppress("UNCHECKED_CAST")
    open fun createViewHolder(itemView: View): VH = GroupieViewHolder(itemView) as VH
}
