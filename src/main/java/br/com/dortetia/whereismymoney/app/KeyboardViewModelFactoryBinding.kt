/*
 * Supplies a KeyboardViewModelFactory to Kodein; the factory takes no dependencies, so invoke
 * ignores the container and just constructs it.
 */
package br.com.dortetia.whereismymoney.app

import br.com.dortetia.whereismymoney.mvvm.KeyboardViewModelFactory

import org.kodein.di.bindings.NoArgBindingKodein

internal object KeyboardViewModelFactoryBinding : Function1<NoArgBindingKodein<*>, KeyboardViewModelFactory> {
    override fun invoke(kodein: NoArgBindingKodein<*>): KeyboardViewModelFactory {
        return KeyboardViewModelFactory()
    }
}
