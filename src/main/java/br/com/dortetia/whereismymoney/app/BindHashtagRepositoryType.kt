/*
 * Captures HashtagRepository as a runtime generic type via Kodein's TypeReference.
 */
package br.com.dortetia.whereismymoney.app

import br.com.dortetia.whereismymoney.data.repository.HashtagRepository
import org.kodein.di.TypeReference

class BindHashtagRepositoryType : TypeReference<HashtagRepository>()
