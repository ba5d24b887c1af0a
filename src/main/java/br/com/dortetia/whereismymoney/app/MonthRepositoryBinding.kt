/*
 * Kodein binding function that produces a MonthRepository by resolving the DataManager from the
 * container. It then returns that manager's monthRepository(), so the DataManager must be bound.
 */
package br.com.dortetia.whereismymoney.app

import br.com.dortetia.whereismymoney.data.DataManager
import br.com.dortetia.whereismymoney.data.repository.MonthRepository
import org.kodein.di.bindings.NoArgSimpleBindingKodein
import org.kodein.di.generic.instance

internal object MonthRepositoryBinding : (NoArgSimpleBindingKodein<*>) -> MonthRepository {

    override fun invoke(kodein: NoArgSimpleBindingKodein<*>): MonthRepository {
        return kodein.instance<DataManager>().monthRepository()
    }
}
