/*
 * Provides the ExpenseDao to Kodein: invoking this function object resolves the database and
 * returns the DAO it exposes.
 */
package br.com.dortetia.whereismymoney.app

import br.com.dortetia.whereismymoney.data.db.WimmDatabase
import br.com.dortetia.whereismymoney.data.db.dao.ExpenseDao

import org.kodein.di.TT
import org.kodein.di.TypeReference
import org.kodein.di.bindings.NoArgSimpleBindingKodein

/**
 * Takes the no-argument simple binding context, so the DAO needs no parameters from the caller.
 */
internal object ExpenseDaoBinding : Function1<NoArgSimpleBindingKodein<*>, ExpenseDao> {
    override fun invoke(kodein: NoArgSimpleBindingKodein<*>): ExpenseDao {
        // The DAO comes from the untagged WimmDatabase binding.
        val db: WimmDatabase = kodein.Instance(TT(object :
                TypeReference<WimmDatabase>() {}), null)
        return db.expenseDao()
    }
}
