/*
 * Builds the CategoryDao for dependency injection: Kodein calls this function object, which looks
 * up the database and returns its category DAO.
 */
package br.com.dortetia.whereismymoney.app

import br.com.dortetia.whereismymoney.data.db.WimmDatabase
import br.com.dortetia.whereismymoney.data.db.dao.CategoryDao

import org.kodein.di.TT
import org.kodein.di.TypeReference
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object CategoryDaoBinding : Function1<NoArgSimpleBindingKodein<*>, CategoryDao> {
    override fun invoke(kodein: NoArgSimpleBindingKodein<*>): CategoryDao {
        // A null tag resolves the untagged WimmDatabase binding.
        val db: WimmDatabase = kodein.Instance(TT(object :
                TypeReference<WimmDatabase>() {}), null)
        return db.categoryDao()
    }
}
