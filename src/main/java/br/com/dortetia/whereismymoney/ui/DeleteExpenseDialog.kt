package br.com.dortetia.whereismymoney.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import br.com.dortetia.whereismymoney.R
import br.com.dortetia.whereismymoney.data.db.entity.Expense
import br.com.dortetia.whereismymoney.extensions.str
import org.jetbrains.anko.AlertBuilder

/*
 * DIALOG for deletion of expense, displays when user click on delete button
 * parameter card [ExpenseCard] is necessary to access the activity context and its components
 * parameter view [View] for dialog customized view of delete expense
 * parameter expense [Expense] data of respective expense card
 */
class DeleteExpenseDialog(internal val card: MainActivity.ExpenseCard,
                          internal val view: View,
                          internal val expense: Expense
)  : (AlertBuilder<*>) -> Unit {

    override fun invoke(it: AlertBuilder<*>) {
        it.customView = view
        // Not cancelable, so one of the buttons must close the dialog.
        it.isCancelable = false
        when {
            //This expense part of recurring series
            expense.recurringParcel.isNotEmpty() && expense.recurringParcel != "1/1" -> {
                it.neutralPressed(str(R.string.lbl_btn_delete_all)){
                    // Deletes every parcel that shares this expense's recurring key, not only the
                    // one shown.
                    MainActivity.getExpenseViewModel(card.activity).fetchAllParcels(expense.recurring).forEach { e -> MainActivity.getExpenseViewModel(card.activity).delete(e) }
                    MainActivity.getMainViewModel(card.activity).doUiUpdate()
                    it.dismiss()
                }
                it.positiveButton(str(R.string.lbl_btn_delete_this)){
                    MainActivity.getExpenseViewModel(card.activity).delete(expense)
                    // Deletes only this parcel; the other parcels of the series stay.
                    MainActivity.getMainViewModel(card.activity).doUiUpdate()
                    it.dismiss()
                }
            }
            //This expense is just single in DB
            else -> it.positiveButton(str(R.string.lbl_btn_delete)) {
                MainActivity.getExpenseViewModel(card.activity).delete(expense)
                MainActivity.getMainViewModel(card.activity).doUiUpdate()

                it.dismiss()
            }
        }
        it.negativeButton(str(R.string.lbl_btn_cancel)) {
            // Nothing is deleted here, but the list re-binds all rows so they are drawn again from
            // the adapter data.
            card.activity.findViewById<RecyclerView>(R.id.main_recycler)
                    .adapter?.notifyDataSetChanged()
            it.dismiss()
        }
    }
}
