/*
 * Provides the SettingDao to Kodein: the function resolves the database from the container and
 * returns the setting DAO it exposes.
 */
package br.com.dortetia.whereismymoney.app

import br.com.dortetia.whereismymoney.data.db.WimmDatabase
import br.com.dortetia.whereismymoney.data.db.dao.SettingDao

import org.kodein.di.TT
import org.kodein.di.TypeReference
import org.kodein.di.bindings.NoArgSimpleBindingKodein

/**
 * As a Function1 object it has the same type as a Kotlin lambda from binding context to DAO, so it
 * can be passed where such a lambda is expected.
 */
internal object SettingDaoBinding : Function1<NoArgSimpleBindingKodein<*>, SettingDao> {
    override fun invoke(kodein: NoArgSimpleBindingKodein<*>): SettingDao {
        // The DAO comes from the untagged WimmDatabase binding.
        val db: WimmDatabase = kodein.Instance(TT(object :
                TypeReference<WimmDatabase>() {}), null)
        return db.settingDao()
    }
}
