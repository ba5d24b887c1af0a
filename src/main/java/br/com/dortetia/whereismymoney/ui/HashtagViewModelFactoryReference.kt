/*
 * Captures the full HashtagViewModelFactory type at runtime for Kodein binding lookups.
 */
package br.com.dortetia.whereismymoney.ui

import br.com.dortetia.whereismymoney.mvvm.HashtagViewModelFactory

import org.kodein.di.TypeReference

class HashtagViewModelFactoryReference: TypeReference<HashtagViewModelFactory>()
