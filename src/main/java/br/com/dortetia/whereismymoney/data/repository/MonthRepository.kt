/*
 * Declares the storage operations for the month counters; a row is looked up by month and year
 * together and may be absent.
 */
package br.com.dortetia.whereismymoney.data.repository

import br.com.dortetia.whereismymoney.data.db.entity.Month

interface MonthRepository {
    fun insert(month: Month)
    fun update(month: Month)
    fun delete(month: Month)
    fun deleteAll()
    fun fetch(month: Int, year: Int): Month?
    fun fetchAll(): List<Month>
}
