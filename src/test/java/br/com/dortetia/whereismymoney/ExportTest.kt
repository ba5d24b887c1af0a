/*
 * Exports the database from the main screen's drawer and checks the SQL script written to the file
 * named in the toast. It then replays that script into a fresh in-memory database and counts the
 * rows restored in each table. The rows come from two expenses in consecutive months, one category
 * and one setting.
 */
package br.com.dortetia.whereismymoney

import android.Manifest
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import br.com.dortetia.whereismymoney.data.db.WimmDatabase
import br.com.dortetia.whereismymoney.data.db.entity.Category
import br.com.dortetia.whereismymoney.data.db.entity.Setting
import br.com.dortetia.whereismymoney.app.App
import br.com.dortetia.whereismymoney.extensions.addMonths
import br.com.dortetia.whereismymoney.ui.MainActivity
import khronos.Dates
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ExportTest {

    @Test
    fun exportDataWritesTheTablesAndRowsToAFile() {
        // Exporting writes a file, so both storage permissions are granted on the application
        // before the activity starts.
        shadowOf(App()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.addExpense(1, "Food", 10.0, Dates.today, "Pão d'água")
        main.addExpense(2, "Car", 5.5, Dates.today.addMonths(-1), "Gas")
        main.categoryViewModel.insert(Category("Food", 100.0, "ic_cat_food", 75, 95))
        WimmDatabase(App()).settingDao().upsert(Setting("cycleDay", "1"))

        main.clickDrawerItem("Exportar dados")
        // The toast is the only place the file's path appears; removing the fixed prefix leaves
        // the path.
        val path = ShadowToast.getTextOfLatestToast().toString().removePrefix("Dados exportados em ")
        val sql = File(path).readText()
        for (table in listOf("category", "expense", "hashtag", "month", "settings"))
            assertTrue(table, sql.contains("CREATE TABLE ${table}_table ("))
        for (table in listOf("expense", "month", "hashtag"))
            // The test expects exactly two inserts for each of these tables: one per expense, one
            // per month (today's and last month's), and one hashtag row per description.
            assertEquals(table, 2, Regex("INSERT INTO ${table}_table ").findAll(sql).count())
        // SQL escapes the apostrophe by doubling it inside a quoted literal; 'lbl_expense_cash' is
        // addExpense's default payment.
        assertTrue(sql.contains("'Pão d''água', 'lbl_expense_cash', 10.0,"))
        assertTrue(sql.contains("VALUES ('Pão d''água');"))

        // run in an empty database (where its drops find nothing), the script restores every row
        val restored = SQLiteDatabase.create(null)
        // Splitting on each semicolon and the whitespace after it gives one statement per piece.
        // Blank pieces and statements starting with "drop" are skipped, and the rest run in script
        // order, so each table exists before its inserts.
        sql.split(Regex(";\\s*")).filter { it.isNotBlank() && !it.startsWith("drop") }.forEach { restored.execSQL(it) }
        for ((table, rows) in listOf("category" to 1, "expense" to 2, "hashtag" to 2, "month" to 2, "settings" to 1))
            assertEquals(table, rows.toLong(), DatabaseUtils.queryNumEntries(restored, "${table}_table"))
    }
}
