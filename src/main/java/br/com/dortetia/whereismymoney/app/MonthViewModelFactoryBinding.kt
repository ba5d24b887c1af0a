/*
 * Kodein binding function that resolves a MonthRepository from the container. It wraps that
 * repository in a new MonthViewModelFactory, so a MonthRepository binding must already be
 * registered.
 */
package br.com.dortetia.whereismymoney.app

import br.com.dortetia.whereismymoney.data.repository.MonthRepository
import br.com.dortetia.whereismymoney.mvvm.MonthViewModelFactory
import org.kodein.di.bindings.NoArgBindingKodein
import org.kodein.di.generic.instance

internal object MonthViewModelFactoryBinding : (NoArgBindingKodein<*>) -> MonthViewModelFactory {

    override fun invoke(kodein: NoArgBindingKodein<*>): MonthViewModelFactory {
        val repository = kodein.instance<MonthRepository>()
        return MonthViewModelFactory(repository)
    }
}
