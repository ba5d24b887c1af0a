/*
 * Builds a numeric keypad view, a LinearLayout that fills itself with the keyboard_view layout. It
 * then keeps references to the layout's ten digit keys, its decimal, backspace and clear keys, and
 * its done button. Each constructor inflates the layout into this view, and onFinishInflate
 * afterwards looks the children up by id.
 */
package br.com.dortetia.whereismymoney.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import br.com.dortetia.whereismymoney.R

class KeyboardClass : LinearLayout {

    /**
     * Lateinit, so reading any key before onFinishInflate assigns it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var key0: TextView
    private lateinit var key1: TextView
    private lateinit var key2: TextView
    private lateinit var key3: TextView
    private lateinit var key4: TextView
    private lateinit var key5: TextView
    private lateinit var key6: TextView
    private lateinit var key7: TextView
    private lateinit var key8: TextView
    private lateinit var key9: TextView
    private lateinit var keyd: TextView
    private lateinit var keyb: TextView
    private lateinit var keyc: TextView
    private lateinit var keyDone: ImageView

    constructor(context: Context) : super(context) {
        initViews(context)
    }

    /**
     * Passes 0 as defStyleAttr, so no default style attribute is applied.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initViews(context)
    }

    private fun initViews(context: Context) {
        // The root is this view and is non-null, so the inflated keys are attached as children of
        // this LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.keyboard_view, this)
    }

    /**
     * Android calls this after the view is inflated from XML. By then the constructor has already
     * added the keyboard_view children, so each findViewById can find its id.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        key0 = findViewById(R.id.keyboard_0)
        key1 = findViewById(R.id.keyboard_1)
        key2 = findViewById(R.id.keyboard_2)
        key3 = findViewById(R.id.keyboard_3)
        key4 = findViewById(R.id.keyboard_4)
        key5 = findViewById(R.id.keyboard_5)
        key6 = findViewById(R.id.keyboard_6)
        key7 = findViewById(R.id.keyboard_7)
        key8 = findViewById(R.id.keyboard_8)
        key9 = findViewById(R.id.keyboard_9)
        keyd = findViewById(R.id.keyboard_decimal)
        keyb = findViewById(R.id.keyboard_backspace)
        keyc = findViewById(R.id.keyboard_clear)
        keyDone = findViewById(R.id.keyboard_done_button)
    }
}
