/*
 * Room entity for a hashtag text, keyed by a generated id.
 */
package br.com.dortetia.whereismymoney.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "hashtags")
data class Hashtag (
    var tag: String = ""
) {
    @PrimaryKey(autoGenerate = true) var id = 0
}
