/*
 * Wraps a suspending block in a Lazy whose Deferred is created on first access and whose coroutine
 * runs only once started or awaited.
 */
package br.com.dortetia.whereismymoney.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

fun <T> lazyDeferred(block: suspend CoroutineScope.() -> T): Lazy<Deferred<T>> {
    return lazy {
        // One Deferred per Lazy, so every caller shares one result.
        GlobalScope.async(start = CoroutineStart.LAZY) {
            block.invoke(this)
        }
    }
}
