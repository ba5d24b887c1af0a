/*
 * Implements SettingRepository by delegating each call unchanged to SettingDao, so both new and
 * replaced settings go through the DAO's upsert.
 */
package br.com.dortetia.whereismymoney.data.repository

import br.com.dortetia.whereismymoney.data.db.dao.SettingDao
import br.com.dortetia.whereismymoney.data.db.entity.Setting

class SettingRepositoryImpl (private val settingDao: SettingDao): SettingRepository {

    override fun upsert(setting: Setting) {
        settingDao.upsert(setting)
    }

    override fun delete(setting: Setting) {
        settingDao.delete(setting)
    }

    override fun deleteAll() {
        settingDao.deleteAll()
    }

    /**
     * A null result from the DAO is passed through for an unknown key.
     */
    override fun fetch(key: String): Setting? {
        return settingDao.fetch(key)
    }

    override fun fetchAll(): List<Setting> {
        return settingDao.fetchAll()
    }
}
