/*
 * Captures SettingViewModelFactory as a runtime generic type via Kodein's TypeReference.
 */
package br.com.dortetia.whereismymoney.app

import br.com.dortetia.whereismymoney.mvvm.SettingViewModelFactory
import org.kodein.di.TypeReference

class ProviderSettingViewModelFactoryType : TypeReference<SettingViewModelFactory>()
