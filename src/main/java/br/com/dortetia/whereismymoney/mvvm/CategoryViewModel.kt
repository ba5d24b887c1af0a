/*
 * Gives screens access to categories through CategoryRepository. insert, update, delete and fetch
 * call the repository on the caller's thread, while deleteAll and fetchAll launch on an IO
 * coroutine scope. fetchAll refills allCategories and then posts true to onAfterFetchAll, so
 * observers read the list after that signal. doBudgetUpdate shows a dialog for editing a
 * category's budget, warning and caution, saves the result through update and hands it to the
 * listener. exportData renders every category as SQL INSERT statements.
 */
package br.com.dortetia.whereismymoney.mvvm

import android.app.Activity
import android.app.AlertDialog
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import at.grabner.circleprogress.CircleProgressView
import br.com.dortetia.whereismymoney.R
import br.com.dortetia.whereismymoney.data.db.entity.Category
import br.com.dortetia.whereismymoney.data.repository.CategoryRepository
import br.com.dortetia.whereismymoney.extensions.str
import br.com.dortetia.whereismymoney.models.CategoryItem
import com.ramotion.fluidslider.FluidSlider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CategoryViewModel (private val repository: CategoryRepository) : ViewModel() {

    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * Cleared and refilled by each fetchAll on an IO thread.
     */
    val allCategories: MutableList<Category> = ArrayList()

    /**
     * Starts false and is set true with postValue after each fetch; nothing here resets it to
     * false.
     */
    val onAfterFetchAll: MutableLiveData<Boolean> = MutableLiveData(false)

    fun insert(category: Category) { repository.insert(category) }
    fun update(category: Category) { repository.update(category) }
    fun delete(category: Category) { repository.delete(category) }
    fun deleteAll() = scope.launch { repository.deleteAll() }

    fun fetch(id: Int) : Category? { return repository.fetch(id) }
    /**
     * The list is cleared only after the repository returns, and the signal is posted only after
     * the list is refilled.
     */
    fun fetchAll() = scope.launch {
        val ret = repository.fetchAll()
        allCategories.clear()
        allCategories.addAll(ret)
        onAfterFetchAll.postValue(true)
    }

    fun doBudgetUpdate(context: Activity, item: CategoryItem, listener: (category: Category) -> Unit = {}) {

        // The slider covers bMin 0 to bMax 5000, so bTotal is 5000 and a slider position p in 0..1
        // maps to 5000 * p.
        val min = 1
        val max = 5000

        val step = 10
        val bMin = min - 1
        val bMax = max
        val bTotal = bMax - bMin

        val title = String.format(str(R.string.dialog_edit_category_budget_title), item.title)

        // Fraction used as the start position; if item.value is floating-point, 2501 gives 2500 /
        // 5000 = 0.5.
        val bInitialPos = (item.value - min) / bTotal

        val dialogBudgetEditView = context.layoutInflater.inflate(R.layout.dialog_category_budget_edit, null)

        dialogBudgetEditView.findViewById<TextView>(R.id.edit_category_budget_title).text = title
        dialogBudgetEditView.findViewById<FluidSlider>(R.id.edit_category_budget_value)
            .setPositionListener { pos ->
                // slider position mapped to the budget range, rounded to a multiple of step
                val value = bMin + (bTotal * pos).toInt()
                // Integer division rounds down to a multiple of 10, so p = 0.1237 gives 618 and
                // shows "$610".
                val txt = "$${value / step * step}"
                dialogBudgetEditView.findViewById<FluidSlider>(R.id.edit_category_budget_value).bubbleText = txt
            }

        dialogBudgetEditView.findViewById<FluidSlider>(R.id.edit_category_budget_value).position = bInitialPos.toFloat()

        // The end labels read "$0" and "$5000".
        dialogBudgetEditView.findViewById<FluidSlider>(R.id.edit_category_budget_value)
            .startText = "$${min - 1}"

        dialogBudgetEditView.findViewById<FluidSlider>(R.id.edit_category_budget_value)
            .endText = "$$max"

        // The gauges start from the item's warning and caution, and apply reads them back through
        // currentValue.
        dialogBudgetEditView.findViewById<CircleProgressView>(R.id.edit_category_budget_warning)
            .setValueAnimated(item.warning.toFloat())

        dialogBudgetEditView.findViewById<CircleProgressView>(R.id.edit_category_budget_caution)
            .setValueAnimated(item.caution.toFloat())

        val dialogBudgetEditBuilder = AlertDialog.Builder(context)
        dialogBudgetEditBuilder.setView(dialogBudgetEditView)

        dialogBudgetEditBuilder
            .setPositiveButton(str(R.string.lbl_btn_apply)) { dialog, id ->
                val value = (
                    (bMin + (bTotal * dialogBudgetEditView.findViewById<
                        FluidSlider>(R.id.edit_category_budget_value).position).toInt()) / step
                ) * step

                // A new Category carries the edited fields. Its id set from categoryId picks which
                // row update changes.
                val category = Category()
                category.title = item.title
                category.icon = item.icon
                category.value = value.toDouble()
                category.warning = dialogBudgetEditView.findViewById<
                    CircleProgressView>(R.id.edit_category_budget_warning
                ).currentValue.toInt()
                category.caution = dialogBudgetEditView.findViewById<
                    CircleProgressView>(R.id.edit_category_budget_caution
                ).currentValue.toInt()
                category.id = item.categoryId

                // update runs on the thread handling the click, and the listener receives the same
                // Category object.
                update(category)
                listener(category)

                dialog.dismiss()
            }
        // Cancel only closes the dialog, so nothing is saved.
        dialogBudgetEditBuilder.setNegativeButton(str(R.string.lbl_btn_cancel)) { dialog, id ->
            dialog.cancel()
        }

        dialogBudgetEditBuilder.create().show()

    }

    /**
     * Calls repository.fetchAll directly on the caller's thread and returns the statements as a
     * single string.
     */
    fun exportData() : String {

        // The output starts with four blank lines, and each category then adds one statement on
        // its own line.
        var ret = "\n\n\n\n"

        val categories = repository.fetchAll()
        categories.forEach { category ->
            // single quotes are doubled so text values stay inside their SQL literals
            val title = category.title?.replace("'", "''")
            val icon = category.icon?.replace("'", "''")
            // The id column is not written. Numbers and enabled use their Kotlin string form, a
            // null title or icon becomes the quoted text null, and a title such as Kid's is
            // written as 'Kid''s'.
            ret += "\nINSERT INTO category_table (cat_title, cat_icon, cat_value, cat_warning, cat_caution, cat_enabled) VALUES ('${title}', '${icon}', ${category.value}, ${category.warning}, ${category.caution}, ${category.enabled});"
        }

        return ret
    }

}
