// Stand-in for CircleProgressView (at.grabner.circleprogress): a ring view, only the members this app calls.
package at.grabner.circleprogress

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A grey rim with a bar arc over it, from 12 o'clock clockwise, covering value/100 of the circle.
 * The Kotlin properties and the set* functions are the same settings.
 */
class CircleProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val maxValue = 100f
    private val rimPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.argb(0x40, 0x9E, 0x9E, 0x9E)
    }
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }
    private val ring = RectF()
    private var shownValue = 0f
    private var animator: ValueAnimator? = null

    @set:JvmName("assignValue")
    var value: Float = 0f
        set(v) {
            animator?.cancel()
            field = v.coerceIn(0f, maxValue)
            shownValue = field
            invalidate()
        }

    @set:JvmName("assignBarColor")
    var barColor: Int = Color.rgb(0x21, 0x96, 0xF3)
        set(color) {
            field = color
            barPaint.color = color
            invalidate()
        }

    /** The value last set; an animation in progress only changes what is drawn. */
    val currentValue: Float
        get() = value

    init {
        barPaint.color = barColor
    }

    fun setValue(v: Float) { value = v }
    fun setBarColor(color: Int) { barColor = color }

    /** Sets the value and sweeps the drawn arc to it from where it is now. */
    fun setValueAnimated(v: Float) {
        val from = shownValue
        value = v
        shownValue = from
        animator = ValueAnimator.ofFloat(from, value).apply {
            duration = 900
            addUpdateListener {
                shownValue = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        val size = minOf(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom).toFloat()
        if (size <= 0) return
        val stroke = maxOf(size * 0.1f, 2 * resources.displayMetrics.density)
        rimPaint.strokeWidth = stroke
        barPaint.strokeWidth = stroke
        val left = paddingLeft + (width - paddingLeft - paddingRight - size) / 2 + stroke / 2
        val top = paddingTop + (height - paddingTop - paddingBottom - size) / 2 + stroke / 2
        ring.set(left, top, left + size - stroke, top + size - stroke)
        canvas.drawOval(ring, rimPaint)
        if (shownValue > 0f) canvas.drawArc(ring, -90f, 360f * shownValue / maxValue, false, barPaint)
    }
}
