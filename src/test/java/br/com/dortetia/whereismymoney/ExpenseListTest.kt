/*
 * Exercises the main screen's expense list panel under Robolectric. open() clears the database,
 * starts MainActivity, inserts expenses through the view model and waits until the adapter shows
 * them before it opens the panel. holder() forces a layout so that a view holder exists for a
 * given position. Position 0 is the header and the entries follow from 1; in the second test an ad
 * row sits at 21 and the footer at 23. The first test checks row contents, sorting on the value
 * column and filters; the second checks swipes, the row menu and deletion.
 */
package br.com.dortetia.whereismymoney

import android.content.DialogInterface
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import br.com.dortetia.whereismymoney.adapters.ExpensesAdapter
import br.com.dortetia.whereismymoney.data.db.WimmDatabase
import br.com.dortetia.whereismymoney.data.db.entity.Expense
import br.com.dortetia.whereismymoney.enums.Action
import br.com.dortetia.whereismymoney.extensions.asCoin
import br.com.dortetia.whereismymoney.extensions.month
import br.com.dortetia.whereismymoney.extensions.year
import br.com.dortetia.whereismymoney.ui.ExpenseActivity
import br.com.dortetia.whereismymoney.ui.MainActivity
import khronos.Dates
import khronos.beginningOfMonth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import pyxis.uzuki.live.richutilskt.utils.asDateString

@RunWith(RobolectricTestRunner::class)
class ExpenseListTest {
    private lateinit var main: MainActivity
    private val rv get() = main.findViewById<RecyclerView>(R.id.main_recycler)
    /**
     * The adapter's list can hold ad placeholders with id 0; an entry's adapter position is its
     * index here plus one for the header.
     */
    private val shown get() = (rv.adapter as ExpensesAdapter).list
    private val records get() = main.findViewById<TextView>(R.id.main_expense_records).text.toString()

    @After
    fun wipe() = wipeDatabase()

    /** Opens the main screen with [items] stored in this period and the list panel open. */
    private fun open(items: List<Expense>) {
        wipeDatabase()
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        items.forEach { main.expenseViewModel.insert(it) }
        main.mainViewModel.doUiUpdate()
        // Counts only non-zero ids, so ad placeholders do not count toward the inserted items.
        waitFor { rv.adapter != null && shown.count { it.id != 0 } == items.size }
        main.window.decorView.click(R.id.main_expense_container)
        waitFor { main.findViewById<View>(R.id.main_recycler_container).isShown }
    }

    /** Lays the list out and returns the view holder bound at adapter position [pos]. */
    private fun holder(pos: Int): RecyclerView.ViewHolder {
        rv.scrollToPosition(pos)
        // Measures and lays out the list by hand at 480 by 2400, so the scrolled-to holder is
        // bound before it is looked up; otherwise the lookup can return null and the !! throws.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 480, 2400)
        return rv.findViewHolderForAdapterPosition(pos)!!
    }
    private fun row(e: Expense) = holder(shown.indexOfFirst { it.id == e.id } + 1).itemView
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.click(id: Int) = findViewById<View>(id).performClick()

    private val start = Dates.today.beginningOfMonth
    /**
     * The icon name comes from the title, so Food gives ic_cat_food; the parcel defaults to 1/1.
     */
    private fun exp(cat: Int, title: String, value: Double, date: java.util.Date, description: String, paidBy: String, parcel: String = "1/1") =
        Expense(cat, title, "ic_cat_${title.lowercase()}", 0.0, 75, 95, description, paidBy, value, date, 0, parcel)

    @Test
    fun rowsCountSortAndFilterByColumnsAndWords() {
        val lunch = exp(1, "Food", 10.0, Dates.today, "lunch #work", "lbl_expense_cash")
        val fuel = exp(2, "Car", 30.0, start, "fuel", "lbl_expense_credit", "2/3")
        val snack = exp(1, "Food", 5.0, start, "", "lbl_expense_debit")
        open(listOf(lunch, fuel, snack))
        // Re-read from the shown list by value to get the stored ids; each value is unique in this
        // test.
        val (l, f, s) = listOf(lunch, fuel, snack).map { e -> shown.first { it.value == e.value } }
        assertEquals("3 registros", records)

        row(f).run {
            // The position label is one-based, so the first shown item reads #1.
            assertEquals("#${shown.indexOf(f) + 1}", text(R.id.expenserow_position))
            assertEquals("Car", text(R.id.expenserow_category_title))
            assertEquals(start.asDateString("dd MMM yyyy"), text(R.id.expenserow_date))
            assertEquals(30.0.asCoin(), text(R.id.expenserow_value))
            // The stored key lbl_expense_credit is shown as its Portuguese label.
            assertEquals("via Crédito", text(R.id.expenserow_paidby))
            assertEquals("2/3", text(R.id.expenserow_recurring))
            assertEquals(View.VISIBLE, findViewById<View>(R.id.expenserow_recurring).visibility)
        }
        // A 1/1 parcel hides the recurring label but keeps its space (INVISIBLE, not GONE).
        assertEquals(View.INVISIBLE, row(l).findViewById<View>(R.id.expenserow_recurring).visibility)
        // Pairs each clickable span in the description with the word it covers; both the plain
        // word and the hashtag are clickable.
        val words = { (row(l).findViewById<TextView>(R.id.expenserow_description).text as Spanned).let { w -> w.getSpans(0, w.length, ClickableSpan::class.java).map { it to w.subSequence(w.getSpanStart(it), w.getSpanEnd(it)).toString() } } }
        assertEquals(listOf("lunch", "#work"), words().map { it.second })

        // value sorts descending, then ascending, then back to insertion order
        val header = { holder(0).itemView }
        val order = { shown.map { it.value } }
        header().click(R.id.expenseheader_value)
        waitFor { order() == listOf(30.0, 10.0, 5.0) }
        header().click(R.id.expenseheader_value)
        waitFor { order() == listOf(5.0, 10.0, 30.0) }
        header().click(R.id.expenseheader_value)
        // The third tap restores the loaded order, which follows the ids.
        waitFor { order() == listOf(l, f, s).sortedBy { it.id }.map { it.value } }

        // filters from a row's fields and words, named in the header; tapping the label clears them
        val day = { e: Expense -> e.date.asDateString("dd MMM yyyy") }
        // Each case taps a field, waits for the filtered set, checks the header label and the
        // count, then taps the label to clear. The date case expects every expense on f's day,
        // which also takes in l when today is the first of the month.
        listOf(Triple({ row(f).click(R.id.expenserow_category_title) }, listOf(f), "Category Car"),
            Triple({ row(s).click(R.id.expenserow_paidby) }, listOf(s), "Paidby Débito"),
            Triple({ row(f).click(R.id.expenserow_date) }, listOf(l, f, s).filter { day(it) == day(f) }, "Date " + day(f)),
            Triple({ words()[1].first.onClick(rv) }, listOf(l), "Hashtag #work")
        ).forEach { (tap, expected, label) ->
            tap()
            // Compared as sets of ids because a filter may change the row order.
            waitFor { shown.map { it.id }.toSet() == expected.map { it.id }.toSet() }
            assertEquals("Filtrado por $label", header().text(R.id.expenseheader_filteredby))
            assertEquals(if (expected.size == 1) "1 registro" else "${expected.size} registros", records)
            header().click(R.id.expenseheader_filteredby)
            waitFor { shown.size == 3 }
            assertEquals("Sem filtro", header().text(R.id.expenseheader_filteredby))
        }
    }

    @Test
    fun swipesEditOrDeleteMenuCopiesAndEveryTwentiethRowIsAnAd() {
        val fuel = exp(2, "Car", 30.0, start, "fuel", "lbl_expense_credit", "2/3")
        // Twenty 1.00 snacks plus the 30.00 fuel: with the header at 0, the 21 entries and the ad
        // fill positions 1 to 22, the ad sits at 21, and the footer sits at 23.
        open(List(20) { exp(1, "Food", 1.0, Dates.today, "snack", "lbl_expense_cash") } + fuel)
        assertEquals("21 registros", records)
        val ad = holder(21)
        assertTrue(ad is ExpensesAdapter.AdViewHolder)
        assertNotNull(ad.itemView.findViewById<View>(R.id.expense_adview))
        val f = shown.first { it.value == 30.0 }
        // Recomputed on each use because f's position can change while the list reloads.
        val pos = { shown.indexOfFirst { it.id == f.id } + 1 }
        // Pops the next started intent, so each read consumes it.
        val started = { shadowOf(main).nextStartedActivity }

        // the header, the ad row and the footer do nothing when swiped
        main.onSwiped(holder(0), 0, ItemTouchHelper.START)
        main.onSwiped(ad, 21, ItemTouchHelper.END)
        main.onSwiped(holder(23), 23, ItemTouchHelper.START)
        shadowOf(main.mainLooper).idle()
        assertNull(started())
        // Dialogs shown so far, so the later waits can see a new one appear.
        val dialogs = ShadowAlertDialog.getShownDialogs().size

        // right: the editor opens on this expense
        main.onSwiped(holder(pos()), pos(), ItemTouchHelper.END)
        // Peeks without popping, so the intent is left for started() to take.
        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        started().run {
            assertEquals(ExpenseActivity::class.java.name, component!!.className)
            assertEquals(Action.UPDATE, getSerializableExtra("action"))
            assertEquals(f.id, getIntExtra("item", 0))
        }
        // the row's menu copies it
        row(f).click(R.id.expenserow_container)
        // The row menu is a popup whose first ListView holds the actions; item 0 is copy to.
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.firstView { it is ListView } as ListView
        menu.performItemClick(null, 0, 0)
        started().run {
            assertEquals(ExpenseActivity::class.java.name, component!!.className)
            assertEquals(Action.COPY_TO, getSerializableExtra("action"))
            assertEquals(f.id, getIntExtra("item", 0))
        }

        // left: the dialog tells the expense; cancel keeps it, delete removes it
        val db = WimmDatabase(main)
        // The count stored on this period's month record.
        val months = { db.monthDao().fetch(start.month(), start.year()).count }
        val count = months()
        val total = main.findViewById<TextView>(R.id.main_expense_value)
        // Twenty 1.00 snacks plus the 30.00 fuel make 50.00.
        waitFor { total.text.toString() == 50.0.asCoin() }
        main.onSwiped(holder(pos()), pos(), ItemTouchHelper.START)
        waitFor { ShadowAlertDialog.getShownDialogs().size > dialogs }
        var dialog = ShadowAlertDialog.getLatestAlertDialog()
        val details = shadowOf(dialog).view.findViewById<TextView>(R.id.delete_description).text.toString()
        listOf("Car", "fuel", "Crédito", start.asDateString("dd MMM yyyy"), 30.0.asCoin(), "2/3").forEach { assertTrue(details, details.contains(it)) }
        dialog.cancel()
        // Idles the looper so any work the cancel posts has run before the row is checked.
        shadowOf(main.mainLooper).idle()
        assertNotNull(db.expenseDao().fetch(f.id) as Expense?)

        main.onSwiped(holder(pos()), pos(), ItemTouchHelper.START)
        waitFor { ShadowAlertDialog.getShownDialogs().size > dialogs + 1 }
        dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits until both the list and the total show the deletion: 50.00 minus 30.00 leaves
        // 20.00.
        waitFor { shown.none { it.id == f.id } && total.text.toString() == 20.0.asCoin() }
        assertEquals("20 registros", records)
        assertNull(db.expenseDao().fetch(f.id) as Expense?)
        assertEquals(count - 1, months())
        // No other expense gives the word fuel, so deleting its only source removes the hashtag.
        assertNull(db.hashtagDao().fetch("fuel") as Any?)
    }
}
