/*
 * Captures MonthRepository as a runtime generic type via Kodein's TypeReference.
 */
package br.com.dortetia.whereismymoney.app

import br.com.dortetia.whereismymoney.data.repository.MonthRepository
import org.kodein.di.TypeReference

class BindMonthRepositoryType : TypeReference<MonthRepository>()
