/*
 * Provides the MonthDao to Kodein: invoking this function object resolves the database from the
 * container and returns its month DAO.
 */
package br.com.dortetia.whereismymoney.app

import br.com.dortetia.whereismymoney.data.db.WimmDatabase
import br.com.dortetia.whereismymoney.data.db.dao.MonthDao

import org.kodein.di.TT
import org.kodein.di.TypeReference
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object MonthDaoBinding : Function1<NoArgSimpleBindingKodein<*>, MonthDao> {
    override fun invoke(kodein: NoArgSimpleBindingKodein<*>): MonthDao {
        // The DAO comes from the untagged WimmDatabase binding.
        val db: WimmDatabase = kodein.Instance(TT(object :
                TypeReference<WimmDatabase>() {}), null)
        // The database, not this binding, decides how the DAO instance is produced.
        return db.monthDao()
    }
}
