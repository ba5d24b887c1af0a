/*
 * Room data-access interface for the categories table. Room generates its implementation; it reads
 * all rows or one by id, and writes or removes single rows.
 */
package br.com.dortetia.whereismymoney.data.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import br.com.dortetia.whereismymoney.data.db.entity.Category

@Dao
interface CategoryDao {
    @Query("SELECT * FROM categories")
    fun fetchAll(): List<Category>

    @Query("SELECT * FROM categories WHERE id =:id")
    fun fetch(id: Int): Category

    @Insert
    fun insert(category: Category)

    @Update
    fun update(category: Category)

    @Delete
    fun delete(category: Category)

    /**
     * Clears the whole table in one statement; expenses keep the category fields they copied.
     */
    @Query("DELETE FROM categories")
    fun deleteAll()
}
