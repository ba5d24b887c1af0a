/*
 * Stores the application from init for invoke; invoking before init throws.
 */
package br.com.dortetia.whereismymoney.app

object App {

    private lateinit var instance: WimmApplication

    fun init(app: WimmApplication) {
        instance = app
    }

    operator fun invoke(): WimmApplication {
        return instance
    }
}
