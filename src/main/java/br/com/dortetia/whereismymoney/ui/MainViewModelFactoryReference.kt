/*
 * Captures the full MainViewModelFactory type at runtime for Kodein binding lookups.
 */
package br.com.dortetia.whereismymoney.ui

import br.com.dortetia.whereismymoney.mvvm.MainViewModelFactory

import org.kodein.di.TypeReference

class MainViewModelFactoryReference: TypeReference<MainViewModelFactory>()
