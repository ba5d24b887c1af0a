/*
 * Gives ViewModelProvider a new MainViewModel with no arguments; create returns it cast to T,
 * whatever class is requested.
 */
package br.com.dortetia.whereismymoney.mvvm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class MainViewModelFactory : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return MainViewModel() as T
    }
}
