/*
 * Captures ExpenseDao as a runtime generic type via Kodein's TypeReference.
 */
package br.com.dortetia.whereismymoney.app

import br.com.dortetia.whereismymoney.data.db.dao.ExpenseDao
import org.kodein.di.TypeReference

class SingletonExpenseDaoType : TypeReference<ExpenseDao>()
