/*
 * Room entity for one expense. It holds copied category fields plus description, payer, amount,
 * date and recurrence text; ExpenseDao refreshes only the copied value, warning and caution.
 */
package br.com.dortetia.whereismymoney.data.db.entity

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import java.util.Date

@Entity(tableName = "expenses")
data class Expense (
    var catID: Int = 0,
    var catTitle: String = "",
    var catIcon: String = "",
    var catValue: Double = 0.0,
    var catWarning: Int = 0,
    var catCaution: Int = 0,
    var description: String = "",
    var paidBy: String = "",
    var value: Double = 0.0,
    var date: Date = Date(),
    var recurring: Int = 0,
    var recurringParcel: String = "1/1"
) {
    @PrimaryKey(autoGenerate = true) var id = 0
    /**
     * pos and recurringTimes are marked ignored, so Room never stores or loads them.
     */
    @Ignore var pos: Int = 0
    @Ignore var recurringTimes: Int = 1
}
