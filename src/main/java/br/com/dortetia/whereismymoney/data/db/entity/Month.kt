/*
 * Room entity storing a count for one month and year, keyed by a generated id.
 */
package br.com.dortetia.whereismymoney.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "months")
data class Month (
    var month: Int = 0,
    var year: Int = 0,
    var count: Int = 0
) {
    @PrimaryKey(autoGenerate = true) var id = 0
}
