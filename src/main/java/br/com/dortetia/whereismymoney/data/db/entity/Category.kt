/*
 * Room entity for a category with title, value, icon, warning, caution and enabled flag.
 */
package br.com.dortetia.whereismymoney.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "categories")
data class Category (
    var title: String = "",
    var value: Double = 0.0,
    var icon: String = "",
    var warning: Int = 0,
    var caution: Int = 0,
    var enabled: Int = 1
) {
    /**
     * Zero means unsaved; Room assigns the id on insert.
     */
    @PrimaryKey(autoGenerate = true) var id = 0
}
