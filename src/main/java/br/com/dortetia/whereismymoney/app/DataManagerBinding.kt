/*
 * Creates a DataManagerImpl for Kodein: the invoke function resolves the database from the
 * container and hands it to the manager's constructor.
 */
package br.com.dortetia.whereismymoney.app

import br.com.dortetia.whereismymoney.data.DataManagerImpl
import br.com.dortetia.whereismymoney.data.db.WimmDatabase

import org.kodein.di.TT
import org.kodein.di.TypeReference
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object DataManagerBinding : Function1<NoArgSimpleBindingKodein<*>, DataManagerImpl> {
    override fun invoke(kodein: NoArgSimpleBindingKodein<*>): DataManagerImpl {
        // DataManagerImpl wraps the untagged WimmDatabase binding.
        val db: WimmDatabase = kodein.Instance(TT(object :
                TypeReference<WimmDatabase>() {}), null)
        // Each call builds a new manager; whether one is reused depends on how this binding is
        // registered.
        return DataManagerImpl(db)
    }
}
