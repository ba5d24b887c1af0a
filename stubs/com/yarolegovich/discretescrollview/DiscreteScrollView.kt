// Stand-in for DiscreteScrollView (com.yarolegovich.discretescrollview): a horizontal RecyclerView
// that keeps one item centred and reports it; only the members this app calls.
package com.yarolegovich.discretescrollview

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.sign

class DiscreteScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    fun interface OnItemChangedListener<T : RecyclerView.ViewHolder> {
        fun onCurrentItemChanged(viewHolder: T?, position: Int)
    }

    private val listeners = ArrayList<OnItemChangedListener<*>>()
    private val snapHelper = LinearSnapHelper()
    private var transformer: DiscreteScrollItemTransformer? = null
    private var slideOnFling = false
    private var slideOnFlingThreshold = 2100
    private var transitionTimeMillis = 150
    private var clampTransformProgressAfter = 1
    private var notifiedItem = NO_POSITION

    /** The adapter position of the centred (selected) item. */
    var currentItem = 0
        private set

    private val settle = Runnable {
        centreCurrentItem()
        dispatchIfChanged()
    }

    init {
        // Only this constructor sets the layout manager, and a later setLayoutManager call can
        // replace it; the library's view throws on any setLayoutManager call.
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        addItemDecoration(EdgeRoom())
        snapHelper.attachToRecyclerView(this)
    }

    fun addOnItemChangedListener(listener: OnItemChangedListener<*>) {
        listeners.add(listener)
    }

    fun removeItemChangedListener(listener: OnItemChangedListener<*>) {
        listeners.remove(listener)
    }

    fun setItemTransformer(transformer: DiscreteScrollItemTransformer) {
        this.transformer = transformer
        applyTransform()
    }

    fun setSlideOnFling(result: Boolean) {
        slideOnFling = result
    }

    /** Fling speed (px/s) above which a fling may pass over several items instead of one. */
    fun setSlideOnFlingThreshold(threshold: Int) {
        slideOnFlingThreshold = threshold
    }

    fun setItemTransitionTimeMillis(millis: Int) {
        transitionTimeMillis = millis
    }

    /** Items farther than this many item widths from the centre get the transform of that distance. */
    fun setClampTransformProgressAfter(itemCount: Int) {
        require(itemCount > 0) { "clampTransformProgressAfter must be positive" }
        clampTransformProgressAfter = itemCount
        applyTransform()
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        currentItem = 0
        notifiedItem = NO_POSITION
        super.setAdapter(adapter)
    }

    override fun scrollToPosition(position: Int) {
        if (position < 0 || position >= count()) return
        currentItem = position
        super.scrollToPosition(position)
    }

    override fun smoothScrollToPosition(position: Int) {
        val manager = layoutManager ?: return
        if (position < 0 || position >= count()) return
        val scroller = object : LinearSmoothScroller(context) {
            override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int =
                (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2

            override fun calculateTimeForDeceleration(dx: Int): Int = transitionTimeMillis
        }
        scroller.targetPosition = position
        manager.startSmoothScroll(scroller)
        // The current item changes and listeners hear of it as the scroll starts, with a view
        // holder that is null if the target is not laid out yet; the library reports the change
        // only once the scroll has settled.
        currentItem = position
        dispatchIfChanged()
    }

    override fun fling(velocityX: Int, velocityY: Int): Boolean {
        if (velocityX == 0 || (slideOnFling && abs(velocityX) >= slideOnFlingThreshold)) {
            return super.fling(velocityX, velocityY)
        }
        smoothScrollToPosition((currentItem + velocityX.sign).coerceIn(0, max(0, count() - 1)))
        return true
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        if (count() == 0) return
        if (currentItem >= count()) currentItem = count() - 1
        applyTransform()
        if (scrollState == SCROLL_STATE_IDLE) {
            removeCallbacks(settle)
            post(settle)
        }
    }

    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
        applyTransform()
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (state != SCROLL_STATE_IDLE) return
        val manager = layoutManager ?: return
        val view = snapHelper.findSnapView(manager) ?: return
        val position = getChildAdapterPosition(view)
        if (position == NO_POSITION) return
        currentItem = position
        dispatchIfChanged()
    }

    private fun count() = adapter?.itemCount ?: 0

    private fun centreCurrentItem() {
        val manager = layoutManager ?: return
        val view = manager.findViewByPosition(currentItem) ?: return
        val distance = snapHelper.calculateDistanceToFinalSnap(manager, view) ?: return
        if (distance[0] != 0 || distance[1] != 0) scrollBy(distance[0], distance[1])
    }

    @Suppress("UNCHECKED_CAST")
    private fun dispatchIfChanged() {
        if (count() == 0 || notifiedItem == currentItem) return
        notifiedItem = currentItem
        val holder = findViewHolderForAdapterPosition(currentItem)
        for (listener in listeners.toList()) {
            (listener as OnItemChangedListener<RecyclerView.ViewHolder>).onCurrentItemChanged(holder, currentItem)
        }
    }

    private fun applyTransform() {
        val transformer = transformer ?: return
        val centre = (paddingLeft + width - paddingRight) / 2f
        val clamp = clampTransformProgressAfter.toFloat()
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.width == 0) continue
            val position = ((child.left + child.right) / 2f - centre) / child.width
            transformer.transformItem(child, position.coerceIn(-clamp, clamp))
        }
    }

    /** Room before the first and after the last item so that each of them can reach the centre. */
    private class EdgeRoom : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            val last = state.itemCount - 1
            if (position != 0 && position != last) return
            val space = (parent.layoutManager?.width ?: parent.width) - parent.paddingLeft - parent.paddingRight
            if (view.measuredWidth == 0) {
                view.measure(ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(space, View.MeasureSpec.AT_MOST), 0, view.layoutParams.width),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            }
            val room = max(0, (space - view.measuredWidth) / 2)
            if (position == 0) outRect.left = room
            if (position == last) outRect.right = room
        }
    }
}
