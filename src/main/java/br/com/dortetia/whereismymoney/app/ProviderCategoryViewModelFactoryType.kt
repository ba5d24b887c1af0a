/*
 * Captures CategoryViewModelFactory as a runtime generic type through a Kodein TypeReference
 * subclass.
 */
package br.com.dortetia.whereismymoney.app

import br.com.dortetia.whereismymoney.mvvm.CategoryViewModelFactory
import org.kodein.di.TypeReference

class ProviderCategoryViewModelFactoryType : TypeReference<CategoryViewModelFactory>()
