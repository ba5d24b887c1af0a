/*
 * Room data-access interface for the months table. Rows are looked up by their month and year pair
 * rather than by id, with single-row insert, update and delete plus a full clear.
 */
package br.com.dortetia.whereismymoney.data.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import br.com.dortetia.whereismymoney.data.db.entity.Month

@Dao
interface MonthDao {
    @Query("SELECT * FROM months")
    fun fetchAll(): List<Month>

    @Query("SELECT * FROM months WHERE month =:month AND year =:year")
    fun fetch(month: Int, year: Int): Month

    @Insert
    fun insert(month: Month)

    @Update
    fun update(month: Month)

    @Delete
    fun delete(month: Month)

    @Query("DELETE FROM months")
    fun deleteAll()
}
