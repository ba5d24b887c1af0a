package br.com.dortetia.whereismymoney.ui

import android.content.DialogInterface
import android.view.View
import android.widget.MultiAutoCompleteTextView

import br.com.dortetia.whereismymoney.R
import br.com.dortetia.whereismymoney.extensions.hideKeyboard

/**
 * Listener called after dismiss the screen of edit description (hide the keyboard).
 */
class EditDescriptionDismissListener(private val dialogView: View) : DialogInterface.OnDismissListener {
    /**
     * Cancel also ends in dismiss, so the keyboard is hidden after Apply, Cancel or back alike.
     */
    override fun onDismiss(dialog: DialogInterface) {
        // Hide the virtual keyboard.
        dialogView.findViewById<MultiAutoCompleteTextView>(R.id.edit_description_value).hideKeyboard()
    }
}
