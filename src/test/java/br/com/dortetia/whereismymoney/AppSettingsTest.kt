/*
 * Checks under Robolectric that App's settings and cache survive a restart through onCreate. It
 * also checks that prefs stamped with an older PREFS_VERSION lose their other keys, while the
 * loaded values are written back and the version is raised to 1006.
 */
package br.com.dortetia.whereismymoney

import br.com.dortetia.whereismymoney.app.App
import br.com.dortetia.whereismymoney.models.CacheBase
import br.com.dortetia.whereismymoney.utils.Consts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppSettingsTest {

    @Test
    fun settingsPersistAcrossRestartsAndOldPrefsAreWipedKeepingValues() {
        val app = App()
        // Even before onCreate runs, the prefs already carry version 1006.
        assertEquals(1006, app.prefs.getInt(Consts.PREFS_VERSION, 0))
        app.settings.categoriesType = 1
        app.settings.usedTimes = 7
        app.cache.billing = CacheBase("key", 99L, "sku001")
        fun values() = listOf(app.settings.categoriesType, app.settings.usedTimes, app.cache.billing.key)

        app.onCreate() // restart with current prefs: loaded from them
        assertEquals(listOf(1, 7, "key"), values())
        // A separately loaded Settings reads the same count, so the value reached the prefs and is
        // not only held in memory.
        assertEquals(7, app.Settings().apply { load() }.usedTimes)

        app.prefs.edit().putInt(Consts.PREFS_VERSION, 1005).putString("stale", "x").apply()
        app.onCreate() // restart with old prefs: wiped, loaded values kept and written back
        assertEquals(listOf(1, 7, "key"), values())
        app.onCreate()
        assertEquals(listOf(1, 7, "key"), values())
        assertFalse(app.prefs.contains("stale"))
        assertEquals(1006, app.prefs.getInt(Consts.PREFS_VERSION, 0))
    }
}
