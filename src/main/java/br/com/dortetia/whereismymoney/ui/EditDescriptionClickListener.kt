package br.com.dortetia.whereismymoney.ui

import android.app.AlertDialog
import android.view.View
import android.widget.MultiAutoCompleteTextView

import br.com.dortetia.whereismymoney.R
import br.com.dortetia.whereismymoney.extensions.str
import br.com.dortetia.whereismymoney.models.SpaceTokenizer

/**
 * Listener called when user click in 'Edit description' label to edit the expense description.
 */
class EditDescriptionClickListener(val activity: ExpenseActivity) : View.OnClickListener {

    /**
     * A new view and dialog are built on every click. Nothing is reused between edits.
     */
    override fun onClick(v: View) {
        // Config the edit text description dialog.
        val inflater = activity.layoutInflater
        // Parent is null because the dialog supplies the container through setView.
        val dialogView: View = inflater.inflate(R.layout.dialog_expense_edit_description, null)
        dialogView.findViewById<MultiAutoCompleteTextView>(R.id.edit_description_value)
                .setAdapter(activity.hashtagAdapter)
        // With the tokenizer, suggestions from hashtagAdapter complete each token instead of the
        // whole field.
        dialogView.findViewById<MultiAutoCompleteTextView>(R.id.edit_description_value)
                .setTokenizer(SpaceTokenizer())
        // If value of expense previous was the "base" label, then the field is placed with value in blank.
        dialogView.findViewById<MultiAutoCompleteTextView>(R.id.edit_description_value)
                .setText(if (activity.expense.description == str(R.string.lbl_expense_description)) "" else activity.expense.description)

        // Show the AlertDialog with description.
        val builder = AlertDialog.Builder(activity)
        builder.setView(dialogView)
        // The apply handler gets this listener to reach the activity and its expense.
        builder.setPositiveButton(str(R.string.lbl_btn_apply), EditDescriptionApplyListener(this, dialogView))
        builder.setNegativeButton(str(R.string.lbl_btn_cancel), CancelDialogClickListener)
        // Show and dismiss listeners are set before show(), so the first onShow is not missed.
        val alertDialog: AlertDialog = builder.create()

        // Show keyboard.
        alertDialog.setOnShowListener(EditDescriptionShowListener(dialogView))

        // Hide the keyboard.
        alertDialog.setOnDismissListener(EditDescriptionDismissListener(dialogView))

        alertDialog.show()
    }
}
