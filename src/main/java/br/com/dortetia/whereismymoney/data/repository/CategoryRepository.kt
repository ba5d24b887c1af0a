/*
 * Declares the category storage operations callers rely on, so they depend on this contract rather
 * than on the database access object.
 */
package br.com.dortetia.whereismymoney.data.repository

import br.com.dortetia.whereismymoney.data.db.entity.Category

interface CategoryRepository {
    fun insert(category: Category)
    fun update(category: Category)
    fun delete(category: Category)
    fun deleteAll()
    fun fetch(id: Int): Category
    fun fetchAll(): List<Category>
}
