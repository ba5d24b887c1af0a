/*
 * Builds a HashtagViewModel around the given repository for ViewModelProvider; create ignores the
 * requested class and casts the new instance to T.
 */
package br.com.dortetia.whereismymoney.mvvm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import br.com.dortetia.whereismymoney.data.repository.HashtagRepository

class HashtagViewModelFactory(private val repository: HashtagRepository) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return HashtagViewModel(repository) as T
    }
}
