/*
 * Captures ExpenseRepository as a runtime generic type via Kodein's TypeReference.
 */
package br.com.dortetia.whereismymoney.app

import br.com.dortetia.whereismymoney.data.repository.ExpenseRepository
import org.kodein.di.TypeReference

class SingletonExpenseRepositoryType : TypeReference<ExpenseRepository>()
