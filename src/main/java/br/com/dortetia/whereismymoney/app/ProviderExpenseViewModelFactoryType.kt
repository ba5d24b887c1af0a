/*
 * Captures ExpenseViewModelFactory as a runtime generic type via Kodein's TypeReference.
 */
package br.com.dortetia.whereismymoney.app

import br.com.dortetia.whereismymoney.mvvm.ExpenseViewModelFactory
import org.kodein.di.TypeReference

class ProviderExpenseViewModelFactoryType : TypeReference<ExpenseViewModelFactory>()
