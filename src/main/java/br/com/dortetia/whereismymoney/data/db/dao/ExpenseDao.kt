/*
 * Room data-access interface for expenses. It offers reads and writes by id, an inclusive
 * date-range query and a bulk refresh of copied category numbers. It also looks up every row that
 * shares a recurringParcel prefix.
 */
package br.com.dortetia.whereismymoney.data.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import br.com.dortetia.whereismymoney.data.db.entity.Expense
import java.util.Date

@Dao
interface ExpenseDao {
    @Query("SELECT * FROM expenses")
    fun fetchAll(): List<Expense>

    @Query("SELECT * FROM expenses WHERE id = :id")
    fun fetch(id: Int): Expense

    /**
     * Matches rows whose recurringParcel text before the first '/' equals that of the expense with
     * this id, so '4/6' matches on '4'. Ordering uses the text from '/' onward as strings, so
     * '/10' sorts before '/2'.
     */
    @Query("SELECT * FROM expenses WHERE substr(recurringparcel, 1, instr(recurringparcel, '/') - 1) IN (SELECT substr(recurringparcel, 1, instr(recurringparcel, '/') - 1) FROM expenses WHERE id = :id) ORDER BY substr(recurringparcel, instr(recurringparcel, '/')) ASC")
    fun fetchAllParcels(id: Int): List<Expense>

    /**
     * Returns the SQLite rowid of the new row.
     */
    @Insert
    fun insert(expense: Expense) : Long

    @Update
    fun update(expense: Expense)

    // Copies the category's current limits onto its expenses within the period
    @Query("UPDATE expenses SET catValue = :value, catWarning = :warning, catCaution = :caution WHERE catID = :id AND date >= :start AND date <= :end")
    fun updateAllCategories(id: Int, value: Double, warning: Int, caution: Int, start: Date, end: Date)

    @Delete
    fun delete(expense: Expense)

    @Query("DELETE FROM expenses")
    fun deleteAll()

    /**
     * Both bounds are inclusive, so rows dated exactly at start or end are returned.
     */
    @Query("SELECT * FROM expenses WHERE date >= :start AND date <= :end")
    fun selectAllFromMonth(start: Date, end: Date): List<Expense>
}
