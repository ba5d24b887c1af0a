/*
 * Extension helpers for the app: JSON conversion through Gson and org.json, permission requests,
 * sharing, currency, percentage and date formatting, resource lookups, text watchers, span
 * styling, string utilities and view visibility, keyboard and image loading. The span helpers form
 * a chain: String.font or CharSequence.font makes a SpannableString, Spannable.font reads a style
 * string and calls bold, color, fontSize and the other helpers, and each of those goes through
 * span, which styles a SpannableString in place and copies any other text. Date.addDays and
 * Date.addMonths share the lazily created top-level calendar and overwrite its time on every call.
 * Resources, strings and system services are reached through App() rather than through a passed
 * Context.
 */
package br.com.dortetia.whereismymoney.extensions

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.text.Editable
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.format.DateFormat
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.BackgroundColorSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.SubscriptSpan
import android.text.style.SuperscriptSpan
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.res.ResourcesCompat

import br.com.dortetia.whereismymoney.R
import br.com.dortetia.whereismymoney.app.App
import br.com.dortetia.whereismymoney.models.SiteBase
import br.com.dortetia.whereismymoney.utils.Consts
import br.com.dortetia.whereismymoney.utils.Consts.DATE_FORMAT
import br.com.dortetia.whereismymoney.utils.Consts.FULL_DATE_FORMAT

import com.blankj.utilcode.util.AppUtils
import com.github.florent37.viewanimator.ViewAnimator
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import java.net.URLEncoder
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.DecimalFormat
import java.text.Normalizer
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.regex.Pattern

import jp.wasabeef.blurry.Blurry
import jp.wasabeef.picasso.transformations.CropCircleTransformation

import kotlin.math.roundToInt
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

import org.jetbrains.anko.activityManager
import org.jetbrains.anko.browse
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

private const val EMPTY_STRING = ""

/**
 * The reified T is captured by an anonymous TypeToken subclass, so a generic target such as
 * List<Foo> keeps its element type. The trailing !! throws when Gson produces null, for example
 * for the JSON text null.
 */
inline fun <reified T> Gson.fromJson(json: String): T = fromJson<T>(json, object : TypeToken<T>() {}.type)!!

fun Any.toJson(): String = Gson().toJson(this)

/**
 * Same as toJson, but with a new builder that indents the output over several lines.
 */
fun Any.toPrettyJson(): String {
    return GsonBuilder()
            .setPrettyPrinting()
            .create()
            .toJson(this)
}

/**
 * Compares fully qualified class names against every running service that the activity manager
 * reports.
 */
fun Context.isServiceRunning(serviceClass: Class<*>) =
        activityManager.getRunningServices(Int.MAX_VALUE)!!.any { serviceClass.name == it.service.className }

fun Context.hasPermission(permission: String): Boolean = checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
/**
 * An empty list gives true, because all is true for no elements.
 */
fun Context.hasPermissions(permissions: List<String>) = permissions.all { hasPermission(it) }

/**
 * The listener gets (true, false) when every permission is granted and (false, true) when any is
 * permanently denied. When some are denied but none permanently, it is not called at all.
 */
fun Activity.requestPermissions(permissions: List<String>, listener: (granted: Boolean, denied: Boolean) -> Unit) {
    Dexter.withActivity(this)
            .withPermissions(permissions)
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                    if (report!!.areAllPermissionsGranted()) {
                        listener(true, false)
                    }
                    if (report.isAnyPermissionPermanentlyDenied) {
                        listener(false, true)
                    }
                }

                override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>?, token: PermissionToken?) {
                    // The request continues straight away and no rationale is shown.
                    token?.continuePermissionRequest()
                }
            }).onSameThread().check()
}

fun Activity.openSettings() {
    val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
    val uri = Uri.fromParts("package", packageName, null)
    intent.data = uri
    // Opens this app's system details screen, with request code 101 passed back to
    // onActivityResult.
    startActivityForResult(intent, 101)
}

fun Context.whatsapp(phone: String = "", message: String = "") {
        // When the app is missing, a toast is shown and the store listing opens through the market
        // scheme. The web listing is used when no activity handles that scheme.
        if (!AppUtils.isAppInstalled("com.whatsapp")) {
            Toast.makeText(this, "WhatsApp não está instalado", Toast.LENGTH_SHORT).show()
            try {
                browse("market://details?id=com.whatsapp")
            } catch (e: ActivityNotFoundException) {
                browse("https://play.google.com/store/apps/details?id=com.whatsapp")
            }
        } else {
            // With a phone number, the web send link opens a chat with that number and the
            // URL-encoded message. Without one, a plain-text ACTION_SEND goes directly to the
            // app's package.
            if (phone.length > 0)
                browse("https://api.whatsapp.com/send?phone=${phone}&text=${message.encoded()}")
            else {
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                intent.setPackage("com.whatsapp")
                intent.putExtra(Intent.EXTRA_TEXT, message)
                startActivity(intent)
            }
        }
}

/**
 * Always shows the system chooser with the given title, even when a default handler exists.
 */
fun Context.share(message: String = "") {
    val intent = Intent(Intent.ACTION_SEND)
    intent.type = "text/plain"
    intent.putExtra(Intent.EXTRA_TEXT, message)
    startActivity(Intent.createChooser(intent, "Enviar para"))
}

/**
 * The ISO currency code, the locale's currency symbol (such as "R$") and '$' characters are
 * removed, and the space they leave is trimmed.
 */
fun Float.asCoin(locale: Locale = Locale.getDefault()): String = toDouble().asCoin(locale)
fun Double.asCoin(locale: Locale = Locale.getDefault()): String = DecimalFormat.getCurrencyInstance(locale).run {
    // The currency code is removed before the symbol. When the formatter has no currency, the
    // symbol falls back to "$".
    val symbol = currency?.currencyCode ?: ""
    format(this@asCoin).replace(symbol, "").replace(currency?.getSymbol(locale) ?: "$", "").replace("$", "").trim()
}
fun asCoin(value: Double): String = value.asCoin()

/**
 * The percent formatter multiplies by 100. For example, 0.1234.asPercentage() under an English
 * locale gives "12.34%", because raising the minimum fraction digits also raises the maximum.
 */
fun Double.asPercentage(decimals: Int = 2): String = NumberFormat.getPercentInstance(
        Locale.getDefault()).run {
    minimumFractionDigits = decimals
    format(this@asPercentage)
}

/**
 * A new SimpleDateFormat is built on each call with the default locale, so the month and day names
 * follow the device language.
 */
fun Date.asString(format: String = DATE_FORMAT): String {
    return SimpleDateFormat(format, Locale.getDefault()).format(this)
}

fun Date.str(format: String = DATE_FORMAT): String = SimpleDateFormat(format, Locale.getDefault()).format(this)

/**
 * Milliseconds since the epoch, the same value that asMillis and asTimeStamp return.
 */
fun Date.asLong() = time
fun Date.asMillis() = asLong()
fun Date.asTimeStamp() = asLong()
/**
 * The receiver is never read: this returns the current date and time, not the shared calendar's,
 * which addDays and addMonths overwrite with their own results.
 */
val Date.today: Date get() {
    return Date()
}

/**
 * The result comes from the shared calendar, so the receiver itself is not changed. Adding to
 * DAY_OF_YEAR rolls over into months and years, so Jan 30 plus 3 gives Feb 2.
 */
fun Date.addDays(days: Int = 0): Date {
    calendar.run {
        time = this@addDays
        add(Calendar.DAY_OF_YEAR, days)
        return time
    }
}

/**
 * Calendar clamps the day when needed, so Jan 31 plus 1 month gives the last day of February.
 */
fun Date.addMonths(months: Int = 0): Date {
    calendar.run {
        time = this@addMonths
        add(Calendar.MONTH, months)
        return time
    }
}

/**
 * Each field is read by formatting the date with the default time zone and parsing the digits
 * back. For example, month() gives 1 to 12, not Calendar's 0-based month.
 */
fun Date.year(): Int = SimpleDateFormat("yyyy", Consts.ptBR).format(this).toInt()

fun Date.month(): Int = SimpleDateFormat("MM", Consts.ptBR).format(this).toInt()

fun Date.day(): Int = SimpleDateFormat("dd", Consts.ptBR).format(this).toInt()

fun Date.hour(): Int = SimpleDateFormat("HH", Consts.ptBR).format(this).toInt()
fun Date.min(): Int = SimpleDateFormat("mm", Consts.ptBR).format(this).toInt()
fun Date.sec(): Int = SimpleDateFormat("ss", Consts.ptBR).format(this).toInt()

/**
 * Every call registers another watcher, so calling it twice on the same EditText runs both
 * listeners.
 */
fun EditText.onTextChanged(listener: (CharSequence?, Int, Int, Int) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            listener(s, start, before, count)
        }
    })
}

fun EditText.beforeTextChanged(listener: (CharSequence?, Int, Int, Int) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            listener(s, start, count, after)
        }
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })
}

fun EditText.afterTextChanged(listener: (Editable?) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {listener(s)}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })
}

/**
 * The drawable is resolved through App().res with no theme. The top-level asDrawable(id) gives the
 * same result for callers who prefer a plain function.
 */
fun Int.asDrawable(): Drawable? = ResourcesCompat.getDrawable(App().res, this, null)
@JvmName("asDrawableOf") fun asDrawable(id: Int): Drawable? = id.asDrawable()

fun Int.asColor(): Int = ResourcesCompat.getColor(App().res, this, null)
@JvmName("asColorOf") fun asColor(id: Int): Int = id.asColor()

fun Int.asString(): String = App().getString(this)

fun Int.str(): String = App().getString(this)
@JvmName("strOf") fun str(id: Int): String = id.str()

/**
 * Converts using densityDpi over the 160 dpi baseline. At 480 dpi the factor is 3, so 30.pxToDp()
 * is 10 and 10.dpToPx() is 30.
 */
fun Int.pxToDp(): Int {
    val metrics = Resources.getSystem().displayMetrics
    return (this / (metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT.toFloat())).roundToInt()
}

fun Int.dpToPx(): Int {
    val metrics = Resources.getSystem().displayMetrics
    return (this * (metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT.toFloat())).roundToInt()
}

/**
 * Both return a Double. For example, 200 minusPercent 10 is 180.0 and 200 plusPercent 10 is 220.0.
 */
infix fun Int.minusPercent(value: Int) = this * (1 - (value / 100.0))
infix fun Int.plusPercent(value: Int) = this * ((value / 100.0) + 1)
/**
 * Divides as a Double, so 15 percent 10 is 150 / 100.0 = 1.5.
 */
infix fun Int.percent(value: Int) = (this * value / 100.0)

/**
 * The first character of format picks the side ('<' pads the start, '>' the end, anything else the
 * start), the second is the pad character, and the width is format.length - 1. So 7.pad("<000") is
 * "007" and 7.pad(">00") is "70". The format needs at least two characters.
 */
fun Int.pad(format: String = "<0"): String = when (format[0]) {
    '<' -> toString().padStart(format.length - 1, format[1])
    '>' -> toString().padEnd(format.length - 1, format[1])
    else -> toString().padStart(format.length - 1, format[1])
}

/**
 * The bound passed to nextInt is the size of the range, so (1..4).random() gives 1 to 4 inclusive.
 * A new Random is created on each call.
 */
fun ClosedRange<Int>.random() =
        Random().nextInt((endInclusive - start) + 1) + start

fun Int.asBitmap() : Bitmap = BitmapFactory.decodeResource(App().res, this)

/**
 * JSONObject.NULL gives an empty map. Any other object is converted recursively.
 */
fun org.json.JSONObject.toMap(): Map<String, Any?> = when (this) {
    JSONObject.NULL -> mutableMapOf()
    else -> map()
}
/**
 * Nested JSONObject and JSONArray values become maps and lists. A JSON null stays as the
 * JSONObject.NULL sentinel rather than Kotlin null.
 */
private fun org.json.JSONObject.map(): Map<String, Any?> {
    val map = mutableMapOf<String, Any?>()
    val keysItr: Iterator<String> = this.keys()
    while (keysItr.hasNext()) {
        val key = keysItr.next()
        var value: Any? = try { this.get(key)} catch (e: JSONException) { null }
        if (value is JSONArray) { value = value.list() }
        else if (value is org.json.JSONObject) { value = value.map() }
        map[key] = value
    }
    return map
}

/**
 * Works the same way as map, by index, so the order of elements is kept.
 */
private fun JSONArray.list(): List<Any?> {
    val list = mutableListOf<Any?>()
    for (i in 0 until this.length()) {
        var value: Any? = try { this.get(i) } catch (e: JSONException) { null }
        if (value is JSONArray) { value = value.list() }
        else if (value is JSONObject) { value = value.map() }
        list.add(value)
    }
    return list
}

/**
 * Text is accepted if it parses as a JSON object, or failing that as a JSON array. A bare number
 * or quoted string returns false.
 */
fun String.isJSON(): Boolean {
    try {
        JSONObject(this)
    } catch (e: JSONException) {
        try {
            JSONArray(this)
        } catch (e2: JSONException) {
            return false
        }
    }
    return true
}

/**
 * Formats epoch milliseconds with android.text.format.DateFormat in the device's time zone.
 */
fun Long.asDateString(format: String = DATE_FORMAT) =
        DateFormat.format(format, this).toString()

/**
 * Formats the timestamp and parses the text back, so any field the format leaves out, such as the
 * time of day, is dropped from the result.
 */
fun Long.asDate(format: String = DATE_FORMAT): Date =
        (DateFormat.format(format, this).toString()).asDate(format)

fun Long.asFullDate(format: String = FULL_DATE_FORMAT) =
        asDate(format)

fun Long.pad(format: String = "<0"): String = when (format[0]) {
    '<' -> toString().padStart(format.length - 1, format[1])
    '>' -> toString().padEnd(format.length - 1, format[1])
    else -> toString().padStart(format.length - 1, format[1])
}

/**
 * Builds a property delegate over the preferences. The key is the given key, or the property name
 * when it is null, so "var count by prefs.int()" is stored under "count". Writes go through
 * apply(), which commits asynchronously.
 */
private fun <T> delegate(
        preferences: SharedPreferences,
        defaultValue: T,
        key: String?,
        getOperation: SharedPreferences.(String, T) -> T,
        setOperation: SharedPreferences.Editor.(String, T) -> SharedPreferences.Editor
): ReadWriteProperty<Any, T> = object : ReadWriteProperty<Any, T> {
    override fun getValue(thisRef: Any, property: KProperty<*>): T =
            getOperation(preferences, key ?: property.name, defaultValue)

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
        preferences.edit().setOperation(key ?: property.name, value).apply()
    }
}

fun SharedPreferences.int(def: Int = 0, key: String? = null): ReadWriteProperty<Any, Int> = delegate(this, def, key, SharedPreferences::getInt, SharedPreferences.Editor::putInt)
fun SharedPreferences.long(def: Long = 0, key: String? = null): ReadWriteProperty<Any, Long> = delegate(this, def, key, SharedPreferences::getLong, SharedPreferences.Editor::putLong)
fun SharedPreferences.bool(def: Boolean = false, key: String? = null): ReadWriteProperty<Any, Boolean> = delegate(this, def, key, SharedPreferences::getBoolean, SharedPreferences.Editor::putBoolean)
fun SharedPreferences.string(def: String = "", key: String? = null): ReadWriteProperty<Any, String> =
        delegate(this, def, key, { name, default -> getString(name, default) }, SharedPreferences.Editor::putString)
fun SharedPreferences.float(def: Float = 0F, key: String? = null): ReadWriteProperty<Any, Float> = delegate(this, def, key, SharedPreferences::getFloat, SharedPreferences.Editor::putFloat)

/**
 * Every styling call below discards its return value, so styles land on the receiver only when it
 * is a SpannableString, which span styles in place; any other Spannable gets its styles on a
 * throwaway copy.
 */
fun Spannable.font(path: String = EMPTY_STRING, style: String): Spannable {

    // Styles are matched as substrings in any order, so "bold italic" applies both, and "sup" and
    // "sub" are checked independently.
    if (style.contains("bold")) bold(path)
    if (style.contains("italic")) italic(path)

    if (style.contains("underline")) underline(path)
    if (style.contains("strike")) strike(path)
    if (style.contains("sup")) superscript(path)
    if (style.contains("sub")) subscript(path)

    /* f#FFFFFF / b#FFFFFF */
    if ("[fb]#".toRegex().containsMatchIn(style)) Pattern
            .compile("#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})")
            .matcher(style).run {
                // Only the first hex colour in the style is used. The presence of "f#" anywhere
                // picks the foreground; otherwise the background is used, so "b#FF0000" gives a
                // red background.
                if (find()) group(0).let { c ->
                    style.contains("f#").let { if (it) color(Color.parseColor(c), path)
                    else backgroundColor(Color.parseColor(c), path) }
                }
            }
    /* f:red / b:red */
    if ("""[fb]:""".toRegex().containsMatchIn(style)) Pattern
            .compile("""[fb]:\w+""")
            .matcher(style).run {
                // The first "f:" or "b:" token is stripped of its prefix and passed to
                // Color.parseColor, so "f:red" colours the text with the named colour "red".
                if (find()) group(0).let { c ->
                    """[fb]:""".toRegex().replace(c, EMPTY_STRING).let { name ->
                        style.contains("f:").let { if (it) color(Color.parseColor(name), path)
                        else backgroundColor(Color.parseColor(name), path) }
                    }
                }
            }
    /* 10 / 10px */
    if ("(?<![#\\w])\\d+(px)?".toRegex().containsMatchIn(style)) Pattern
            .compile("(?<![#\\w])\\d+(px)?")
            .matcher(style).run {
                // The lookbehind skips digits that follow '#' or a word character, so the digits
                // inside "f#123456" are not read as a size. In "bold 14px", "14px" is passed to
                // fontSize.
                if (find()) group(0).let { c ->
                    fontSize(c, path) }
            }

    return this
}

/**
 * Runs the block and returns its SpannableString, so a span chain can be written as one
 * expression.
 */
fun spannable(func: () -> SpannableString) = func()

private fun CharSequence.span(span: Any, spanText: String = EMPTY_STRING): SpannableString {

    // An empty spanText covers the whole text. Otherwise only the first occurrence is styled, so
    // the path must appear in the text.
    val start = if (spanText.length > 0) indexOf(spanText) else 0
    val end = if (spanText.length > 0) start + spanText.length else length

    // Any CharSequence that is neither String nor SpannableString is copied into a new
    // SpannableString.
    val spannableString: SpannableString = getNewSpannableString(this)
    spannableString.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

    return spannableString
}

/* Strings and other CharSequences get a new SpannableString; SpannableStrings are styled in place. */
private fun getNewSpannableString(charSequence: CharSequence): SpannableString =
        if (charSequence is String) SpannableString(charSequence)
        else charSequence as? SpannableString ?: SpannableString(charSequence)

/**
 * TextUtils.concat keeps the spans of both parts, and the result is a new SpannableString.
 */
operator fun SpannableString.plus(s: CharSequence): SpannableString =
        SpannableString(TextUtils.concat(this, EMPTY_STRING, s))

/* Extension Style */
fun CharSequence.makeSpannableString() = span(Spanned.SPAN_INTERMEDIATE)
/**
 * An empty path is replaced by the whole text, so the span covers everything. The same rule
 * applies to underline, strike, superscript and subscript.
 */
fun CharSequence.italic(path: String = EMPTY_STRING) = span(StyleSpan(Typeface.ITALIC), if (path == EMPTY_STRING) toString() else path)
fun CharSequence.bold(path: String = EMPTY_STRING) = span(StyleSpan(Typeface.BOLD), if (path == EMPTY_STRING) toString() else path)

fun CharSequence.underline(path: String = EMPTY_STRING) = span(UnderlineSpan(), if (path == EMPTY_STRING) toString() else path)
fun underline(text: CharSequence) = text.underline()
fun CharSequence.strike(path: String = EMPTY_STRING) = span(StrikethroughSpan(), if (path == EMPTY_STRING) toString() else path)
fun CharSequence.superscript(path: String = EMPTY_STRING) = span(SuperscriptSpan(), if (path == EMPTY_STRING) toString() else path)
fun CharSequence.subscript(path: String = EMPTY_STRING) = span(SubscriptSpan(), if (path == EMPTY_STRING) toString() else path)
/**
 * The first run of digits is the size. If size contains "px", that number goes through dpToPx.
 * With no digits, the size is 10. For example, "14px" at 480 dpi gives 42.
 */
fun CharSequence.fontSize(size: String, path: String = EMPTY_STRING): SpannableString {
    val finalSize = Pattern.compile("\\d+").matcher(size).run {
        if (find()) group(0).toInt().let {
            if (size.contains("px")) it.dpToPx()
            else it
        }
        else 10
    }

    return span(AbsoluteSizeSpan(finalSize), path)
}
/**
 * Unlike bold and its siblings, an empty path goes straight to span, which also covers the whole
 * text.
 */
fun CharSequence.color(color: Int, path: String = EMPTY_STRING) = span(ForegroundColorSpan(color), path)
fun CharSequence.backgroundColor(color: Int, path: String = EMPTY_STRING) = span(BackgroundColorSpan(color), path)
/**
 * The link always covers the whole text.
 */
fun CharSequence.url(url: String) = span(URLSpan(url))

fun String.asDate(format: String = DATE_FORMAT): Date {
    if (format == DATE_FORMAT)
        // Only for the default format: text that isn't two digits, slash, two digits, slash, four
        // digits is handed to the legacy Date(String) parser. Any other format, or matching text,
        // is parsed with the given pattern in Consts.ptBR.
        if (!"(?is)\\d{2}/(\\d{2})/\\d{4}".toRegex().matches(this))
            return Date(this)
    return SimpleDateFormat(format, Consts.ptBR).parse(this)
}
/**
 * Parses with the given pattern in Consts.ptBR and returns epoch milliseconds.
 */
fun String.asDateLong(format: String = DATE_FORMAT): Long {
    return SimpleDateFormat(format, Consts.ptBR).parse(this).time
}

fun String.captalise(): String {
    return when {
        "" == this -> ""
        else -> {
            this.toLowerCase().run {
                // The text is split on single spaces and trailing empty pieces are dropped. Each
                // remaining word is capitalised in place in the array before joining.
                TextUtils.join(" ", split(" ").dropLastWhile { "" == it }.toTypedArray().also {
                    for ((index, s) in it.withIndex()) {
                        // This is a substring test on one string, so a word that appears inside
                        // "da das de do dos pda" (including single letters such as "a" or "o")
                        // stays lowercase. For example, "JOÃO DA SILVA" becomes "João da Silva".
                        if (!"da das de do dos pda".contains(s))
                            if (s.isNotEmpty()) it[index] = s.substring(0, 1).toUpperCase() + s.substring(1)
                    }
                })
            }
        }
    }
}

fun String.openUrl(): String {

    // Any exception from SiteBase().get gives an empty string.
    return try {
        SiteBase().get(this)
    } catch (e: Exception) {
        EMPTY_STRING
    }
}
@JvmName("openUrlOf") fun openUrl(url: String): String = url.openUrl()


fun String.asHtml(): Spanned {
    // From API 24 the mode flag is required, and legacy mode matches the old single-argument
    // parsing.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
    else
        Html.fromHtml(this)
}
@JvmName("asHtmlOf") fun asHtml(html: String): Spanned = html.asHtml()

/**
 * This is form encoding, so spaces become '+' and non-ASCII characters become UTF-8 percent
 * escapes.
 */
fun String.encoded(): String = URLEncoder.encode(this, "UTF-8")
fun String.strong() = "<strong>$this</strong>".asHtml()
/**
 * Each byte prints as two hex digits, so the result is always 32 characters.
 */
fun String.md5(): String {
    try {
        val md = MessageDigest.getInstance("MD5")
        md.update(this.toByteArray())
        val digest = md.digest()
        val sb = StringBuffer()
        for (b in digest) {
            // The mask turns the signed byte into 0 to 255 before hex formatting.
            sb.append(String.format("%02x", b.toInt() and 0xFF))
        }
        return sb.toString()

    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
    }

    return EMPTY_STRING
}
fun String.normalise(): String {
    // NFD splits accented letters into a base letter and combining marks, and the regex removes
    // the marks, so "ação" becomes "acao".
    val temp = Normalizer.normalize(this, Normalizer.Form.NFD)
    val pattern = "\\p{InCombiningDiacriticalMarks}+".toRegex()
    return pattern.replace(temp, EMPTY_STRING)
}
fun String.tlc(): String = toLowerCase(Locale.getDefault())
fun String.tuc(): String = toUpperCase(Locale.getDefault())
/**
 * Expects text in the form "start..end", so "1..5" gives 1..5. Text without ".." throws.
 */
fun String.toRange(): IntRange = IntRange(split("..")[0].toInt(), split("..")[1].toInt())
fun String.similarity(other: String): Double {

    // The longer string is used as the denominator, so the result is symmetric in its two inputs.
    var longer = this; var shorter = other

    if (longer.length < shorter.length) {
        longer = other; shorter = this
    }
    val longerLength = longer.length
    // Two empty strings count as identical.
    if (longerLength == 0) return 1.0

    /* Levenshtein distance, case insensitive */
    val s0 = longer.toLowerCase()
    val s1 = shorter.toLowerCase()
    val costs = IntArray(s1.length + 1)

    // A single-row edit-distance table. costs holds the previous row, lastValue is the current
    // row's cell to the left, and each step writes lastValue back one column behind the scan.
    for (i in 0..s0.length) {
        var lastValue = i
        for (j in 0..s1.length) when {
            i == 0 -> costs[j] = j
            j > 0 -> {
                var newValue = costs[j - 1]
                if (s0[i - 1] != s1[j - 1]) newValue = Math.min(Math.min(newValue, lastValue), costs[j]) + 1
                costs[j - 1] = lastValue
                lastValue = newValue
            }
        }
        if (i > 0) costs[s1.length] = lastValue
    }

    // Returns the share of the longer string left after the edits. For example, "kitten" and
    // "sitting" have a distance of 3, so the result is (7 - 3) / 7 ≈ 0.571.
    return (longerLength - costs[s1.length]) / longerLength.toDouble()
}
/**
 * Uses the same format rule as Int.pad. For example, "5".pad("<  0") is not valid, because the
 * second character is the pad, but "ab".pad(">....") gives "ab.." with width 4.
 */
fun String.pad(format: String = "<0"): String = when (format[0]) {
    '<' -> padStart(format.length - 1, format[1])
    '>' -> padEnd(format.length - 1, format[1])
    else -> padStart(format.length - 1, format[1])
}
/**
 * Replaces the character at pos and rebuilds the string. pos must be inside 0 until length.
 */
fun String.charTo(pos: Int, c: Char): String =
    this.toCharArray().also { array ->
        array[pos] = c
    }.joinToString("", "")
/**
 * Each character is a flag for one weekday starting at "dom", and '1' wraps that day in strong
 * tags. So "0100000" gives "dom <strong>seg</strong> ter qua qui sex sáb". The input can have at
 * most seven characters.
 */
fun String.weekF(): String {
    val day = arrayOf("dom", "seg", "ter", "qua", "qui", "sex", "sáb")
    var run = ""
    for ((index, char) in this.withIndex()) {
        run += when (char) {
            '1' -> "<strong>${day[index]}</strong>"
            else -> day[index]
        }
        if (index < this.length - 1) run += " "
    }
    return run
}
fun String.obfuscate(): String {

    // Each character becomes one of three forms with a random r1 from 1 to 1000. For 'A' (65) with
    // r1 = 10: form 1 gives "004b-10" (hex of 75, then r1), form 2 gives "55+000a" (65 - 10, then
    // hex of r1), and forms 3 and 4 give "650/000a" (65 × 10, then hex of r1).
    val list: MutableList<String> = this.toCharArray().map {
        val r1 = (1..1000).random()
        val r2 = (1..4).random()
        when (r2) {
            1 -> {
                val r3 = String.format("%04x", it.toInt() + r1)
                "$r3-$r1"
            }
            2 -> String.format("${(it.toInt() - r1)}+%04x", r1)
            else -> String.format("${it.toInt() * r1}/%04x", r1)
        }
    }.toMutableList()

    // Hex digits are lowercase and the rest are decimal, so the uppercase separator cannot occur
    // inside a part.
    return list.joinToString("AF75")
}
fun String.deobfuscate(): String {

    val list = mutableListOf<String>()
    split("AF75").forEach { part ->
        when {
            // "+" is checked first because the form-2 difference can be negative and contain "-".
            // For example, "55+000a" gives 55 + 10 = 65, which is 'A'.
            part.contains("+") -> {
                part.split("+").let { list += (it[0].toInt() + it[1].toInt(16)).toChar().toString() }
            }
            part.contains("-") -> {
                part.split("-").let { list += (it[0].toInt(16) - it[1].toInt()).toChar().toString() }
            }
            else -> {
                // The product is divided by hex r1, so "650/000a" gives 65, which is 'A'.
                part.split("/").let { list += (it[0].toInt() / it[1].toInt(16)).toChar().toString() }
            }
        }
    }

    return list.joinToString(EMPTY_STRING)
}

/**
 * Returns the last piece, so "a.b.c" gives "c". Text without the delimiter is returned whole.
 */
fun String.leaf(delimiter: String = "."): String = split(delimiter).last()

fun String.toMillis(): Long {
    var millis = 0
    var text = this
    // The first "[.,]ddd" group gives the milliseconds, and every such group is then removed
    // before the text is split on colons.
    Pattern.compile("[.,]\\d\\d\\d").matcher(this).apply {
        if (find()) {
            millis = group(0).replace("[.,]".toRegex(), EMPTY_STRING).toInt()
            text = text.replace("[.,]\\d\\d\\d".toRegex(), EMPTY_STRING)
        }
    }

    var h = 0; var m = 0; var s = 0
    text.split(":").let {
        // Three parts mean H:M:S and two mean M:S. Any other count adds only the milliseconds. For
        // example, "01:02:03.456" gives 3600000 + 120000 + 3000 + 456 = 3723456.
        when(it.size) {
            3 -> {
                h = it[0].toInt() * 3600 * 1000
                m = it[1].toInt() * 60 * 1000
                s = it[2].toInt() * 1000
            }
            2 -> {
                m = it[0].toInt() * 60 * 1000
                s = it[1].toInt() * 1000
            }
        }
    }

    return (h + m + s + millis).toLong()
}

/**
 * Only the exact literal text "null" is replaced.
 */
fun String.nullToEmpty() = if (this == "null") EMPTY_STRING else this
@JvmName("nullToEmptyOf") fun nullToEmpty(text: String) = text.nullToEmpty()

/* SPANNABLES */
fun String.asSpannableString() = SpannableString(this)
/**
 * Any other CharSequence, e.g. the Spanned from asHtml, is copied with its text and spans.
 */
fun CharSequence.asSpannableString() = this as? SpannableString ?: SpannableString(this)
fun String.font(path: String = EMPTY_STRING, style: String) = asSpannableString().font(path, style)
@JvmName("fontOf") fun font(text: String, path: String, style: String) = text.font(path, style)
fun CharSequence.font(path: String = EMPTY_STRING, style: String) = asSpannableString().font(path, style)

/**
 * Color.parseColor accepts "#RRGGBB", "#AARRGGBB" and a fixed set of colour names, and throws on
 * anything else.
 */
fun String.asColor(): Int {
    return Color.parseColor(this)
}

/**
 * Looks the name up as a drawable in the app package. getIdentifier returns 0 when no such
 * resource exists.
 */
fun String.asResId(): Int {
    val resources = App().res
    return resources.getIdentifier(this, "drawable", App().packageName)
}

fun String.str(): String {
    val resources = App().res
    return when {
        // Only text starting with "lbl_" is treated as a string resource name and resolved. Any
        // other text is returned unchanged.
        this.startsWith("lbl_") -> resources.getIdentifier(this, "string", App().packageName).str()
        else -> this
    }
}
@JvmName("strOf") fun str(text: String): String = text.str()

/**
 * These only change the window's soft-input mode. They do not act on a keyboard that is already
 * showing or hidden.
 */
fun Activity.hideKeyboard() {
    window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
}

fun Activity.showKeyboard() {
    window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
}

fun View.showKeyboard() {
    // The keyboard is asked for only when this view actually takes focus.
    if (requestFocus()) {
        val inputMethodManager: InputMethodManager = App().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
    }
}

fun View.hideKeyboard() {
    val inputMethodManager: InputMethodManager = App().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // HIDE_IMPLICIT_ONLY leaves a keyboard that was opened explicitly, for example by tapping the
    // field, on screen.
    inputMethodManager.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_IMPLICIT_ONLY)
}

fun View.asRect(): Rect {
    val array = IntArray(2)

    this.getLocationOnScreen(array)
    // The rectangle is in screen coordinates, from the on-screen top-left corner plus the current
    // width and height.
    return Rect(array[0], array[1], array[0] + width, array[1] + height)
}

fun ViewGroup.inflate(layoutRes: Int, attachToRoot: Boolean = false): View {
    // By default the view is not attached, but the parent's layout params are still applied to the
    // inflated root.
    return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
}

/**
 * Runs only when the view is shown. It slides the view down from 0 to 1000 px while fading it out,
 * then makes it INVISIBLE when the animation stops.
 */
fun View.hideAnimated(duration: Long = 400, vararg y: Float = floatArrayOf(0f, 1000f)) {
    if (isShown)
        ViewAnimator
                .animate(this)
                .translationY(*y)
                .alpha(1f, 0f)
                .duration(duration)
                .onStop { hide() }
                .start()
}

/**
 * show() runs at the start so the fade-in and slide-up are visible. This runs even when the view
 * is already shown.
 */
fun View.showAnimated(duration: Long = 400, vararg y: Float = floatArrayOf(1000f, 0f)) {
    ViewAnimator
            .animate(this)
            .translationY(*y)
            .alpha(0f, 1f)
            .duration(duration)
            .onStart { show() }
            .start()
}

fun View.show() = apply { visibility = View.VISIBLE }

/**
 * Gone false keeps the view's space with INVISIBLE, and true removes it with GONE.
 */
fun View.hide(gone: Boolean = false) = apply {
    visibility = when(gone) {
        true -> View.GONE
        false -> View.INVISIBLE
    }
}

/**
 * isShown is false when any ancestor is hidden, so a visible view inside a hidden parent is shown.
 * Unlike hide, toggle hides with GONE by default.
 */
@Suppress("FunctionName")
fun View.toggle(gone: Boolean = true) {
    when (isShown) {
        true -> hide(gone)
        else -> show()
    }
}

@Suppress("FunctionName")
fun View.showIf(condition: Boolean = true, gone: Boolean = false) {
    when (condition) {
        true -> show()
        false -> hide(gone)
    }
}

@Suppress("FunctionName")
fun View.hideIf(condition: Boolean, gone: Boolean = false) {
    when (condition) {
        true -> hide(gone)
        false -> show()
    }
}

/**
 * Links and clickableSpans are paired by index, so clickableSpans needs at least as many entries.
 * Each span covers the first occurrence of its link text. LinkMovementMethod is what delivers the
 * clicks, and the transparent highlight removes the tap tint.
 */
fun TextView.linkfy(links: List<String>, clickableSpans: List<ClickableSpan>) {
    val clickable = SpannableString(text)

    links.withIndex().forEach {
        val span = clickableSpans[it.index]
        val begin = text.toString().indexOf(it.value)
        val end = begin + it.value.length
        clickable.setSpan(span, begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    highlightColor = Color.TRANSPARENT
    movementMethod = LinkMovementMethod.getInstance()
    setText(clickable, TextView.BufferType.SPANNABLE)
}

/**
 * The listener removes itself and calls f only once both measured dimensions are positive. Layout
 * passes before that are ignored, so f runs once.
 */
fun <T : View> T.afterMeasured(f: T.() -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener (object: ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (measuredWidth > 0 && measuredHeight > 0) {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                f()
            }
        }
    })
}

/**
 * Converts counts to milliseconds as Long, so 2.min() is 120000 and 1.h() is 3600000.
 */
fun Int.min() = this * 60 * 1000L
fun Int.h() = this * 60 * 60 * 1000L
fun Int.sec() = this * 1000L

/**
 * Picasso loads the image asynchronously, with an optional circular crop. The error callback
 * resets the placeholder and calls onErrorListener, and an exception thrown while setting up the
 * request takes the same path.
 */
fun ImageView.loadUrl(uri: Uri,
                      placeholder: Int = R.mipmap.ic_launcher,
                      rounded: Boolean = true,
                      onSuccessListener: () -> Unit = { },
                      onErrorListener: () -> Unit = { }): ImageView {
    try {
        with (Picasso.get().load(uri)) {
            if (rounded) transform(CropCircleTransformation())
            placeholder(placeholder)
            into(this@loadUrl, object: Callback {
                override fun onSuccess() { onSuccessListener() }
                override fun onError(e: Exception?) {
                    setImageResource(placeholder)
                    onErrorListener()
                }
            })
        }
    } catch (e: Exception) {
        setImageResource(placeholder)
        onErrorListener()
    }
    return this
}

fun ImageView.loadUrl(uri: String,
                      placeholder: Int = R.mipmap.ic_launcher,
                      rounded: Boolean = true,
                      onSuccessListener: () -> Unit = { },
                      onErrorListener: () -> Unit = { }): ImageView =
        loadUrl(Uri.parse(uri), placeholder, rounded, onSuccessListener, onErrorListener)

/**
 * A null drawable leaves the view as it is. Otherwise the drawable has to be a BitmapDrawable,
 * because its bitmap is passed to Blurry.
 */
fun ImageView.blur(from: Drawable?): ImageView {
    if (from == null) return this
    Blurry.with(App()).from((from as BitmapDrawable).bitmap).into(this)
    return this
}

fun ImageView.blur(from: ImageView) = blur(from.drawable)

/**
 * The name is looked up as a drawable in the app package.
 */
fun ImageView.setImageFromIdentifier(id: String) {
    setImageResource(App().res.getIdentifier(id, "drawable", App().packageName))
}

/**
 * Applies only when the layout params are MarginLayoutParams. A null argument leaves that margin
 * as it was.
 */
fun View.margin(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) {
    (this.layoutParams as? ViewGroup.MarginLayoutParams)?.run {
        left?.run { leftMargin = this }
        top?.run { topMargin = this }
        right?.run { rightMargin = this }
        bottom?.run { bottomMargin = this }
    }
}

/**
 * Because T is reified, block runs only when the view's layout params are of that type, and
 * nothing happens otherwise.
 */
inline fun <reified T : ViewGroup.LayoutParams> View.layoutParams(block: T.() -> Unit) {
    if (layoutParams is T) block(layoutParams as T)
}

/**
 * Replaces the top byte with alpha, so 0xFF336699.toInt().withAlpha(0x80) gives 0x80336699. Alpha
 * must be 0 to 255.
 */
fun Int.withAlpha(alpha: Int) = (this and 0xffffff) or (alpha shl 24)

/**
 * A single Calendar created on first use and shared by addDays and addMonths. Every call
 * overwrites its time.
 */
val calendar: Calendar by lazy { Calendar.getInstance() }

fun Boolean.no() = !this
