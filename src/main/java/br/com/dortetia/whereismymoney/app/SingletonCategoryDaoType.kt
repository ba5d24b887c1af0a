/*
 * Captures CategoryDao as a runtime generic type via Kodein's TypeReference.
 */
package br.com.dortetia.whereismymoney.app

import br.com.dortetia.whereismymoney.data.db.dao.CategoryDao
import org.kodein.di.TypeReference

class SingletonCategoryDaoType : TypeReference<CategoryDao>()
