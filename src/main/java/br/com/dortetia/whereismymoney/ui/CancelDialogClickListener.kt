package br.com.dortetia.whereismymoney.ui

import android.content.DialogInterface

/**
 * Listener for cancel the current dialog.
 */
object CancelDialogClickListener : DialogInterface.OnClickListener {
    /**
     * cancel() still fires the dialog's dismiss listener, so keyboard cleanup runs.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
