/*
 * Lets the user edit the expense description in a dialog, with hashtag suggestions split at
 * spaces. Applying a non-empty text writes it to the card's underlined description view and to the
 * activity's expense. Empty input or cancelling leaves both unchanged. The keyboard is shown when
 * the dialog appears and hidden when it closes.
 */
package br.com.dortetia.whereismymoney.ui

import android.app.AlertDialog
import android.view.View
import android.widget.MultiAutoCompleteTextView
import android.widget.TextView

import br.com.dortetia.whereismymoney.R
import br.com.dortetia.whereismymoney.extensions.hideKeyboard
import br.com.dortetia.whereismymoney.extensions.showKeyboard
import br.com.dortetia.whereismymoney.extensions.str
import br.com.dortetia.whereismymoney.extensions.underline
import br.com.dortetia.whereismymoney.models.SpaceTokenizer

internal class ExpenseCardEditDescriptionListener(private val card: MainActivity.ExpenseCard): View.OnClickListener {
    override fun onClick(v: View) {
        val editDescriptionView = card.activity.layoutInflater.inflate(R.layout.dialog_expense_edit_description, null)
        editDescriptionView.findViewById<MultiAutoCompleteTextView>(R.id.edit_description_value).setAdapter(card.activity.hashtagAdapter)
        editDescriptionView.findViewById<MultiAutoCompleteTextView>(R.id.edit_description_value).setTokenizer(SpaceTokenizer())
        // When the description still equals the localized placeholder label, the field starts
        // empty rather than prefilled with that label.
        editDescriptionView.findViewById<MultiAutoCompleteTextView>(R.id.edit_description_value).setText(if (card.activity.expense.description != str(R.string.lbl_expense_description)) card.activity.expense.description else "")

        val builder = AlertDialog.Builder(card.activity)
        builder.setView(editDescriptionView)
        builder.setPositiveButton(
            str(R.string.lbl_btn_apply)
        ) { dialog, _ ->
            val input = editDescriptionView.findViewById<MultiAutoCompleteTextView>(R.id.edit_description_value)
            // Empty input keeps the previous description instead of clearing it, so the view and
            // the expense stay in step.
            if (input.text.isNotEmpty()) {
                card.activity.findViewById<TextView>(R.id.expense_card_description).text = underline(input.text.toString())
                card.activity.expense.description = input.text.toString()
            }

            dialog.dismiss()
        }
        builder.setNegativeButton(str(R.string.lbl_btn_cancel)) { dialog, _ ->
            dialog.cancel()
        }

        val alertDialog = builder.create()
        // Focus and keyboard are requested only once the dialog is showing, so the keyboard opens
        // on the edit field.
        alertDialog.setOnShowListener {
            val input = editDescriptionView.findViewById<MultiAutoCompleteTextView>(R.id.edit_description_value)
            input.requestFocus()
            input.showKeyboard()
        }
        // Cancel also ends in a dismissal, so the keyboard is hidden however the dialog closes.
        alertDialog.setOnDismissListener {
            val input = editDescriptionView.findViewById<MultiAutoCompleteTextView>(R.id.edit_description_value)
            input.hideKeyboard()
        }
        alertDialog.show()
    }
}
