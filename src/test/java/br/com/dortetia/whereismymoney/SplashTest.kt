/*
 * Runs the splash screen against different server data and checks which alert it shows: outdated,
 * more outdated, missing settings, or offline. It also checks which alerts still lead on to the
 * main screen. Each test gets a FirebaseServer started with the seed before it and stopped after
 * it. A second test opens the splash through view links and reads the expense actions they set.
 */
package br.com.dortetia.whereismymoney

import android.app.AlertDialog
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_NEUTRAL
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View
import br.com.dortetia.whereismymoney.app.App
import br.com.dortetia.whereismymoney.ui.MainActivity
import br.com.dortetia.whereismymoney.ui.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubs.firebase.FirebaseServer

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    private lateinit var server: FirebaseServer

    @Before
    fun start() { server = startFirebase() }

    @After
    fun stop() = server.stop()

    /** Runs the splash check against [tree] (null keeps the seed) and checks the alert's text and visible buttons. */
    private fun splashAlert(tree: String?, text: String, vararg buttons: String): AlertDialog {
        tree?.let { server.load(it) }
        // Clearing earlier dialogs makes the next latest dialog this launch's own.
        ShadowAlertDialog.reset()
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        val message = shadowOf(alert).message.toString()
        assertTrue(message, message.contains(text))
        // Buttons are compared in positive, negative, neutral order, and only the visible ones
        // count.
        assertEquals(buttons.toList(), listOf(BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL).map { alert.getButton(it) }
            .filter { it.visibility == View.VISIBLE }.map { it.text.toString() })
        return alert
    }

    /**
     * The positive button must lead, once the main looper has run, to MainActivity being started.
     */
    private fun AlertDialog.continuesToMain() {
        getButton(BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val next = shadowOf(App()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun outdatedMissingVersionNoSettingsAndOfflineAlerts() {
        // A settings subtree reused by the first two data sets.
        val settings = "\"settings\":{\"adsTimeBetween\":5}"
        // With history keys 1005, 1006 and 1007 present, the alert allows continuing.
        splashAlert("{\"pro\":{\"history\":{\"1005\":true,\"1006\":true,\"1007\":true},$settings}}",
            "Sua versão está desatualizada", "Continuar", "Ir ao Play").continuesToMain()
        // Without the 1006 key, the only options are Ir ao Play and Sair.
        splashAlert("{\"pro\":{\"history\":{\"1005\":true,\"1007\":true},$settings}}",
            "muito desatualizada", "Ir ao Play", "Sair")
        // Without settings, the alert offers only Sair.
        splashAlert("{\"pro\":{\"history\":{\"1006\":true}}}", "Ops", "Sair")

        // With no active network, the alert about missing settings still offers Continuar.
        shadowOf(App().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        splashAlert(null, "Algumas configurações", "Continuar", "Sair").continuesToMain()
    }

    @Test
    fun deepLinksSetExpenseActions() {
        val actions = App().actions.expense
        // Each path is opened as an ACTION_VIEW link; create() alone is enough for the splash to
        // read it.
        val seen = listOf("/expense/pay", "/expense/open", "/expense/minus").map { path ->
            val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://gastos.example.com$path"))
            val splash = Robolectric.buildActivity(SplashActivity::class.java, link).create().get()
            assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.splash_logo)?.visibility)
            "${actions.pay}|${actions.open}|${actions.minus}"
        }
        // pay keeps the first path, and open and minus turn true in turn. Earlier values stay set,
        // because the same actions object is read after each launch.
        assertEquals(listOf("/expense/pay|false|false", "/expense/pay|true|false", "/expense/pay|true|true"), seen)
    }
}
