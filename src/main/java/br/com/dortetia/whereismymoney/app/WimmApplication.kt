/*
 * Sets up process-wide state when the app starts: it starts third-party SDKs, defines a lazy
 * dependency container and loads user settings and a billing cache from one SharedPreferences
 * file. Settings and Cache are inner classes whose setters write each change straight back to that
 * file, so prefs must be assigned before any of their setters or load methods run. onCreate first
 * reads stored values into temporary copies. It then either wipes and rewrites the file when the
 * stored version is below 1006, or reloads fresh copies. The remaining fields are in-memory
 * holders that other code reads and replaces while the process lives.
 */
package br.com.dortetia.whereismymoney.app

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources

import br.com.dortetia.whereismymoney.R
import br.com.dortetia.whereismymoney.data.db.entity.Expense
import br.com.dortetia.whereismymoney.data.db.entity.Hashtag
import br.com.dortetia.whereismymoney.extensions.toJson
import br.com.dortetia.whereismymoney.models.Billing
import br.com.dortetia.whereismymoney.models.CacheBase
import br.com.dortetia.whereismymoney.models.CategoryItem
import br.com.dortetia.whereismymoney.models.Firebase
import br.com.dortetia.whereismymoney.models.Product
import br.com.dortetia.whereismymoney.models.User
import br.com.dortetia.whereismymoney.utils.Consts
import br.com.dortetia.whereismymoney.utils.inappbilling.IabHelper

import com.blankj.utilcode.util.Utils
import com.crashlytics.android.Crashlytics
import com.facebook.FacebookSdk
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.firebase.auth.FirebaseAuth
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import io.fabric.sdk.android.Fabric

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.plus

import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.LazyKodein
import org.kodein.di.TT
import org.kodein.di.bindings.Provider
import org.kodein.di.bindings.Singleton
import org.kodein.di.android.x.androidXModule

/**
 * Extends Application, so Android creates a single instance per process before other components,
 * and KodeinAware exposes the container below as kodein.
 */
class WimmApplication : Application(), KodeinAware {

    /**
     * Not assigned in onCreate; as a lateinit, reading it before some code assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var iabhelper: IabHelper
    var FIREBASE_ROOT = "https://wimm-project.example"
    /**
     * Built once when the object is constructed, so later changes to FIREBASE_ROOT do not update
     * it.
     */
    var FIREBASE_ROOT_PRO = "$FIREBASE_ROOT/pro"

    lateinit var res: Resources

    lateinit var prefs: SharedPreferences
    lateinit var firebase: Firebase
    lateinit var user: User
    lateinit var settings: Settings
    lateinit var cache: Cache

    lateinit var settingsTemp: Settings
    lateinit var cacheTemp: Cache
    lateinit var interstitialAd: InterstitialAd

    /**
     * Each persisted property calls apply() on every assignment, which updates the in-memory prefs
     * at once and the disk later. Property initializers set the backing field directly, so
     * constructing a Settings writes nothing to prefs.
     */
    inner class Settings {

        var base: String = ""
            set(v) {
                field = v
                this@WimmApplication.prefs.edit().putString(Consts.PREFS_SETTINGS_BASE, v).apply()
            }

        var usedTimes: Int = 0
            set(v) {
                field = v
                this@WimmApplication.prefs.edit().putInt(Consts.PREFS_SETTINGS_USED_TIMES, v)
                    .apply()
            }

        var alreadyRated: Boolean = false
            set(v) {
                field = v
                this@WimmApplication.prefs.edit()
                    .putBoolean(Consts.PREFS_SETTINGS_ALREADY_RATED, v).apply()
            }

        var categoriesType: Int = 0
            set(v) {
                field = v
                this@WimmApplication.prefs.edit()
                    .putInt(Consts.PREFS_SETTINGS_CATEGORIES_TYPE, v).apply()
            }

        var dismissedMessages: String = ""
            set(v) {
                field = v
                this@WimmApplication.prefs.edit()
                    .putString(Consts.PREFS_SETTINGS_DISMISSED_MESSAGES, v).apply()
            }

        /**
         * Shuffling 20..30 and taking the last element picks one of the eleven values from 20 to
         * 30 at random, for example 27.
         */
        var donateDays: Int = (20..30).shuffled().last()
            set(v) {
                field = v
                this@WimmApplication.prefs.edit().putInt(Consts.PREFS_SETTINGS_DONATE_DAYS, v)
                    .apply()
            }

        var adsShowAfter: Long = 0L
            set(v) {
                field = v
                this@WimmApplication.prefs.edit().putLong(Consts.PREFS_SETTINGS_ADS_SHOW_AFTER, v)
                    .apply()
            }

        var adsTimeBetween: Int = 5
            set(v) {
                field = v
                this@WimmApplication.prefs.edit()
                    .putInt(Consts.PREFS_SETTINGS_ADS_TIME_BETWEEN, v).apply()
            }

        /**
         * These three have no setter and are never stored, so they return to these defaults on
         * each process start.
         */
        var hasInternet: Boolean = true
        var showDonation: Boolean = true
        var isProduction: Boolean = true

        /**
         * Reads every persisted property, using the same defaults as the initializers, and assigns
         * through the setters, so each value read is written straight back. A missing donateDays
         * key therefore gets a new random value, which is stored and kept from then on.
         */
        fun load() {
            adsShowAfter =
                this@WimmApplication.prefs.getLong(Consts.PREFS_SETTINGS_ADS_SHOW_AFTER, 0)
            adsTimeBetween =
                this@WimmApplication.prefs.getInt(Consts.PREFS_SETTINGS_ADS_TIME_BETWEEN, 5)
            alreadyRated =
                this@WimmApplication.prefs.getBoolean(Consts.PREFS_SETTINGS_ALREADY_RATED, false)
            base = this@WimmApplication.prefs.getString(Consts.PREFS_SETTINGS_BASE, "pro")!!
            dismissedMessages =
                this@WimmApplication.prefs.getString(Consts.PREFS_SETTINGS_DISMISSED_MESSAGES, "")!!
            donateDays = this@WimmApplication.prefs.getInt(
                Consts.PREFS_SETTINGS_DONATE_DAYS,
                (20..30).shuffled().last()
            )
            usedTimes = this@WimmApplication.prefs.getInt(Consts.PREFS_SETTINGS_USED_TIMES, 0)
            categoriesType =
                this@WimmApplication.prefs.getInt(Consts.PREFS_SETTINGS_CATEGORIES_TYPE, 0)
        }
    }


    /**
     * Holds the cached billing data, which is stored in prefs as JSON.
     */
    inner class Cache {

        /**
         * Only assigning a new object saves it, by serializing the whole CacheBase under
         * PREFS_CACHED_PRODUCTS. Changing a field inside the current object is not persisted.
         */
        var billing: CacheBase = CacheBase()
            set(v) {
                field = v
                this@WimmApplication.prefs.edit()
                    .putString(Consts.PREFS_CACHED_PRODUCTS, v.toJson()).apply()
            }

        /**
         * Parses the stored JSON, or a built-in default with an empty value list when the key is
         * missing. It assigns through the setter, which writes the parsed object back. The !!
         * turns a null parse result into a NullPointerException.
         */
        fun loadAll() {
            var gson = Gson()
            billing = gson.fromJson<CacheBase>(
                this@WimmApplication.prefs.getString(
                    Consts.PREFS_CACHED_PRODUCTS,
                    "{\"key\":\"\", \"expiresAt\":10000000, \"value\":[]}"
                )!!, object : TypeToken<CacheBase>() {}.type
            )!!
        }

        /**
         * Only "products" is handled, with the same parsing as loadAll. Any other type leaves
         * billing unchanged.
         */
        fun load(type: String) {
            if (type == "products") {
                var gson = Gson()
                billing = gson.fromJson<CacheBase>(
                    this@WimmApplication.prefs.getString(
                        Consts.PREFS_CACHED_PRODUCTS,
                        "{\"key\":\"\", \"expiresAt\":10000000, \"value\":[]}"
                    )!!, object : TypeToken<CacheBase>() {}.type
                )!!
            }
        }
    }

    /**
     * Uncaught coroutine exceptions in scope end here, with their stack trace printed.
     */
    val loggingExceptionHandler = CoroutineExceptionHandler { _, e ->
        e.printStackTrace()
    }
    /**
     * Coroutines launched here are tied to the process, not to any screen, so nothing cancels
     * them. The handler sees exceptions that launch-style builders do not catch.
     */
    val scope = GlobalScope + loggingExceptionHandler

    /**
     * Built on first access to kodein, not during onCreate. Singleton bindings give one shared
     * instance per container, created on first request. Provider bindings build a new view model
     * factory on every request. Each instance comes from the creator object named in its binding.
     */
    override val kodein: LazyKodein = Kodein.lazy {
        import(androidXModule(this@WimmApplication))

        Bind(TT(SingletonWimmDatabaseType())) with Singleton(scope, contextType, TT(SingletonWimmDatabaseType()), creator = WimmDatabaseBinding)
        Bind(TT(SingletonExpenseDaoType())) with Singleton(scope, contextType, TT(SingletonExpenseDaoType()), creator = ExpenseDaoBinding)
        Bind(TT(SingletonCategoryDaoType())) with Singleton(scope, contextType, TT(SingletonCategoryDaoType()), creator = CategoryDaoBinding)
        Bind(TT(SingletonMonthDaoType())) with Singleton(scope, contextType, TT(SingletonMonthDaoType()), creator = MonthDaoBinding)
        Bind(TT(SingletonHashtagDaoType())) with Singleton(scope, contextType, TT(SingletonHashtagDaoType()), creator = HashtagDaoBinding)
        Bind(TT(SingletonSettingDaoType())) with Singleton(scope, contextType, TT(SingletonSettingDaoType()), creator = SettingDaoBinding)
        Bind(TT(BindDataManagerType())) with Singleton(scope, contextType, TT(SingletonDataManagerImplType()), creator = DataManagerBinding)
        Bind(TT(BindExpenseRepositoryType())) with Singleton(scope, contextType, TT(SingletonExpenseRepositoryType()), creator = ExpenseRepositoryBinding)
        Bind(TT(BindCategoryRepositoryType())) with Singleton(scope, contextType, TT(SingletonCategoryRepositoryType()), creator = CategoryRepositoryBinding)
        Bind(TT(BindMonthRepositoryType())) with Singleton(scope, contextType, TT(SingletonMonthRepositoryType()), creator = MonthRepositoryBinding)
        Bind(TT(BindHashtagRepositoryType())) with Singleton(scope, contextType, TT(SingletonHashtagRepositoryType()), creator = HashtagRepositoryBinding)
        Bind(TT(BindSettingRepositoryType())) with Singleton(scope, contextType, TT(SingletonSettingRepositoryType()), creator = SettingRepositoryBinding)
        Bind(TT(ProviderMainViewModelFactoryType())) with Provider(contextType, TT(ProviderMainViewModelFactoryType()), MainViewModelFactoryBinding)
        Bind(TT(ProviderExpenseViewModelFactoryType())) with Provider(contextType, TT(ProviderExpenseViewModelFactoryType()), ExpenseViewModelFactoryBinding)
        Bind(TT(ProviderCategoryViewModelFactoryType())) with Provider(contextType, TT(ProviderCategoryViewModelFactoryType()), CategoryViewModelFactoryBinding)
        Bind(TT(ProviderMonthViewModelFactoryType())) with Provider(contextType, TT(ProviderMonthViewModelFactoryType()), MonthViewModelFactoryBinding)
        Bind(TT(ProviderHashtagViewModelFactoryType())) with Provider(contextType, TT(ProviderHashtagViewModelFactoryType()), HashtagViewModelFactoryBinding)
        Bind(TT(ProviderSettingViewModelFactoryType())) with Provider(contextType, TT(ProviderSettingViewModelFactoryType()), SettingViewModelFactoryBinding)
        Bind(TT(ProviderKeyboardViewModelFactoryType())) with Provider(contextType, TT(ProviderKeyboardViewModelFactoryType()), KeyboardViewModelFactoryBinding)
    }

    override fun onCreate() {
        super.onCreate()

        // Assigned first so anything later in startup can use res.
        res = resources

        App.init(this)
        Fabric.with(this, Crashlytics())

        FacebookSdk.sdkInitialize(this)
        Utils.init(this)

        firebase = Firebase(this)

        MobileAds.initialize(this)
        interstitialAd = InterstitialAd(this)
        interstitialAd.adUnitId = getString(R.string.wimm_ad_interstitial)

        // The User is created before its auth field is set, so its constructor runs with auth not
        // yet assigned.
        user = User(this)
        user.auth = FirebaseAuth.getInstance()

        // Must come before the Settings and Cache loads below, because their setters write through
        // prefs and would otherwise hit an uninitialized lateinit.
        prefs = applicationContext.getSharedPreferences(Consts.PREFS_LOCAL, Context.MODE_PRIVATE)

        // load all
        settingsTemp = Settings()
        // Read before the version check so these values survive the clear() below.
        settingsTemp.load()

        cacheTemp = Cache()
        cacheTemp.loadAll()

        // prepare
        cache = Cache()
        // These new objects hold only defaults until the branch below replaces or loads them.
        settings = Settings()

        // Prefs saved under a version below 1006 are wiped. The values read above are then written
        // back through their setters.
        if (prefs.getInt(Consts.PREFS_VERSION, 0) < 1006) {
            // Clearing also removes what settingsTemp.load() and cacheTemp.loadAll() just wrote
            // back through their setters.
            prefs.edit().clear().apply()

            // Stored after the clear so that later starts take the else branch.
            prefs.edit().putInt(Consts.PREFS_VERSION, 1006).apply()

            this@WimmApplication.cache = this.cacheTemp
            this@WimmApplication.settings = this.settingsTemp
            // The self-assignment runs the setter, which rewrites the cached billing into the
            // cleared prefs.
            cache.billing = cache.billing
            // Inside run, each name refers to the settings property, so every line rewrites one
            // value through its setter. hasInternet, showDonation and isProduction are left out
            // because they are never stored.
            settings.run {
                base = base
                usedTimes = usedTimes
                alreadyRated = alreadyRated
                categoriesType = categoriesType
                dismissedMessages = dismissedMessages
                donateDays = donateDays
                adsShowAfter = adsShowAfter
                adsTimeBetween = adsTimeBetween
            }

        } else {
            // Prefs already match the current version here, so the cache loads straight from them.
            // settings gets another new instance before it loads.
            cache.loadAll()
            settings = Settings()
            settings.load()
        }
    }

    /**
     * A mutable shared list, so any code holding the application can change which permission names
     * it contains.
     */
    val neededPermissionsOSM: MutableList<String> = mutableListOf(
        "android.permission.ACCESS_FINE_LOCATION",
        "android.permission.ACCESS_COARSE_LOCATION",
        "android.permission.WRITE_EXTERNAL_STORAGE"
    )

    /**
     * Shared in-memory state that starts empty on each process start and is never written to prefs
     * by this class.
     */
    var validProducts: List<String> = ArrayList()
    var products: List<Product> = ArrayList()
    var billing: Billing = Billing()
    var base64EncodedPublicKey = ""
    var token = ""

    var allHashtags: List<Hashtag> = ArrayList()
    var allCategories: List<CategoryItem> = ArrayList()
    var category: CategoryItem = CategoryItem()
    /**
     * This is the database entity Expense, unlike the nested Actions.Expense below.
     */
    var expense: Expense = Expense()

    val actions: Actions = Actions()

    /**
     * Groups flags for the expense action in one shared object that lives as long as the
     * application instance.
     */
    inner class Actions {
        // Expense here resolves to the nested Actions.Expense class, which shadows the imported
        // entity inside Actions.
        val expense: Expense = Expense()

        inner class Expense {
            var open: Boolean = false
            var minus: Boolean = false
            var pay: String = ""
        }
    }
}
