/*
 * Captures MonthViewModelFactory as a runtime generic type via Kodein's TypeReference.
 */
package br.com.dortetia.whereismymoney.app

import br.com.dortetia.whereismymoney.mvvm.MonthViewModelFactory
import org.kodein.di.TypeReference

class ProviderMonthViewModelFactoryType : TypeReference<MonthViewModelFactory>()
