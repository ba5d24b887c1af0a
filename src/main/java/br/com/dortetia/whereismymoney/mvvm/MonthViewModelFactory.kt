/*
 * Builds a MonthViewModel around the given repository for ViewModelProvider; create ignores the
 * requested class and casts the new instance to T.
 */
package br.com.dortetia.whereismymoney.mvvm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import br.com.dortetia.whereismymoney.data.repository.MonthRepository

class MonthViewModelFactory(private val repository: MonthRepository) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return MonthViewModel(repository) as T
    }
}
