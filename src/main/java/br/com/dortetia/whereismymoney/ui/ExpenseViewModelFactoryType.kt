/*
 * Kodein type token that keeps the full ExpenseViewModelFactory type for lookups.
 */
package br.com.dortetia.whereismymoney.ui

import br.com.dortetia.whereismymoney.mvvm.ExpenseViewModelFactory

import org.kodein.di.TypeReference

class ExpenseViewModelFactoryType : TypeReference<ExpenseViewModelFactory>()
