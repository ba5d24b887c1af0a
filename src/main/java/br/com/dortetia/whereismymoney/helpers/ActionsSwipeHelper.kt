/*
 * Handles swipe gestures on RecyclerView rows as an ItemTouchHelper callback. A finished swipe
 * goes to the OnSwipeListener with the row's adapter position and direction. While the row moves,
 * onChildDraw paints the uncovered strip: an edit icon on the left for rightward swipes and a
 * delete icon on the right for leftward swipes. Past 40% of the row's width, a colored circle
 * grows behind the icon; the first position gets only default drawing.
 */
package br.com.dortetia.whereismymoney.helpers

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import br.com.dortetia.whereismymoney.R

/**
 * Takes direction flags for the base class; the swipe flags go unused because getSwipeDirs is
 * overridden.
 */
class ActionsSwipeHelper(
    dragDirs: Int,
    swipeDirs: Int,
    private val context: Context,
    private val listener: OnSwipeListener
) : ItemTouchHelper.SimpleCallback(dragDirs, swipeDirs) {

    private val backgroundColor = ContextCompat.getColor(context, R.color.grey_800)
    private val deleteColor = ContextCompat.getColor(context, R.color.red_900)
    private val editColor = ContextCompat.getColor(context, R.color.blue_900)
    private val iconColorFilter = deleteColor
    private val iconPadding = context.resources.getDimensionPixelSize(R.dimen._8sdp)

    companion object {
        // Scales circle growth past 40% of the width; as a mutable companion field it is shared by
        // every instance.
        var CIRCLE_ACCELERATION = 4.0F
    }

    private var deleteIcon: Drawable? = null
    private var editIcon: Drawable? = null
    private var circlePaint: Paint? = null

    /**
     * Always accepts a move; with long-press drag off, dragging needs an explicit startDrag call.
     */
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean = true
    override fun isLongPressDragEnabled() = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // adapterPosition can be RecyclerView.NO_POSITION when the holder's position is not yet
        // known, and it is passed on unchanged.
        listener.onSwiped(viewHolder, viewHolder.adapterPosition, direction)
    }

    override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
         return makeMovementFlags(0, ItemTouchHelper.START or ItemTouchHelper.END)
    }

    override fun onChildDraw(
            canvas: Canvas,
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            dX: Float,
            dY: Float,
            actionState: Int,
            isCurrentlyActive: Boolean
    ) {

        // No custom drawing when idle or on the first item
        if (dX == 0.0F || viewHolder.adapterPosition == 0) {
            super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
            return
        }

        // Only the swipe state gets the background and icon; the drag state falls through to the
        // default drawing.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

            val itemView = viewHolder.itemView
            val itemLeft = itemView.left.toFloat()
            val itemTop = itemView.top.toFloat()
            val itemRight = itemView.right.toFloat()
            val itemBottom = itemView.bottom.toFloat()
            val width = itemRight - itemLeft
            val height = itemBottom - itemTop
            // The save count lets each branch undo its clipRect, so the default drawing after it
            // is not confined to the strip.
            val restoreCount = canvas.save()

            // EDIT ACTION
            if ( dX > 0 ) {
                // Positive dX means the row moved right, so the uncovered strip runs from the left
                // edge for dX pixels.
                canvas.clipRect(itemLeft, itemTop, itemLeft + dX, itemBottom)
                canvas.drawColor(backgroundColor)

                // Update the proper icon
                editIcon = ContextCompat.getDrawable(context, R.drawable.ic_edit_black_24dp)

                // Update the background color for the current action
                circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = editColor }
                // The radius is zero at 40% of the width and grows linearly after that; e.g. width
                // 1000 and dX 500 give (0.5 - 0.4) * 1000 * 4 = 400, while dX 300 gives -400 and
                // no circle.
                val c = ((dX / width) - 0.4f) * width * CIRCLE_ACCELERATION

                editIcon?.let {
                    // Icon center
                    val iconLeft = itemLeft + iconPadding + it.intrinsicWidth / 2F
                    val iconTop = itemTop + height / 2F
                    // The icon is centered vertically, and its half-size comes from intrinsicWidth
                    // alone, so the bounds form a square.
                    val halfIcon = it.intrinsicWidth * 1F / 2F

                    it.setBounds(
                        (iconLeft - halfIcon).toInt(),
                        (iconTop - halfIcon).toInt(),
                        (iconLeft + halfIcon).toInt(),
                        (halfIcon + iconTop).toInt()
                    )

                    // Reset icon opacity and tint
                    it.alpha = 255
                    it.colorFilter =
                        PorterDuffColorFilter(ContextCompat.getColor(context, R.color.grey_400), PorterDuff.Mode.SRC_IN)

                    // Fill background circle
                    if ( c > 0) {
                        // Once the circle appears, the tint switches to white SRC_ATOP over the
                        // colored fill.
                        canvas.drawCircle(iconLeft, iconTop, c, circlePaint!!)
                        it.colorFilter =
                            PorterDuffColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_ATOP)
                    }

                    // Draw new icon
                    it.draw(canvas)
                }
                canvas.restoreToCount(restoreCount)
            } else { // DELETE ACTION

                canvas.clipRect(itemRight + dX, itemTop, itemRight, itemBottom)
                canvas.drawColor(backgroundColor)

                // Update the proper icon
                deleteIcon = ContextCompat.getDrawable(context, R.drawable.ic_delete_black_24dp)

                // Update the background color for the current action
                circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = deleteColor }
                // Same radius rule mirrored with -dX; e.g. width 800 and dX -600 give (0.75 - 0.4)
                // * 800 * 4 = 1120.
                val c = ((-dX / width) - 0.4f) * width * CIRCLE_ACCELERATION

                deleteIcon?.let {
                    // Icon center
                    val iconLeft = itemRight - iconPadding - it.intrinsicWidth / 2F
                    val iconTop = itemTop + height / 2F
                    val halfIcon = it.intrinsicWidth * 1F / 2F

                    it.setBounds(
                        (iconLeft - halfIcon).toInt(),
                        (iconTop - halfIcon).toInt(),
                        (iconLeft + halfIcon).toInt(),
                        (halfIcon + iconTop).toInt()
                    )

                    // Reset icon opacity and tint
                    it.alpha = 255
                    it.colorFilter =
                        PorterDuffColorFilter(ContextCompat.getColor(context, R.color.grey_400), PorterDuff.Mode.SRC_IN)

                    // Fill background circle
                    if ( c > 0) {
                        canvas.drawCircle(iconLeft, iconTop, c, circlePaint!!)
                        it.colorFilter =
                            PorterDuffColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_ATOP)
                    }

                    // Draw new icon
                    it.draw(canvas)
                }
                canvas.restoreToCount(restoreCount)
            }
            
        }
        // Runs after the custom painting and for non-swipe states, so the base class can apply the
        // row's translation.
        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }

    override fun getSwipeEscapeVelocity(defaultValue: Float): Float {
        // A fling must be five times faster than the default escape velocity to dismiss a row, so
        // slower flings do not trigger onSwiped.
        return defaultValue * 5
    }

    interface OnSwipeListener {
        fun onSwiped(viewHolder: RecyclerView.ViewHolder, position: Int, direction: Int)
    }
}
