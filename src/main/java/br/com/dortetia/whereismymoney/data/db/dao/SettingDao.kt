/*
 * Room data-access interface for key-value settings. It reads all rows or one by key, and writes
 * through an insert whose conflicting row is replaced rather than rejected.
 */
package br.com.dortetia.whereismymoney.data.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import br.com.dortetia.whereismymoney.data.db.entity.Setting

@Dao
interface SettingDao {
    @Query("SELECT * FROM settings")
    fun fetchAll(): List<Setting>

    @Query("SELECT * FROM settings WHERE key =:key")
    fun fetch(key: String): Setting

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsert(setting: Setting)

    @Delete
    fun delete(setting: Setting)

    @Query("DELETE FROM settings")
    fun deleteAll()
}
