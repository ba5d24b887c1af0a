/*
 * Captures MainViewModelFactory as a runtime generic type via Kodein's TypeReference.
 */
package br.com.dortetia.whereismymoney.app

import br.com.dortetia.whereismymoney.mvvm.MainViewModelFactory
import org.kodein.di.TypeReference

class ProviderMainViewModelFactoryType : TypeReference<MainViewModelFactory>()
