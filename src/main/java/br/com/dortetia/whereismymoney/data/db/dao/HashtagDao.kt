/*
 * Room data-access interface for hashtags. It reads all rows or one by tag, writes through an
 * insert that replaces a conflicting row, and deletes one or all rows.
 */
package br.com.dortetia.whereismymoney.data.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import br.com.dortetia.whereismymoney.data.db.entity.Hashtag

@Dao
interface HashtagDao {
    @Query("SELECT * FROM hashtags")
    fun fetchAll(): List<Hashtag>

    @Query("SELECT * FROM hashtags WHERE tag =:tag")
    fun fetch(tag: String): Hashtag

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsert(hashtag: Hashtag)

    @Delete
    fun delete(hashtag: Hashtag)

    @Query("DELETE FROM hashtags")
    fun deleteAll()
}
