/*
 * Defines the Room database for expenses, categories, months, hashtags and settings, hands out one
 * shared instance, and upgrades older files to schema version 9. Callers get it through the
 * companion's invoke, written WimmDatabase(context), which builds it at most once under a lock.
 * The abstract DAO getters are implemented by Room's generated subclass. When a file at version 1
 * to 8 is opened, Room runs the registered migrations in order before any query runs. For example,
 * a version-4 file goes through MIGRATION_4_5, then 5_6, 6_7, 7_8 and 8_9.
 */
package br.com.dortetia.whereismymoney.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import br.com.dortetia.whereismymoney.data.db.dao.CategoryDao
import br.com.dortetia.whereismymoney.data.db.dao.ExpenseDao
import br.com.dortetia.whereismymoney.data.db.dao.HashtagDao
import br.com.dortetia.whereismymoney.data.db.dao.MonthDao
import br.com.dortetia.whereismymoney.data.db.dao.SettingDao
import br.com.dortetia.whereismymoney.data.db.entity.Category
import br.com.dortetia.whereismymoney.data.db.entity.Expense
import br.com.dortetia.whereismymoney.data.db.entity.Hashtag
import br.com.dortetia.whereismymoney.data.db.entity.Month
import br.com.dortetia.whereismymoney.data.db.entity.Setting
import br.com.dortetia.whereismymoney.utils.Consts
import br.com.dortetia.whereismymoney.utils.Converters

/**
 * The version must equal the target of the last migration. After migrating, Room checks the tables
 * and indexes against the five entities and throws if they differ, so every column name, type and
 * NOT NULL in the SQL below has to match the entity classes. With exportSchema = false no schema
 * JSON is written at build time.
 */
@Database(entities = [Expense::class, Category::class, Month::class, Hashtag::class, Setting::class], version = 9, exportSchema = false)
@TypeConverters(Converters::class)
abstract class WimmDatabase : RoomDatabase() {

    /**
     * Room generates each DAO implementation; DataManagerImpl calls these getters to build its
     * repositories.
     */
    abstract fun expenseDao(): ExpenseDao
    abstract fun categoryDao(): CategoryDao
    abstract fun monthDao(): MonthDao
    abstract fun hashtagDao(): HashtagDao
    abstract fun settingDao(): SettingDao

    companion object {
        @Volatile private var instance: WimmDatabase? = null
        /**
         * Guards the one-time build in invoke.
         */
        private val LOCK = Any()
        /**
         * Drops the old category table together with all its rows and recreates it with a text
         * key. It then seeds 17 default categories, each with value 0.0 and a matching ic_cat_
         * icon name.
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("DROP TABLE category_table")
                database.execSQL("""
                    CREATE TABLE category_table (
                        id TEXT PRIMARY KEY NOT NULL,
                        title TEXT NOT NULL DEFAULT '',
                        value REAL NOT NULL DEFAULT 0.0,
                        icon TEXT NOT NULL DEFAULT ''
                    )
                """.trimIndent())
                // Each seed id is the text that expense rows refer to through their categoryId
                // column, and MIGRATION_2_3 relies on that match.
                database.execSQL("INSERT INTO category_table (id, title, value, icon) VALUES ('menu_item_stuffs', 'Stuffs', 0.0, 'ic_cat_stuffs')")
                database.execSQL("INSERT INTO category_table (id, title, value, icon) VALUES ('menu_item_savings', 'Savings', 0.0, 'ic_cat_savings')")
                database.execSQL("INSERT INTO category_table (id, title, value, icon) VALUES ('menu_item_housing', 'Housing', 0.0, 'ic_cat_housing')")
                database.execSQL("INSERT INTO category_table (id, title, value, icon) VALUES ('menu_item_market', 'Market', 0.0, 'ic_cat_market')")
                database.execSQL("INSERT INTO category_table (id, title, value, icon) VALUES ('menu_item_food', 'Food', 0.0, 'ic_cat_food')")
                database.execSQL("INSERT INTO category_table (id, title, value, icon) VALUES ('menu_item_fastfood', 'Fast Food', 0.0, 'ic_cat_fastfood')")
                database.execSQL("INSERT INTO category_table (id, title, value, icon) VALUES ('menu_item_health', 'Health', 0.0, 'ic_cat_health')")
                database.execSQL("INSERT INTO category_table (id, title, value, icon) VALUES ('menu_item_education', 'Education', 0.0, 'ic_cat_education')")
                database.execSQL("INSERT INTO category_table (id, title, value, icon) VALUES ('menu_item_car', 'Car', 0.0, 'ic_cat_car')")
                database.execSQL("INSERT INTO category_table (id, title, value, icon) VALUES ('menu_item_apparel', 'Apparel', 0.0, 'ic_cat_apparel')")
                database.execSQL("INSERT INTO category_table (id, title, value, icon) VALUES ('menu_item_entertainment', 'Entertainment', 0.0, 'ic_cat_entertainment')")
                database.execSQL("INSERT INTO category_table (id, title, value, icon) VALUES ('menu_item_fitness', 'Fitness', 0.0, 'ic_cat_fitness')")
                database.execSQL("INSERT INTO category_table (id, title, value, icon) VALUES ('menu_item_gifts', 'Gifts', 0.0, 'ic_cat_gifts')")
                database.execSQL("INSERT INTO category_table (id, title, value, icon) VALUES ('menu_item_pets', 'Pets', 0.0, 'ic_cat_pets')")
                database.execSQL("INSERT INTO category_table (id, title, value, icon) VALUES ('menu_item_ride', 'Ride', 0.0, 'ic_cat_ride')")
                database.execSQL("INSERT INTO category_table (id, title, value, icon) VALUES ('menu_item_transport', 'Transport', 0.0, 'ic_cat_transport')")
                database.execSQL("INSERT INTO category_table (id, title, value, icon) VALUES ('menu_item_vocations', 'Vocations', 0.0, 'ic_cat_vocations')")
            }
        }
        /**
         * Moves every table to an integer AUTOINCREMENT key and prefixed column names. Because key
         * types and column names change, each table is rebuilt the same way: create new_*, copy
         * the rows, drop the old table, rename the new one.
         */
        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The first category rebuild keeps the old text id as cat_cod, so expenses can be
                // mapped from text ids to the new integer ids.
                database.execSQL("""
                    CREATE TABLE new_category_table (
                        cat_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                        cat_cod TEXT NOT NULL,
                        cat_title TEXT NOT NULL,
                        cat_value REAL NOT NULL,
                        cat_icon TEXT NOT NULL
                    )
                """.trimIndent())
                // Ordering by the text id fixes which integer each category gets. With the 17
                // seeded rows, 'menu_item_apparel' becomes cat_id 1 and 'menu_item_car' becomes
                // cat_id 2.
                database.execSQL("""
                    INSERT INTO new_category_table (cat_cod, cat_title, cat_value, cat_icon)
                    SELECT id, title, value, icon FROM category_table ORDER BY id
                """.trimIndent())
                database.execSQL("DROP TABLE category_table")
                database.execSQL("ALTER TABLE new_category_table RENAME TO category_table")
                // SQLite needs a default when adding a NOT NULL column. The placeholders 0 and ''
                // are overwritten by the three updates that follow.
                database.execSQL("ALTER TABLE expense_table ADD COLUMN cat_id INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE expense_table ADD COLUMN cat_title TEXT NOT NULL DEFAULT ''")
                database.execSQL("ALTER TABLE expense_table ADD COLUMN cat_icon TEXT NOT NULL DEFAULT ''")
                // Each correlated subquery looks up the expense's categoryId text in cat_cod. It
                // copies that category's integer id, title and icon onto the expense row.
                database.execSQL("UPDATE expense_table SET cat_id = (SELECT cat_id FROM category_table WHERE category_table.cat_cod = expense_table.categoryId)")
                database.execSQL("UPDATE expense_table SET cat_title = (SELECT cat_title FROM category_table WHERE category_table.cat_cod = expense_table.categoryId)")
                database.execSQL("UPDATE expense_table SET cat_icon = (SELECT cat_icon FROM category_table WHERE category_table.cat_cod = expense_table.categoryId)")
                // The second category rebuild drops cat_cod. It must come after the three updates
                // above, because they still read cat_cod.
                database.execSQL("""
                    CREATE TABLE new_category_table (
                        cat_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                        cat_title TEXT NOT NULL,
                        cat_value REAL NOT NULL,
                        cat_icon TEXT NOT NULL
                    )
                """.trimIndent())
                // Copying in cat_id order into the fresh table keeps the categories in the same
                // order as the ids just stored on the expenses.
                database.execSQL("""
                    INSERT INTO new_category_table (cat_title, cat_value, cat_icon)
                    SELECT cat_title, cat_value, cat_icon FROM category_table ORDER BY cat_id
                """.trimIndent())
                database.execSQL("DROP TABLE category_table")
                database.execSQL("ALTER TABLE new_category_table RENAME TO category_table")
                // Rebuilds expenses with exp_-prefixed columns. The old categoryId text column is
                // not carried over, and cdate becomes exp_date.
                database.execSQL("""
                    CREATE TABLE new_expense_table (
                            exp_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                            exp_cat_id INTEGER NOT NULL,
                            exp_cat_title TEXT NOT NULL,
                            exp_cat_icon TEXT NOT NULL,
                            exp_description TEXT NOT NULL,
                            exp_value REAL NOT NULL,
                            exp_date INTEGER NOT NULL
                    )
                    """.trimIndent())
                // Only the listed columns are copied, so each expense gets a new exp_id from the
                // AUTOINCREMENT key.
                database.execSQL("""
                    INSERT INTO new_expense_table (exp_cat_id, exp_cat_title, exp_cat_icon, exp_description, exp_value, exp_date)
                    SELECT cat_id, cat_title, cat_icon, description, value, cdate FROM expense_table
                """.trimIndent())
                database.execSQL("DROP TABLE expense_table")
                database.execSQL("ALTER TABLE new_expense_table RENAME TO expense_table")
                database.execSQL("""
                    CREATE TABLE new_month_table (
                            mon_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                            mon_month INTEGER NOT NULL,
                            mon_year INTEGER NOT NULL,
                            mon_count INTEGER NOT NULL
                    )
                """.trimIndent())
                // Month, year and count keep their values, while mon_id is newly assigned.
                database.execSQL("""
                    INSERT INTO new_month_table (mon_month, mon_year, mon_count)
                    SELECT month, year, count FROM month_table
                """.trimIndent())
                database.execSQL("DROP TABLE month_table")
                database.execSQL("ALTER TABLE new_month_table RENAME TO month_table")
                database.execSQL("""
                    CREATE TABLE new_hashtag_table (
                            has_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                            has_tag TEXT NOT NULL
                    )
                """.trimIndent())
                // DISTINCT collapses repeated tags, so a tag stored three times becomes one row.
                // Old hashtag ids are not carried over.
                database.execSQL("""
                    INSERT INTO new_hashtag_table (has_tag)
                    SELECT DISTINCT tag FROM hashtag_table
                """.trimIndent())
                database.execSQL("DROP TABLE hashtag_table")
                database.execSQL("ALTER TABLE new_hashtag_table RENAME TO hashtag_table")
            }
        }
        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Existing expenses get an empty exp_paid_by.
                database.execSQL("ALTER TABLE expense_table ADD COLUMN exp_paid_by TEXT NOT NULL DEFAULT ''")
            }
        }
        /**
         * Adds threshold columns to both categories and expenses, set to 75 and 95 on existing
         * rows, and creates the settings table.
         */
        private val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE category_table ADD COLUMN cat_warning INTEGER NOT NULL DEFAULT 75")
                database.execSQL("ALTER TABLE category_table ADD COLUMN cat_caution INTEGER NOT NULL DEFAULT 95")
                database.execSQL("ALTER TABLE expense_table ADD COLUMN exp_cat_warning INTEGER NOT NULL DEFAULT 75")
                database.execSQL("ALTER TABLE expense_table ADD COLUMN exp_cat_caution INTEGER NOT NULL DEFAuLT 95")
                database.execSQL("""
                    CREATE TABLE settings_table (
                        set_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                        set_key TEXT NOT NULL,
                        set_value TEXT NOT NULL
                    )
                """.trimIndent())
                // Seeds one setting row, cycleDay, with the text value '1'. Values are stored as
                // TEXT, so readers must convert them.
                database.execSQL("INSERT INTO settings_table (set_key, set_value) VALUES ('cycleDay', '1')")
            }
        }
        private val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Existing expenses get exp_cat_value 0.0.
                database.execSQL("ALTER TABLE expense_table ADD COLUMN exp_cat_value REAL NOT NULL DEFAULT 0.0")
            }
        }
        /**
         * Adds one index on each of five expense columns. SQLite can then search or sort by those
         * columns without a full table scan, at the cost of extra work on every write.
         */
        private val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("CREATE INDEX idx_exp_value ON expense_table(exp_value)")
                database.execSQL("CREATE INDEX idx_exp_date ON expense_table(exp_date)")
                database.execSQL("CREATE INDEX idx_exp_description ON expense_table(exp_description)")
                database.execSQL("CREATE INDEX idx_exp_paid_by ON expense_table(exp_paid_by)")
                database.execSQL("CREATE INDEX idx_exp_cat_title ON expense_table(exp_cat_title)")
                // Existing categories read as enabled, with value 1.
                database.execSQL("ALTER TABLE category_table ADD COLUMN cat_enabled INTEGER NOT NULL DEFAULT 1")
            }
        }
        private val MIGRATION_7_8 = object : Migration(7, 8) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Existing settings get set_enabled 0 and existing expenses get exp_recurring 0.
                database.execSQL("ALTER TABLE settings_table ADD COLUMN set_enabled INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE expense_table ADD COLUMN exp_recurring INTEGER NOT NULL DEFAULT 0")
            }
        }
        private val MIGRATION_8_9 = object : Migration(8, 9) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Existing expenses get an empty exp_recurring_parcel.
                database.execSQL("ALTER TABLE expense_table ADD COLUMN exp_recurring_parcel TEXT NOT NULL DEFAULT ''")
            }
        }

        /**
         * Double-checked locking. The first read skips the lock once the database is built. The
         * second read, inside synchronized, stops two threads that both saw null from building two
         * databases.
         */
        operator fun invoke(context: Context) = instance ?: synchronized(LOCK) {
            instance ?: buildDatabase(context).also { instance = it }
        }

        /**
         * Uses the application context, so the shared instance does not hold on to an Activity. A
         * file with no migration path to version 9 makes Room throw, since no destructive fallback
         * is set. The upgrade runs inside the open helper's transaction, so a failing statement
         * leaves the file at its old version. allowMainThreadQueries lets DAO calls run on the UI
         * thread instead of Room throwing.
         */
        private fun buildDatabase(context: Context) =
            Room.databaseBuilder(context.applicationContext, WimmDatabase::class.java, Consts.DATABASE_NAME)
                .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6,
                    MIGRATION_6_7, MIGRATION_7_8, MIGRATION_8_9)
                .allowMainThreadQueries()
                .build()
    }

}
