// Stand-in for the Anko library (org.jetbrains.anko): only the members this app calls.
package org.jetbrains.anko

import android.app.Activity
import android.app.ActivityManager
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.util.Log
import android.view.View
import java.io.Serializable
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

interface AlertBuilder<out D : DialogInterface> {
    val ctx: Context
    var title: CharSequence
    var titleResource: Int
    var message: CharSequence
    var customView: View
    var isCancelable: Boolean

    fun positiveButton(buttonText: String, onClicked: (dialog: D) -> Unit)
    fun positiveButton(buttonTextResource: Int, onClicked: (dialog: D) -> Unit)
    fun negativeButton(buttonText: String, onClicked: (dialog: D) -> Unit)
    fun neutralPressed(buttonText: String, onClicked: (dialog: D) -> Unit)
    fun build(): D
    fun show(): D
}

/** Collects the settings on an android.app.AlertDialog.Builder. */
class AndroidAlertBuilder(override val ctx: Context) : AlertBuilder<AlertDialog> {
    private val builder = AlertDialog.Builder(ctx)
    private var view: View? = null

    /**
     * Reading title, titleResource, message or isCancelable gives the last value set or the
     * initial one, whereas Anko's builder throws when these are read.
     */
    override var title: CharSequence = ""
        set(value) { field = value; builder.setTitle(value) }
    override var titleResource: Int = 0
        set(value) { field = value; builder.setTitle(value) }
    override var message: CharSequence = ""
        set(value) { field = value; builder.setMessage(value) }
    override var customView: View
        get() = view ?: throw IllegalStateException("no custom view set")
        set(value) { view = value; builder.setView(value) }
    override var isCancelable: Boolean = true
        set(value) { field = value; builder.setCancelable(value) }

    override fun positiveButton(buttonText: String, onClicked: (dialog: AlertDialog) -> Unit) {
        builder.setPositiveButton(buttonText) { dialog, _ -> onClicked(dialog as AlertDialog) }
    }

    override fun positiveButton(buttonTextResource: Int, onClicked: (dialog: AlertDialog) -> Unit) {
        builder.setPositiveButton(buttonTextResource) { dialog, _ -> onClicked(dialog as AlertDialog) }
    }

    override fun negativeButton(buttonText: String, onClicked: (dialog: AlertDialog) -> Unit) {
        builder.setNegativeButton(buttonText) { dialog, _ -> onClicked(dialog as AlertDialog) }
    }

    override fun neutralPressed(buttonText: String, onClicked: (dialog: AlertDialog) -> Unit) {
        builder.setNeutralButton(buttonText) { dialog, _ -> onClicked(dialog as AlertDialog) }
    }

    override fun build(): AlertDialog = builder.create()

    override fun show(): AlertDialog = builder.show()
}

fun Context.alert(init: AlertBuilder<DialogInterface>.() -> Unit): AlertBuilder<AlertDialog> {
    val builder = AndroidAlertBuilder(this)
    builder.init()
    return builder
}

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val asyncExecutor: ExecutorService = Executors.newCachedThreadPool { runnable ->
    Thread(runnable, "anko-async").apply { isDaemon = true }
}

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/** Runs the task on a background thread; uiThread blocks inside it go back to the main thread. */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return asyncExecutor.submit<Unit> {
        // A failing task is logged and rethrown, so the returned Future ends with an
        // ExecutionException; Anko instead passes it to an exception handler that by default
        // prints the stack trace, and completes normally.
        try {
            context.task()
        } catch (t: Throwable) {
            Log.e("Anko", "doAsync task failed", t)
            throw t
        }
    }
}

/** Posts f to the main looper with the receiver, unless it is gone or a finishing activity. */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val receiver = weakRef.get() ?: return false
    // A finishing Activity skips f here; Anko's uiThread runs f for any receiver still reachable
    // and leaves this check to activityUiThread.
    if (receiver is Activity && receiver.isFinishing) return false
    if (Looper.myLooper() == Looper.getMainLooper()) f(receiver) else mainHandler.post { f(receiver) }
    return true
}

fun Intent.withArguments(vararg params: Pair<String, Any?>): Intent {
    for ((key, value) in params) {
        when (value) {
            null -> putExtra(key, null as Serializable?)
            is Int -> putExtra(key, value)
            is Long -> putExtra(key, value)
            is Boolean -> putExtra(key, value)
            is Double -> putExtra(key, value)
            is Float -> putExtra(key, value)
            is String -> putExtra(key, value)
            is CharSequence -> putExtra(key, value)
            is Bundle -> putExtra(key, value)
            is Parcelable -> putExtra(key, value)
            is Serializable -> putExtra(key, value)
            else -> throw IllegalArgumentException("Intent extra $key has unsupported type ${value.javaClass.name}")
        }
    }
    return this
}

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) {
    startActivity(Intent(this, T::class.java).withArguments(*params))
}

inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) {
    startActivityForResult(Intent(this, T::class.java).withArguments(*params), requestCode)
}

/** Opens url with ACTION_VIEW; ActivityNotFoundException reaches the caller. */
fun Context.browse(url: String, newTask: Boolean = false): Boolean {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
    // Always true here; Anko catches ActivityNotFoundException, prints it and returns false.
    return true
}

val Context.activityManager: ActivityManager
    get() = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
