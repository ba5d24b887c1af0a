/*
 * Kodein type token that keeps the full CategoryViewModelFactory type for lookups.
 */
package br.com.dortetia.whereismymoney.ui

import br.com.dortetia.whereismymoney.mvvm.CategoryViewModelFactory

import org.kodein.di.TypeReference

class CategoryViewModelFactoryType : TypeReference<CategoryViewModelFactory>()
