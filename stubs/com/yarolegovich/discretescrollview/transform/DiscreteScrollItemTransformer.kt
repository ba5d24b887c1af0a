// Stand-in for DiscreteScrollView's item transformer (com.yarolegovich.discretescrollview.transform).
package com.yarolegovich.discretescrollview.transform

import android.view.View

interface DiscreteScrollItemTransformer {
    /** position is the item's distance from the centre in item widths: 0 centred, -1 one to the left. */
    fun transformItem(item: View, position: Float)
}
