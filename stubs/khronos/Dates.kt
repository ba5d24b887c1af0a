// Stand-in for the khronos date library (khronos): only the members this app calls.
package khronos

import java.util.Calendar
import java.util.Date

object Dates {
    /** The current moment. */
    val today: Date
        get() = Date()

    /** Midnight of the given day; month is 1-based (1 = January). */
    fun of(year: Int, month: Int, day: Int): Date = Calendar.getInstance().run {
        clear()
        set(year, month - 1, day)
        time
    }
}

/** Midnight of the first day of this date's month. */
val Date.beginningOfMonth: Date
    get() = Calendar.getInstance().run {
        time = this@beginningOfMonth
        set(Calendar.DAY_OF_MONTH, 1)
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
        time
    }

/** The last millisecond of the last day of this date's month. */
val Date.endOfMonth: Date
    get() = Calendar.getInstance().run {
        time = this@endOfMonth
        set(Calendar.DAY_OF_MONTH, getActualMaximum(Calendar.DAY_OF_MONTH))
        set(Calendar.HOUR_OF_DAY, 23)
        set(Calendar.MINUTE, 59)
        set(Calendar.SECOND, 59)
        set(Calendar.MILLISECOND, 999)
        time
    }
