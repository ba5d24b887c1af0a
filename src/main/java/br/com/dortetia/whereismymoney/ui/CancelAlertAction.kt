/*
 * Function value that cancels the dialog it gets; the recurring-times dialog uses it as its Cancel
 * action.
 */
package br.com.dortetia.whereismymoney.ui

import android.content.DialogInterface

/**
 * Cancel the current dialog.
 */
object CancelAlertAction : ((DialogInterface) -> Unit) {
    override fun invoke(dialog: DialogInterface) {
        dialog.cancel()
    }
}
