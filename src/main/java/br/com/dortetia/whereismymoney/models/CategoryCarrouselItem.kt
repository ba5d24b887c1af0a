/*
 * Groupie list item that draws one category: its icon, its title, a badge with its share of the
 * overall total and, when budgets are shown, a circular gauge coloured by how much of its budget
 * is spent. Binding looks up the category's amount in the grouped map by category id. Icon taps,
 * icon long presses and gauge taps go to the supplied callbacks.
 */
package br.com.dortetia.whereismymoney.models

import at.grabner.circleprogress.CircleProgressView
import br.com.dortetia.whereismymoney.R
import br.com.dortetia.whereismymoney.extensions.asColor
import br.com.dortetia.whereismymoney.extensions.asPercentage
import br.com.dortetia.whereismymoney.extensions.hideIf
import br.com.dortetia.whereismymoney.extensions.setImageFromIdentifier
import br.com.dortetia.whereismymoney.extensions.str
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item
import kotlinx.android.synthetic.main.category_carrousel.view.*

class CategoryCarrouselItem(
    val categoryItem: CategoryItem,
    val grouped: Map<Int, Double>?,
    val total: Double,
    val showBudget: Boolean,
    val onClickListener: (CategoryItem) -> Unit = { _ -> },
    val onLongClickListener: (Pair<String, String>) -> Unit = { _ -> },
    val onBudgetClickListener: (CategoryItem) -> Unit = { _ -> }
): Item() {

    override fun getLayout(): Int = R.layout.category_carrousel

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {

        val item = categoryItem

        val value = grouped?.get(item.categoryId)
        // A null map or a missing id gives 0.0, which hides the badge; for example, 25.0 of a
        // 200.0 total gives 0.125.
        val valuePercentage = if (value != null) value /total else 0.0

        viewHolder.containerView.categorycarrousel_icon.setImageFromIdentifier(item.icon)
        viewHolder.containerView.categorycarrousel_title.text = item.title.str()
        viewHolder.containerView.categorycarrousel_badge.hideIf(valuePercentage == 0.0)
        // Any ".0%" in the formatted text becomes "%", so a whole-number percentage loses its
        // decimal.
        viewHolder.containerView.categorycarrousel_badge.text = if (valuePercentage == 0.0) "" else valuePercentage.asPercentage(1).replace(".0%", "%")
        // The gauge stays hidden for the item whose icon is "ic_cat_add" and whenever budgets are
        // off.
        viewHolder.containerView.categorycarrousel_budget.hideIf(item.icon == "ic_cat_add" || !showBudget)

        if (showBudget) {

            // For example, 150.0 spent against a 200.0 budget gives 75.0; a zero budget or a
            // missing amount gives 0.0, so there is no division by zero.
            val percent = if (item.value != 0.0) grouped?.get(item.categoryId)?.let { it / item.value * 100 } ?: 0.0 else 0.0
            // Thresholds are checked from the highest down, so if caution is below warning the
            // yellow branch is never reached.
            val color = when {
                percent > 100 -> R.color.black.asColor()
                percent >= item.caution -> R.color.red_900.asColor()
                percent >= item.warning -> R.color.yellow_700.asColor()
                else -> R.color.light_green_1000.asColor()
            }

            // Set the progress of circle
            viewHolder.containerView.categorycarrousel_budget.value = (if (percent > 100.0) 100.0 else percent).toFloat()
            // Progress is capped at 100, so an overspent budget fills the circle and is marked
            // only by the black colour.
            viewHolder.containerView.categorycarrousel_budget.barColor = color

        }

        viewHolder.containerView.categorycarrousel_icon.setOnClickListener {
            onClickListener(item)
        }
        viewHolder.containerView.categorycarrousel_icon.setOnLongClickListener {
            onLongClickListener(Pair("category", item.categoryId.toString()))
            // Returning true consumes the long press; the callback receives ("category", the
            // category id as a string).
            return@setOnLongClickListener true
        }
        viewHolder.containerView.categorycarrousel_budget.setOnClickListener {
            onBudgetClickListener(item)
        }

    }

}
