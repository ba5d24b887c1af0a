/*
 * Captures the full ExpenseViewModelFactory type at runtime for Kodein binding lookups.
 */
package br.com.dortetia.whereismymoney.ui

import br.com.dortetia.whereismymoney.mvvm.ExpenseViewModelFactory

import org.kodein.di.TypeReference

class ExpenseViewModelFactoryReference: TypeReference<ExpenseViewModelFactory>()
