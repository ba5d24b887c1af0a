/*
 * Drives the main screen's quick-entry card under Robolectric. It adds a category 7 expense, turns
 * on budget rings and recurring entry from the drawer, and taps the ring to open the card. It then
 * checks cents entry, three monthly parcels saved as one series, the refusal of zero, and that
 * Back closes the card.
 */
package br.com.dortetia.whereismymoney

import android.content.DialogInterface
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import br.com.dortetia.whereismymoney.data.db.WimmDatabase
import br.com.dortetia.whereismymoney.extensions.addMonths
import br.com.dortetia.whereismymoney.extensions.asCoin
import br.com.dortetia.whereismymoney.ui.MainActivity
import com.moxun.tagcloudlib.view.TagCloudView
import khronos.Dates
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import pyxis.uzuki.live.richutilskt.utils.asDateString

@RunWith(RobolectricTestRunner::class)
class ExpenseCardTest {
    @After
    fun wipe() = wipeDatabase()

    @Test
    fun budgetRingOpensTheCardThatSavesWithRepeatsRefusesZeroAndClosesOnBack() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dao = WimmDatabase(main).expenseDao()
        // Rows already present; the final check expects four more: the expense added below plus
        // the three parcels saved from the card.
        val before = dao.fetchAll().size
        main.addExpense(7, "Food", 10.0, Dates.today)
        main.mainViewModel.doUiUpdate()
        val cloud = main.findViewById<TagCloudView>(R.id.main_category_cloud)
        // Looked up on each call because the cloud rebuilds its children; the child index equals
        // the category's position in distinctCategories.
        val ring = { cloud.getChildAt(main.expenseViewModel.distinctCategories.indexOfFirst { it.categoryId == 7 }).findViewById<View>(R.id.categoryitem_budget) }
        waitFor { cloud.childCount >= 2 }
        assertEquals(View.INVISIBLE, ring().visibility)

        // the drawer's budget switch rebuilds the cloud with rings; the recurring one shows the repeat control
        for (label in listOf(R.string.lbl_mnu_category_budget_enabled, R.string.lbl_mnu_expense_recurring_enabled)) {
            // Finds the drawer row by its label text and clicks the switch that sits under the
            // same parent.
            val name = main.window.decorView.firstView { it is TextView && it.text == main.getString(label) }!!
            (name.parent as View).findViewById<CompoundButton>(R.id.material_drawer_switch).performClick()
        }
        assertEquals(View.VISIBLE, ring().visibility)

        val card = main.findViewById<View>(R.id.expense_card)
        val value = main.findViewById<TextView>(R.id.expense_card_value)
        fun key(vararg ids: Int) = ids.forEach { main.findViewById<View>(it).performClick() }
        ring().performClick()
        waitFor { card.isShown }
        // Digits enter as cents: 1, 2, 3 gives 1.23; backspace drops the last digit to 0.12; clear
        // then 4, 5, 0 gives 4.50.
        key(R.id.expense_card_keyboard_1, R.id.expense_card_keyboard_2, R.id.expense_card_keyboard_3)
        assertEquals(1.23.asCoin(), value.text.toString())
        key(R.id.expense_card_keyboard_backspace)
        assertEquals(0.12.asCoin(), value.text.toString())
        key(R.id.expense_card_keyboard_clear, R.id.expense_card_keyboard_4, R.id.expense_card_keyboard_5, R.id.expense_card_keyboard_0)
        assertEquals(4.5.asCoin(), value.text.toString())
        key(R.id.expense_card_recurring_container)
        val repeat = ShadowAlertDialog.getLatestAlertDialog()
        (shadowOf(repeat).view as EditText).setText("3")
        repeat.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the handler the dialog button posted, so the repeat count reaches the card before
        // it is read.
        shadowOf(main.mainLooper).idle()
        assertEquals("3x", main.findViewById<TextView>(R.id.expense_card_recurring_times).text.toString())

        key(R.id.expense_card_keyboard_done)
        assertEquals(main.getString(R.string.info_expense_saved), ShadowToast.getTextOfLatestToast())
        waitFor { !card.isShown }
        // Only this card's rows (category 7, 4.50), sorted by id, which is the order the parcels
        // were stored.
        val saved = dao.fetchAll().filter { it.catID == 7 && it.value == 4.5 }.sortedBy { it.id }
        assertEquals(listOf("1/3", "2/3", "3/3"), saved.map { it.recurringParcel })
        assertEquals((0..2).map { Dates.today.addMonths(it).asDateString("yyyyMM") }, saved.map { it.date.asDateString("yyyyMM") })
        // Every parcel's recurring field holds the first parcel's id, which ties the series
        // together.
        assertEquals(setOf(saved[0].id), saved.map { it.recurring }.toSet())

        // zero is refused, and Back closes an open card
        ring().performClick()
        waitFor { card.isShown }
        // Done on an untouched card, value 0, shows the refusal toast, and the card still closes.
        key(R.id.expense_card_keyboard_done)
        assertEquals(main.getString(R.string.info_expense_zero_not_allowed), ShadowToast.getTextOfLatestToast())
        waitFor { !card.isShown }
        ring().performClick()
        waitFor { card.isShown }
        main.onBackPressed()
        waitFor { !card.isShown }
        // The card took the Back press, so the activity stays open.
        assertFalse(main.isFinishing)
        assertEquals(before + 4, dao.fetchAll().size)
    }
}
