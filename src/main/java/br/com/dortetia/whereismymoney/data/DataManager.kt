/*
 * Declares one accessor for each data area: expenses, categories, months, hashtags and settings.
 * Callers reach repositories through this interface instead of the database, and DataManagerImpl
 * builds a new repository on every call.
 */
package br.com.dortetia.whereismymoney.data

import br.com.dortetia.whereismymoney.data.repository.CategoryRepository
import br.com.dortetia.whereismymoney.data.repository.ExpenseRepository
import br.com.dortetia.whereismymoney.data.repository.HashtagRepository
import br.com.dortetia.whereismymoney.data.repository.MonthRepository
import br.com.dortetia.whereismymoney.data.repository.SettingRepository

/**
 * Access point for managing app data.
 */
interface DataManager {

    fun expenseRepository(): ExpenseRepository

    fun categoryRepository(): CategoryRepository

    fun monthRepository(): MonthRepository

    fun hashtagRepository(): HashtagRepository

    fun settingRepository(): SettingRepository

}
