/*
 * Builds a SettingViewModelFactory for Kodein by resolving the SettingRepository from the
 * container and passing it to the factory's constructor.
 */
package br.com.dortetia.whereismymoney.app

import br.com.dortetia.whereismymoney.data.repository.SettingRepository
import br.com.dortetia.whereismymoney.mvvm.SettingViewModelFactory

import org.kodein.di.TT
import org.kodein.di.TypeReference
import org.kodein.di.bindings.NoArgBindingKodein

internal object SettingViewModelFactoryBinding : Function1<NoArgBindingKodein<*>, SettingViewModelFactory> {
    override fun invoke(kodein: NoArgBindingKodein<*>): SettingViewModelFactory {
        // The null tag picks the untagged SettingRepository binding.
        val repository: SettingRepository = kodein.Instance(TT(object :
                TypeReference<SettingRepository>() {}), null)
        return SettingViewModelFactory(repository)
    }
}
