// Stand-in for RichUtilsKt (pyxis.uzuki.live.richutilskt.utils): only the members this app calls.
package pyxis.uzuki.live.richutilskt.utils

import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object RichUtils {
    fun asDateString(date: Date, format: String): String = pyxis.uzuki.live.richutilskt.utils.asDateString(date, format)
}

/** Formats date with a SimpleDateFormat pattern in the default locale. */
fun asDateString(date: Date, format: String): String = SimpleDateFormat(format, Locale.getDefault()).format(date)

@JvmName("dateAsDateString")
fun Date.asDateString(format: String): String = asDateString(this, format)

/** The value under name as text, or default when it is absent or null. */
fun JSONObject.getJSONString(name: String, default: String = ""): String =
    if (has(name) && !isNull(name)) optString(name, default) else default
