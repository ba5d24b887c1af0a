/*
 * Captures HashtagDao as a runtime generic type via Kodein's TypeReference.
 */
package br.com.dortetia.whereismymoney.app

import br.com.dortetia.whereismymoney.data.db.dao.HashtagDao
import org.kodein.di.TypeReference

class SingletonHashtagDaoType : TypeReference<HashtagDao>()
