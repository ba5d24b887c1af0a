/*
 * Shows products in a RecyclerView between a fixed header row and a fixed footer row. Adapter
 * positions are offset by one: 0 is the header, 1 to list.size are products, and list.size + 1 is
 * the footer. getItemViewType maps a position to a type, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills only product rows. Tapping a product not yet purchased hands
 * it to listener.
 */
package br.com.dortetia.whereismymoney.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.dortetia.whereismymoney.R
import br.com.dortetia.whereismymoney.app.App
import br.com.dortetia.whereismymoney.app.WimmApplication
import br.com.dortetia.whereismymoney.extensions.hide
import br.com.dortetia.whereismymoney.extensions.leaf
import br.com.dortetia.whereismymoney.extensions.setImageFromIdentifier
import br.com.dortetia.whereismymoney.extensions.show
import br.com.dortetia.whereismymoney.models.Product

/**
 * Products adapter
 */
class ProductsAdapter(var list: List<Product>, var listener: (Product) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var app: WimmApplication = App()

    /**
     * View type codes that getItemViewType returns and onCreateViewHolder switches on, so both
     * must use the same values.
     */
    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_ITEM = 1
        private const val TYPE_FOOTER = 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        // Any view type other than the three constants throws.
        when (viewType) {
            TYPE_HEADER -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.product_header, parent, false)
                viewHolder = HeaderViewHolder(view)
            }
            TYPE_ITEM -> {
                val view: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.product_row, parent, false)
                viewHolder = ItemViewHolder(view)
            }
            TYPE_FOOTER -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.product_footer, parent, false)
                viewHolder = FooterViewHolder(view)
            }
            else -> throw RuntimeException("There is no type that matches the type $viewType make sure your using types correctly")
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HeaderViewHolder -> {
            }
            is ItemViewHolder -> {
                // Position 1 binds list[0]; with 3 products, position 3 binds list[2].
                holder.bind(list[position - 1], position - 1)
            }
            is FooterViewHolder -> {
            }
        }
    }

    /**
     * The header is checked first. With an empty list, position 0 is the header and position 1 is
     * the footer.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            isPositionHeader(position) -> TYPE_HEADER
            isPositionFooter(position) -> TYPE_FOOTER
            else -> TYPE_ITEM
        }
    }

    /***********
     * Use Basic count to know the exact size of our list
     */
    private fun getBasicItemCount(): Int {
        return list.size
    }

    override fun getItemCount(): Int {
        // The header and footer are always counted, so an empty list still gives 2.
        return getBasicItemCount() + 1 /*Header*/ + 1 /*Footer*/
    }

    private fun isPositionFooter(position: Int): Boolean {
        // With 3 products, the footer sits at position 4.
        return position == list.size + 1
    }

    private fun isPositionHeader(position: Int): Boolean {
        return position == 0
    }

    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)

    inner class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view)

    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The title drops every parenthesized part, matching each pair as short as possible, so
         * "Theme (one time)" shows as "Theme " with the space kept. The icon resource name is
         * "ic_" followed by the sku's leaf(). The return value is the result of whichever branch
         * runs below.
         */
        fun bind(item: Product, position: Int): Any {
            // Item title
            itemView.findViewById<TextView>(R.id.productrow_title).text =
                item.title.replace(Regex("\\(.*?\\)"), "")

            // Item description
            itemView.findViewById<TextView>(R.id.productrow_description).text = item.description

            // Hide the Purchased label
            itemView.findViewById<LinearLayout>(R.id.productrow_purchased).hide()

            // Load icon
            itemView.findViewById<ImageView>(R.id.productrow_icon).setImageFromIdentifier(
                "ic_" + item.sku.leaf()
            )

            // The purchased label is hidden and the click listener cleared on every bind because
            // holders are reused. Here the label is shown again for bought products, and only
            // unbought rows are given a click listener.
            itemView.findViewById<RelativeLayout>(R.id.productrow_container).setOnClickListener(null)
            return if (item.purchased) {
                itemView.findViewById<LinearLayout>(R.id.productrow_purchased).show()
            } else {
                itemView.findViewById<RelativeLayout>(R.id.productrow_container).setOnClickListener {
                    // The listener gets the product bound at this moment; clearing the listener on
                    // each bind keeps a reused row from reporting an earlier product.
                    listener(item)
                }
            }
        }
    }
}
