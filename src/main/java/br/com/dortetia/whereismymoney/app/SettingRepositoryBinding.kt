/*
 * Provides the SettingRepository to Kodein: it resolves the untagged DataManager from the
 * container and returns that manager's setting repository rather than constructing one.
 */
package br.com.dortetia.whereismymoney.app

import br.com.dortetia.whereismymoney.data.DataManager
import br.com.dortetia.whereismymoney.data.repository.SettingRepository

import org.kodein.di.TT
import org.kodein.di.TypeReference
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object SettingRepositoryBinding : Function1<NoArgSimpleBindingKodein<*>, SettingRepository> {
    override fun invoke(kodein: NoArgSimpleBindingKodein<*>): SettingRepository {
        return kodein.Instance(TT(object : TypeReference<DataManager>() {}), null).settingRepository()
    }
}
