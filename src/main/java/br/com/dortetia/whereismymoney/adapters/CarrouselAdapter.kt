/*
 * Shows a list of categories in a RecyclerView, with one header row before them and one footer row
 * after them. Each category row shows its icon, a badge with its share of the total and,
 * optionally, a budget progress ring. getItemCount adds two rows to the list size, and
 * getItemViewType sends the first and last positions to the header and footer types.
 * onBindViewHolder shifts every other position back by one to index the list. Only category rows
 * are bound and get the click callbacks from the constructor; header and footer stay static.
 */
package br.com.dortetia.whereismymoney.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import at.grabner.circleprogress.CircleProgressView

import br.com.dortetia.whereismymoney.R
import br.com.dortetia.whereismymoney.app.App
import br.com.dortetia.whereismymoney.app.WimmApplication
import br.com.dortetia.whereismymoney.extensions.asColor
import br.com.dortetia.whereismymoney.extensions.asPercentage
import br.com.dortetia.whereismymoney.extensions.hideIf
import br.com.dortetia.whereismymoney.extensions.setImageFromIdentifier
import br.com.dortetia.whereismymoney.models.CategoryItem

/**
 * grouped holds a per-category amount keyed by categoryId, and a null map or a missing key counts
 * as 0.0. total is the divisor for the badge share, and showBudget decides whether the ring is
 * filled and colored.
 */
class CarrouselAdapter(
    private val list: List<CategoryItem>,
    private val grouped: Map<Int, Double>?,
    private val total: Double,
    private val showBudget: Boolean,
    val onClickListener: (CategoryItem) -> Unit = {},
    val onLongClickListener: (Pair<String, String>) -> Unit = {},
    val onBudgetClickListener: (CategoryItem) -> Unit = {}
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val app: WimmApplication = App()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder? = null
        when (viewType) {
            TYPE_HEADER -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.category_carrousel_header, parent, false)
                holder = HeaderViewHolder(itemView)
            }
            TYPE_ITEM -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.category_carrousel, parent, false)
                holder = ItemViewHolder(itemView)
            }
            TYPE_FOOTER -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.category_carrousel_header, parent, false)
                holder = FooterViewHolder(itemView)
            }
            else -> throw RuntimeException(
                "There is no type that matches the type $viewType" +
                        " make sure your using types correctly"
            )
        }

        // Every branch of the when either assigns holder or throws, so this non-null assertion
        // cannot fail.
        return holder!!
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ItemViewHolder -> {
                // Position 0 is the header, so adapter positions 1..list.size map to
                // list[0..list.size-1]; with 3 items, position 3 reads list[2].
                holder.bind(list[position - 1])
            }
            is HeaderViewHolder -> {
            }
            is FooterViewHolder -> {
            }
        }
    }

    // The header check runs first, so with an empty list the count is 2, position 0 is the header
    // and position 1 is the footer.
    override fun getItemViewType(position: Int): Int {
        return if (isPositionHeader(position))
            TYPE_HEADER
        else if (isPositionFooter(position))
            TYPE_FOOTER
        else
            TYPE_ITEM
    }

    private fun getBasicItemCount(): Int {
        return list.size
    }

    override fun getItemCount(): Int {
        return getBasicItemCount() + 1 + 1 // header and footer
    }

    private fun isPositionFooter(position: Int): Boolean {
        // The footer sits after the header and all list items, at the last index getItemCount
        // allows.
        return position == list.size + 1
    }

    private fun isPositionHeader(position: Int): Boolean {
        return position == 0
    }

    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: CategoryItem) {
            // The category's fraction of the total, e.g. grouped 25 with total 200 gives 0.125.
            val usedBudgetPercentage = (grouped?.get(item.categoryId)?.div(total) ?: 0.0)

            itemView.also {
                it.findViewById<ImageView>(R.id.categorycarrousel_icon).apply {
                    setImageFromIdentifier(item.icon)
                }

                it.findViewById<TextView>(R.id.categorycarrousel_badge).apply {
                    hideIf(usedBudgetPercentage == 0.0)
                }

                // Replacing ".0%" drops a zero decimal, so a whole percentage shows without a
                // fraction.
                it.findViewById<TextView>(R.id.categorycarrousel_badge).text =
                    if (usedBudgetPercentage == 0.0) "" else
                        usedBudgetPercentage.asPercentage(1).replace(".0%", "%")

                it.findViewById<CircleProgressView>(R.id.categorycarrousel_budget).apply {
                    hideIf(item.icon == "ic_cat_add")
                }

                it.findViewById<CircleProgressView>(R.id.categorycarrousel_budget).apply {
                    hideIf(!showBudget)
                }

                if (showBudget) {
                    // Percentage of the category's budget used, e.g. 150 spent of a value of 200
                    // gives 75. A zero budget yields 0.0 instead of dividing.
                    val spent = when {
                        item.value != 0.0 -> {
                            (grouped?.get(item.categoryId)?.div(item.value) ?: 0.0) * 100
                        }
                        else -> {
                            0.0
                        }
                    }

                    // Thresholds are tested top down, so caution takes precedence over warning.
                    // With warning 70 and caution 90, spent 75 is yellow, 95 is red, and anything
                    // over 100 is black.
                    val color = when {
                        spent > 100 -> {
                            R.color.black.asColor()
                        }
                        spent >= item.caution -> {
                            R.color.red_900.asColor()
                        }
                        spent >= item.warning -> {
                            R.color.yellow_700.asColor()
                        }
                        else -> {
                            R.color.light_green_1000.asColor()
                        }
                    }

                    // The ring value is capped at 100 so an overspent budget shows a full ring,
                    // while the black color marks the overflow.
                    it.findViewById<CircleProgressView>(R.id.categorycarrousel_budget).setValue(
                        when {
                            spent > 100 -> 100f
                            else -> spent.toFloat()
                        }
                    )

                    it.findViewById<CircleProgressView>(R.id.categorycarrousel_budget).apply {
                        setBarColor(color)
                    }
                }

                it.findViewById<ImageView>(R.id.categorycarrousel_icon).apply {
                    setOnClickListener {
                        onClickListener(item)
                    }

                    // The callback receives a ("category", id) pair, and returning true consumes
                    // the long press so no normal click follows.
                    setOnLongClickListener {
                        onLongClickListener("category" to item.categoryId.toString())
                        true
                    }
                }

                // Tapping the ring reports the category separately from tapping its icon.
                it.findViewById<CircleProgressView>(R.id.categorycarrousel_budget).apply {
                    setOnClickListener {
                        onBudgetClickListener(item)
                    }
                }
            }
        }
    }

    // The header has no bound data and only displays its inflated layout.
    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    }

    // The footer inflates the same layout as the header and also binds nothing.
    inner class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    }

    // These view type codes are shared by getItemViewType and onCreateViewHolder, and any other
    // value makes onCreateViewHolder throw.
    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_ITEM = 1
        private const val TYPE_FOOTER = 2
    }
}
