/*
 * Captures HashtagViewModelFactory as a runtime generic type via Kodein's TypeReference.
 */
package br.com.dortetia.whereismymoney.app

import br.com.dortetia.whereismymoney.mvvm.HashtagViewModelFactory
import org.kodein.di.TypeReference

class ProviderHashtagViewModelFactoryType : TypeReference<HashtagViewModelFactory>()
