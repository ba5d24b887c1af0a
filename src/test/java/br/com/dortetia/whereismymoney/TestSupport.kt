package br.com.dortetia.whereismymoney

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.app.Activity
import br.com.dortetia.whereismymoney.app.App
import br.com.dortetia.whereismymoney.app.WimmApplication
import br.com.dortetia.whereismymoney.data.db.WimmDatabase
import br.com.dortetia.whereismymoney.data.db.entity.Expense
import br.com.dortetia.whereismymoney.ui.MainActivity
import org.robolectric.Shadows.shadowOf
import stubs.firebase.FirebaseServer
import java.io.File
import java.util.Date

/** Starts the Firebase stand-in with the shipped seed and points the app's roots at it. */
fun startFirebase(app: WimmApplication = App()): FirebaseServer {
    val server = FirebaseServer()
    server.loadFile(File("stubs/firebase-seed.json"))
    val base = server.start()
    app.FIREBASE_ROOT = base
    app.FIREBASE_ROOT_PRO = "$base/pro"
    app.firebase.ROOT_BASE = "$base/pro"
    return server
}

/** Runs the main looper until [done] holds, letting background threads post back. */
fun waitFor(seconds: Int = 10, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** With -Dwimm.screenshots=DIR, draws the activity's window into DIR/name.png and prints the path. */
fun screenshot(activity: Activity, name: String) {
    val dir = System.getProperty("wimm.screenshots") ?: return
    val view = activity.window.decorView
    val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    val file = File(dir, "$name.png").absoluteFile
    file.parentFile.mkdirs()
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    println("screenshot: $file")
}

/** Stores an expense through the main screen's own view model, as the app's screens do. */
fun MainActivity.addExpense(catID: Int, title: String, value: Double, date: Date, description: String = "", paidBy: String = "lbl_expense_cash"): Long =
    expenseViewModel.insert(Expense(catID, title, "ic_cat_${title.lowercase()}", 0.0, 75, 95, description, paidBy, value, date))

/** Finds the first view in this tree that matches [pred]. */
fun android.view.View.firstView(pred: (android.view.View) -> Boolean): android.view.View? = if (pred(this)) this
    else (this as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).firstView(pred) } }

/** The first TextView under [view] showing [text], or null. */
fun findText(view: android.view.View, text: String): android.widget.TextView? =
    view.firstView { it is android.widget.TextView && it.text.toString() == text } as android.widget.TextView?

/** The database outlives each test (WimmDatabase keeps one per process): classes that store rows leave it empty. */
fun wipeDatabase() = WimmDatabase(App()).clearAllTables()

/** Scrolls the drawer's list to the row showing [text] and taps it, as a user does in the open drawer. */
fun Activity.clickDrawerItem(text: String) {
    val lists = mutableListOf<androidx.recyclerview.widget.RecyclerView>()
    fun collect(v: android.view.View) {
        if (v.id == R.id.material_drawer_recycler_view) lists.add(v as androidx.recyclerview.widget.RecyclerView)
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
    }
    collect(window.decorView)
    val exactly = { size: Int -> android.view.View.MeasureSpec.makeMeasureSpec(size, android.view.View.MeasureSpec.EXACTLY) }
    for (list in lists) for (position in 0 until list.adapter!!.itemCount) {
        list.scrollToPosition(position)
        list.measure(exactly(list.width), exactly(list.height))
        list.layout(list.left, list.top, list.right, list.bottom)
        var row: android.view.View = findText(list, text) ?: continue
        while (row.parent != list) row = row.parent as android.view.View
        row.performClick()
        return
    }
    error("no drawer row shows $text")
}
