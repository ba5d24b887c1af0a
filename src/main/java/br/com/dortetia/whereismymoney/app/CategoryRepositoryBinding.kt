/*
 * Kodein binding function that produces a CategoryRepository by resolving the DataManager from the
 * container. It then returns that manager's categoryRepository(), so the DataManager binding must
 * exist first.
 */
package br.com.dortetia.whereismymoney.app

import br.com.dortetia.whereismymoney.data.DataManager
import br.com.dortetia.whereismymoney.data.repository.CategoryRepository
import org.kodein.di.bindings.NoArgSimpleBindingKodein
import org.kodein.di.generic.instance

internal object CategoryRepositoryBinding : (NoArgSimpleBindingKodein<*>) -> CategoryRepository {

    override fun invoke(kodein: NoArgSimpleBindingKodein<*>): CategoryRepository {
        return kodein.instance<DataManager>().categoryRepository()
    }
}
