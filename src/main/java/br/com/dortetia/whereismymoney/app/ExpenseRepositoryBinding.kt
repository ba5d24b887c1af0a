/*
 * Kodein binding function that produces an ExpenseRepository by resolving the DataManager from the
 * container. It then returns that manager's expenseRepository(), so the DataManager must be bound.
 */
package br.com.dortetia.whereismymoney.app

import br.com.dortetia.whereismymoney.data.DataManager
import br.com.dortetia.whereismymoney.data.repository.ExpenseRepository
import org.kodein.di.bindings.NoArgSimpleBindingKodein
import org.kodein.di.generic.instance

internal object ExpenseRepositoryBinding : (NoArgSimpleBindingKodein<*>) -> ExpenseRepository {

    override fun invoke(kodein: NoArgSimpleBindingKodein<*>): ExpenseRepository {
        return kodein.instance<DataManager>().expenseRepository()
    }
}
