/*
 * Captures the full CategoryViewModelFactory type at runtime for Kodein binding lookups.
 */
package br.com.dortetia.whereismymoney.ui

import br.com.dortetia.whereismymoney.mvvm.CategoryViewModelFactory

import org.kodein.di.TypeReference

class CategoryViewModelFactoryReference: TypeReference<CategoryViewModelFactory>()
