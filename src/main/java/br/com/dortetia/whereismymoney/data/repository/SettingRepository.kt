/*
 * Declares the settings storage operations keyed by a string; fetch yields null for an unknown
 * key.
 */
package br.com.dortetia.whereismymoney.data.repository

import br.com.dortetia.whereismymoney.data.db.entity.Setting

interface SettingRepository {
    fun upsert(setting: Setting)
    fun delete(setting: Setting)
    fun deleteAll()
    fun fetch(key: String): Setting?
    fun fetchAll(): List<Setting>
}
