package br.com.dortetia.whereismymoney.mvvm

/**
 * Simple Result class to wrap the result of a process
 */
sealed class Result<out E, out V> {
    data class Value<V>(val value: V) : Result<Nothing, V>()
    data class Error<E>(val error: E) : Result<E, Nothing>()

    /**
     * save the result if the process works nicely, but if fails
     * save the exception and return an Error object
     */
    companion object Factory {
        /**
         * Only Exception subclasses become Error. Other Throwables, such as Error, propagate to
         * the caller.
         */
        infix fun <V> build(function: () -> V) : Result<Exception, V> {
            return try {
                Value(function())
            } catch (ex: Exception) {
                Error(ex)
            }
        }
    }
}
