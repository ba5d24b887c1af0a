/*
 * Holds the fixed values shared across the app. These are the keys under which settings, the
 * stored version and cached products are saved in preferences, the date and time patterns with a
 * Brazilian Portuguese locale, and the database file name. It also holds the integer request and
 * result codes that tag activity results. Every member is a read-only val on a singleton object.
 */
package br.com.dortetia.whereismymoney.utils

import java.util.Locale

object Consts {

    // Default Prefs
    val PREFS_LOCAL = "br.com.dortetia.whereismymoney"
    val PREFS_VERSION = "version"
    // Settings
    val PREFS_SETTINGS_ALREADY_RATED = "settings.alreadyRated"
    val PREFS_SETTINGS_BASE = "settings.base"
    val PREFS_SETTINGS_DISMISSED_MESSAGES = "settings.dismissedMessages"
    val PREFS_SETTINGS_DONATE_DAYS = "settings.donateDays"
    val PREFS_SETTINGS_HAS_INTERNET = "settings.hasInternet"
    val PREFS_SETTINGS_USED_TIMES = "settings.usedTimes"
    val PREFS_SETTINGS_ADS_SHOW_AFTER = "settings.adsShowAfter"
    val PREFS_SETTINGS_ADS_TIME_BETWEEN = "settings.adsTimeBetween"
    val PREFS_SETTINGS_ADS_NOT_SHOW = "settings.adsNotShow"
    val PREFS_SETTINGS_CATEGORIES_TYPE = "settings.categoryType"
    // Cached settings
    val PREFS_CACHED_PRODUCTS = "cached.products"

    // Date Formatters
    val DATE_FORMAT = "dd/MM/yyyy"
    val TIME_FORMAT = "HH:mm:ss"
    /**
     * Joins the two patterns with a space, giving "dd/MM/yyyy HH:mm:ss".
     */
    val FULL_DATE_FORMAT = "$DATE_FORMAT $TIME_FORMAT"
    val ptBR = Locale("pt", "BR")

    // Database name
    val DATABASE_NAME = "wimm.db"

    // Request Code
    val RC_ACTIVITY = 1000
    /**
     * Request codes run from 1000 to 1002, apart from the result codes 100 to 102 below.
     */
    val RC_SIGN_IN = 1001
    val RC_PURCHASE = 1002

    // Result Code
    val RESULT_EXPENSE_ZERO_NOT_ALLOWED = 100
    val RESULT_EXPENSE_SAVED = 101
    val RESULT_EXPENSE_CANCEL = 102


}
