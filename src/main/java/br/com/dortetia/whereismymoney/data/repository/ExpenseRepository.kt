/*
 * Declares the expense storage operations: plain CRUD, lookups by parcel id and by date range, and
 * a bulk category change limited to a date range.
 */
package br.com.dortetia.whereismymoney.data.repository

import br.com.dortetia.whereismymoney.data.db.entity.Category
import br.com.dortetia.whereismymoney.data.db.entity.Expense
import java.util.Date

interface ExpenseRepository {
    /**
     * Returns the stored row's id as a Long.
     */
    fun insert(expense: Expense): Long
    fun update(expense: Expense)
    fun delete(expense: Expense)
    fun deleteAll()
    fun fetch(id: Int): Expense
    fun fetchAll(): List<Expense>
    fun fetchAllParcels(id: Int): List<Expense>
    fun selectAllFromMonth(start: Date, end: Date): List<Expense>
    fun updateAllCategories(c: Category, startFilter: Date, endFilter: Date)
}
