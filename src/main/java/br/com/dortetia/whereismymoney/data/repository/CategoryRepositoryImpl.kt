/*
 * Implements CategoryRepository by passing every call straight to CategoryDao, with no caching,
 * checks or added logic, so results and failures are whatever the DAO gives.
 */
package br.com.dortetia.whereismymoney.data.repository

import br.com.dortetia.whereismymoney.data.db.dao.CategoryDao
import br.com.dortetia.whereismymoney.data.db.entity.Category

class CategoryRepositoryImpl (private val categoryDao: CategoryDao): CategoryRepository {

    override fun insert(category: Category) {
        categoryDao.insert(category)
    }

    override fun update(category: Category) {
        categoryDao.update(category)
    }

    override fun delete(category: Category) {
        categoryDao.delete(category)
    }

    override fun deleteAll() {
        categoryDao.deleteAll()
    }

    /**
     * The non-null return type models no absent case here, unlike the nullable fetches of the
     * hashtag, month and setting repositories.
     */
    override fun fetch(id: Int): Category {
        return categoryDao.fetch(id)
    }

    override fun fetchAll(): List<Category> {
        return categoryDao.fetchAll()
    }
}
