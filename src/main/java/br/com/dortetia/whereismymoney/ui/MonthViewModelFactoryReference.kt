/*
 * Captures the full MonthViewModelFactory type at runtime for Kodein binding lookups.
 */
package br.com.dortetia.whereismymoney.ui

import br.com.dortetia.whereismymoney.mvvm.MonthViewModelFactory

import org.kodein.di.TypeReference

class MonthViewModelFactoryReference: TypeReference<MonthViewModelFactory>()
