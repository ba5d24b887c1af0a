/*
 * Feeds a tag cloud with one icon view per category item and gives each a popularity equal to its
 * whole-percent share of the total. The share is the category's amount in `grouped` (looked up by
 * categoryId) divided by `total`, and a missing map or entry counts as zero. When showBudget is
 * set, each view also fills a ring with the spent share of that item's budget. Icon clicks, icon
 * long clicks and ring clicks go to the constructor callbacks, which do nothing by default.
 */
package br.com.dortetia.whereismymoney.adapters

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import at.grabner.circleprogress.CircleProgressView

import br.com.dortetia.whereismymoney.R
import br.com.dortetia.whereismymoney.extensions.asColor
import br.com.dortetia.whereismymoney.extensions.asPercentage
import br.com.dortetia.whereismymoney.extensions.hideIf
import br.com.dortetia.whereismymoney.extensions.setImageFromIdentifier
import br.com.dortetia.whereismymoney.models.CategoryItem

import com.moxun.tagcloudlib.view.TagsAdapter

import kotlin.math.roundToInt

/**
 * Tag cloud adapter that shows the categories with their share of the total and their budget
 */
class CloudAdapter(
    private val list: List<CategoryItem>,
    private val grouped: Map<Int, Double>?,
    private val total: Double,
    private val showBudget: Boolean,
    private val onClickListener: (CategoryItem) -> Unit = {},
    private val onLongClickListener: (Pair<String, String>) -> Unit = {},
    private val onBudgetClickListener: (CategoryItem) -> Unit = {}
) : TagsAdapter() {

    // One cloud tag per category item, in list order.
    override fun getCount() = list.size
    override fun getItem(position: Int) = null

    override fun getPopularity(position: Int): Int {
        val item = list[position]
        // A missing map or missing entry gives 0.0, so that category's popularity is 0.
        val percentByTotal = if (grouped != null && grouped[item.categoryId] != null) {
            (grouped[item.categoryId] ?: 0.0) / total
        } else {
            0.0
        }

        // The share of total as a whole percent: 30 of 120 is 0.25 and becomes 25.
        return (percentByTotal * 100).roundToInt()
    }

    // SRC_ATOP keeps the icon's alpha and replaces its colors with the theme color, so only the
    // icon's shape is tinted.
    override fun onThemeColorChanged(view: View?, themeColor: Int) {
        val icon: ImageView? = view!!.findViewById(R.id.categoryitem_icon)
        val colorFilter = PorterDuffColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP)
        icon?.drawable?.colorFilter = colorFilter
    }

    // Each call inflates a fresh view from the parent's context, not from the context parameter.
    override fun getView(context: Context?, position: Int, parent: ViewGroup?): View {
        val inflater = LayoutInflater.from(parent?.context)
        val view = inflater.inflate(R.layout.category_item, parent, false)
        val item = list[position]

        // Same share computation as getPopularity, so the badge agrees with the tag's popularity.
        val percentByTotal = if (grouped != null && grouped[item.categoryId] != null) {
            (grouped[item.categoryId] ?: 0.0) / total
        } else {
            0.0
        }

        // Icon
        view.findViewById<ImageView>(R.id.categoryitem_icon).setImageFromIdentifier(item.icon)

        // If 0, hide the badge
        view.findViewById<TextView>(R.id.categoryitem_badge).hideIf(percentByTotal == 0.0)

        // A trailing ".0%" in the formatted share becomes "%", so a text of 25.0% is shown as 25%.
        view.findViewById<TextView>(R.id.categoryitem_badge).text =
            if (percentByTotal == 0.0) "" else percentByTotal.asPercentage(1).replace(".0%", "%")

        // Circled budget
        view.findViewById<CircleProgressView>(R.id.categoryitem_budget).hideIf(
            item.icon == "ic_cat_add" || !showBudget
        )

        // The ring is hidden for the ic_cat_add item, but its value and color are still set
        // whenever showBudget is true.
        if (showBudget) {
            // Spent amount over the item's budget, in percent: 80 spent of a budget of 200 gives
            // 40. A zero budget gives 0 instead of dividing by zero.
            val percentByBudget = if (item.value != 0.0) {
                ((grouped?.get(item.categoryId) ?: 0.0) / item.value) * 100
            } else {
                0.0
            }

            // Checked in order, so overrun wins over caution and caution over warning. With
            // caution 90 and warning 70: 120 is black, 95 red, 75 yellow, 40 green.
            val color = when {
                percentByBudget > 100 -> asColor(R.color.black)
                percentByBudget >= item.caution -> asColor(R.color.red_900)
                percentByBudget >= item.warning -> asColor(R.color.yellow_700)
                else -> asColor(R.color.light_green_1000)
            }

            // Capped at 100 so an overrun shows a full ring; the black color marks the overrun.
            view.findViewById<CircleProgressView>(R.id.categoryitem_budget).setValue(
                if (percentByBudget > 100) 100f else percentByBudget.toFloat()
            )

            view.findViewById<CircleProgressView>(R.id.categoryitem_budget).setBarColor(color)
        }

        view.findViewById<ImageView>(R.id.categoryitem_icon).setOnClickListener {
            onClickListener(item)
        }

        // The long click passes the literal "category" with the id as text. Returning true
        // consumes the event, so no click follows.
        view.findViewById<ImageView>(R.id.categoryitem_icon).setOnLongClickListener {
            onLongClickListener(Pair("category", item.categoryId.toString()))
            true
        }

        // Budget click listener
        view.findViewById<CircleProgressView>(R.id.categoryitem_budget).setOnClickListener {
            onBudgetClickListener(item)
        }

        return view
    }

    // Draws the bitmap onto a new ARGB_8888 bitmap of the same size. It then paints a
    // bottom-to-top gradient over it with SRC_IN, so only the drawn pixels take the gradient and
    // transparent areas stay clear. The percent is on a 0–100 scale: with 40, the stops are 0, 0.4
    // and 1, so the color fades into grey_800 over the lower 40% of the height, with grey above.
    private fun addGradient(originalBitmap: Bitmap, percent: Double, color: Int): Bitmap {
        val width = originalBitmap.width
        val height = originalBitmap.height

        val updatedBitmap =
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(updatedBitmap)

        canvas.drawBitmap(originalBitmap, 0f, 0f, null)

        val paint = Paint()
        val shader: Shader = LinearGradient(
            0f, height.toFloat(), 0f, 0f, intArrayOf(
                color,
                asColor(R.color.grey_800),
                asColor(R.color.grey_800)
            ),
            floatArrayOf(0f, (percent / 100).toFloat(), 1f), Shader.TileMode.CLAMP
        )
        paint.shader = shader
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)

        return updatedBitmap
    }
}
