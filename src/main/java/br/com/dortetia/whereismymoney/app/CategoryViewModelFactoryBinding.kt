/*
 * Kodein binding function that resolves a CategoryRepository from the container. It wraps that
 * repository in a new CategoryViewModelFactory, so a CategoryRepository binding must already be
 * registered.
 */
package br.com.dortetia.whereismymoney.app

import br.com.dortetia.whereismymoney.data.repository.CategoryRepository
import br.com.dortetia.whereismymoney.mvvm.CategoryViewModelFactory
import org.kodein.di.bindings.NoArgBindingKodein
import org.kodein.di.generic.instance

internal object CategoryViewModelFactoryBinding : (NoArgBindingKodein<*>) -> CategoryViewModelFactory {

    override fun invoke(kodein: NoArgBindingKodein<*>): CategoryViewModelFactory {
        val repository = kodein.instance<CategoryRepository>()
        return CategoryViewModelFactory(repository)
    }
}
