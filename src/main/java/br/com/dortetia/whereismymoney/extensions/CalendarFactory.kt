/*
 * Supplies a fresh Calendar for the default zone and locale per call.
 */
package br.com.dortetia.whereismymoney.extensions

import java.util.Calendar

object CalendarFactory : () -> Calendar {
    override fun invoke(): Calendar {
        return Calendar.getInstance()
    }
}
