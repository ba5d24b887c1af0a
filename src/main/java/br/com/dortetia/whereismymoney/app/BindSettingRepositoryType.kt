/*
 * Captures SettingRepository as a runtime generic type via Kodein's TypeReference.
 */
package br.com.dortetia.whereismymoney.app

import br.com.dortetia.whereismymoney.data.repository.SettingRepository
import org.kodein.di.TypeReference

class BindSettingRepositoryType : TypeReference<SettingRepository>()
