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

    override fun invoke(builder: AlertBuilder<*>) {
        builder.customView = view
        // Not cancelable, so one of the buttons must close the dialog.
        builder.isCancelable = false
        when {
            //This expense part of recurring series
            expense.recurringParcel.isNotEmpty() && expense.recurringParcel != "1/1" -> {
                builder.neutralPressed(str(R.string.lbl_btn_delete_all)){
                    // Deletes every parcel that shares this expense's recurring key, not only the
                    // one shown.
                    card.activity.expenseViewModel.fetchAllParcels(expense.recurring).forEach { e -> card.activity.expenseViewModel.delete(e) }
                    card.activity.mainViewModel.doUiUpdate()
                    it.dismiss()
                }
                builder.positiveButton(str(R.string.lbl_btn_delete_this)){
                    card.activity.expenseViewModel.delete(expense)
                    // Deletes only this parcel; the other parcels of the series stay.
                    card.activity.mainViewModel.doUiUpdate()
                    it.dismiss()
                }
            }
            //This expense is just single in DB
            else -> builder.positiveButton(str(R.string.lbl_btn_delete)) {
                card.activity.expenseViewModel.delete(expense)
                card.activity.mainViewModel.doUiUpdate()

                it.dismiss()
            }
        }
        builder.negativeButton(str(R.string.lbl_btn_cancel)) {
            // Nothing is deleted here, but the list re-binds all rows so they are drawn again from
            // the adapter data.
            card.activity.findViewById<RecyclerView>(R.id.main_recycler)
                    .adapter?.notifyDataSetChanged()
            it.dismiss()
        }
    }
}
