/*
 * Kodein type token that keeps the full KeyboardViewModelFactory type for lookups.
 */
package br.com.dortetia.whereismymoney.ui

import br.com.dortetia.whereismymoney.mvvm.KeyboardViewModelFactory

import org.kodein.di.TypeReference

class KeyboardViewModelFactoryType : TypeReference<KeyboardViewModelFactory>()
