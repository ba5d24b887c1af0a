/*
 * Captures CategoryRepository as a runtime generic type via Kodein's TypeReference.
 */
package br.com.dortetia.whereismymoney.app

import br.com.dortetia.whereismymoney.data.repository.CategoryRepository
import org.kodein.di.TypeReference

class BindCategoryRepositoryType : TypeReference<CategoryRepository>()
