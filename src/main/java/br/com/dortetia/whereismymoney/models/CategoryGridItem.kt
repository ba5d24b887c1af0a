/*
 * Renders one category as a grid cell. The icon is tinted by the category's share of total
 * spending, and a badge shows that share as a percentage. An optional circular gauge shows
 * spending against the category's budget value. The init block turns grey colour resources into
 * float components before any bind. On each bind, the share is read from the grouped map by
 * categoryId, and then the tint, badge, gauge and three click callbacks are set on views of the
 * category_grid layout.
 */
package br.com.dortetia.whereismymoney.models

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.widget.ImageView
import android.widget.TextView
import at.grabner.circleprogress.CircleProgressView
import br.com.dortetia.whereismymoney.R
import br.com.dortetia.whereismymoney.extensions.asColor
import br.com.dortetia.whereismymoney.extensions.asPercentage
import br.com.dortetia.whereismymoney.extensions.hideIf
import br.com.dortetia.whereismymoney.extensions.setImageFromIdentifier
import br.com.dortetia.whereismymoney.extensions.str
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item

class CategoryGridItem(
        val categoryItem: CategoryItem,
        val grouped: Map<Int, Double>?,
        val total: Double,
        val showBudget: Boolean,
        val onClickListener: (CategoryItem) -> Unit = {},
        val onLongClickListener: (Pair<String, String>) -> Unit = {},
        val onBudgetClickListener: (CategoryItem) -> Unit = {}
) : Item() {

    // Color components as red, green, blue, alpha in the 0..1 range
    private var darkColor = floatArrayOf(1f, 0f, 0f, 1f)
    private var lightColor = floatArrayOf(.9412f, .7686f, .20f, 1f)

    // Replaces the default arrays with grey resources, so bind always tints with grey_700
    // components rather than the literals above.
    init {
        setDarkColor(asColor(R.color.grey_500))
        setLightColor(asColor(R.color.grey_700))
    }

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        val item = categoryItem
        // The share is spent divided by total, so 50.0 of 200.0 gives 0.25. A null map or a
        // category with no entry gives 0.0.
        val percentage = (grouped?.get(item.categoryId)?.div(total)) ?: 0.0
        viewHolder.containerView.findViewById<ImageView>(R.id.categorygrid_icon_back).setImageFromIdentifier(item.icon)
        viewHolder.containerView.findViewById<ImageView>(R.id.categorygrid_icon).setImageFromIdentifier(item.icon)

        // The share becomes the alpha of the tint, so a larger share gives a more opaque grey
        // multiplied over the icon.
        val color = Color.argb(percentage.toFloat(), lightColor[0], lightColor[1], lightColor[2])
        val colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY)
        viewHolder.containerView.findViewById<ImageView>(R.id.categorygrid_icon)?.drawable?.colorFilter = colorFilter
        viewHolder.containerView.findViewById<TextView>(R.id.categorygrid_title).text = item.title.str()
        viewHolder.containerView.findViewById<TextView>(R.id.categorygrid_badge).hideIf(percentage == 0.0)
        // A zero share leaves the hidden badge empty. Otherwise a text such as 25.0% is shortened
        // to 25%.
        viewHolder.containerView.findViewById<TextView>(R.id.categorygrid_badge).text = if (percentage == 0.0) "" else percentage.asPercentage(1).replace(".0%", "%")
        // The gauge is hidden for the add-category cell and whenever budgets are not shown.
        viewHolder.containerView.findViewById<CircleProgressView>(R.id.categorygrid_budget).hideIf(item.icon == "ic_cat_add" || !showBudget)

        if (showBudget) {
            val percentageB = when {
                // This is budget use in percent: spending 150.0 against a value of 100.0 gives
                // 150.0. A zero budget value or no spending gives 0.0, which also keeps the zero
                // value out of the divisor.
                item.value != 0.0 && grouped?.get(item.categoryId) != null -> (grouped[item.categoryId]!! / item.value) * 100
                else -> 0.0
            }
            // The bands are checked from highest to lowest. Yellow can only appear when caution is
            // above warning, because any value at or above caution is red first.
            val colorBudget = when {
                percentageB > 100 -> asColor(R.color.black)
                percentageB >= item.caution -> asColor(R.color.red_900)
                percentageB >= item.warning -> asColor(R.color.yellow_700)
                else -> asColor(R.color.light_green_1000)
            }
            // The bar is capped at 100, and black marks spending over budget.
            viewHolder.containerView.findViewById<CircleProgressView>(R.id.categorygrid_budget).setValue(if (percentageB > 100) 100f else percentageB.toFloat())
            viewHolder.containerView.findViewById<CircleProgressView>(R.id.categorygrid_budget).setBarColor(colorBudget)
        }

        viewHolder.containerView.findViewById<ImageView>(R.id.categorygrid_icon).setOnClickListener {
            this.onClickListener(item)
        }
        viewHolder.containerView.findViewById<ImageView>(R.id.categorygrid_icon).setOnLongClickListener {
            // A long press reports a type tag and the id as text, for example (category, 7).
            this.onLongClickListener(Pair("category", item.categoryId.toString()))
            true
        }

        viewHolder.containerView.findViewById<CircleProgressView>(R.id.categorygrid_budget).setOnClickListener {
            this.onBudgetClickListener(item)
        }

    }

    // Converts a packed ARGB int to 0..1 floats in the red, green, blue, alpha order that bind
    // indexes.
    private fun setDarkColor(color: Int) {
        this.darkColor = floatArrayOf(Color.red(color) / 255f, Color.green(color) / 255f,
                Color.blue(color) / 255f, Color.alpha(color) / 255f)
    }

    private fun setLightColor(color: Int) {
        this.lightColor = floatArrayOf(Color.red(color) / 255f, Color.green(color) / 255f,
                Color.blue(color) / 255f, Color.alpha(color) / 255f)
    }

    override fun getLayout() = R.layout.category_grid
}
