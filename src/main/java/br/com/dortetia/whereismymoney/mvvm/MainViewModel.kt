/*
 * Holds the main screen's state. It repeats the keypad amount logic of the keyboard model, keeps a
 * fixed list of category menu items and the selected one, and writes an exported SQL script to the
 * Downloads folder. Changes reach the screen through LiveData. onAfterValueUpdate fires after an
 * amount change, menuItem changes on a category click, and onUiUpdate fires when doUiUpdate is
 * called.
 */
package br.com.dortetia.whereismymoney.mvvm

import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.VibrationEffect
import android.os.Vibrator
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.com.dortetia.whereismymoney.R
import br.com.dortetia.whereismymoney.app.App
import br.com.dortetia.whereismymoney.models.CategoryItem
import java.io.File
import java.text.DecimalFormat

class MainViewModel: ViewModel() {

    var value = 0.00
    var valueFormatted = "0.00"
    /**
     * Assigned only by onMenuItemClick, on the main thread.
     */
    var menuItem = MutableLiveData<CategoryItem>()
    var decimalSeparator: String
    var onAfterValueUpdate = MutableLiveData(false)

    /**
     * Every category is built with the same 0.0, 75 and 95 arguments, so only the id, icon name
     * and label differ. Ids 1 to 17 are those MIGRATION_2_3 gave the stored categories (Lunch
     * takes Food's 7). The add item, last as in the cloud, keeps id 0, which the category lists
     * leave out.
     */
    val categories: List<CategoryItem> = mutableListOf(
        CategoryItem(15, "ic_cat_stuffs", "Stuffs", 0.0, 75, 95),
        CategoryItem(14, "ic_cat_savings", "Savings", 0.0, 75, 95),
        CategoryItem(10, "ic_cat_housing", "Housing", 0.0, 75, 95),
        CategoryItem(11, "ic_cat_market", "Market", 0.0, 75, 95),
        CategoryItem(7, "ic_cat_lunch", "Lunch", 0.0, 75, 95),
        CategoryItem(5, "ic_cat_fastfood", "Fast Food", 0.0, 75, 95),
        CategoryItem(9, "ic_cat_health", "Health", 0.0, 75, 95),
        CategoryItem(3, "ic_cat_education", "Education", 0.0, 75, 95),
        CategoryItem(2, "ic_cat_car", "Car", 0.0, 75, 95),
        CategoryItem(1, "ic_cat_apparel", "Apparel", 0.0, 75, 95),
        CategoryItem(4, "ic_cat_entertainment", "Entertainment", 0.0, 75, 95),
        CategoryItem(6, "ic_cat_fitness", "Fitness", 0.0, 75, 95),
        CategoryItem(8, "ic_cat_gifts", "Gifts", 0.0, 75, 95),
        CategoryItem(12, "ic_cat_pets", "Pets", 0.0, 75, 95),
        CategoryItem(13, "ic_cat_ride", "Ride", 0.0, 75, 95),
        CategoryItem(16, "ic_cat_transport", "Transport", 0.0, 75, 95),
        CategoryItem(17, "ic_cat_vocations", "Vocations", 0.0, 75, 95),
        CategoryItem(18, "ic_cat_breakfast", "Breakfast", 0.0, 75, 95),
        CategoryItem(19, "ic_cat_dinner", "Dinner", 0.0, 75, 95),
        CategoryItem(20, "ic_cat_coffee", "Coffee", 0.0, 75, 95),
        CategoryItem(21, "ic_cat_pizza", "Pizza", 0.0, 75, 95),
        CategoryItem(22, "ic_cat_99pop", "99 Pop", 0.0, 75, 95),
        CategoryItem(23, "ic_cat_uber", "Uber", 0.0, 75, 95),
        CategoryItem(24, "ic_cat_cinema", "Cinema", 0.0, 75, 95),
        CategoryItem(25, "ic_cat_insurance", "Insurance", 0.0, 75, 95),
        CategoryItem(0, "ic_cat_add", "lbl_category_add", 0.0, 75, 95)
    )

    /**
     * Only ever posted true, so each post is a refresh signal rather than a state.
     */
    var onUiUpdate = MutableLiveData(false)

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
        // Keeps only the digits of the shown text. Key "c" resets to "0", "b" drops the last
        // digit, and any other key is appended.
        var tmp = s.replace("[^\\d]".toRegex(), "")
        when (key) {
            "c" -> tmp = "0"
            "b" -> tmp = tmp.dropLast(1)
            else -> tmp += key
        }

        // More than nine digits means the press is ignored and nothing is posted.
        if (tmp.length > 9) {
            return
        }

        // the typed digits are read as cents
        value = tmp.toDouble() / 100
        // For example, "1.23" plus key "5" gives "1235", which reads as 12.35 and formats to two
        // decimals.
        valueFormatted = DecimalFormat("0.00").format(value)
        onAfterValueUpdate.postValue(true)
    }

    /**
     * Formats the given amount for display without changing the value field.
     */
    fun doUpdateValue(value: Double) {
        valueFormatted = DecimalFormat("0.00").format(value)
        onAfterValueUpdate.postValue(true)
    }

    /**
     * The first category whose categoryId equals id wins. menuItem.value is assigned directly, so
     * this must be called on the main thread.
     */
    fun onMenuItemClick(id: Int) {
        // Linear scan in list order. Id 0 selects the add item.
        for (cat in categories) {
            if (cat.categoryId == id) {
                menuItem.value = cat
                return
            }
        }
        // An id matching no category throws instead of leaving menuItem unchanged.
        throw NoSuchElementException("Collection contains no element matching the predicate.")
    }

    /**
     * Posting lets this be called from any thread.
     */
    fun doUiUpdate() {
        onUiUpdate.postValue(true)
    }

    fun exportData(script: String) {
        // Always the same file name, Downloads/wimm.sql, so each export replaces the previous one.
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "wimm.sql")
        // Creates the Downloads folder if it is missing. The result of mkdirs is not checked, so a
        // failure only shows when writeText throws.
        file.parentFile?.mkdirs()
        // Writes the whole script as UTF-8, replacing any existing contents.
        file.writeText(script)
        // The toast shows the full path of the written file through the info_data_exported string.
        Toast.makeText(App(), App().getString(R.string.info_data_exported, file.path), Toast.LENGTH_LONG).show()
    }
}
