/*
 * Supplies a MainViewModelFactory to Kodein; it needs nothing from the container, so each invoke
 * simply constructs a new factory.
 */
package br.com.dortetia.whereismymoney.app

import br.com.dortetia.whereismymoney.mvvm.MainViewModelFactory

import org.kodein.di.bindings.NoArgBindingKodein

internal object MainViewModelFactoryBinding : Function1<NoArgBindingKodein<*>, MainViewModelFactory> {
    override fun invoke(kodein: NoArgBindingKodein<*>): MainViewModelFactory {
        return MainViewModelFactory()
    }
}
