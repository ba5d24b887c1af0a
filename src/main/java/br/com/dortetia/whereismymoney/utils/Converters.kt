/*
 * Lets Room store a Date as its millisecond timestamp Long and read it back, with null mapping to
 * null in both directions.
 */
package br.com.dortetia.whereismymoney.utils

import androidx.room.TypeConverter
import java.util.Date

import kotlin.jvm.JvmStatic

object Converters {
    @TypeConverter
    @JvmStatic
    fun fromTimestamp(value: Long?): Date? {
        return value?.let { Date(it) }
    }

    @TypeConverter
    @JvmStatic
    fun dateToTimestamp(value: Date?): Long? {
        return value?.time
    }
}
