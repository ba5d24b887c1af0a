package br.com.dortetia.whereismymoney.data

import br.com.dortetia.whereismymoney.data.db.WimmDatabase
import br.com.dortetia.whereismymoney.data.repository.CategoryRepository
import br.com.dortetia.whereismymoney.data.repository.CategoryRepositoryImpl
import br.com.dortetia.whereismymoney.data.repository.ExpenseRepository
import br.com.dortetia.whereismymoney.data.repository.ExpenseRepositoryImpl
import br.com.dortetia.whereismymoney.data.repository.HashtagRepository
import br.com.dortetia.whereismymoney.data.repository.HashtagRepositoryImpl
import br.com.dortetia.whereismymoney.data.repository.MonthRepository
import br.com.dortetia.whereismymoney.data.repository.MonthRepositoryImpl
import br.com.dortetia.whereismymoney.data.repository.SettingRepository
import br.com.dortetia.whereismymoney.data.repository.SettingRepositoryImpl

/**
 * Implementation of [DataManager].
 */
class DataManagerImpl(private val database: WimmDatabase) : DataManager {

    /**
     * Function to create a new instance of [ExpenseRepository].
     */
    override fun expenseRepository(): ExpenseRepository = ExpenseRepositoryImpl(database.expenseDao(), database.monthDao(),
        database.hashtagDao())

    /**
     * Function to create a new instance of [CategoryRepository].
     */
    override fun categoryRepository(): CategoryRepository = CategoryRepositoryImpl(database.categoryDao())

    /**
     * Function to create a new instance of [MonthRepository].
     */
    override fun monthRepository(): MonthRepository = MonthRepositoryImpl(database.monthDao())

    /**
     * Function to create a new instance of [HashtagRepository].
     */
    override fun hashtagRepository(): HashtagRepository = HashtagRepositoryImpl(database.hashtagDao())

    /**
     * Function to create a new instance of [SettingRepository].
     */
    override fun settingRepository(): SettingRepository = SettingRepositoryImpl(database.settingDao())

}
