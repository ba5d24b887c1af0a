/*
 * Splash screen that runs a startup gate before opening MainActivity. A VIEW intent's deep-link
 * path sets flags on app.actions, then the version label and logo animations are shown. Every
 * onResume checks connectivity and fetches history, settings, billing and token JSON on a
 * background thread. Back on the UI thread it fills the app's token, billing, product and key
 * fields. It then compares the hard-coded version with the history map to block, warn or continue.
 */
package br.com.dortetia.whereismymoney.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import br.com.dortetia.whereismymoney.R
import br.com.dortetia.whereismymoney.app.App
import br.com.dortetia.whereismymoney.app.WimmApplication
import br.com.dortetia.whereismymoney.extensions.asHtml
import br.com.dortetia.whereismymoney.extensions.nullToEmpty
import br.com.dortetia.whereismymoney.extensions.openUrl
import br.com.dortetia.whereismymoney.models.Billing
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.NetworkUtils
import com.crashlytics.android.Crashlytics
import com.github.florent37.viewanimator.ViewAnimator
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gigamole.library.PulseView
import com.scottyab.aescrypt.AESCrypt
import org.jetbrains.anko.alert
import org.jetbrains.anko.browse
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread

/**
 * Non-cancelable dialogs gate every path, so the user leaves only through a dialog button,
 * MainActivity or app exit.
 */
@Suppress("ConstantConditionIf")
class SplashActivity : AppCompatActivity() {

    /**
     * Set in onCreate before handleIntent and init read app.actions, FIREBASE_ROOT and the billing
     * fields.
     */
    lateinit var app: WimmApplication
    var context: Activity? = null

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        app = App()
        context = this

        // onCreate only reaches updateUI through this intent when its action is ACTION_VIEW; other
        // launches skip the version label and animations.
        intent?.let { handleIntent(it) }
    }

    /**
     * A new intent delivered to the running instance goes through the same deep-link handling as
     * the first one.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let { handleIntent(it) }
    }

    private fun handleIntent(intent: Intent) {
        when (intent.action) {
            Intent.ACTION_VIEW -> {
                handleDeepLink(intent.data)
            }
        }
    }

    private fun handleDeepLink(data: Uri?) {
        // Only these three exact paths set a flag; any other path, or null data, changes nothing
        // but still runs updateUI.
        when (data?.path) {
            "/expense/pay" -> app.actions.expense.pay        = data.path!!
            "/expense/open" -> app.actions.expense.open       = true
            "/expense/minus" -> app.actions.expense.minus      = true
        }
        updateUI()
    }

    @SuppressLint("SetTextI18n")
    private fun updateUI() {
        findViewById<TextView>(R.id.splash_version).text = "1.0.06"
        findViewById<PulseView>(R.id.splash_logo).visibility = View.VISIBLE
        ViewAnimator.animate(findViewById<PulseView>(R.id.splash_logo))
                .alpha(0f, 1f)
                .start()

        // The three title views fade in together over 800 ms while the logo fades in at the
        // library's default duration.
        ViewAnimator.animate(findViewById<TextView>(R.id.splash_title))
                .andAnimate(findViewById<TextView>(R.id.splash_title_0))
                .andAnimate(findViewById<TextView>(R.id.splash_title_1))
                .alpha(0f, 1f)
                .duration(800L)
                .start()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the network fetch and version checks repeat each time the
        // screen comes back to the foreground.
        init()
    }

    private fun init() {
        // Offline: the dialog either exits or goes straight to MainActivity, and the return skips
        // every fetch and the billing and token setup.
        if (!NetworkUtils.isConnected()) {
            alert {
                message = asHtml("Algumas configurações podem não funcionar devido a falta de conexão com a Internet.")
                isCancelable = false
                negativeButton("Sair") { AppUtils.exitApp() }
                positiveButton("Continuar") { startMainActivity() }
            }.show()
            return
        }

        // The four requests run one after another on the background thread; parsing waits until
        // all have returned.
        doAsync {
            val rawHistory  = openUrl("${app.FIREBASE_ROOT_PRO}/history.json")
            val rawSettings = openUrl("${app.FIREBASE_ROOT_PRO}/settings.json")
            val rawBilling  = openUrl("${app.FIREBASE_ROOT}/billing.json")
            val rawToken    = openUrl("${app.FIREBASE_ROOT_PRO}/users/USER_ID/token.json")

            uiThread {
                // Any exception thrown here is logged to Crashlytics and ends the app. This
                // includes bad JSON, a null from a non-null assertion, or max() on an empty
                // history.
                try {
                    // Settings are the only required download; missing history, billing or token
                    // each have an inline fallback below.
                    if (nullToEmpty(rawSettings).isEmpty()) {
                        alert {
                            message = asHtml("Ops, não foi possível obter da Internet informações essenciais para o funcionamento do APP. Verifique sua conexão ou tente mais tarde")
                            isCancelable = false
                            positiveButton("Sair") { AppUtils.exitApp() }
                        }.show()
                        return@uiThread
                    }

                    // Quote characters are stripped from the response, so a body of "abc" in
                    // quotes becomes abc.
                    app.token = if (nullToEmpty(rawToken).isEmpty()) "YOUR_FCM_TOKEN"
                    else rawToken.replace("\"", "")

                    // Without a billing response, an embedded Billing JSON with a key and two
                    // products is parsed instead.
                    app.billing = if (nullToEmpty(rawBilling).isEmpty()) {
                        Gson().fromJson<Billing>("{\"key\":\"rTVXJrfnavslmiStSFEcn45RbgMpAWWtwbWrUOFNVc/fNvYDPTiXbAZ3o1FkQKe6BRRO9RH1XDRsGmz9RLOzi4GJduihDz4tsmqMNnNc5bQe/Gz5rmj3C5Jw7iyxp+/FlWccUr8dTHqxfRkjF6YJfPACJ6/sp5g5lyvWLNuYC7CEdEMDuxaoIERBMzSmZJOyPeTtUeXTU5kLqs71bZOejLfFFUtakfS7GVafMl3c+Ev/2yj+uiwaOKvgRs6+hHS6sj4gAKAxiayzMLA6dPRELWxUEe5tSb/jLU8tTV6FDm00lNmjdvQBscydoIB2wftFUNrn2EgRB8daOU+NsqKEfw+nZuH739Nlbah9ZTqcb3MSP8oUy2XmvL9GJHJH2udC9T2a4XL7U8/0+AKqkmukRKy+wTffsuIYfDLl62wIQ/NGXIq9VBZwL8UVvyyKrO0eeIXd9ZHIziX4Y7s0B11JN2W5U7xOVF6DssdRNYqhFzD1bdxlibYnTSvoo8kkHXsuWm6rJbwyo9yxUxt7ftx03g==\",\"products\":[\"sku001\",\"sku002\"]}", object : TypeToken<Billing>() {}.type)!!
                    } else Gson().fromJson<Billing>(rawBilling, object : TypeToken<Billing>() {}.type)!!
                    // Each product is prefixed with the package name, so sku001 becomes
                    // <packageName>.sku001.
                    app.validProducts = app.billing.products.map { "$packageName.$it" }.toMutableList()

                    // The key is decrypted with the package name as password; any failure leaves
                    // an empty string.
                    app.base64EncodedPublicKey = try { AESCrypt.decrypt(packageName, app.billing.key) } catch (_: Exception) { "" }

                    val currentVersion = 1006
                    // History maps version codes to booleans; only the keys are used. The fallback
                    // holds just 1000, which is below 1006, so all checks are skipped.
                    val history        = if (nullToEmpty(rawHistory).isEmpty()) Gson().fromJson<Map<Int, Boolean>>("{\"1000\":true}", object : TypeToken<Map<Int, Boolean>>() {}.type)!!
                    else Gson().fromJson<Map<Int, Boolean>>(rawHistory, object : TypeToken<Map<Int, Boolean>>() {}.type)!!
                    val versionMax     = history.keys.max()!!

                    // With history keys 1005 and 1008, versionMax is 1008 and 1006 is absent, so
                    // this blocking dialog shows.
                    if (versionMax >= currentVersion) {
                        if (currentVersion !in history.keys) {
                            alert {
                                message = asHtml("Você está com uma versão muito desatualizada. Instale a mais nova.")
                                isCancelable = false
                                negativeButton("Sair") { AppUtils.exitApp() }
                                positiveButton("Ir ao Play") {
                                    try {
                                        // Tries the Play market scheme first; if no activity
                                        // handles it, the web store URL opens instead.
                                        browse("market://details?id=$packageName", false)
                                    } catch (e: ActivityNotFoundException) {
                                        browse("https://play.google.com/store/apps/details?id=$packageName", false)
                                    }
                                }
                            }.show()
                            return@uiThread
                        }
                        // versions released after the installed one
                        val outdated = history.keys.sortedDescending().takeWhile { it != currentVersion }

                        // With keys 1000, 1006 and 1008, descending order 1008, 1006, 1000 stops
                        // at 1006, leaving 1008. That gives a warning that still allows
                        // continuing.
                        if (outdated.isNotEmpty()) {
                            alert {
                                message = asHtml("Sua versão está desatualizada.<br><br>Versão atual: <strong>$versionMax</strong><br>Sua versão: $currentVersion<br><br>Instale a versão mais nova para utilizar todos os recursos do aplicativo.")
                                isCancelable = false
                                positiveButton("Continuar") { startMainActivity() }
                                negativeButton("Ir ao Play") {
                                    try {
                                        browse("market://details?id=$packageName", false)
                                    } catch (e: ActivityNotFoundException) {
                                        browse("https://play.google.com/store/apps/details?id=$packageName", false)
                                    }
                                }
                            }.show()
                            return@uiThread
                        }
                    }
                    // Reached when history's newest version is below 1006, or when 1006 is itself
                    // the newest.
                    startMainActivity()
                } catch (e: Exception) {
                    Crashlytics.logException(e)
                    Toast.makeText(this@SplashActivity, "Houve um erro inexperado! Tente mais tarde.", Toast.LENGTH_LONG).show()
                    AppUtils.exitApp()
                }
            }
        }
    }

    /**
     * finish removes the splash, so Back from MainActivity does not return here.
     */
    private fun startMainActivity() {
        startActivity<MainActivity>()
        finish()
    }
}
