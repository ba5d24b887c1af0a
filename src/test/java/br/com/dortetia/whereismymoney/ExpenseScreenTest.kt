/*
 * Tests the full-screen expense editor that the main screen starts, under Robolectric. tapCloud
 * picks a category as a user would. started() takes the intent MainActivity launched for a result
 * and builds an ExpenseActivity from it, and receiveResult hands the editor's result code back so
 * the main screen shows its toast. click() idles the main looper after each tap because dialog
 * buttons post their handlers. The tests cover a new expense with a date, a payment type and
 * hashtags, the refusal of zero, installments, editing, copying, and the keypad on its own.
 */
package br.com.dortetia.whereismymoney

import android.app.DatePickerDialog
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.MultiAutoCompleteTextView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.dortetia.whereismymoney.adapters.ExpensesAdapter
import br.com.dortetia.whereismymoney.app.App
import br.com.dortetia.whereismymoney.data.db.WimmDatabase
import br.com.dortetia.whereismymoney.data.db.entity.Expense
import br.com.dortetia.whereismymoney.data.db.entity.Hashtag
import br.com.dortetia.whereismymoney.enums.Action
import br.com.dortetia.whereismymoney.extensions.addMonths
import br.com.dortetia.whereismymoney.extensions.asCoin
import br.com.dortetia.whereismymoney.extensions.asColor
import br.com.dortetia.whereismymoney.extensions.asString
import br.com.dortetia.whereismymoney.extensions.day
import br.com.dortetia.whereismymoney.extensions.month
import br.com.dortetia.whereismymoney.extensions.year
import br.com.dortetia.whereismymoney.mvvm.KeyboardViewModel
import br.com.dortetia.whereismymoney.ui.ExpenseActivity
import br.com.dortetia.whereismymoney.ui.MainActivity
import br.com.dortetia.whereismymoney.utils.Consts
import com.moxun.tagcloudlib.view.TagCloudView
import com.ramotion.fluidslider.FluidSlider
import khronos.Dates
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ExpenseScreenTest {

    /**
     * Opened on a fresh App on each use; the tests read the rows the activities wrote through it.
     */
    private val dao get() = WimmDatabase(App()).expenseDao()

    @After
    fun clear() = wipeDatabase()

    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** Taps the cloud item of category [id] on the main screen, as a user does. */
    private fun MainActivity.tapCloud(id: Int) {
        val cloud = findViewById<TagCloudView>(R.id.main_category_cloud)
        // Waits until the cloud has one child per category, because the child index is taken as
        // the category's index in distinctCategories.
        waitFor { expenseViewModel.distinctCategories.any { it.categoryId == id } && cloud.childCount == expenseViewModel.distinctCategories.size }
        cloud.getChildAt(expenseViewModel.distinctCategories.indexOfFirst { it.categoryId == id }).findViewById<View>(R.id.categoryitem_icon).performClick()
    }

    /** The intent [main] started for a result, and the ExpenseActivity built from it. */
    private fun started(main: MainActivity): Pair<Intent, ExpenseActivity> {
        waitFor { shadowOf(main).peekNextStartedActivityForResult() != null }
        val intent = shadowOf(main).nextStartedActivityForResult.intent
        // The editor is built from the captured intent because Robolectric only records the start
        // request.
        return intent to Robolectric.buildActivity(ExpenseActivity::class.java, intent).setup().get()
    }

    private fun ExpenseActivity.tap(vararg ids: Int) = ids.forEach { click(findViewById(it)) }

    /** Clicks [view] and runs what the click posts (dialog buttons post their handlers). */
    private fun click(view: View) {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun ExpenseActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun ExpenseActivity.pickDate(year: Int, month: Int, day: Int) {
        tap(R.id.expense_date)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
            // DatePicker months are zero-based, so month 1 is passed as 0.
            updateDate(year, month - 1, day)
            click(getButton(BUTTON_POSITIVE))
        }
    }

    @Test
    fun newExpenseFromTheCloudIsSavedAndShown() {
        // An earlier screen stores an expense described as rent #home.
        main().addExpense(10, "Housing", 1.0, Dates.today, "rent #home")
        // a new main screen loads the hashtags of that earlier expense
        val main = main()
        val total = main.findViewById<TextView>(R.id.main_expense_value)
        // Waits for categories beyond the add item, a total that matches the view model, and the
        // loaded hashtags.
        waitFor { main.expenseViewModel.distinctCategories.size > 1 && total.text.toString() == main.expenseViewModel.total.asCoin() && main.hashtagViewModel.allHashtags.isNotEmpty() }
        val before = main.expenseViewModel.total
        // The current month's record count, checked to grow by one after saving.
        val count = main.monthViewModel.allMonths.single { it.month == Dates.today.month() && it.year == Dates.today.year() }.count
        main.tapCloud(10)
        val (request, exp) = started(main)
        waitFor { exp.text(R.id.expense_category_title) == "Housing" }

        // Five digits as cents, then backspace: 12345 reads 123.45, and backspace drops the 5 to
        // leave 12.34.
        exp.tap(R.id.expense_keyboard_1, R.id.expense_keyboard_2, R.id.expense_keyboard_3, R.id.expense_keyboard_4, R.id.expense_keyboard_5, R.id.expense_keyboard_backspace)
        assertEquals("12.34", exp.text(R.id.expense_value))
        // A day of this month other than today, so the changed date can be told apart from the
        // default.
        val day = if (Dates.today.day() == 1) 2 else 1
        exp.pickDate(Dates.today.year(), Dates.today.month(), day)
        exp.tap(R.id.expense_paidby_cc)
        // The chosen payment type turns black and the others stay grey.
        assertEquals(R.color.black.asColor(), exp.findViewById<TextView>(R.id.expense_paidby_cc).currentTextColor)
        assertEquals(R.color.grey_500.asColor(), exp.findViewById<TextView>(R.id.expense_paidby_cash).currentTextColor)

        exp.tap(R.id.expense_description)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val field = dialog.findViewById<MultiAutoCompleteTextView>(R.id.edit_description_value)
        // typed as on the keyboard, so the cursor follows the text
        field.append("#ho")
        // Waits for the suggestion filter to run; only #home matches #ho.
        waitFor { field.adapter.count == 1 }
        assertEquals("#home", (field.adapter.getItem(0) as Hashtag).tag)
        // filtering the suggestions leaves the main screen's hashtags whole
        assertTrue(main.hashtagViewModel.allHashtags.any { it.tag == "rent" })
        // The trailing space is gone on save, as the saved description shows.
        field.setText("#home #gas ")
        click(dialog.getButton(BUTTON_POSITIVE))

        exp.tap(R.id.expense_keyboard_done)
        // The editor sets the saved result code and finishes; the main screen learns of the save
        // only through this result.
        assertEquals(Consts.RESULT_EXPENSE_SAVED, shadowOf(exp).resultCode)
        assertTrue(exp.isFinishing)
        // Hands the editor's result to the main screen, as the system would.
        shadowOf(main).receiveResult(request, shadowOf(exp).resultCode, null)
        assertEquals(main.getString(R.string.info_expense_saved), ShadowToast.getTextOfLatestToast())
        // The total grows by 12.34 once the main screen reloads.
        waitFor { total.text.toString() == (before + 12.34).asCoin() }

        val saved = main.expenseViewModel.allExpenses.single { it.description == "#home #gas" }
        // A single, non-recurring expense is its own series: parcel 1/1, with recurring set to its
        // own id.
        assertEquals(listOf(10, "Housing", "lbl_expense_credit", 12.34, "1/1", saved.id),
                listOf(saved.catID, saved.catTitle, saved.paidBy, saved.value, saved.recurringParcel, saved.recurring))
        assertEquals(Dates.of(Dates.today.year(), Dates.today.month(), day), saved.date)
        assertEquals(count + 1, main.monthViewModel.allMonths.single { it.month == Dates.today.month() && it.year == Dates.today.year() }.count)
        // Waits for a fresh hashtag fetch so the new #gas word is loaded.
        runBlocking { main.hashtagViewModel.fetchAll().join() }
        assertTrue(main.hashtagViewModel.allHashtags.any { it.tag == "#gas" })
    }

    @Test
    fun zeroValueIsRefusedAndNothingIsStored() {
        val main = main()
        // Category 0 is the cloud's add item.
        main.tapCloud(0)
        val (request, exp) = started(main)
        // the add item opens the first category of the list
        waitFor { exp.text(R.id.expense_category_title) == "Stuffs" }
        val rows = dao.fetchAll().size
        // 5 then clear leaves 0.00, which Done refuses.
        exp.tap(R.id.expense_keyboard_5, R.id.expense_keyboard_clear, R.id.expense_keyboard_done)
        assertEquals(Consts.RESULT_EXPENSE_ZERO_NOT_ALLOWED, shadowOf(exp).resultCode)
        assertEquals(rows, dao.fetchAll().size)
        shadowOf(main).receiveResult(request, shadowOf(exp).resultCode, null)
        assertEquals(main.getString(R.string.info_expense_zero_not_allowed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun installmentsAreStoredOneMonthApartFrom31January() {
        val main = main()
        // Turns on recurring entry so the editor shows the repeat control.
        main.clickDrawerItem(main.getString(R.string.lbl_mnu_expense_recurring_enabled))
        main.tapCloud(0)
        val (_, exp) = started(main)
        assertEquals(View.VISIBLE, exp.findViewById<View>(R.id.expense_recurring_container).visibility)
        // 3, 0, 0, 0 entered as cents is 30.00.
        exp.tap(R.id.expense_keyboard_3, R.id.expense_keyboard_0, R.id.expense_keyboard_0, R.id.expense_keyboard_0)
        exp.pickDate(2023, 1, 31)

        exp.tap(R.id.expense_recurring_container)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.findViewById<FluidSlider>(R.id.edit_recurring_value).run {
            position = 1.5f / 58
            assertEquals("3x", bubbleText)
        }
        // the per-parcel switch is off: the 30.00 are split over the 3 parcels
        click(dialog.getButton(BUTTON_POSITIVE))
        assertEquals("3x", exp.text(R.id.expense_recurring_times))
        assertEquals(10.0.asCoin(), exp.text(R.id.expense_value))
        // opened again, the switch starts on: the 10.00 already stand for one parcel
        exp.tap(R.id.expense_recurring_container)
        ShadowAlertDialog.getLatestAlertDialog().run {
            findViewById<FluidSlider>(R.id.edit_recurring_value).position = 1.5f / 58
            click(getButton(BUTTON_POSITIVE))
        }
        assertEquals(10.0.asCoin(), exp.text(R.id.expense_value))

        exp.tap(R.id.expense_keyboard_done)
        // The latest first parcel; the other parcels point to its id through recurring.
        val first = dao.fetchAll().last { it.recurringParcel == "1/3" }
        val rows = dao.fetchAll().filter { it.recurring == first.id }
        assertEquals(listOf("1/3", "2/3", "3/3"), rows.map { it.recurringParcel })
        // Calendar clamps 31 January to 28 February, and the 28th carries on
        assertEquals(listOf("2023-01-31", "2023-02-28", "2023-03-28"), rows.map { it.date.asString("yyyy-MM-dd") })
        assertEquals(listOf(10.0, 10.0, 10.0), rows.map { it.value })
    }

    @Test
    fun editSavesOverTheSameRow() {
        val main = main()
        // Stored directly with recurring 7 and parcel 2/3, so the test can check that the edit
        // keeps them.
        val id = main.expenseViewModel.insert(Expense(10, "Housing", "ic_cat_housing", 0.0, 75, 95, "rent", "lbl_expense_cash", 50.0, Dates.today, 7, "2/3")).toInt()
        val rows = dao.fetchAll().size
        // what a right swipe on the row does
        main.expenseViewModel.setAction(Action.UPDATE, main.expenseViewModel.fetch(id))
        val (_, exp) = started(main)
        assertEquals(50.0.asCoin(), exp.text(R.id.expense_value))
        assertEquals("rent", exp.text(R.id.expense_description))

        // Clear, then 7, 5, 0, 0 enters 75.00, and debit replaces cash.
        exp.tap(R.id.expense_keyboard_clear, R.id.expense_keyboard_7, R.id.expense_keyboard_5, R.id.expense_keyboard_0, R.id.expense_keyboard_0, R.id.expense_paidby_dc, R.id.expense_keyboard_done)
        assertEquals(Consts.RESULT_EXPENSE_SAVED, shadowOf(exp).resultCode)
        // Same row count: the update wrote over the row instead of adding one.
        assertEquals(rows, dao.fetchAll().size)
        val row = main.expenseViewModel.fetch(id)
        assertEquals(listOf(10, "rent", "lbl_expense_debit", 75.0, 7, "2/3"),
                listOf(row.catID, row.description, row.paidBy, row.value, row.recurring, row.recurringParcel))
    }

    @Test
    fun copyToSavesANewRowDatedToday() {
        val main = main()
        val lastMonth = Dates.today.addMonths(-1)
        // A debit expense dated a month back, used as the copy's source.
        val source = main.addExpense(10, "Housing", 40.0, lastMonth, "rent", "lbl_expense_debit").toInt()
        val list = main.findViewById<RecyclerView>(R.id.main_recycler)
        waitFor { list.adapter != null }
        // a row's menu "copy to"
        (list.adapter as ExpensesAdapter).onCopyToNewListener(source)
        val (_, exp) = started(main)
        assertEquals(40.0.asCoin(), exp.text(R.id.expense_value))
        // The copy starts dated today, not on the source's date.
        assertEquals(Dates.today.asString("dd MMM yyyy"), exp.text(R.id.expense_date))

        exp.tap(R.id.expense_keyboard_done)
        assertEquals(Consts.RESULT_EXPENSE_SAVED, shadowOf(exp).resultCode)
        // The newest row is the copy.
        val copy = dao.fetchAll().last()
        assertTrue(copy.id != source)
        assertEquals(listOf(10, "rent", "lbl_expense_debit", 40.0, Dates.today.asString("yyyy-MM-dd")),
                listOf(copy.catID, copy.description, copy.paidBy, copy.value, copy.date.asString("yyyy-MM-dd")))
        // The source row keeps its old date.
        assertEquals(lastMonth, main.expenseViewModel.fetch(source).date)
    }

    @Test
    fun keypadDigitsAreCentsWithBackspaceClearAndANineDigitLimit() {
        val keyboard = KeyboardViewModel()
        // Each key is pressed along with the current formatted value; b is backspace and c is
        // clear.
        fun press(keys: String) = keys.forEach { keyboard.onKeyPress(it.toString(), keyboard.valueFormatted) }
        press("1234")
        assertEquals("12.34", keyboard.valueFormatted)
        press("b")
        assertEquals("1.23", keyboard.valueFormatted)
        press("c")
        assertEquals("0.00", keyboard.valueFormatted)
        // a tenth digit is ignored
        press("1234567891")
        // Nine digits as cents: 123456789 is 1234567.89, and the tenth key, 1, is dropped.
        assertEquals(1234567.89, keyboard.value, 0.0)
    }
}
