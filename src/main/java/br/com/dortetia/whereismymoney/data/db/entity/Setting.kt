/*
 * Room entity for a string key and value with an enabled flag, keyed by a generated id.
 */
package br.com.dortetia.whereismymoney.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "settings")
data class Setting (
    var key: String = "",
    var value: String = "",
    var enabled: Int = 0
) {
    @PrimaryKey(autoGenerate = true) var id = 0
}
