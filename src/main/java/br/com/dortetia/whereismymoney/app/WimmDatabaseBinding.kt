/*
 * Kodein binding function that resolves the Android Context from the container. It then constructs
 * a new WimmDatabase from that Context each time it is invoked.
 */
package br.com.dortetia.whereismymoney.app

import android.content.Context
import br.com.dortetia.whereismymoney.data.db.WimmDatabase
import org.kodein.di.bindings.NoArgSimpleBindingKodein
import org.kodein.di.generic.instance

internal object WimmDatabaseBinding : (NoArgSimpleBindingKodein<*>) -> WimmDatabase {

    override fun invoke(kodein: NoArgSimpleBindingKodein<*>): WimmDatabase {
        val context: Context = kodein.instance()
        return WimmDatabase(context)
    }
}
