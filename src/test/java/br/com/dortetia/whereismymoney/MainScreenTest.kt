package br.com.dortetia.whereismymoney

import android.widget.TextView
import br.com.dortetia.whereismymoney.extensions.addMonths
import br.com.dortetia.whereismymoney.extensions.asCoin
import br.com.dortetia.whereismymoney.extensions.month
import br.com.dortetia.whereismymoney.extensions.year
import br.com.dortetia.whereismymoney.ui.MainActivity
import com.moxun.tagcloudlib.view.TagCloudView
import com.yarolegovich.discretescrollview.DiscreteScrollView
import khronos.Dates
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    @Test
    fun periodExpensesFillTotalCloudAndMonths() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val today = Dates.today
        main.addExpense(1, "Food", 10.0, today)
        main.addExpense(2, "Car", 5.5, today)
        main.addExpense(1, "Food", 7.0, today.addMonths(-1))
        main.mainViewModel.doUiUpdate()

        val total = main.findViewById<TextView>(R.id.main_expense_value)
        waitFor { total.text.toString() == 15.5.asCoin() }
        // two categories and the add item
        assertEquals(3, main.findViewById<TagCloudView>(R.id.main_category_cloud).childCount)
        val months = main.findViewById<DiscreteScrollView>(R.id.main_filter_months)
        assertEquals(2, months.adapter!!.itemCount)

        val lastMonth = today.addMonths(-1)
        months.smoothScrollToPosition(main.monthViewModel.allMonths.indexOfFirst { it.month == lastMonth.month() && it.year == lastMonth.year() })
        waitFor { total.text.toString() == 7.0.asCoin() }
    }
}
