/*
 * Captures WimmDatabase as a runtime generic type via Kodein's TypeReference.
 */
package br.com.dortetia.whereismymoney.app

import br.com.dortetia.whereismymoney.data.db.WimmDatabase
import org.kodein.di.TypeReference

class SingletonWimmDatabaseType : TypeReference<WimmDatabase>()
