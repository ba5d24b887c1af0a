/*
 * Holds the expense state behind the screens and recomputes it through a chain of LiveData
 * signals. setDate computes a date window and posts onDateFilter, whose observer runs
 * getExpensesFiltered. That loads the window's expenses on the IO scope and posts
 * onExpensesAfterFilter. That observer runs on the main thread and filters, sorts, totals and
 * groups the loaded list, then posts onContinue. setOrder and setFilter repost
 * onExpensesAfterFilter so the chain reruns on the list already loaded, and fetchAll reloads every
 * expense only when a write has set expensesChanged. exportData turns the schema and all expenses
 * into one SQL script.
 */
package br.com.dortetia.whereismymoney.mvvm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.dortetia.whereismymoney.data.db.entity.Category
import br.com.dortetia.whereismymoney.data.db.entity.Expense
import br.com.dortetia.whereismymoney.data.repository.ExpenseRepository
import br.com.dortetia.whereismymoney.enums.Action
import br.com.dortetia.whereismymoney.extensions.addMonths
import br.com.dortetia.whereismymoney.extensions.asTimeStamp
import br.com.dortetia.whereismymoney.extensions.month
import br.com.dortetia.whereismymoney.extensions.normalise
import br.com.dortetia.whereismymoney.extensions.year
import br.com.dortetia.whereismymoney.models.CategoryItem
import br.com.dortetia.whereismymoney.models.FilterCategoryItem

import java.util.Date

import khronos.Dates
import khronos.beginningOfMonth
import khronos.endOfMonth

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import pyxis.uzuki.live.richutilskt.utils.asDateString

/**
 * Takes its repository from the caller, and every query and write goes through it.
 */
class ExpenseViewModel(private val repository: ExpenseRepository) : ViewModel() {
    //-- MAIN EXPENSE
    private val scope = CoroutineScope(Dispatchers.IO)
    var oneExpense: MutableLiveData<Expense> = MutableLiveData()
    /**
     * Unfiltered source for the pipeline; it is replaced by a new list on each load rather than
     * edited in place.
     */
    var allExpenses: MutableList<Expense> = mutableListOf()
    /**
     * Filtered and sorted subset of allExpenses, rebuilt on each pipeline run; the total and the
     * per-category sums read only this list.
     */
    var filteredExpenses: MutableList<Expense> = mutableListOf()
    val distinctMonths = MutableLiveData<List<Pair<Int, Int>>>()
    var startFilter: Date = Date()
    var endFilter: Date = Date()
    var filterCategories: MutableList<FilterCategoryItem> = mutableListOf()
    /**
     * Written from IO coroutines and from caller threads, hence Volatile; it starts true so the
     * first fetchAll queries the repository.
     */
    @Volatile private var expensesChanged: Boolean = true
    // second: 0 = not ordered, 1 = ascending, 2 = descending
    var orderCtrl: Pair<String, Int> = Pair("date",2)
    /**
     * The first part picks the mode in doFilter, and the second is its argument: a category id as
     * text, a paid-by substring, a date as "dd MMM yyyy", or hashtag text.
     */
    var filterCtrl: Pair<String, String> = Pair("all","")
    var onContinue = MutableLiveData<Boolean>()
    var onInserting: Boolean = false
    var onUpdating: Boolean = false
    var onAction = MutableLiveData<Pair<Action,Any>>()
    var onExpensesAfterFilter = MutableLiveData<Boolean>()
    var onExporting = false //se está no processo de export db
    var onImporting = false //se está no processo de import db
    //-- MAIN EXPENSE
    //-- FILTER
    var dateFilter: Date = Date()
    var onDateFilter = MutableLiveData<Boolean>()
    //-- FILTER
    //-- CATEGORIES
    val distinctCategories: MutableList<CategoryItem> = mutableListOf()
    var onDistinctCategories = MutableLiveData<Boolean>()
    //-- CATEGORIES
    //-- TOTAL
    var total: Double = 0.0
    var onTotal = MutableLiveData<Boolean>()
    //-- TOTAL
    //-- STATISTICS
    val sumByCategories: MutableMap<Int,Double> = mutableMapOf()
    var onSumByCategories = MutableLiveData<Boolean>()
    //-- STATISTICS

    init {
        // Fires on the main thread after setDate posts, and starts a reload for the new window.
        onDateFilter.observeForever {
            getExpensesFiltered()
        }
        // Order matters: doSort and the totals read filteredExpenses, which doFilter rebuilds, and
        // onContinue is posted last so its observers see finished state.
        onExpensesAfterFilter.observeForever {
            doFilter()
            doSort()
            getExpensesTotal()
            getExpensesSumByCategory()
            getExpensesDistinctCategories()
            onContinue.postValue(true)
        }
        onTotal.observeForever {
            //No need to do anything
        }
        onSumByCategories.observeForever{
            //No need to do anything
        }
        onDistinctCategories.observeForever {
            //No need to do anything
        }
    }

    /**
     * Runs on the caller's thread, unlike delete; the flag makes the next fetchAll query again
     * instead of reusing allExpenses.
     */
    fun insert(expense: Expense): Long {
        val id = repository.insert(expense)
        expensesChanged = true
        return id
    }

    fun update(expense: Expense) {
        repository.update(expense)
        expensesChanged = true
    }
    /**
     * Returns the launched Job, so the flag is set only after the delete completes on the IO
     * scope.
     */
    fun delete(expense: Expense) = scope.launch {
        repository.delete(expense)
        expensesChanged = true
    }
    fun deleteAll() = scope.launch {
        repository.deleteAll()
        expensesChanged = true
    }

    fun fetch(id: Int): Expense {
        return repository.fetch(id)
    }

    /**
     * Queries only when a write has happened since the last load; otherwise it just reposts so the
     * pipeline reruns on the cached list.
     */
    fun fetchAll() = scope.launch {
        if (expensesChanged) {
            expensesChanged = false
            // A new list replaces the old one, which the main thread may still be filtering.
            allExpenses = repository.fetchAll().toMutableList()
            onExpensesAfterFilter.postValue(true)
        } else {
            expensesChanged = false
            onExpensesAfterFilter.postValue(true)
        }
    }

    fun fetchAllParcels(repeatID: Int): List<Expense> {
        return repository.fetchAllParcels(repeatID)
    }

    /**
     * Loads only expenses between startFilter and endFilter, so setDate must have set both first.
     */
    private fun getExpensesFiltered() = scope.launch {
        //a new list, so the main thread's filtering of the old one is not disturbed
        allExpenses = repository.selectAllFromMonth(startFilter, endFilter).toMutableList()
        onExpensesAfterFilter.postValue(true)
    }

    /**
     * Sums the filtered values; for values 10.0, 5.5 and 4.5 the total is 20.0, and an empty list
     * gives 0.0.
     */
    private fun getExpensesTotal() {
        var totalExpenses: Double = 0.0
        filteredExpenses.forEach {
            totalExpenses += it.value
        }
        total = totalExpenses
        onTotal.postValue(true)
    }

    private fun getExpensesSumByCategory() {
        // Groups by category id and sums each group; two expenses of category 3 worth 10.0 and 5.5
        // give the entry 3 to 15.5.
        val sums = filteredExpenses.groupBy { it.catID }.mapValues { (_, expenses) -> expenses.sumByDouble { it.value } }
        sumByCategories.clear()
        sumByCategories.putAll(sums)
        onSumByCategories.postValue(true)
    }

    /**
     * Reads allExpenses, not the filtered list, so the category strip lists every category in the
     * loaded window whatever filter is active; the first expense seen per catID supplies that
     * category's fields.
     */
    private fun getExpensesDistinctCategories() {
        val list = mutableListOf<CategoryItem>()
        allExpenses.distinctBy {
            it.catID
        }.mapTo(list) {
            CategoryItem(it.catID, it.catIcon, it.catTitle, it.catValue, it.catWarning, it.catCaution)
        }

        // An entry with id 0 is appended after the real categories, so it is the last item.
        list.add(CategoryItem(0, "ic_cat_add", "lbl_category_add", 0.0, 75, 95))
        //empty the list of categories
        distinctCategories.clear()
        //inserting itens with add
        distinctCategories.addAll(list)

        onDistinctCategories.postValue(true)
    }

    fun setAction(action: Action, item: Any) {
        onAction.postValue(Pair(action,item))
    }

    /**
     * The default window is the calendar month of date. A cycleDay above 1 instead starts on that
     * day of date's month and ends one month later, so cycleDay 10 gives day 10 of that month
     * through day 10 of the next, even when date falls before day 10.
     */
    fun setDate(date: Date, cycleDay: Int) {
        //setting default dates
        startFilter = date.beginningOfMonth
        endFilter = startFilter.endOfMonth
        //checking if the user is using an user cycle date
        if (cycleDay > 1) {
            startFilter = Dates.of(date.year(), date.month(), cycleDay)
            endFilter = startFilter.addMonths(1)
        }
        //here the broadcast to initialy filter, should trigger a fetch all with new dates
        dateFilter = date
        onDateFilter.postValue(true)
    }

    /**
     * auxList is a copy of l, or of allExpenses when l is null. Each filter on a field resets an
     * order on that same field to value descending, because every remaining row shares that
     * field's value.
     */
    private fun doFilter(l: MutableList<Expense>? = null) {
        val auxList = arrayListOf<Expense>()
        l?.toCollection(auxList)
        if (l == null) {
            auxList.addAll(allExpenses)
        }
        filteredExpenses.clear()
        when (filterCtrl.first) {
            "all" -> {
                // This mode reads allExpenses directly instead of auxList.
                filteredExpenses.addAll(allExpenses)
            }
            "category" -> {
                orderCtrl = if (orderCtrl.first == "category") Pair("value", 2) else orderCtrl
                // The argument must parse as an Int, or toInt throws NumberFormatException.
                filteredExpenses.addAll(auxList.filter { ex -> ex.catID == filterCtrl.second.toInt() })
            }
            "paidby" -> {
                orderCtrl = if (orderCtrl.first == "paidby") Pair("value", 2) else orderCtrl
                filteredExpenses.addAll(auxList.filter { ex -> ex.paidBy.contains(filterCtrl.second) })
            }
            "date" -> {
                orderCtrl = if (orderCtrl.first == "date") Pair("value", 2) else orderCtrl
                // Dates are compared as formatted day strings, so any time of day on the same date
                // matches.
                filteredExpenses.addAll(auxList.filter { ex -> ex.date.asDateString("dd MMM yyyy") == filterCtrl.second })
            }
            "hashtag" -> {
                orderCtrl = if (orderCtrl.first == "hashtag") Pair("value", 2) else orderCtrl
                // Matches any case-sensitive substring of the description, not whole words.
                filteredExpenses.addAll(auxList.filter { ex -> ex.description.contains(filterCtrl.second) })
            }
        }
    }

    /**
     * Order 0 sorts by id whatever the field. An unknown key leaves the filtered order unchanged.
     */
    private fun doSort() {
        if (orderCtrl.second == 0) {
            if (filteredExpenses.size > 1) filteredExpenses.sortBy { it.id }
        } else {
            when(orderCtrl.first + orderCtrl.second) {
                "date1" -> {
                    // Sorting on a "yyyyMMdd" string orders by day only, and the sort is stable,
                    // so same-day expenses keep their prior relative order.
                    if (filteredExpenses.size > 1) filteredExpenses.sortBy { it.date.asDateString("yyyyMMdd") }
                }
                "date2" -> {
                    if (filteredExpenses.size > 1) filteredExpenses.sortByDescending { it.date.asDateString("yyyyMMdd") }
                }
                "value1" -> {
                    if (filteredExpenses.size > 1) filteredExpenses.sortBy { it.value }
                }
                "value2" -> {
                    if (filteredExpenses.size > 1) filteredExpenses.sortByDescending { it.value }
                }
                "category1" -> {
                    if (filteredExpenses.size > 1) filteredExpenses.sortBy { it.catTitle }
                }
                "category2" -> {
                    if (filteredExpenses.size > 1) filteredExpenses.sortByDescending { it.catTitle }
                }
                "description1" -> {
                    // Descriptions are passed through normalise before comparing.
                    if (filteredExpenses.size > 1) filteredExpenses.sortBy { it.description.normalise() }
                }
                "description2" -> {
                    if (filteredExpenses.size > 1) filteredExpenses.sortByDescending { it.description.normalise() }
                }
                "paidby1" -> {
                    if (filteredExpenses.size > 1) filteredExpenses.sortBy { it.paidBy }
                }
                "paidby2" -> {
                    if (filteredExpenses.size > 1) filteredExpenses.sortByDescending { it.paidBy }
                }
            }
        }
    }

    /**
     * Reruns filter, sort and totals without querying the repository.
     */
    fun setOrder(o: Pair<String, Int>) {
        orderCtrl = o
        onExpensesAfterFilter.postValue(true)
    }

    fun setFilter(f: Pair<String,String>) {
        filterCtrl = f
        onExpensesAfterFilter.postValue(true)
    }

    fun importDatabase() {
        //TODO not yet implemented
    }

    /**
     * Runs on the caller's thread and queries every expense, not only the current window. The
     * script drops and recreates all five tables but inserts rows only into expense_table.
     */
    fun exportData(): String {
        val sb: StringBuilder = StringBuilder()
        sb.append("drop table category_table;\n")
        sb.append("drop table expense_table;\n")
        sb.append("drop table hashtag_table;\n")
        sb.append("drop table month_table;\n")
        sb.append("drop table settings_table;\n")
        sb.append("\n\n")
        sb.append("CREATE TABLE category_table (\n")
        sb.append("        cat_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n")
        sb.append("        cat_cod TEXT NOT NULL DEFAULT '',\n")
        sb.append("        cat_title TEXT NOT NULL,\n")
        sb.append("        cat_value REAL NOT NULL,\n")
        sb.append("        cat_icon TEXT NOT NULL,\n")
        sb.append("        cat_enabled INTEGER NOT NULL,\n")
        sb.append("        cat_warning INTEGER NOT NULL,\n")
        sb.append("        cat_caution INTEGER NOT NULL\n")
        sb.append(");\n")
        sb.append("\n\n\n")
        sb.append("CREATE TABLE expense_table (\n")
        sb.append("        exp_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n")
        sb.append("        exp_cat_id INTEGER NOT NULL,\n")
        sb.append("        exp_cat_title TEXT NOT NULL,\n")
        sb.append("        exp_cat_icon TEXT NOT NULL,\n")
        sb.append("        exp_cat_value REAL NOT NULL,\n")
        sb.append("        exp_cat_warning INTEGER NOT NULL,\n")
        sb.append("        exp_cat_caution INTEGER NOT NULL,\n")
        sb.append("        exp_description TEXT NOT NULL,\n")
        sb.append("        exp_paid_by TEXT NOT NULL,\n")
        sb.append("        exp_value REAL NOT NULL,\n")
        sb.append("        exp_date INTEGER NOT NULL\n")
        sb.append(");\n")
        sb.append("CREATE INDEX idx_exp_value ON expense_table(exp_value);\n")
        sb.append("CREATE INDEX idx_exp_date ON expense_table(exp_date);\n")
        sb.append("CREATE INDEX idx_exp_description ON expense_table(exp_description);\n")
        sb.append("CREATE INDEX idx_exp_paid_by ON expense_table(exp_paid_by);\n")
        sb.append("CREATE INDEX idx_exp_cat_title ON expense_table(exp_cat_title);\n")
        sb.append("\n\n")
        sb.append("\n\n")
        sb.append("CREATE TABLE hashtag_table (\n")
        sb.append("        has_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n")
        sb.append("        has_tag TEXT NOT NULL\n")
        sb.append(");\n")
        sb.append("\n\n")
        sb.append("\n\n")
        sb.append("CREATE TABLE month_table (\n")
        sb.append("        mon_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n")
        sb.append("        mon_month INTEGER NOT NULL,\n")
        sb.append("        mon_year INTEGER NOT NULL,\n")
        sb.append("        mon_count INTEGER NOT NULL\n")
        sb.append(");\n")
        sb.append("\n\n")
        sb.append("\n\n")
        sb.append("CREATE TABLE settings_table (\n")
        sb.append("        set_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n")
        sb.append("        set_key TEXT NOT NULL,\n")
        sb.append("        set_value TEXT NOT NULL\n")
        sb.append(");\n")
        sb.append("\n\n\n")
        // text values are quoted SQL literals, so single quotes are doubled
        repository.fetchAll().forEach {
            // exp_id is left out, so AUTOINCREMENT assigns new ids on import; a description of
            // it's is written as 'it''s'.
            sb.append("\nINSERT INTO expense_table (exp_cat_id, exp_cat_title, exp_cat_icon, exp_cat_value, exp_cat_warning, exp_cat_caution, exp_description, exp_paid_by, exp_value, exp_date) VALUES (${it.catID}, '${it.catTitle.replace("'", "''")}', '${it.catIcon.replace("'", "''")}', ${it.catValue}, ${it.catWarning}, ${it.catCaution}, '${it.description.replace("'", "''")}', '${it.paidBy.replace("'", "''")}', ${it.value}, ${it.date.asTimeStamp()});")
        }
        return sb.toString()
    }

    /**
     * Passes the current window, so the change covers the expenses in startFilter through
     * endFilter.
     */
    fun updateAllCategories(c: Category) {
       repository.updateAllCategories(c, startFilter, endFilter)
    }
}
