/*
 * Captures KeyboardViewModelFactory as a runtime generic type through a Kodein TypeReference
 * subclass.
 */
package br.com.dortetia.whereismymoney.app

import br.com.dortetia.whereismymoney.mvvm.KeyboardViewModelFactory
import org.kodein.di.TypeReference

class ProviderKeyboardViewModelFactoryType : TypeReference<KeyboardViewModelFactory>()
