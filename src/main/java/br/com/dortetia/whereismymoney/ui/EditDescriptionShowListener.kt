package br.com.dortetia.whereismymoney.ui

import android.content.DialogInterface
import android.view.View
import android.widget.MultiAutoCompleteTextView

import br.com.dortetia.whereismymoney.R
import br.com.dortetia.whereismymoney.extensions.showKeyboard

/**
 * Listener called to notify when dialog for editing expense description was shown.
 */
class EditDescriptionShowListener(private val dialogView: View) : DialogInterface.OnShowListener {
    /**
     * Runs once the dialog is visible. Focus must be taken before showKeyboard so the keyboard is
     * attached to this field.
     */
    override fun onShow(dialog: DialogInterface) {
        // Requests focus for EditText and shows the virtual keyboard.
        dialogView.findViewById<MultiAutoCompleteTextView>(R.id.edit_description_value).requestFocus()
        dialogView.findViewById<MultiAutoCompleteTextView>(R.id.edit_description_value).showKeyboard()
    }
}
