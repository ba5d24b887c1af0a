// Stand-in for the tag cloud view (com.moxun.tagcloudlib.view.TagCloudView): a flat flow layout of the adapter's tags.
package com.moxun.tagcloudlib.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import kotlin.math.max

/**
 * Lays the adapter's views out in centred rows, wrapping at the view's width, and tints each by its
 * popularity from lightColor (least) to darkColor (most). Rebuilt on setAdapter and whenever the
 * adapter reports a data change.
 */
class TagCloudView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    private var adapter: TagsAdapter? = null
    private val gap = (4 * resources.displayMetrics.density).toInt()
    /**
     * Fixed colours: attrs is never read, while the library takes its tag colours from layout
     * attributes.
     */
    private val lightColor = Color.rgb(0x9E, 0x9E, 0x9E)
    private val darkColor = Color.rgb(0x21, 0x21, 0x21)

    private var scrollMode = 0

    /** Kept for callers; a flat cloud has nothing to scroll. */
    val autoScrollMode: Int
        get() = scrollMode

    fun setAdapter(adapter: TagsAdapter) {
        this.adapter?.onDataSetChanged = null
        this.adapter = adapter
        adapter.onDataSetChanged = { populate() }
        populate()
    }

    /**
     * Only stored; nothing moves here, while the library's sphere turns by itself in its scrolling
     * modes.
     */
    fun setAutoScrollMode(mode: Int) {
        scrollMode = mode
    }

    /**
     * Tags lie in flat rows here; the library spreads them over a sphere that can be turned by
     * dragging.
     */
    private fun populate() {
        removeAllViews()
        val adapter = adapter ?: return
        val popularity = (0 until adapter.getCount()).map { adapter.getPopularity(it) }
        val least = popularity.minOrNull() ?: 0
        val range = max(1, (popularity.maxOrNull() ?: 0) - least)
        popularity.forEachIndexed { position, popular ->
            val view = adapter.getView(context, position, this)
            addView(view)
            adapter.onThemeColorChanged(view, blend((popular - least).toFloat() / range))
        }
    }

    private fun blend(fraction: Float): Int = Color.rgb(
        (Color.red(lightColor) + (Color.red(darkColor) - Color.red(lightColor)) * fraction).toInt(),
        (Color.green(lightColor) + (Color.green(darkColor) - Color.green(lightColor)) * fraction).toInt(),
        (Color.blue(lightColor) + (Color.blue(darkColor) - Color.blue(lightColor)) * fraction).toInt())

    /** Splits the visible children into rows that fit in maxWidth. */
    private fun rows(maxWidth: Int): List<List<View>> {
        val rows = ArrayList<MutableList<View>>()
        var rowWidth = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            val w = child.measuredWidth + gap * 2
            if (rows.isEmpty() || rowWidth + w > maxWidth) {
                rows.add(ArrayList())
                rowWidth = 0
            }
            rows.last().add(child)
            rowWidth += w
        }
        return rows
    }

    private fun rowHeight(row: List<View>) = row.maxOf { it.measuredHeight } + gap * 2

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        val available = MeasureSpec.getSize(widthMeasureSpec).let {
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE else it
        } - paddingLeft - paddingRight
        val rows = rows(available)
        val contentWidth = rows.maxOfOrNull { row -> row.sumOf { it.measuredWidth + gap * 2 } } ?: 0
        val contentHeight = rows.sumOf { rowHeight(it) }
        setMeasuredDimension(resolveSize(contentWidth + paddingLeft + paddingRight, widthMeasureSpec),
                resolveSize(contentHeight + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val available = width - paddingLeft - paddingRight
        val rows = rows(available)
        var top = paddingTop + max(0, (height - paddingTop - paddingBottom - rows.sumOf { rowHeight(it) }) / 2)
        for (row in rows) {
            val rowHeight = rowHeight(row)
            var left = paddingLeft + max(0, (available - row.sumOf { it.measuredWidth + gap * 2 }) / 2)
            for (child in row) {
                val childTop = top + (rowHeight - child.measuredHeight) / 2
                child.layout(left + gap, childTop, left + gap + child.measuredWidth, childTop + child.measuredHeight)
                left += child.measuredWidth + gap * 2
            }
            top += rowHeight
        }
    }
}
