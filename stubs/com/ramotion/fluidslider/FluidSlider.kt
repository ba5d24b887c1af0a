// Stand-in for FluidSlider (com.ramotion.fluidslider): a plain slider view, only the members this app calls.
package com.ramotion.fluidslider

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View

/**
 * A rounded bar with a round thumb at position (0..1) that shows bubbleText, startText at the left
 * end and endText at the right end. Dragging moves the thumb; every new position goes to
 * positionListener. The Kotlin properties and the set* functions are the same settings.
 */
class FluidSlider @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density
    /**
     * Theme accent colour; attrs is never read, while the library takes its bar colours from
     * layout attributes.
     */
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = accentColor() }
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, resources.displayMetrics)
        textAlign = Paint.Align.CENTER
    }
    private val bar = RectF()

    @set:JvmName("assignPositionListener")
    var positionListener: ((Float) -> Unit)? = null

    @set:JvmName("assignPosition")
    var position: Float = 0.5f
        set(value) {
            field = value.coerceIn(0f, 1f)
            invalidate()
            positionListener?.invoke(field)
        }

    @set:JvmName("assignBubbleText")
    var bubbleText: String? = null
        set(value) { field = value; invalidate() }

    @set:JvmName("assignStartText")
    var startText: String? = null
        set(value) { field = value; invalidate() }

    @set:JvmName("assignEndText")
    var endText: String? = null
        set(value) { field = value; invalidate() }

    fun setPositionListener(listener: ((Float) -> Unit)?) { positionListener = listener }
    fun setPosition(value: Float) { position = value }
    fun setBubbleText(text: String?) { bubbleText = text }
    fun setStartText(text: String?) { startText = text }
    fun setEndText(text: String?) { endText = text }

    private fun accentColor(): Int {
        val value = TypedValue()
        return if (context.theme.resolveAttribute(android.R.attr.colorAccent, value, true) && value.type >= TypedValue.TYPE_FIRST_COLOR_INT)
            value.data else Color.rgb(0x61, 0x68, 0xE7)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(resolveSize((240 * density).toInt() + paddingLeft + paddingRight, widthMeasureSpec),
                resolveSize((56 * density).toInt() + paddingTop + paddingBottom, heightMeasureSpec))
    }

    private fun thumbRadius() = bar.height() / 2 - 4 * density

    private fun thumbCentreX() = bar.left + bar.height() / 2 + position * (bar.width() - bar.height())

    override fun onDraw(canvas: Canvas) {
        val barHeight = minOf(height - paddingTop - paddingBottom, (48 * density).toInt()).toFloat()
        val top = paddingTop + (height - paddingTop - paddingBottom - barHeight) / 2
        bar.set(paddingLeft.toFloat(), top, (width - paddingRight).toFloat(), top + barHeight)
        canvas.drawRoundRect(bar, barHeight / 2, barHeight / 2, barPaint)

        val textY = bar.centerY() - (textPaint.descent() + textPaint.ascent()) / 2
        textPaint.color = Color.WHITE
        startText?.let { canvas.drawText(it, bar.left + barHeight / 2, textY, textPaint) }
        endText?.let { canvas.drawText(it, bar.right - barHeight / 2, textY, textPaint) }

        // The thumb and bubbleText stay on the bar; the library's bubble rises above the bar while
        // touched.
        val x = thumbCentreX()
        canvas.drawCircle(x, bar.centerY(), thumbRadius(), thumbPaint)
        textPaint.color = barPaint.color
        bubbleText?.let { canvas.drawText(it, x, textY, textPaint) }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled || bar.width() <= bar.height()) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                position = (event.x - bar.left - bar.height() / 2) / (bar.width() - bar.height())
            }
            MotionEvent.ACTION_UP -> {
                position = (event.x - bar.left - bar.height() / 2) / (bar.width() - bar.height())
                performClick()
            }
            MotionEvent.ACTION_CANCEL -> Unit
            else -> return false
        }
        return true
    }

    override fun performClick(): Boolean = super.performClick()
}
