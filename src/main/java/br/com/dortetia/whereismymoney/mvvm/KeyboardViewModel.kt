/*
 * Turns keypad presses into a money amount, held as a Double in value and as a two-decimal string.
 * Each change is signalled through onAfterValueUpdate. The amount is rebuilt from the digits of
 * the text the caller passes in, so that text must be the currently shown amount.
 */
package br.com.dortetia.whereismymoney.mvvm

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.com.dortetia.whereismymoney.app.App
import java.text.DecimalFormat

class KeyboardViewModel : ViewModel() {

    var value = 0.00
    var decimalSeparator: String
    var onAfterValueUpdate = MutableLiveData(false)
    var valueFormatted = "0.00"

    init {
        // Set once at construction: "." for an English locale, "," for any other.
        decimalSeparator = if (App().res.configuration.locale.language == "en") "." else ","
    }

    fun onKeyPress(key: String, s: String) {
        val vibration = App().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if (vibration.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibration.vibrate(VibrationEffect.createOneShot(20, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibration.vibrate(20)
            }
        }
        // Keeps only digits, so "12.34" becomes "1234". Key "c" resets to "0", "b" drops the last
        // digit, and any other key is appended.
        var tmp = s.replace("[^\\d]".toRegex(), "")
        when (key) {
            "c" -> tmp = "0"
            "b" -> tmp = tmp.dropLast(1)
            else -> tmp += key
        }

        // A tenth digit is rejected silently, with no update posted.
        if (tmp.length > 9) {
            return
        }

        // the typed digits are read as cents
        value = tmp.toDouble() / 100
        // For example, "12.34" plus key "5" gives "12345", so value is 123.45.
        valueFormatted = DecimalFormat("0.00").format(value)
        onAfterValueUpdate.postValue(true)
    }

    /**
     * Only valueFormatted changes; the value field keeps its previous amount.
     */
    fun doUpdateValue(value: Double) {
        valueFormatted = DecimalFormat("0.00").format(value)
        onAfterValueUpdate.postValue(true)
    }
}
