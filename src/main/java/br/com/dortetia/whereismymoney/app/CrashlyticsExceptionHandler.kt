/*
 * Coroutine exception handler that passes each exception it receives to Crashlytics.logException.
 */
package br.com.dortetia.whereismymoney.app

import com.crashlytics.android.Crashlytics
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * It is registered under whatever context key the caller supplies.
 */
class CrashlyticsExceptionHandler(
    key: CoroutineContext.Key<*>
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(
        context: CoroutineContext,
        exception: Throwable
    ) {
        // The exception is logged only, not rethrown.
        Crashlytics.logException(exception)
    }
}
