package br.com.dortetia.whereismymoney.ui

import android.Manifest
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import br.com.dortetia.whereismymoney.R
import br.com.dortetia.whereismymoney.app.App
import br.com.dortetia.whereismymoney.app.WimmApplication
import br.com.dortetia.whereismymoney.extensions.asHtml
import br.com.dortetia.whereismymoney.extensions.hasPermissions
import br.com.dortetia.whereismymoney.extensions.hide
import br.com.dortetia.whereismymoney.extensions.openSettings
import br.com.dortetia.whereismymoney.extensions.requestPermissions
import br.com.dortetia.whereismymoney.extensions.show
import com.facebook.appevents.AppEventsLogger
import com.github.florent37.viewanimator.ViewAnimator
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import org.jetbrains.anko.alert

open class AppCompatParentActivity : AppCompatActivity(), CoroutineScope {

    var app: WimmApplication = App()
    private val job = Job()
    /**
     * Property initializers run in order, so app must stay declared above this line. Coroutines
     * launched from this activity run on the IO dispatcher, not the main thread, and are tied to
     * job.
     */
    override val coroutineContext: CoroutineContext = job + Dispatchers.IO + app.loggingExceptionHandler

    // Analytics
    lateinit var logger: AppEventsLogger

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Subclasses must call super.onCreate before setContentView, because requestWindowFeature
        // is only accepted before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)

        // logSentFriendRequestEvent before this point throws UninitializedPropertyAccessException.
        logger = AppEventsLogger.newLogger(this)
    }

    override fun onDestroy() {
        // Cancels every coroutine launched in this scope so none outlives the activity.
        job.cancel()
        super.onDestroy()
    }

    fun logSentFriendRequestEvent() {
        logger.logEvent("sentFriendRequest")
    }

    fun initAds(ad: AdView) {
        // Outside production, the ad is hidden and no request is sent.
        if (app.settings.isProduction.not()) {
            ad.hide()
        } else {
            ad.show()

            // Ads
            val adRequest = AdRequest.Builder().build()
            ad.loadAd(adRequest)
        }
    }

    fun initParentListeners() {
        // Back
        findViewById<ImageView>(R.id.main_back)?.setOnClickListener {
            finish()
        }
    }

    fun giveSmsPermissions(): Boolean {
        val permissions = mutableListOf(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS)

        if (!hasPermissions(permissions)) {
            alert {
                title = "Permission"
                message = "The app needs the READ_SMS and RECEIVE_SMS permissions to work correctly."
                isCancelable = false

                positiveButton("Continue") {
                    requestPermissions(permissions) { _, deniedPermanently ->
                        if (deniedPermanently) openSettings()
                    }
                }

                negativeButton("Cancel") { dialog -> dialog.dismiss() }
            }.show()
            // The grant result arrives later, after the dialog closes, so false only means "not
            // yet"; callers must check again.
            return false
        }
        return true
    }

    fun giveStoragePermissions(): Boolean {
        val permissions = mutableListOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)

        if (!hasPermissions(permissions)) {
            alert {
                title = "Permission"
                message = "The app needs to access the STORAGE to work correctly."
                isCancelable = false

                positiveButton("Continue") {
                    requestPermissions(permissions) { _, deniedPermanently ->
                        if (deniedPermanently) openSettings()
                    }
                }

                negativeButton("Cancel") { dialog -> dialog.dismiss() }
            }.show()
            return false
        }
        return true
    }

    fun progressShow(message: String = "") {
        findViewById<TextView>(R.id.main_progress_message).text = message.asHtml()

        // When the overlay is already visible, only the text changes; touch blocking and the
        // fade-in are not restarted.
        if (findViewById<RelativeLayout>(R.id.main_progress).isShown) return
        // Blocks all touches while progress is visible; progressHide clears this flag.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

        // Starts transparent so the 200 ms fade-in runs from 0 to 1.
        findViewById<RelativeLayout>(R.id.main_progress).alpha = 0f
        findViewById<RelativeLayout>(R.id.main_progress).show()

        findViewById<RelativeLayout>(R.id.main_progress).animate()
                .alpha(1f)
                .setDuration(200)

        ViewAnimator.animate(findViewById<TextView>(R.id.main_progress_message))
                .translationX(1000f, 0f)
                .alpha(0f, 1f)
                .decelerate()
                .duration(300)
                .start()
    }

    fun progressHide() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

        ViewAnimator.animate(findViewById<TextView>(R.id.main_progress_message))
                .translationX(0f, -1000f)
                .alpha(1f, 0f)
                .accelerate()
                .duration(300)
                .onStop {
                    findViewById<TextView>(R.id.main_progress_message).text = ""

                    // Resets to opaque so the fade-out always starts from full alpha.
                    findViewById<RelativeLayout>(R.id.main_progress).alpha = 1f
                    findViewById<RelativeLayout>(R.id.main_progress).animate()
                            .alpha(0f)
                            .setDuration(200)
                    // The 200 ms delay matches the fade duration, so the view is hidden only once
                    // it is fully transparent.
                    findViewById<RelativeLayout>(R.id.main_progress).postDelayed({
                        findViewById<RelativeLayout>(R.id.main_progress).hide()
                    }, 200)
                }
                .start()
    }

    fun progressUpdate(message: String = "") {
        if (findViewById<RelativeLayout>(R.id.main_progress).isShown) {
            // Slides the message in only when none is shown, for example after progressShow was
            // called with the default empty text.
            if (findViewById<TextView>(R.id.main_progress_message).text.isEmpty()) {
                ViewAnimator.animate(findViewById<TextView>(R.id.main_progress_message))
                        .translationX(1000f, 0f)
                        .alpha(0f, 1f)
                        .decelerate()
                        .duration(300)
                        .start()
            }
            findViewById<TextView>(R.id.main_progress_message).text = message.asHtml()
        }
    }

}
