/*
 * Loads Month rows from MonthRepository into allMonths and signals readers by posting true to
 * onAfterFetchAll. fetchAll loads on an IO coroutine. getMonths loads on the calling thread and
 * may pad the list with one month on each side. exportData renders the stored rows as INSERT
 * statements for month_table.
 */
package br.com.dortetia.whereismymoney.mvvm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.dortetia.whereismymoney.data.db.entity.Month
import br.com.dortetia.whereismymoney.data.repository.MonthRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MonthViewModel(private val repository: MonthRepository) : ViewModel() {

    private val scope = CoroutineScope(Dispatchers.IO)

    var allMonths = mutableListOf<Month>()

    /**
     * Starts false. Both loaders post true once allMonths holds the new rows, and nothing here
     * sets it back.
     */
    var onAfterFetchAll = MutableLiveData(false)

    fun fetchAll() = scope.launch {
        val tmpObjects = repository.fetchAll()
        // Cleared before the null check, so a null result leaves allMonths empty and posts
        // nothing.
        allMonths.clear()
        if (tmpObjects != null) {
            allMonths.addAll(tmpObjects)
            onAfterFetchAll.postValue(true)
        }
    }

    fun getMonths(cycleDay: Int) {
        // Runs on the caller's thread, not on scope.
        val tmpObjects = repository.fetchAll().toMutableList()
        if (tmpObjects != null) {
            // When cycleDay is above 1 and rows exist, one month is added before the first row and
            // one after the last, each with a count of 1.
            if (cycleDay > 1 && tmpObjects.isNotEmpty()) {
                // need the months before
                var prevMonth = tmpObjects.first().month - 1
                var prevYear = tmpObjects.first().year

                // January wraps back: a first row of month 1, year Y, gives prevMonth 12 and
                // prevYear Y - 1.
                if (tmpObjects.first().month == 1) {
                    prevMonth = 12
                    prevYear = tmpObjects.first().year - 1
                }
                tmpObjects.add(0, Month(prevMonth, prevYear, 1))

                // need the months after
                var nextMonth = tmpObjects.last().month + 1
                var nextYear = tmpObjects.last().year

                // December wraps forward: a last row of month 12, year Y, gives Month(1, Y + 1,
                // 1).
                if (tmpObjects.last().month == 12) {
                    nextMonth = 1
                    nextYear = tmpObjects.last().year + 1
                }
                tmpObjects.add(Month(nextMonth, nextYear, 1))
            }

            allMonths.clear()
            allMonths.addAll(tmpObjects)
            onAfterFetchAll.postValue(true)
        }
    }

    fun exportData(): String {
        // Four leading line breaks, then one line per row. Month, year and count are written
        // without quotes.
        var ret = "\n\n\n\n"
        val tmpObjects = repository.fetchAll()
        if (tmpObjects != null) {
            for (item in tmpObjects) {
                ret += "\n" +
                        "INSERT INTO month_table " +
                            "(mon_month, mon_year, mon_count) " +
                        "VALUES " +
                            "(${item.month}, ${item.year}, ${item.count}" +
                        ");"
            }
        }

        return ret
    }
}
