/*
 * Gives ViewModelProvider a new KeyboardViewModel with no arguments; create returns it cast to T,
 * whatever class is requested.
 */
package br.com.dortetia.whereismymoney.mvvm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class KeyboardViewModelFactory : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return KeyboardViewModel() as T
    }
}
