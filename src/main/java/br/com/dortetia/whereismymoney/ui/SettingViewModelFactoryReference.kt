/*
 * Captures the full SettingViewModelFactory type at runtime for Kodein binding lookups.
 */
package br.com.dortetia.whereismymoney.ui

import br.com.dortetia.whereismymoney.mvvm.SettingViewModelFactory

import org.kodein.di.TypeReference

class SettingViewModelFactoryReference: TypeReference<SettingViewModelFactory>()
