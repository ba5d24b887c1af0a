/*
 * Base ViewModel that is also a CoroutineScope, so coroutines launched from it run on uiContext
 * combined with job. Subclasses receive events of type T through handleEvent. Read-only error and
 * loading LiveData are exposed over private mutable ones.
 */
package br.com.dortetia.whereismymoney.mvvm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

abstract class BaseViewModel<T>(private val uiContext: CoroutineContext) : ViewModel(),
    CoroutineScope {

    private val _error = MutableLiveData<String>()
    val error: LiveData<String>
        get() = _error

    private val _loading = MutableLiveData<Unit>()
    val loading: LiveData<Unit>
        get() = _loading

    abstract fun handleEvent(event: T)

    /**
     * This getter is evaluated on each read, so it picks up whatever Job is in job at that moment.
     */
    override val coroutineContext: CoroutineContext
        get() = uiContext + job

    /**
     * Subclasses may replace this; later launches then use the new Job.
     */
    protected var job: Job = Job()

}
