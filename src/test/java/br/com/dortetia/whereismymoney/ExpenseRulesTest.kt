package br.com.dortetia.whereismymoney

import androidx.room.Room
import br.com.dortetia.whereismymoney.app.App
import br.com.dortetia.whereismymoney.data.db.WimmDatabase
import br.com.dortetia.whereismymoney.data.db.entity.Expense
import br.com.dortetia.whereismymoney.data.repository.ExpenseRepositoryImpl
import br.com.dortetia.whereismymoney.data.repository.MonthRepositoryImpl
import br.com.dortetia.whereismymoney.mvvm.ExpenseViewModel
import br.com.dortetia.whereismymoney.mvvm.MonthViewModel
import br.com.dortetia.whereismymoney.extensions.asCoin
import khronos.Dates
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pyxis.uzuki.live.richutilskt.utils.asDateString
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ExpenseRulesTest {

    private val db by lazy { Room.inMemoryDatabaseBuilder(App(), WimmDatabase::class.java).allowMainThreadQueries().build() }
    private val repository by lazy { ExpenseRepositoryImpl(db.expenseDao(), db.monthDao(), db.hashtagDao()) }

    @After
    fun close() = db.close()

    private fun add(catID: Int, title: String, value: Double, date: java.util.Date, description: String, paidBy: String) =
        Expense(catID, title, "ic_cat_x", 0.0, 75, 95, description, paidBy, value, date).apply { id = repository.insert(this).toInt() }

    @Test
    fun expenseViewModelLoadsThePeriodThenFiltersSortsAndSums() {
        val lunch = add(1, "Food", 10.0, Dates.of(2026, 12, 5), "lunch #food", "lbl_expense_debit")
        add(2, "Car", 30.0, Dates.of(2026, 12, 20), "água", "lbl_expense_cash")
        add(1, "Food", 5.0, Dates.of(2026, 12, 12), "#food dinner", "lbl_expense_credit")
        add(3, "Pets", 7.0, Dates.of(2026, 11, 30), "", "lbl_expense_cash")
        add(3, "Pets", 9.0, Dates.of(2027, 1, 5), "", "lbl_expense_cash")
        val vm = ExpenseViewModel(repository)
        fun values(action: () -> Unit): List<Double> {
            vm.onContinue.value = false
            action()
            waitFor { vm.onContinue.value == true }
            return vm.filteredExpenses.map { it.value }
        }

        // December's period, newest first; total, sums per category and the categories with the add item last
        assertEquals(listOf(30.0, 5.0, 10.0), values { vm.setDate(Dates.of(2026, 12, 15), 1) })
        assertEquals(45.0, vm.total, 0.0)
        // amounts show no currency symbol, in Brazil's locale too
        assertEquals(listOf("45.00", "45,00"), listOf(Locale.US, Locale("pt", "BR")).map { vm.total.asCoin(it) })
        assertEquals(mapOf(1 to 15.0, 2 to 30.0), vm.sumByCategories)
        assertEquals(listOf(1 to "Food", 2 to "Car", 0 to "lbl_category_add"), vm.distinctCategories.map { it.categoryId to it.title })

        // each sort key (loaded order is by id: 10, 30, 5); descriptions sort without accents
        val sorts = listOf("date" to 1 to listOf(10.0, 5.0, 30.0), "value" to 1 to listOf(5.0, 10.0, 30.0),
            "value" to 2 to listOf(30.0, 10.0, 5.0), "category" to 1 to listOf(30.0, 10.0, 5.0),
            "description" to 1 to listOf(5.0, 30.0, 10.0), "paidby" to 1 to listOf(30.0, 5.0, 10.0),
            "paidby" to 2 to listOf(10.0, 5.0, 30.0))
        for ((order, expected) in sorts) assertEquals("$order", expected, values { vm.setOrder(order) })
        // order 0 falls back to the id
        vm.allExpenses.reverse()
        assertEquals(listOf(10.0, 30.0, 5.0), values { vm.setOrder("date" to 0) })

        // a filter on the sorted field sorts by value instead; totals follow the filter, categories do not
        vm.orderCtrl = "category" to 1
        assertEquals(listOf(10.0, 5.0), values { vm.setFilter("category" to "1") })
        assertEquals("value" to 2, vm.orderCtrl)
        assertEquals(15.0, vm.total, 0.0)
        assertEquals(mapOf(1 to 15.0), vm.sumByCategories)
        assertEquals(3, vm.distinctCategories.size)
        assertEquals(listOf(5.0), values { vm.setFilter("paidby" to "credit") })
        assertEquals(listOf(10.0), values { vm.setFilter("date" to lunch.date.asDateString("dd MMM yyyy")) })
        assertEquals(listOf(10.0, 5.0), values { vm.setFilter("hashtag" to "#food") })
        assertEquals(listOf(30.0, 10.0, 5.0), values { vm.setFilter("all" to "") })

        // a cycle day starts the period on that day of the month, for one month
        assertEquals(listOf(30.0, 9.0, 5.0), values { vm.setDate(Dates.of(2026, 12, 20), 10) })
    }

    @Test
    fun repositoryKeepsMonthsAndHashtagsAndCycleDaysAddTheMonthsAround() {
        val lunch = add(1, "Food", 10.0, Dates.of(2026, 1, 5), "lunch #food", "")
        val drinks = add(1, "Food", 4.0, Dates.of(2026, 1, 9), "lunch #drinks", "")
        val gas = add(2, "Car", 30.0, Dates.of(2026, 12, 20), "gas", "")
        fun months() = db.monthDao().fetchAll().map { listOf(it.month, it.year, it.count) }
        fun tags() = db.hashtagDao().fetchAll().map { it.tag }.toSet()
        assertEquals(listOf(listOf(1, 2026, 2), listOf(12, 2026, 1)), months())
        // every word of a description with a '#' is kept once, even after a word seen before
        assertEquals(setOf("lunch", "#food", "#drinks", "gas"), tags())

        // with a cycle day, the months before the first and after the last are added, across years
        val vm = MonthViewModel(MonthRepositoryImpl(db.monthDao()))
        fun carousel(cycleDay: Int) = vm.getMonths(cycleDay).let { vm.allMonths.map { it.month to it.year } }
        assertEquals(listOf(1 to 2026, 12 to 2026), carousel(1))
        assertEquals(listOf(12 to 2025, 1 to 2026, 12 to 2026, 1 to 2027), carousel(15))

        // deleting counts the month down, drops it at zero, and drops each word no other expense still gives
        repository.delete(drinks)
        repository.delete(gas)
        assertEquals(listOf(listOf(1, 2026, 1)), months())
        assertEquals(setOf("lunch", "#food"), tags())
        assertEquals(listOf(12 to 2025, 1 to 2026, 2 to 2026), carousel(15))
        repository.delete(lunch)
        assertEquals(emptyList<List<Int>>(), months())
        assertEquals(emptySet<String>(), tags())
        // with no month at all the carousel is empty
        assertEquals(emptyList<Pair<Int, Int>>(), carousel(15))
    }
}
