/*
 * Runs the app's main screen. It shows the expenses of one period, picked from a month carousel,
 * as a category cloud or grid with totals and as a swipeable list, with a bottom card for typing a
 * new expense and a navigation drawer. onCreate must run first: it gets every view model from its
 * injected factory, registers the observers, and starts the category, hashtag and month fetches.
 * onResume then rebuilds the views, drawer, card and listeners. Each fetch result calls
 * doUiUpdate, which reloads the months. Moving the carousel calls setDate, and the onContinue
 * signal rebuilds the list and the cloud and pushes the new total to the value label. The inner
 * ExpenseCard edits the shared expense draft and stores it through the expense view model.
 */
package br.com.dortetia.whereismymoney.ui

import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.CompoundButton
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.dortetia.whereismymoney.R
import br.com.dortetia.whereismymoney.adapters.CloudAdapter
import br.com.dortetia.whereismymoney.adapters.ExpensesAdapter
import br.com.dortetia.whereismymoney.adapters.HashtagAdapter
import br.com.dortetia.whereismymoney.data.db.entity.Expense
import br.com.dortetia.whereismymoney.enums.Action
import br.com.dortetia.whereismymoney.extensions.*
import br.com.dortetia.whereismymoney.helpers.ActionsSwipeHelper
import br.com.dortetia.whereismymoney.models.CategoryGridItem
import br.com.dortetia.whereismymoney.models.CategoryItem
import br.com.dortetia.whereismymoney.models.FilterMonthItem
import br.com.dortetia.whereismymoney.models.CategoryRow
import br.com.dortetia.whereismymoney.mvvm.CategoryViewModel
import br.com.dortetia.whereismymoney.mvvm.ExpenseViewModel
import br.com.dortetia.whereismymoney.mvvm.HashtagViewModel
import br.com.dortetia.whereismymoney.mvvm.MainViewModel
import br.com.dortetia.whereismymoney.mvvm.MonthViewModel
import br.com.dortetia.whereismymoney.mvvm.SettingViewModel
import br.com.dortetia.whereismymoney.mvvm.CategoryViewModelFactory
import br.com.dortetia.whereismymoney.mvvm.ExpenseViewModelFactory
import br.com.dortetia.whereismymoney.mvvm.HashtagViewModelFactory
import br.com.dortetia.whereismymoney.mvvm.MainViewModelFactory
import br.com.dortetia.whereismymoney.mvvm.MonthViewModelFactory
import br.com.dortetia.whereismymoney.mvvm.SettingViewModelFactory
import br.com.dortetia.whereismymoney.utils.Consts
import br.com.dortetia.whereismymoney.views.MyScaleTransformer

import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.mikepenz.materialdrawer.AccountHeader
import com.mikepenz.materialdrawer.AccountHeaderBuilder
import com.mikepenz.materialdrawer.Drawer
import com.mikepenz.materialdrawer.DrawerBuilder
import com.mikepenz.materialdrawer.interfaces.OnCheckedChangeListener
import com.mikepenz.materialdrawer.model.DividerDrawerItem
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import com.mikepenz.materialdrawer.model.ProfileDrawerItem
import com.mikepenz.materialdrawer.model.SwitchDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.IProfile
import com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader
import com.mikepenz.materialdrawer.util.DrawerImageLoader
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.yarolegovich.discretescrollview.DiscreteScrollView
import com.yarolegovich.discretescrollview.transform.Pivot

import java.util.Calendar

import khronos.Dates

import kotlinx.android.synthetic.main.activity_main.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.kodein.di.KodeinAware
import org.kodein.di.android.kodein
import org.kodein.di.generic.instance

import pyxis.uzuki.live.richutilskt.utils.asDateString

class MainActivity : AppCompatParentActivity(), KodeinAware, ActionsSwipeHelper.OnSwipeListener {

    /**
     * The activity's Kodein container; each factory below is looked up from it by type through
     * instance() when first read.
     */
    override val kodein by kodein()
    private val mainViewModelFactory: MainViewModelFactory by instance()
    private val expenseViewModelFactory: ExpenseViewModelFactory by instance()
    private val categoryViewModelFactory: CategoryViewModelFactory by instance()
    private val monthViewModelFactory: MonthViewModelFactory by instance()
    private val hashtagViewModelFactory: HashtagViewModelFactory by instance()
    private val settingViewModelFactory: SettingViewModelFactory by instance()

    /**
     * Every view model is a lateinit set by initViewModels in onCreate, so reading one before
     * onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var mainViewModel: MainViewModel
    lateinit var expenseViewModel: ExpenseViewModel
    lateinit var categoryViewModel: CategoryViewModel
    lateinit var monthViewModel: MonthViewModel
    lateinit var hashtagViewModel: HashtagViewModel
    lateinit var settingViewModel: SettingViewModel

    /**
     * Passed to every cloud and grid item as it is built, and flipped by the budget switch in the
     * drawer, which then rebuilds both views.
     */
    private var budgetEnabled: Boolean = false
    /**
     * Controls whether the card shows the recurring row, and is sent to ExpenseActivity for INSERT
     * and COPY_TO launches.
     */
    var recurringExpenseEnabled: Boolean = false

    /**
     * Assigned twice during drawerInit: first a bare drawer, then the configured one from
     * drawerOptionsSetup, which is the instance the other methods use.
     */
    private lateinit var mainDrawer: Drawer
    private lateinit var mainAccountHeader: AccountHeader
    private lateinit var itemReport: PrimaryDrawerItem
    private lateinit var itemCategoryBudgetEnabled: SwitchDrawerItem
    private lateinit var itemExpenseRecurringEnabled: SwitchDrawerItem

    /**
     * These drawer entries are compared by identity in the drawer click listener, so they must be
     * the same objects that drawerItemsSetup adds.
     */
    lateinit var itemAbout: PrimaryDrawerItem
    lateinit var itemAdsRemove: PrimaryDrawerItem
    lateinit var itemCycleDay: PrimaryDrawerItem
    lateinit var itemExpenseAdd: PrimaryDrawerItem
    lateinit var itemExport: PrimaryDrawerItem
    lateinit var itemFAQ: PrimaryDrawerItem
    lateinit var itemFeatures: PrimaryDrawerItem
    lateinit var itemImport: PrimaryDrawerItem
    lateinit var itemProfile: PrimaryDrawerItem
    lateinit var itemRateMe: PrimaryDrawerItem
    lateinit var itemSettings: PrimaryDrawerItem
    lateinit var itemShare: PrimaryDrawerItem

    /**
     * Created anew in initViews on every resume; its init block wires the card's buttons for that
     * instance.
     */
    lateinit var expenseCard : ExpenseCard
    /**
     * Stays null until insert or update builds a dialog for the card's date, and the date label's
     * click listener dereferences it with !!, so the card has to be opened through one of those
     * two first.
     */
    var datePickerDialog: DatePickerDialog? = null
    /**
     * The draft the card edits. reset replaces it with a fresh Expense, so a new draft starts with
     * id 0, and save uses that to choose between insert and update.
     */
    var expense: Expense = Expense()
    /**
     * Date shown on the card. insert sets it to today, update to the stored date, and the date
     * picker callback to the picked day.
     */
    private var chosenDate = Dates.today
    /**
     * Last carousel position reported by onItemChangeListener, or -1 before any change.
     */
    var filterPosition: Int = -1
    /**
     * The day of the month that starts each period. It is passed to setDate, getMonths and each
     * FilterMonthItem, and shown as the cycle-day badge in the drawer.
     */
    var cycleDay: Int = 1
    /**
     * One helper for the activity: attaching it again on each resume keeps a single one.
     */
    private val swipeHelper by lazy { ItemTouchHelper(ActionsSwipeHelper(0, 1, this, this)) }
    /**
     * Set when a cloud or grid item opens the list with a category filter, so togglePanels can
     * clear that filter when the list is closed again.
     */
    var toggleFromCloud : Boolean = false

    /**
     * The order matters: the view models must exist before the observers that use them, and each
     * observer is registered before its view model's fetch is started.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Lets the soft keyboard shrink the window instead of covering the lower part of the
        // screen.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        // Initialize ViewModels
        initViewModels()

        // Initialize main ViewModel observers
        initMainObservers()

        // Initialize expense ViewModel observers
        initExpenseObservers()

        // Initialize Category ViewModel observers
        initCategoryObservers()

        // Initialize Hashtag ViewModel observers
        initHashtagObservers()

        // Initialize month ViewModel observers
        initMonthObservers()
    }

    /**
     * Runs on every resume, so the views, drawer, expense card and click listeners are all rebuilt
     * each time the activity comes back to the foreground.
     */
    override fun onResume() {
        super.onResume()

        // Initialize ads
        initAds(main_adview)

        // Init views instances
        initViews()

        // Init listeners
        initListeners()
    }

    /**
     * Back first closes an open drawer, then hides an open expense card, and only after that falls
     * through to the default behaviour of leaving the activity.
     */
    override fun onBackPressed() {
        when {
            mainDrawer.isDrawerOpen -> {
                mainDrawer.closeDrawer()
            }
            expense_card.isShown -> {
                expenseCard.reset()
            }
            else -> {
                super.onBackPressed()
            }
        }
    }

    /**
     * Only the result code is checked, so results with request code 100 or 200 are handled the
     * same way. Both known codes refresh the data through doUiUpdate and show a toast; any other
     * result does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            resultCode == Consts.RESULT_EXPENSE_ZERO_NOT_ALLOWED -> {
                mainViewModel.doUiUpdate()
                Toast.makeText(this, str(R.string.info_expense_zero_not_allowed), Toast.LENGTH_LONG).show()
            }
            resultCode == Consts.RESULT_EXPENSE_SAVED -> {
                mainViewModel.doUiUpdate()
                Toast.makeText(this, str(R.string.info_expense_saved), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Each ViewModelProviders.of(this, factory) call returns the view model kept for this
     * activity, so the same instances come back after a configuration change.
     */
    private fun initViewModels() {
        mainViewModel = ViewModelProviders.of(this, mainViewModelFactory).get(MainViewModel::class.java)
        expenseViewModel = ViewModelProviders.of(this, expenseViewModelFactory).get(ExpenseViewModel::class.java)
        categoryViewModel = ViewModelProviders.of(this, categoryViewModelFactory).get(CategoryViewModel::class.java)
        monthViewModel = ViewModelProviders.of(this, monthViewModelFactory).get(MonthViewModel::class.java)
        hashtagViewModel = ViewModelProviders.of(this, hashtagViewModelFactory).get(HashtagViewModel::class.java)
        settingViewModel = ViewModelProviders.of(this, settingViewModelFactory).get(SettingViewModel::class.java)
        // ExpenseActivity reads these through the application: hashtag suggestions and the categories
        app.allHashtags = hashtagViewModel.allHashtags
        app.allCategories = mainViewModel.categories
    }

    /**
     * Wires the main view model's three signals: a new total refreshes the value label, a tapped
     * category requests an INSERT, and a UI update reloads the months.
     */
    private fun initMainObservers() {
        mainViewModel.let {
            it.onAfterValueUpdate.observe(this, Observer {
                main_expense_value.text = expenseViewModel.total.asCoin()
            })
            // onMenuItemClick in the cloud and grid callbacks leads here. The item is handed on as
            // the payload of an INSERT action, which initExpenseObservers casts to CategoryItem.
            it.menuItem.observe(this, Observer { item ->
                expenseViewModel.setAction(Action.INSERT, item)
            })
            // Only a true value triggers a reload. getMonths then fires onAfterFetchAll, and that
            // observer rebuilds the month carousel.
            it.onUiUpdate.observe(this, Observer { updated ->
                if(updated) {
                    monthViewModel.getMonths(cycleDay)
                }
            })
        }
    }

    private fun initExpenseObservers() {
        expenseViewModel.let {
            // Each action is a pair of kind and payload. The payload is cast by kind: a
            // CategoryItem for INSERT and an Expense for UPDATE and DELETE, so a payload of any
            // other type throws ClassCastException.
            it.onAction.observe(this, Observer { action ->
                when(action.first) {
                    Action.INSERT -> {
                        // Opens ExpenseActivity with request code 100, passing the category id as
                        // "item" and the current recurring switch.
                        startActivityForResult<ExpenseActivity>(100,
                            "action" to Action.INSERT,
                            "item" to (action.second as CategoryItem).categoryId,
                            "recurringEnabled" to recurringExpenseEnabled)
                    }
                    Action.UPDATE -> {
                        // Editing an existing expense always sends false for recurringEnabled,
                        // whatever the drawer switch says.
                        startActivityForResult<ExpenseActivity>(200,
                                "action" to Action.UPDATE,
                                "item" to (action.second as Expense).id,
                                "recurringEnabled" to false)
                    }
                    Action.DELETE -> {
                        // Deletion goes through a confirmation dialog on the card; nothing is
                        // removed until the user confirms.
                        expenseCard.delete(action.second as Expense)
                    }
                    else -> {}
                }
            })
            // Fires once the expense view model has new filtered data. The list, cloud and grid
            // are rebuilt from it, and the value label is then updated.
            it.onContinue.observe(this, Observer<Boolean> {
                initAdapters(expenseViewModel.filteredExpenses.toMutableList())
                initTagCloud()
                // Totals are recomputed: the value label follows through onAfterValueUpdate.
                mainViewModel.doUpdateValue(expenseViewModel.total)
            })
            // The initial filter: today's period
            it.setDate(Dates.today, cycleDay)
        }
    }

    /**
     * Once the categories are loaded, doUiUpdate starts the month reload, so the carousel is built
     * after the categories exist.
     */
    private fun initCategoryObservers() {
        categoryViewModel.onAfterFetchAll.observe(this, Observer {
            mainViewModel.doUiUpdate()
        })
        categoryViewModel.fetchAll()
    }

    /**
     * Same pattern as the categories: a finished hashtag fetch also requests a UI update.
     */
    private fun initHashtagObservers() {
        hashtagViewModel.onAfterFetchAll.observe(this, Observer {
            mainViewModel.doUiUpdate()
        })
        hashtagViewModel.fetchAll()
    }

    /**
     * Rebuilds the month carousel whenever the month list is fetched, then starts the first fetch
     * with the current cycle day.
     */
    private fun initMonthObservers() {
        monthViewModel.onAfterFetchAll.observe(this, Observer {
            // Detaches the change listener while the adapter is swapped and the carousel is
            // repositioned, so these moves by code do not call setDate. It is attached again only
            // once the carousel sits on its final item.
            main_filter_months.removeItemChangedListener(onItemChangeListener)
            main_filter_months.adapter = GroupAdapter<GroupieViewHolder>().apply {
                // Tapping a month entry scrolls the carousel to that entry's position, which then
                // reaches onItemChangeListener.
                monthViewModel.allMonths.forEach { add(FilterMonthItem(it.month, it.year, cycleDay) { p -> main_filter_months.smoothScrollToPosition(p) }) }
            }
            // The carousel stays on the loaded period's month, or the latest one when it has none.
            val current = monthViewModel.allMonths.indexOfFirst { it.month == expenseViewModel.startFilter.month() && it.year == expenseViewModel.startFilter.year() }
            // For example, with six months loaded and no match for the filter's month and year,
            // the carousel goes to index 5, the last entry.
            main_filter_months.scrollToPosition(if (current >= 0) current else monthViewModel.allMonths.lastIndex)
            main_filter_months.addOnItemChangedListener(onItemChangeListener)
        })
        monthViewModel.getMonths(cycleDay)
    }

    /**
     * Builds the per-resume view state: a new expense card, the carousel animations, swipe
     * handling on the list, the drawer, and the category view mode saved in the settings.
     */
    private fun initViews() {
        expenseCard = ExpenseCard()

        // Items away from the centre shrink to half size and half opacity, scaled around their own
        // centre.
        main_filter_months.setItemTransformer(MyScaleTransformer.Builder()
            .setMaxAlpha(1f)
            .setMinAlpha(0.5f)
            .setMaxScale(1f)
            .setMinScale(0.5f)
            .setPivotX(Pivot.X.CENTER)
            .setPivotY(Pivot.Y.CENTER)
            .build())
        // Flings move the carousel by whole items. The threshold and transition time (in
        // milliseconds) tune how far a fling goes and how long the slide lasts.
        main_filter_months.setSlideOnFling(true)
        main_filter_months.setSlideOnFlingThreshold(400)
        main_filter_months.setItemTransitionTimeMillis(200)

        main_category_carrousel.setItemTransformer(MyScaleTransformer.Builder()
            .setMaxAlpha(1f)
            .setMinAlpha(0.5f)
            .setMaxScale(1f)
            .setMinScale(0.5f)
            .setPivotX(Pivot.X.CENTER)
            .setPivotY(Pivot.Y.CENTER)
            .build())
        main_category_carrousel.setSlideOnFling(true)
        main_category_carrousel.setSlideOnFlingThreshold(400)
        main_category_carrousel.setItemTransitionTimeMillis(200)

        // The helper is the one lazy instance, so attaching it again on each resume does not add a
        // second one.
        swipeHelper.attachToRecyclerView(main_recycler)

        drawerInit()
        
        // A settings value of 0 shows the cloud; any other value shows the grid. The icon is set
        // to match each mode, as the click listener does.
        if(app.settings.categoriesType != 0) {
            main_categories_type.setImageResource(R.drawable.ic_spherical_black_24dp)
            main_category_cloud.hide()
            main_category_grid.show()
        }
        else {
            main_categories_type.setImageResource(R.drawable.ic_grid_black_24dp)
            main_category_cloud.show()
            main_category_grid.hide()
        }

        // The mode is kept in the button's tag as an Int so the click listener can flip it and
        // write it back to the settings.
        main_categories_type.tag = app.settings.categoriesType
    }

    /**
     * Builds the cloud and the grid from the same per-category sums and total. Each item gets
     * three callbacks: tapping requests an INSERT in ExpenseActivity, filtering opens the list
     * panel for that category, and the third opens the bottom card for a quick insert.
     */
    fun initTagCloud() {
        val cloudAdapter = CloudAdapter(
            expenseViewModel.distinctCategories,
            expenseViewModel.sumByCategories,
            expenseViewModel.total,
            budgetEnabled,
            {
                mainViewModel.onMenuItemClick(it.categoryId)
            },
            { filter ->
                togglePanels()
                // Marks that this filter came from the cloud, so closing the panel later resets
                // the list back to all expenses.
                toggleFromCloud = true
                expenseViewModel.setFilter(filter)
            },
            {
                expenseCard.insert(it)
            }
        )
        main_category_cloud.setAdapter(cloudAdapter)

        val gridAdapter = GroupAdapter<GroupieViewHolder>()
        // The grid lists categories sorted by title, while the cloud gets the distinct categories
        // in their given order.
        expenseViewModel.distinctCategories
            .sortedBy { it.title }
            .forEach {
                gridAdapter.add(CategoryGridItem(
                    it,
                    expenseViewModel.sumByCategories,
                    expenseViewModel.total,
                    budgetEnabled,
                    {
                        mainViewModel.onMenuItemClick(it.categoryId)
                    },
                    { filter ->
                        togglePanels()
                        toggleFromCloud = true
                        expenseViewModel.setFilter(filter)
                    },
                    {
                        expenseCard.insert(it)
                    }
                ))
            }

        main_category_grid.let {
            it.adapter = gridAdapter
            // Flexbox lays the grid items out in rows that wrap, centred on both axes.
            it.layoutManager = FlexboxLayoutManager(this).apply {
                flexDirection = FlexDirection.ROW
                justifyContent = JustifyContent.CENTER
                flexWrap = FlexWrap.WRAP
                alignItems = AlignItems.CENTER
            }
            it.layoutAnimation = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down)
            // Signals that the grid's size does not depend on its adapter contents, so
            // RecyclerView can skip relayout of the grid itself when items change.
            it.setHasFixedSize(true)
        }
    }

    /**
     * Numbers the expenses from 1 and inserts a blank Expense before every 20th item. Walking from
     * the end keeps each insertion from shifting indices not yet visited. For example, 45 items
     * get blanks at indices 40 and 20: the list becomes 47 entries, keep is 2, and the label
     * counts 45 records.
     */
    fun initAdapters(items: MutableList<Expense>) {
        var keep = 0
        (items.size - 1 downTo 0).forEach {
            // pos is set before any insertion at this index, so it holds the 1-based rank among
            // the real expenses, not the final list index.
            items[it].pos = it + 1
            if(it > 0 && it % 20 == 0) {
                items.add(it, Expense())
                keep += 1
            }
        }

        main_recycler.let {
            it.layoutManager = LinearLayoutManager(this)
            // The adapter gets the list of expenses with the blanks, the current filter and order
            // controls, and callbacks to copy an expense, change the filter or change the order.
            it.adapter = ExpensesAdapter(
                items,
                expenseViewModel.filterCtrl,
                expenseViewModel.orderCtrl,
                { expenseId ->
                    doCopyToNew(expenseId)
                },
                { filter ->
                    expenseViewModel.setFilter(filter)
                },
                { order ->
                    expenseViewModel.setOrder(order)
                })
        }

        // An empty list clears the label. A single item uses the singular text, and otherwise the
        // count leaves out the inserted blanks.
        main_expense_records.text = when {
            items.isEmpty() -> ""
            items.size == 1 -> str(R.string.lbl_one_record)
            else -> String.format(str(R.string.lbl_records), items.size - keep)
        }
    }

    /**
     * These click listeners are set again on every resume, replacing the previous ones on the same
     * views.
     */
    private fun initListeners() {
        // Toggle between Categories and Invoices container listener
        main_expense_container.setOnClickListener { togglePanels() }

        // Open the drawer
        main_hamburger.setOnClickListener { mainDrawer.openDrawer() }

        // Categories type listeners
        main_categories_type.setOnClickListener {
            // The tag holds 0 for the cloud and 1 for the grid. Any value other than 0 switches
            // back to the cloud.
            when (main_categories_type.tag) {
                0 -> {
                    main_categories_type.tag = 1
                    main_categories_type.setImageResource(R.drawable.ic_spherical_black_24dp)
                    main_category_cloud.hide()
                    main_category_grid.show()
                }
                else -> {
                    main_categories_type.tag = 0
                    main_categories_type.setImageResource(R.drawable.ic_grid_black_24dp)
                    main_category_cloud.show()
                    main_category_grid.hide()
                }
            }

            // Stores the new mode so initViews restores it on the next resume.
            app.settings.categoriesType = main_categories_type.tag as Int
        }
    }

    /**
     * Switches between two layouts: the expense list alone, or the toolbar, info area and ad
     * without the list. Closing the list also triggers a recompute.
     */
    fun togglePanels() {
        if(main_recycler_container.isShown) {
            // Only a filter set from the cloud or grid is cleared here. A filter chosen inside the
            // list is kept when the panel closes.
            if(toggleFromCloud) {
                toggleFromCloud = false
                expenseViewModel.filterCtrl = Pair("all", "")
            }

            // Set tag cloud auto scroll mode
            main_category_cloud.setAutoScrollMode(2)

            // Recompute all
            mainViewModel.doUiUpdate()

            // Reset value label
            main_expense_value.text = str(R.string.lbl_calculating)

            // Hide recycler and show appbar
            main_recycler_container.hideAnimated()
            // The opening branch hides these same three views and shows the list, so both branches
            // must list the same views.
            main_toolbar_container.showAnimated()
            main_info_container.showAnimated()
            main_adview.showAnimated()

            // Switch arrow icons
            main_toggle_button.setImageResource(R.drawable.ic_arrow_up_black_24dp)
        } else {
            // Hide appbar and show recycler
            main_toolbar_container.hideAnimated()
            main_info_container.hideAnimated()
            main_adview.hideAnimated()
            main_recycler_container.showAnimated()

            // Switch arrow icons
            main_toggle_button.setImageResource(R.drawable.ic_arrow_down_black_24dp)
        }
    }

    /**
     * Handles a swipe on the expense list: a swipe to the end opens the editor and a swipe to the
     * start asks to delete.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, position: Int, direction: Int) {
        // Go back to recycler to allow user to continue using it
        when {
            // The expense is read with position - 1, so adapter position 0 has no expense behind
            // it; the row is just redrawn to undo the swipe.
            position == 0 -> {
                main_recycler.adapter?.notifyDataSetChanged()
                return
            }
            // Any other kind of row, such as the blank rows from initAdapters, is redrawn without
            // taking an action.
            viewHolder !is ExpensesAdapter.ItemViewHolder -> {
                main_recycler.adapter?.notifyDataSetChanged()
                return
            }
            else -> {
                // The expense is read from the holder with the position shifted down by one to
                // match the adapter's list.
                val expense = viewHolder.get(position - 1)!!
                when (direction) {
                    // Both redraw the row at once: END opens the editor, START posts DELETE, whose
                    // dialog may be dismissed and leave the row as it was.
                    ItemTouchHelper.END -> {
                        main_recycler.adapter?.notifyDataSetChanged()
                        expenseViewModel.setAction(Action.UPDATE, expense)
                    }
                    ItemTouchHelper.START -> {
                        main_recycler.adapter?.notifyDataSetChanged()
                        expenseViewModel.setAction(Action.DELETE, expense)
                    }
                }
            }
        }
    }

    /**
     * The image loader applies the profile's URI directly with setImageURI and ignores the
     * placeholder and tag.
     */
    private fun drawerInit() {
        // build our drawer
        mainDrawer = DrawerBuilder().withActivity(this).build()
        DrawerImageLoader.init(object : AbstractDrawerImageLoader() {
            override fun set(imageView: ImageView, uri: Uri, placeholder: Drawable, tag: String?) {
                imageView.setImageURI(uri)
            }
        })

        // set up the drawer's header, options and items
        drawerSetup()
    }

    /**
     * The header has to exist before drawerOptionsSetup passes it to the builder, and the items
     * are added to the drawer that step builds, so the order is fixed.
     */
    private fun drawerSetup() {
        drawerHeaderSetup()
        drawerOptionsSetup()
        drawerItemsSetup()
    }

    /**
     * Clicking the profile image closes the drawer and opens ProfileActivity only when a user is
     * signed in. Returning true marks the click as handled; long clicks are left to the default
     * handling.
     */
    private fun drawerHeaderSetup() {
        mainAccountHeader = AccountHeaderBuilder()
            .withActivity(this)
            .withCompactStyle(false)
            .withOnlyMainProfileImageVisible(true)
            .withSelectionListEnabled(false)
            .withCurrentProfileHiddenInList(true)
            .withOnAccountHeaderProfileImageListener(object : AccountHeader.OnAccountHeaderProfileImageListener {
                override fun onProfileImageClick(view: View, profile: IProfile<*>, current: Boolean): Boolean {
                    mainDrawer.closeDrawer()
                    if (app.user.auth.currentUser != null)
                        startActivity<ProfileActivity>()
                    return true
                }
                override fun onProfileImageLongClick(view: View, profile: IProfile<*>, current: Boolean): Boolean {
                    return false
                }
            })
            .build()

        // Add the current profile to the header
        if(app.user.auth.currentUser == null) {
            mainAccountHeader.addProfiles(
                ProfileDrawerItem()
                    .withIdentifier(0)
                    .withName(str(R.string.app_name))
                    .withEmail(str(R.string.app_abbr))
                    .withIcon(R.drawable.ic_account_circle_black_24dp)
            )
        } else {
            mainAccountHeader.addProfiles(
                ProfileDrawerItem().withIdentifier(0)
                    .withName(app.user.auth.currentUser!!.displayName)
                    .withEmail(app.user.auth.currentUser!!.email)
                    .withIcon(app.user.auth.currentUser!!.photoUrl)
            )
        }
    }

    /**
     * Creates fresh drawer entries and replaces the drawer's contents with them. Both switches
     * share onCheckedChangeListener, which tells them apart by identity.
     */
    private fun drawerItemsSetup() {
        // Create the menu
        itemAbout = PrimaryDrawerItem().withName(str(R.string.lbl_mnu_about)).withSelectable(false)
        itemAdsRemove = PrimaryDrawerItem().withName(str(R.string.lbl_mnu_ads_remove)).withSelectable(false)
        itemCategoryBudgetEnabled = SwitchDrawerItem().withName(str(R.string.lbl_mnu_category_budget_enabled)).withSelectable(false).withChecked(budgetEnabled).withOnCheckedChangeListener(onCheckedChangeListener)
        // The badge shows the cycle day at build time; updateBadges refreshes it later.
        itemCycleDay = PrimaryDrawerItem().withName(str(R.string.lbl_mnu_cycleday)).withSelectable(false).withBadge(cycleDay.toString());
        itemExpenseAdd = PrimaryDrawerItem().withName(str(R.string.lbl_mnu_expense_add)).withSelectable(false)
        itemExpenseRecurringEnabled = SwitchDrawerItem().withName(str(R.string.lbl_mnu_expense_recurring_enabled)).withSelectable(false).withChecked(recurringExpenseEnabled).withOnCheckedChangeListener(onCheckedChangeListener)
        itemExport = PrimaryDrawerItem().withName(str(R.string.lbl_mnu_export_data)).withSelectable(false)
        itemFAQ = PrimaryDrawerItem().withName(str(R.string.lbl_mnu_faq)).withSelectable(false)
        itemImport = PrimaryDrawerItem().withName(str(R.string.lbl_mnu_import_data)).withSelectable(false)
        itemProfile = PrimaryDrawerItem().withName(str(R.string.lbl_mnu_profile)).withSelectable(false)
        itemReport = PrimaryDrawerItem().withName(str(R.string.lbl_mnu_report)).withSelectable(false)
        itemSettings = PrimaryDrawerItem().withName(str(R.string.lbl_mnu_settings)).withSelectable(false)
        itemShare = PrimaryDrawerItem().withName(str(R.string.lbl_mnu_share)).withSelectable(false)
        itemRateMe = PrimaryDrawerItem().withName(str(R.string.lbl_mnu_rateme)).withSelectable(false)
        // The features entry starts out selected, drawn with its own selected background and text
        // colours.
        itemFeatures = PrimaryDrawerItem().withName(str(R.string.lbl_mnu_features)).withSelectable(false).withSetSelected(true).withSelectedColorRes(R.color.red_900).withSelectedTextColorRes(R.color.white_smoke)

        // Clears the drawer so that only the entries built just above are in it.
        mainDrawer.removeAllItems()
        mainDrawer.addItems(
                itemFeatures, DividerDrawerItem(), // Categories
                itemExpenseAdd, DividerDrawerItem(), // Expenses
                itemCycleDay, itemCategoryBudgetEnabled, itemExpenseRecurringEnabled, DividerDrawerItem(), // Settings
                itemImport, itemExport, DividerDrawerItem(), // Backup
                itemProfile, itemSettings, DividerDrawerItem(),  // Settings
                itemRateMe, itemShare, itemReport, itemFAQ, itemAbout)
    }

    /**
     * Builds the drawer used by the activity, with the header below the status bar. The click
     * listener acts only on the profile and export entries, and returning false lets the drawer
     * keep its default behaviour after a click.
     */
    private fun drawerOptionsSetup() {
        // Setup the item click listener
        mainDrawer = DrawerBuilder()
            .withDisplayBelowStatusBar(true)
            .withAccountHeader(mainAccountHeader) //set the AccountHeader we created earlier for the header
            .withActivity(this)
            .withTranslucentStatusBar(true)
            .withOnDrawerItemClickListener(object : Drawer.OnDrawerItemClickListener {
                override fun onItemClick(view: View?, position: Int, drawerItem: IDrawerItem<*, *>): Boolean {
                    when (drawerItem) {
                        itemProfile -> startActivity<ProfileActivity>()
                        // Exports only when giveStoragePermissions returns true. The data is the
                        // exports of all five view models joined with + in a fixed order.
                        itemExport -> if (giveStoragePermissions()) mainViewModel.exportData(expenseViewModel.exportData() + categoryViewModel.exportData() +
                                monthViewModel.exportData() + hashtagViewModel.exportData() + settingViewModel.exportData())
                    }
                    return false
                }
            })
            .build()
    }

    /**
     * The drawer redraws an entry only through updateItem, so changing the badge alone would leave
     * the old number on screen.
     */
    fun updateBadges() {
        itemCycleDay.withBadge(cycleDay.toString())
        mainDrawer.updateItem(itemCycleDay)
    }

    lateinit var hashtagAdapter: HashtagAdapter

    /**
     * The bottom card for typing an expense. It edits the activity's shared expense draft and is
     * the listener for the date picker dialog it builds. insert and update fill the card, save
     * stores the draft, and reset hides the card and starts a new draft.
     */
    inner class ExpenseCard : DatePickerDialog.OnDateSetListener {
        val activity: MainActivity get() = this@MainActivity
        // INSERT
        fun insert(cat : CategoryItem) {
            chosenDate = Dates.today
            expense.catID = cat.categoryId
            expense.catTitle = cat.title
            expense.catIcon = cat.icon
            expense.description = str(R.string.lbl_expense_description)
            // paidBy holds one of three keys that the payment buttons set, and update compares
            // against the same three strings.
            expense.paidBy = "lbl_expense_cash"
            expense.date = chosenDate
            expense.value = 0.0
            // DatePickerDialog uses 0-based months, while month() here is 1-based (onDateSet adds
            // 1 back), so one is subtracted.
            datePickerDialog = DatePickerDialog(this@MainActivity, this, chosenDate.year(), chosenDate.month() - 1, chosenDate.day())

            expense_card_date.text = expense.date.str("dd MMM yyyy").underline()
            expense_card_category_title.text = str(expense.catTitle)
            expense_card_description.text = expense.description.underline()
            expense_card_category_icon.setImageFromIdentifier(expense.catIcon)
            expense_card_category_icon.hide(true)
            expense_card_value.text = expense.value.asCoin()

            expense_card_paidby_cash.setTextColor(asColor(R.color.black))
            expense_card_paidby_dc.setTextColor(asColor(R.color.grey_400))
            expense_card_paidby_cc.setTextColor(asColor(R.color.grey_400))

            // The recurring row appears only when the drawer switch is on, and starts at one
            // occurrence.
            expense_card_recurring_container.showIf(recurringExpenseEnabled, true)
            expense_card_recurring_container.isEnabled = true
            expense_card_recurring_times.text = "1x"
            
            var pos = 0
            val adapter = GroupAdapter<GroupieViewHolder>()
            // The picker skips category id 0, and pos is the index in that filtered list. For
            // example, filtered ids 3, 5 and 8 with category 5 give pos 1.
            mainViewModel.categories.filter { it.categoryId != 0 }.forEachIndexed { index, item ->
                adapter.add(CategoryRow(item.categoryId,
                                        item.icon,
                                        item.title) {
                    expense_card_category_list.smoothScrollToPosition(index)
                })
                if(item.categoryId == cat.categoryId) pos = index
            } 
            expense_card_category_list.adapter = adapter
            expense_card_category_list.scrollToPosition(pos)
            // The same filter maps the picker's position back to a category, so the draft follows
            // the category in view. getOrNull ignores positions outside the list.
            expense_card_category_list.addOnItemChangedListener(DiscreteScrollView.OnItemChangedListener<GroupieViewHolder> { _, position ->
                mainViewModel.categories.filter { it.categoryId != 0 }.getOrNull(position)?.let {
                    expense.catID = it.categoryId
                    expense.catTitle = it.title
                    expense.catIcon = it.icon
                    expense_card_category_title.text = str(it.title)
                    expense_card_category_icon.setImageFromIdentifier(it.icon)
                }
            })

            // The main containers are disabled while the card is open; reset enables them again.
            main_appbar_container.isEnabled = false
            main_info_container.isEnabled = false
            main_recycler_container.isEnabled = false
            expense_card.showAnimated(400L, 1000f, 10f)
        }

        /**
         * Runs once per ExpenseCard, when initViews creates it, and wires every button on the
         * card.
         */
        init {
            expense_card_date.setOnClickListener { datePickerDialog!!.show() }
            expense_card_description.setOnClickListener {
                // Ask for the expense description
                val input = EditText(this@MainActivity)
                // The input starts empty when the description still shows the placeholder, so the
                // user does not have to delete it.
                input.setText(if (expense.description.tlc() == str(R.string.lbl_expense_description)) "" else expense.description)
                alert {
                    customView = input
                    positiveButton(android.R.string.ok) {
                        expense.description = input.text.toString()
                        // An empty entry shows the placeholder again on the card but keeps the
                        // draft's description as an empty string.
                        expense_card_description.text = (if (expense.description == "") str(R.string.lbl_expense_description) else expense.description).underline()
                    }
                }.show()
            }
            expense_card_paidby_cash.setOnClickListener {
                expense.paidBy = "lbl_expense_cash"
                expense_card_paidby_cash.setTextColor(asColor(R.color.black))
                expense_card_paidby_cc.setTextColor(asColor(R.color.grey_400))
                expense_card_paidby_dc.setTextColor(asColor(R.color.grey_400))
            }
            expense_card_paidby_dc.setOnClickListener {
                expense.paidBy = "lbl_expense_debit"
                expense_card_paidby_dc.setTextColor(asColor(R.color.black))
                expense_card_paidby_cc.setTextColor(asColor(R.color.grey_400))
                expense_card_paidby_cash.setTextColor(asColor(R.color.grey_400))
            }
            expense_card_paidby_cc.setOnClickListener {
                expense.paidBy = "lbl_expense_credit"
                expense_card_paidby_cc.setTextColor(asColor(R.color.black))
                expense_card_paidby_dc.setTextColor(asColor(R.color.grey_400))
                expense_card_paidby_cash.setTextColor(asColor(R.color.grey_400))
            }
            expense_card_recurring_container.setOnClickListener {
                // Ask how many times the expense repeats
                val input = EditText(this@MainActivity)
                input.inputType = InputType.TYPE_CLASS_NUMBER
                input.setText(expense.recurringTimes.toString())
                alert {
                    customView = input
                    positiveButton(android.R.string.ok) {
                        // Input that is empty or not a whole number sets one occurrence.
                        expense.recurringTimes = input.text.toString().toIntOrNull() ?: 1
                        expense_card_recurring_times.text = "${expense.recurringTimes}x"
                    }
                }.show()
            }

            // The value is typed as cents, digit by digit
            fun typeDigit(digit: Int) {
                // Shifts the cents left and appends the digit. For example, 12.34 becomes 1234 *
                // 10 + 5 = 12345, shown as 123.45. Math.round keeps earlier floating-point error
                // from piling up.
                expense.value = (Math.round(expense.value * 100) * 10 + digit) / 100.0
                expense_card_value.text = expense.value.asCoin()
            }
            expense_card_keyboard_0.setOnClickListener { typeDigit(0) }
            expense_card_keyboard_1.setOnClickListener { typeDigit(1) }
            expense_card_keyboard_2.setOnClickListener { typeDigit(2) }
            expense_card_keyboard_3.setOnClickListener { typeDigit(3) }
            expense_card_keyboard_4.setOnClickListener { typeDigit(4) }
            expense_card_keyboard_5.setOnClickListener { typeDigit(5) }
            expense_card_keyboard_6.setOnClickListener { typeDigit(6) }
            expense_card_keyboard_7.setOnClickListener { typeDigit(7) }
            expense_card_keyboard_8.setOnClickListener { typeDigit(8) }
            expense_card_keyboard_9.setOnClickListener { typeDigit(9) }
            expense_card_keyboard_backspace.setOnClickListener {
                // Backspace solution
                expense.value = (Math.round(expense.value * 100) / 10) / 100.0
                expense_card_value.text = expense.value.asCoin()
            }
            expense_card_keyboard_clear.setOnClickListener {
                expense.value = 0.0
                expense_card_value.text = expense.value.asCoin()
            }
            // Done saves the draft; save itself turns a zero value away.
            expense_card_keyboard_done.setOnClickListener { save() }
            
            // Categories away from the centre fade out fully and shrink to 7% of their size, so
            // almost only the current one shows.
            expense_card_category_list.setItemTransformer(MyScaleTransformer.Builder()
                    .setMaxAlpha(1f)
                    .setMinAlpha(0.0f)
                    .setMaxScale(1f)
                    .setMinScale(0.07f)
                    .setPivotX(Pivot.X.CENTER)
                    .setPivotY(Pivot.Y.CENTER)
                    .build())
            expense_card_category_list.setSlideOnFling(true)
            expense_card_category_list.setSlideOnFlingThreshold(400)
            expense_card_category_list.setItemTransitionTimeMillis(200)
            expense_card_category_list.setClampTransformProgressAfter(2)
        }

        // UPDATE
        fun update(exp: Expense, recurringEnabled: Boolean = true) {
            chosenDate = exp.date
            expense.id = exp.id
            expense.catID = exp.catID
            expense.catTitle = exp.catTitle
            expense.catIcon = exp.catIcon
            expense.catCaution = exp.catCaution
            expense.catWarning = exp.catWarning
            expense.catValue = exp.catValue
            expense.description = exp.description
            expense.paidBy = exp.paidBy
            expense.date = exp.date
            expense.value = exp.value
            expense.recurring = exp.recurring
            // The number of occurrences comes from the part after the slash. For example, "2/5"
            // gives 5, and an empty value gives 1.
            expense.recurringTimes = if (exp.recurringParcel.isNotEmpty()) exp.recurringParcel.split("/")[1].toInt() else 1
            datePickerDialog = DatePickerDialog(this@MainActivity, this, chosenDate.year(), chosenDate.month() - 1, chosenDate.day())

            expense_card_date.text = expense.date.asString("dd MMM yyyy").underline()
            expense_card_description.text = if(expense.description == "") str(R.string.lbl_expense_description).underline() else expense.description.underline()
            expense_card_category_title.text = str(expense.catTitle)
            expense_card_category_icon.setImageFromIdentifier(expense.catIcon)
            expense_card_category_icon.hide(true)
            expense_card_value.text = expense.value.asCoin()

            expense_card_paidby_cash.setTextColor(asColor(R.color.grey_400))
            expense_card_paidby_dc.setTextColor(asColor(R.color.grey_400))
            expense_card_paidby_cc.setTextColor(asColor(R.color.grey_400))
            // Every button is greyed first, then only the one matching paidBy turns black; an
            // unknown value leaves all three grey.
            when (expense.paidBy) {
                "lbl_expense_cash" -> expense_card_paidby_cash.setTextColor(asColor(R.color.black))
                "lbl_expense_debit" -> expense_card_paidby_dc.setTextColor(asColor(R.color.black))
                "lbl_expense_credit" -> expense_card_paidby_cc.setTextColor(asColor(R.color.black))
            }

            expense_card_recurring_container.showIf(recurringExpenseEnabled, true)
            expense_card_recurring_container.isEnabled = recurringEnabled
            expense_card_recurring_times.text = "${expense.recurringTimes}x"

            var pos = 0
            val adapter = GroupAdapter<GroupieViewHolder>()
            mainViewModel.categories.filter { it.categoryId != 0 }.forEachIndexed { index, item ->
                adapter.add(CategoryRow(item.categoryId,
                                        item.icon,
                                        item.title) {
                    expense_card_category_list.smoothScrollToPosition(index)
                })
                // The picker starts on the stored expense's category, found in the same filtered
                // list the change listener uses.
                if (item.categoryId == exp.catID) pos = index
            } 
            expense_card_category_list.adapter = adapter
            expense_card_category_list.scrollToPosition(pos)
            expense_card_category_list.addOnItemChangedListener(DiscreteScrollView.OnItemChangedListener<GroupieViewHolder> { _, position ->
                mainViewModel.categories.filter { it.categoryId != 0 }.getOrNull(position)?.let {
                    expense.catID = it.categoryId
                    expense.catTitle = it.title
                    expense.catIcon = it.icon
                    expense_card_category_title.text = str(it.title)
                    expense_card_category_icon.setImageFromIdentifier(it.icon)
                }
            })


            main_appbar_container.isEnabled = false
            main_info_container.isEnabled = false
            main_recycler_container.isEnabled = false
            expense_card.showAnimated(400L, 1000f, 10f)
        }

        // DELETE
        fun delete(expense: Expense) {
            val layout = layoutInflater.inflate(R.layout.dialog_expense_delete, null)
            // The message template is filled in this order: category, description, payment, date,
            // value and recurring parcel, then rendered as HTML.
            layout.findViewById<TextView>(R.id.delete_description).text = asHtml(String.format(
                str(R.string.dialog_delete_expense_message),
                str(expense.catTitle),
                expense.description,
                str(expense.paidBy),
                expense.date.asDateString("dd MMM yyyy"),
                expense.value.asCoin(),
                expense.recurringParcel))
            alert {
                titleResource = R.string.dialog_delete_expense_title
                customView = layout
                // After deleting, doUiUpdate reloads the months and the totals.
                positiveButton(R.string.lbl_delete) {
                    expenseViewModel.delete(expense)
                    mainViewModel.doUiUpdate()
                }
            }.show()
        }

        // SAVE
        fun save() {
            main_expense_value.text = str(R.string.lbl_calculating)

            // Empty description to blank the card
            expense.description = if(expense.description.tlc() == str(R.string.lbl_expense_description)) "" else expense.description!!.trimEnd()

            // Check if value is zero or not
            if(expense.value == 0.0) {
                reset()
                mainViewModel.doUiUpdate()
                Toast.makeText(this@MainActivity, str(R.string.info_expense_zero_not_allowed), Toast.LENGTH_LONG).show()
                return
            }

            // The branch follows how the card was opened: update() copies the stored expense's id,
            // while insert() works on the fresh Expense of reset(), whose id is still 0.
            when(if (expense.id == 0) Action.INSERT else Action.UPDATE) {
                Action.UPDATE -> expenseViewModel.update(expense)
                Action.INSERT -> {
                    // The first record is inserted, read back, and updated so that its recurring
                    // field holds its own id and its parcel says "1/N". Each later occurrence
                    // points to that same id.
                    val id = expenseViewModel.insert(expense)
                    val saved = expenseViewModel.fetch(id.toInt())
                    saved.recurring = id.toInt()
                    saved.recurringParcel = "1/${expense.recurringTimes}"
                    expenseViewModel.update(saved)

                    // Each further occurrence is one month after the previous one. For example, an
                    // expense dated the 10th of a month with 3 occurrences adds records for the
                    // 10th of the next two months, with parcels "2/3" and "3/3".
                    if(expense.recurringTimes > 1) {
                        val occurrenceCalendar = Calendar.getInstance()
                        occurrenceCalendar.time = expense.date
                        occurrenceCalendar.add(Calendar.MONTH,1)
                        var nextDate = occurrenceCalendar.time
                        (2..expense.recurringTimes).forEach {
                            val exp = Expense()
                            exp.catID = expense.catID
                            exp.catTitle = expense.catTitle
                            exp.catIcon = expense.catIcon
                            exp.catWarning = expense.catWarning
                            exp.catCaution = expense.catCaution
                            exp.catValue = expense.catValue
                            exp.description = expense.description
                            exp.paidBy = expense.paidBy
                            exp.date = nextDate
                            exp.value = expense.value
                            exp.recurring = id.toInt()
                            exp.recurringParcel = "$it/${expense.recurringTimes}"
                            expenseViewModel.insert(exp)
                            // The calendar keeps adding to its own date, so each step is one month
                            // after the last.
                            occurrenceCalendar.add(Calendar.MONTH,1)
                            nextDate = occurrenceCalendar.time
                        }
                    }
                }
                else -> {}
            }
            Toast.makeText(this@MainActivity, str(R.string.info_expense_saved), Toast.LENGTH_SHORT).show()
            reset()
            mainViewModel.doUiUpdate()
        }

        // RESET
        fun reset() {
            expense_card.hideAnimated()
            expense = Expense()
            main_appbar_container.isEnabled = true
            main_info_container.isEnabled = true
            main_recycler_container.isEnabled = true
        }

        /**
         * The picker reports 0-based months, so one is added before the date is built with
         * Dates.of.
         */
        override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
            chosenDate = Dates.of(year, month + 1, dayOfMonth)
            expense_card_date.text = chosenDate.asDateString("dd MMM yyyy").underline()
            expense.date = chosenDate
        }
    }

    /**
     * When the user settles on a month in the carousel, the expense filter moves to that month's
     * period.
     */
    val onItemChangeListener = object : DiscreteScrollView.OnItemChangedListener<GroupieViewHolder> {
        override fun onCurrentItemChanged(holder: GroupieViewHolder?, position: Int) {
            // Change the date range and repopulate totals categories
            filterPosition = position
            val (month, year) = monthViewModel.allMonths[position]
            // The period starts on cycleDay of the chosen month. For example, month 3 with cycle
            // day 5 filters from the 5th of month 3.
            expenseViewModel.setDate(Dates.of(year, month, cycleDay), cycleDay)
        }
    }

    /**
     * Opens ExpenseActivity as a COPY_TO of the given expense with request code 200, passing the
     * current recurring switch.
     */
    private fun doCopyToNew(expenseId : Int) {
        startActivityForResult<ExpenseActivity>(200,
                "action" to Action.COPY_TO,
                "item" to expenseId,
                "recurringEnabled" to recurringExpenseEnabled)
    }

    /**
     * Shared by both drawer switches. The budget switch updates budgetEnabled and rebuilds the
     * cloud and grid at once. The recurring switch only stores its flag, which takes effect the
     * next time the card or ExpenseActivity opens.
     */
    private val onCheckedChangeListener = object : OnCheckedChangeListener {
        override fun onCheckedChanged(drawerItem: IDrawerItem<*, *>, buttonView: CompoundButton, isChecked: Boolean) {
            when(drawerItem) {
                itemCategoryBudgetEnabled -> {
                    budgetEnabled = isChecked
                    initTagCloud()
                }
                itemExpenseRecurringEnabled -> {
                    recurringExpenseEnabled = isChecked
                }

            }
        }
    }
}
