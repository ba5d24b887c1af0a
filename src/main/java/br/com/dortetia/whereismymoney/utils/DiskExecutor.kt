/*
 * Runs submitted tasks on one background thread, one at a time, in submission order.
 */
package br.com.dortetia.whereismymoney.utils

import java.util.concurrent.Executor
import java.util.concurrent.Executors

class DiskExecutor :
    Executor {
    private val diskExecutor = Executors.newSingleThreadExecutor()
    override fun execute(command: Runnable) {
        diskExecutor.execute(command)
    }
}
