/*
 * Captures SettingDao as a runtime generic type via Kodein's TypeReference.
 */
package br.com.dortetia.whereismymoney.app

import br.com.dortetia.whereismymoney.data.db.dao.SettingDao
import org.kodein.di.TypeReference

class SingletonSettingDaoType : TypeReference<SettingDao>()
