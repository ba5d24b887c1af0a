/*
 * Stores expenses through ExpenseDao and keeps two derived tables in step: a per-month expense
 * counter in MonthDao and a set of hashtag entries in HashtagDao built from descriptions. insert
 * and delete each write the expense first and then adjust the month and hashtag rows, so those
 * tables stay consistent only when expenses go through these two methods. update changes only the
 * expense row, and deleteAll clears all three tables.
 */
package br.com.dortetia.whereismymoney.data.repository

import br.com.dortetia.whereismymoney.data.db.dao.ExpenseDao
import br.com.dortetia.whereismymoney.data.db.dao.HashtagDao
import br.com.dortetia.whereismymoney.data.db.dao.MonthDao
import br.com.dortetia.whereismymoney.data.db.entity.Category
import br.com.dortetia.whereismymoney.data.db.entity.Expense
import br.com.dortetia.whereismymoney.data.db.entity.Hashtag
import br.com.dortetia.whereismymoney.data.db.entity.Month
import br.com.dortetia.whereismymoney.extensions.month
import br.com.dortetia.whereismymoney.extensions.year
import java.util.Date

class ExpenseRepositoryImpl(private val expenseDao: ExpenseDao, private val monthDao: MonthDao, private val hashtagDao: HashtagDao): ExpenseRepository {

    override fun insert(expense: Expense) : Long {
        val id = expenseDao.insert(expense)

        // The month and year come from the expense's date through the month and year extensions,
        // and the counter row for that pair goes up by one.
        upsertMonth(expense.date.month(), expense.date.year())
        upsertHashtag(expense.description)

        return id
    }

    override fun update(expense: Expense) {
        expenseDao.update(expense)
    }

    override fun delete(expense: Expense) {
        expenseDao.delete(expense)

        upleteMonth(expense.date.month(), expense.date.year())
        upleteHashtag(expense.description)
    }

    override fun deleteAll() {
        expenseDao.deleteAll()
        monthDao.deleteAll()
        hashtagDao.deleteAll()
    }

    override fun fetch(id: Int): Expense {
        return expenseDao.fetch(id)
    }

    override fun fetchAll(): List<Expense> {
        return expenseDao.fetchAll()
    }

    override fun fetchAllParcels(id: Int): List<Expense> {
        return expenseDao.fetchAllParcels(id)
    }

    override fun selectAllFromMonth(start: Date, end: Date): List<Expense> {
        return expenseDao.selectAllFromMonth(start, end)
    }

    override fun updateAllCategories(c: Category, startFilter: Date, endFilter: Date) {
        // The category is passed to the DAO as separate id, value, warning and caution arguments,
        // together with the date range.
        expenseDao.updateAllCategories(c.id, c.value, c.warning, c.caution, startFilter, endFilter)
    }

    /**
     * Keeps one count per month/year pair. If a row exists with count 2, the next expense for that
     * pair makes it 3; if no row exists, a new one starts at 1.
     */
    private fun upsertMonth(expM: Int, expY: Int) {
        val month = monthDao.fetch(expM, expY)
        if (month != null) {
            month.count += 1
            monthDao.update(month)
        } else {
            monthDao.insert(Month(expM, expY, 1))
        }
    }

    /**
     * Mirrors upsertMonth: a count of 1 drops to 0 and the row is deleted, so no month with zero
     * expenses is kept. A missing row is ignored.
     */
    private fun upleteMonth(expM: Int, expY: Int) {
        val month = monthDao.fetch(expM, expY)
        if (month != null) {
            month.count -= 1
            if (month.count == 0)
                monthDao.delete(month)
            else
                monthDao.update(month)
        }
    }

    /**
     * A description containing '#' is split on single spaces, and every word becomes an entry, not
     * only the words starting with '#'. Without '#', the whole description is one entry. For
     * example, "lunch #food" gives "lunch" and "#food", while "lunch out" stays "lunch out".
     */
    private fun upsertHashtag(expD: String) {
        val list = mutableListOf<String>()
        if (expD.contains("#")) {
            for (s in expD.split(" ")) {
                list.add(s)
            }
        }
        else
            list.add(expD)

        for (s in list) {
            val hashtag = hashtagDao.fetch(s)
            // Only entries not yet stored are upserted; existing ones are left as they are.
            if (hashtag == null) {
                hashtagDao.upsert(Hashtag(s))
            } else {
                continue
            }
        }
    }

    /**
     * Removes the entries upsertHashtag made for this description, split the same way, except
     * those that a remaining expense's description still gives.
     */
    private fun upleteHashtag(expD: String) {
        // Must split exactly as upsertHashtag does, or the entries removed here would not match
        // the stored ones.
        fun entries(d: String) = if (d.contains("#")) d.split(" ") else listOf(d)
        // Runs after the expense row is deleted, so the removed expense's own description is not
        // in this list; every delete reads all expenses.
        val used = expenseDao.fetchAll().flatMap { entries(it.description) }
        // List subtraction drops every entry still used elsewhere. For example, deleting "lunch
        // #food" while "dinner #food" remains removes only "lunch".
        for (s in entries(expD) - used) {
            val hashtag = hashtagDao.fetch(s)
            if (hashtag != null)
                hashtagDao.delete(hashtag)
        }
    }
}
