/*
 * Captures DataManager as a runtime generic type via Kodein's TypeReference.
 */
package br.com.dortetia.whereismymoney.app

import br.com.dortetia.whereismymoney.data.DataManager
import org.kodein.di.TypeReference

class BindDataManagerType : TypeReference<DataManager>()
