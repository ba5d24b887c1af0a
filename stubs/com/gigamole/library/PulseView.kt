// Stand-in for PulseView (com.gigamole.library.PulseView): an image with a few pulse rings behind it.
package com.gigamole.library

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.ImageView

/** Once attached, rings grow from the middle and fade out, three times; the image is drawn on top. */
class PulseView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    private val pulsePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = accentColor() }
    private var progress = 0f
    private var pulse: ValueAnimator? = null

    private fun accentColor(): Int {
        val value = TypedValue()
        return if (context.theme.resolveAttribute(android.R.attr.colorAccent, value, true) && value.type >= TypedValue.TYPE_FIRST_COLOR_INT)
            value.data else Color.GRAY
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        pulse = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 1200
            repeatCount = 2
            addUpdateListener {
                progress = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    override fun onDetachedFromWindow() {
        pulse?.cancel()
        pulse = null
        progress = 0f
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        if (pulse?.isRunning == true) {
            val maxRadius = minOf(width, height) / 2f
            pulsePaint.alpha = (0x80 * (1 - progress)).toInt()
            canvas.drawCircle(width / 2f, height / 2f, maxRadius * (0.5f + 0.5f * progress), pulsePaint)
        }
        super.onDraw(canvas)
    }
}
