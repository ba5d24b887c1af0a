/*
 * Implements MonthRepository as a thin pass-through to MonthDao. Counts written here bypass
 * ExpenseRepositoryImpl, which also raises and lowers the same month rows when expenses are
 * inserted or deleted.
 */
package br.com.dortetia.whereismymoney.data.repository

import br.com.dortetia.whereismymoney.data.db.dao.MonthDao
import br.com.dortetia.whereismymoney.data.db.entity.Month

class MonthRepositoryImpl (private val monthDao: MonthDao): MonthRepository {

    override fun insert(month: Month) {
        monthDao.insert(month)
    }

    override fun update(month: Month) {
        monthDao.update(month)
    }

    override fun delete(month: Month) {
        monthDao.delete(month)
    }

    override fun deleteAll() {
        monthDao.deleteAll()
    }

    /**
     * Null from the DAO means there is no row for that month/year pair.
     */
    override fun fetch(month: Int, year: Int): Month? {
        return monthDao.fetch(month, year)
    }

    override fun fetchAll(): List<Month> {
        return monthDao.fetchAll()
    }
}
