/*
 * Captures DataManagerImpl as a runtime generic type via Kodein's TypeReference.
 */
package br.com.dortetia.whereismymoney.app

import br.com.dortetia.whereismymoney.data.DataManagerImpl
import org.kodein.di.TypeReference

class SingletonDataManagerImplType : TypeReference<DataManagerImpl>()
