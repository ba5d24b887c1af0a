/*
 * Handles the Apply button of the edit-description dialog. It copies the typed text into the
 * expense and into the activity's description label, then closes the dialog. The activity is
 * reached through the EditDescriptionClickListener that built the dialog. dialogView is that
 * dialog's inflated layout, which holds the input field.
 */
package br.com.dortetia.whereismymoney.ui

import android.content.DialogInterface
import android.view.View
import android.widget.MultiAutoCompleteTextView
import android.widget.TextView

import br.com.dortetia.whereismymoney.R
import br.com.dortetia.whereismymoney.extensions.underline

/**
 * Listener called to notify when user click in 'Apply' button of dialog to edit the expense
 * description.
 */
class EditDescriptionApplyListener(private val listener: EditDescriptionClickListener,
                                   private val dialogView: View)
    : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // Empty input keeps the old description and label as they are, but the dialog still closes
        // below.
        if (dialogView.findViewById<MultiAutoCompleteTextView>(R.id.edit_description_value).text.isNotEmpty()) {
            // The label shows the text underlined, while the expense stores the same text as a
            // plain string.
            listener.activity.findViewById<TextView>(R.id.expense_description).text =
                    underline(dialogView.findViewById<MultiAutoCompleteTextView>(R.id.edit_description_value).text.toString())
            listener.activity.expense.description =
                    dialogView.findViewById<MultiAutoCompleteTextView>(R.id.edit_description_value).text.toString()
        }
        dialog.dismiss()
    }
}
