/*
 * Reads Setting rows from SettingRepository into oneSetting or allSettings, then posts true to the
 * matching LiveData. fetchOne and fetchAll run on an IO coroutine and use postValue. exportData
 * runs on the calling thread and renders every stored setting as an INSERT for settings_table.
 */
package br.com.dortetia.whereismymoney.mvvm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.dortetia.whereismymoney.data.db.entity.Setting
import br.com.dortetia.whereismymoney.data.repository.SettingRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SettingViewModel(private val repository: SettingRepository) : ViewModel() {

    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * Posted true after each fetchOne even when fetch returns null, so observers must check
     * oneSetting themselves.
     */
    var onGetOneSetting = MutableLiveData<Boolean>()
    var oneSetting: Setting? = null

    var onGetAllSettings = MutableLiveData<Boolean>()
    var allSettings = mutableListOf<Setting>()

    fun fetchOne(key: String) = scope.launch {
        oneSetting = repository.fetch(key)
        onGetOneSetting.postValue(true)
    }

    fun fetchAll() = scope.launch {
        val tmpList = repository.fetchAll()
        // On a null list, allSettings keeps its earlier contents and no signal is posted.
        if (tmpList != null) {
            allSettings.clear()
            allSettings.addAll(tmpList)
            onGetAllSettings.postValue(true)
        }
    }

    fun exportData(): String {
        var ret = "\n\n\n\n"
        val tmpList = repository.fetchAll()
        if (tmpList != null) {
            // For example, key k with value it's yields INSERT INTO settings_table (set_key,
            // set_value) VALUES ('k', 'it''s');
            for (item in tmpList) {
                // quotes are doubled so the values stay valid SQL string literals
                ret += "\n" +
                        "INSERT INTO settings_table " +
                            "(set_key, set_value) " +
                        "VALUES " +
                            "('${"${item.key}".replace("'", "''")}', '${"${item.value}".replace("'", "''")}'" +
                        ");"
            }
        }

        return ret
    }
}
