/*
 * Builds a CategoryViewModel around the given repository for ViewModelProvider; create ignores the
 * requested class and casts the new instance to T.
 */
package br.com.dortetia.whereismymoney.mvvm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import br.com.dortetia.whereismymoney.data.repository.CategoryRepository

class CategoryViewModelFactory(private val repository: CategoryRepository) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return CategoryViewModel(repository) as T
    }
}
