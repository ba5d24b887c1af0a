/*
 * Kodein binding function that resolves an ExpenseRepository from the container. It wraps that
 * repository in a new ExpenseViewModelFactory, so an ExpenseRepository binding must already be
 * registered.
 */
package br.com.dortetia.whereismymoney.app

import br.com.dortetia.whereismymoney.data.repository.ExpenseRepository
import br.com.dortetia.whereismymoney.mvvm.ExpenseViewModelFactory
import org.kodein.di.bindings.NoArgBindingKodein
import org.kodein.di.generic.instance

internal object ExpenseViewModelFactoryBinding : (NoArgBindingKodein<*>) -> ExpenseViewModelFactory {

    override fun invoke(kodein: NoArgBindingKodein<*>): ExpenseViewModelFactory {
        val repository = kodein.instance<ExpenseRepository>()
        return ExpenseViewModelFactory(repository)
    }
}
