/*
 * Checks the main screen as it is filled from stored expenses: the period total, the category
 * cloud and grid with their share badges, and the month scroller that changes the total. It also
 * checks that the choice between cloud and grid survives a restart. A second test checks the
 * budget rings, whose colour depends on each category's warning and caution levels. The database
 * is wiped before and after each test, and waitFor is used wherever the view models post results
 * back.
 */
package br.com.dortetia.whereismymoney

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuffColorFilter
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import at.grabner.circleprogress.CircleProgressView
import br.com.dortetia.whereismymoney.app.App
import br.com.dortetia.whereismymoney.data.db.entity.Expense
import br.com.dortetia.whereismymoney.extensions.addMonths
import br.com.dortetia.whereismymoney.extensions.asCoin
import br.com.dortetia.whereismymoney.extensions.month
import br.com.dortetia.whereismymoney.extensions.year
import br.com.dortetia.whereismymoney.ui.MainActivity
import br.com.dortetia.whereismymoney.utils.Consts
import com.moxun.tagcloudlib.view.TagCloudView
import com.yarolegovich.discretescrollview.DiscreteScrollView
import khronos.Dates
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    /**
     * Running before and after each test means neither test sees the other's rows, and neither do
     * other test classes.
     */
    @Before @After
    fun wipe() = wipeDatabase()

    /** "title badge" for each tile of [list] (the badge blank when hidden), titles given or read from [titleId]. */
    private fun tiles(list: ViewGroup, badgeId: Int, titles: List<String>? = null, titleId: Int = 0) = (0 until list.childCount).map { i ->
        val tile = list.getChildAt(i)
        // A hidden badge becomes an empty string, so the add tile reads as its title followed by a
        // trailing space.
        val badge = tile.findViewById<TextView>(badgeId).let { if (it.visibility == View.VISIBLE) it.text else "" }
        "${titles?.get(i) ?: tile.findViewById<TextView>(titleId).text} $badge"
    }

    @Test
    fun periodExpensesFillTotalCloudGridAndMonths() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val today = Dates.today
        main.addExpense(1, "Food", 10.0, today)
        main.addExpense(2, "Car", 5.5, today)
        main.addExpense(1, "Food", 7.0, today.addMonths(-1))
        main.mainViewModel.doUiUpdate()

        val total = main.findViewById<TextView>(R.id.main_expense_value)
        // Only this month's expenses count, so the total is 10 + 5.5 = 15.5, and the 7.0 from last
        // month is left out.
        waitFor { total.text.toString() == 15.5.asCoin() }
        // the cloud: each category with its share of the total, then the add item without a badge
        val cloud = main.findViewById<TagCloudView>(R.id.main_category_cloud)
        // Shares of 15.5: 10/15.5 gives 64.5% and 5.5/15.5 gives 35.5%. The view model's titles
        // include the add item under its raw key, and that item is last.
        assertEquals(listOf("Food 64.5%", "Car 35.5%", "lbl_category_add "),
            tiles(cloud, R.id.categoryitem_badge, main.expenseViewModel.distinctCategories.map { it.title }))

        // the type button switches to the grid: the same tiles sorted by title
        val grid = main.findViewById<ViewGroup>(R.id.main_category_grid)
        main.findViewById<View>(R.id.main_categories_type).performClick()
        assertTrue(grid.isShown && !cloud.isShown)
        // Three tiles: the two categories and the add item.
        waitFor { grid.childCount == 3 }
        // Sorting by title puts Car before Food, and the add tile, now showing its resolved
        // string, stays last.
        assertEquals(listOf("Car 35.5%", "Food 64.5%", main.getString(R.string.lbl_category_add) + " "),
            tiles(grid, R.id.categorygrid_badge, titleId = R.id.categorygrid_title))
        // the Food icon is tinted with the grid's light colour, at its share
        val food = grid.firstView { it is TextView && it.text == "Food" }!!.parent as View
        val tint = (food.findViewById<ImageView>(R.id.categorygrid_icon).drawable.colorFilter as PorterDuffColorFilter).color
        // Masking with 0xFFFFFF drops the alpha byte, so only the colour is compared and not its
        // strength.
        assertEquals(main.getColor(R.color.grey_700) and 0xFFFFFF, tint and 0xFFFFFF)

        val months = main.findViewById<DiscreteScrollView>(R.id.main_filter_months)
        // Two items, one for each month that has expenses.
        assertEquals(2, months.adapter!!.itemCount)
        val lastMonth = today.addMonths(-1)
        // The scroller's positions follow allMonths, so the target is the index of the entry whose
        // month and year match last month.
        months.smoothScrollToPosition(main.monthViewModel.allMonths.indexOfFirst { it.month == lastMonth.month() && it.year == lastMonth.year() })
        waitFor { total.text.toString() == 7.0.asCoin() }

        // the choice survives a restart; switching back is stored too
        App().onCreate()
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val type = again.findViewById<View>(R.id.main_categories_type)
        assertTrue(again.findViewById<View>(R.id.main_category_grid).isShown && !again.findViewById<View>(R.id.main_category_cloud).isShown)
        type.performClick()
        assertTrue(again.findViewById<View>(R.id.main_category_cloud).isShown)
        // 0 is stored after switching back to the cloud; -1 would mean that nothing was stored.
        assertEquals(0, App().prefs.getInt(Consts.PREFS_SETTINGS_CATEGORIES_TYPE, -1))
    }

    @Test
    fun drawerBudgetSwitchRingsCloudAndGridByCategoryLevels() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // spent of a budget of 100, with each category's warning and caution levels
        val spent = listOf(Triple(10.0, 75, 95), Triple(55.0, 50, 90), Triple(65.0, 50, 60), Triple(120.0, 75, 95))
        spent.forEachIndexed { i, (value, warning, caution) ->
            main.expenseViewModel.insert(Expense(i + 1, "Cat$i", "ic_cat_food", 100.0, warning, caution, "", "lbl_expense_cash", value, Dates.today))
        }
        main.mainViewModel.doUiUpdate()
        val cloud = main.findViewById<TagCloudView>(R.id.main_category_cloud)
        // Five children: the four categories and the add item.
        waitFor { cloud.childCount == 5 }

        main.findViewById<View>(R.id.main_hamburger).performClick()
        val drawer = main.findViewById<DrawerLayout>(R.id.material_drawer_layout)
        // the drawer slides open as frames are drawn
        val frame = Canvas(Bitmap.createBitmap(drawer.width, drawer.height, Bitmap.Config.ARGB_8888))
        // Each pass advances the clock 50 ms and draws a frame, so the drawer's slide can move
        // forward until it reports open.
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); main.window.decorView.draw(frame); drawer.isDrawerOpen(GravityCompat.START) }
        (findText(drawer, main.getString(R.string.lbl_mnu_category_budget_enabled))!!.parent as View)
            .findViewById<CompoundButton>(R.id.material_drawer_switch).performClick()

        // fine, past warning, past caution, over budget (ring full); the add item gets no ring
        val expected = listOf(R.color.light_green_1000, R.color.yellow_700, R.color.red_900, R.color.black)
            .zip(listOf(10f, 55f, 65f, 100f)) { color, value -> "${main.getColor(color)} $value" } + "-"
        // Describes each tile's ring as "colour value", or as "-" when the ring is hidden.
        fun rings(list: ViewGroup, id: Int) = (0 until list.childCount).map { i ->
            list.getChildAt(i).findViewById<CircleProgressView>(id).let { if (it.visibility == View.VISIBLE) "${it.barColor} ${it.currentValue}" else "-" }
        }
        // Categories keep their insertion order, and the add item, with id 0, comes last.
        assertEquals(listOf(1, 2, 3, 4, 0), main.expenseViewModel.distinctCategories.map { it.categoryId })
        assertEquals(expected, rings(cloud, R.id.categoryitem_budget))
        val grid = main.findViewById<ViewGroup>(R.id.main_category_grid)
        main.findViewById<View>(R.id.main_categories_type).performClick()
        waitFor { grid.childCount == 5 }
        // The titles Cat0 to Cat3 already sort in insertion order, so the grid must show the same
        // rings as the cloud.
        assertEquals(expected, rings(grid, R.id.categorygrid_budget))
    }
}
