// Stand-in for Play services' Task (com.google.android.gms.tasks): a task that is already complete when returned.
package com.google.android.gms.tasks

import android.app.Activity

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}

class Task<T> private constructor(val result: T?, val exception: Exception?) {

    val isSuccessful: Boolean get() = exception == null

    fun addOnCompleteListener(activity: Activity, listener: OnCompleteListener<T>): Task<T> {
        // Calls the listener now on this thread; Play services posts it to the main thread.
        listener.onComplete(this)
        return this
    }

    @Suppress("UNCHECKED_CAST")
    fun addOnSuccessListener(listener: OnSuccessListener<T>): Task<T> {
        if (isSuccessful) listener.onSuccess(result as T)
        return this
    }

    companion object {
        fun <T> succeeded(result: T): Task<T> = Task(result, null)

        fun <T> failed(exception: Exception): Task<T> = Task(null, exception)
    }
}
