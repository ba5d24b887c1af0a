package br.com.dortetia.whereismymoney.ui

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.View
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import br.com.dortetia.whereismymoney.R
import br.com.dortetia.whereismymoney.adapters.HashtagAdapter
import br.com.dortetia.whereismymoney.data.db.entity.Category
import br.com.dortetia.whereismymoney.data.db.entity.Expense
import br.com.dortetia.whereismymoney.enums.Action
import br.com.dortetia.whereismymoney.extensions.asColor
import br.com.dortetia.whereismymoney.extensions.asCoin
import br.com.dortetia.whereismymoney.extensions.asString
import br.com.dortetia.whereismymoney.extensions.day
import br.com.dortetia.whereismymoney.extensions.month
import br.com.dortetia.whereismymoney.extensions.showIf
import br.com.dortetia.whereismymoney.extensions.str
import br.com.dortetia.whereismymoney.extensions.tlc
import br.com.dortetia.whereismymoney.extensions.underline
import br.com.dortetia.whereismymoney.extensions.year
import br.com.dortetia.whereismymoney.models.CategoryRow
import br.com.dortetia.whereismymoney.mvvm.CategoryViewModel
import br.com.dortetia.whereismymoney.mvvm.CategoryViewModelFactory
import br.com.dortetia.whereismymoney.mvvm.ExpenseViewModel
import br.com.dortetia.whereismymoney.mvvm.ExpenseViewModelFactory
import br.com.dortetia.whereismymoney.mvvm.KeyboardViewModel
import br.com.dortetia.whereismymoney.mvvm.KeyboardViewModelFactory
import br.com.dortetia.whereismymoney.utils.Consts
import br.com.dortetia.whereismymoney.views.MyScaleTransformer

import com.github.abdularis.civ.AvatarImageView
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder
import com.yarolegovich.discretescrollview.DiscreteScrollView
import com.yarolegovich.discretescrollview.transform.Pivot

import java.util.Calendar
import java.util.Date

import khronos.Dates

import kotlin.jvm.internal.Ref

import org.kodein.di.KodeinAware
import org.kodein.di.android.kodein
import org.kodein.di.generic.instance

import pyxis.uzuki.live.richutilskt.utils.asDateString

/**
 * Screen for entering one expense: onCreate reads an Action and an id from the intent, fills the
 * working `expense` and its views through insert, update or copyTo, and the done key passes that
 * working copy to save. Between those steps the keypad, payment labels, description, recurring
 * choice, date dialog and category carousel each change `expense` or the views, and save writes it
 * through ExpenseViewModel. The result code set before finish tells the caller whether anything
 * was stored.
 */
class ExpenseActivity :
    AppCompatParentActivity(),
    KodeinAware,
    DatePickerDialog.OnDateSetListener {

    /**
     * The three view model factories below are delegated to this Kodein container and are resolved
     * when first read, which happens in initObservers after super.onCreate has run.
     */
    override val kodein by kodein()
    private val keyboardViewModelFactory: KeyboardViewModelFactory by instance()
    private val expenseViewModelFactory: ExpenseViewModelFactory by instance()
    private val categoryViewModelFactory: CategoryViewModelFactory by instance()

    /**
     * Assigned in initAdapters; reading it before onCreate reaches that call throws, as with any
     * lateinit property.
     */
    lateinit var hashtagAdapter: HashtagAdapter
    private lateinit var expenseViewModel: ExpenseViewModel
    private lateinit var categoryViewModel: CategoryViewModel
    private lateinit var keyboardViewModel: KeyboardViewModel
    /**
     * Set from the intent in onCreate before initViews, which reads it to pick the header colour,
     * and read again by save to choose between updating and inserting.
     */
    private lateinit var action: Action

    /**
     * The working copy that the screen edits. insert, update or copyTo fill it, later handlers
     * change it, and save stores its fields rather than reading the views.
     */
    var expense: Expense = Expense()

    /**
     * Stays null until insert, update or copyTo builds it, so a tap on the date label before that,
     * or with an action none of them handles, does nothing.
     */
    private var datePickerDialog: DatePickerDialog? = null
    /**
     * Mirrors `expense.date`: each mode resets it, and onDateSet writes both it and `expense.date`
     * together.
     */
    private var chosenDate: Date = Dates.today
    /**
     * Comes from the "recurringEnabled" extra and only decides whether the recurring container is
     * shown; whether it is clickable is decided separately by the `recurringEnabled` parameter of
     * update and copyTo.
     */
    private var recurringExpenseEnabled: Boolean = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_expense)
        // Sets cancel as the default result, so leaving the screen by any path other than reset
        // reports that nothing was saved.
        setResult(Consts.RESULT_EXPENSE_CANCEL)

        // Holds a category id for INSERT and an expense id for UPDATE and COPY_TO; it is 0 when
        // the extra is missing.
        val itemId = intent.getIntExtra("item", 0)
        recurringExpenseEnabled = intent.getBooleanExtra("recurringEnabled", false)
        // The caller must put an Action under "action"; if it is absent, the cast of null to the
        // non-null type throws before any view is set up.
        action = intent.extras?.get("action") as Action

        // Order matters: the view models must exist before the listeners and the `when` below use
        // them, initViews needs `action` from the line above, and the mode call comes last because
        // it fills views and builds the date dialog.
        initObservers()
        initAdapters()
        initViews()
        initListeners()
        initParentListeners()

        when (action) {
            // A category id missing from the stored categories keeps its id in an empty
            // `Category`, so the category list still selects it.
            Action.INSERT -> insert(categoryViewModel.fetch(itemId) ?: Category().apply { id = itemId })
            Action.UPDATE -> update(expenseViewModel.fetch(itemId))
            Action.COPY_TO -> copyTo(expenseViewModel.fetch(itemId))
            else -> {}
        }
    }


    override fun onResume() {
        super.onResume()
    }


    private fun initObservers() {
        keyboardViewModel = ViewModelProviders.of(this, keyboardViewModelFactory).get(KeyboardViewModel::class.java)
            .apply {
                // Keypad results come back through onAfterValueUpdate to an ExpenseValueObserver,
                // which is given both the keyboard view model and this activity. With the activity
                // as lifecycle owner, delivery stops once the activity is destroyed.
                this.onAfterValueUpdate.observe(this@ExpenseActivity, ExpenseValueObserver<Boolean>(this@apply, this@ExpenseActivity))
            }
        // ViewModelProviders keeps these instances across configuration changes, so a recreated
        // activity gets the same view models back.
        expenseViewModel = ViewModelProviders.of(this, expenseViewModelFactory).get(ExpenseViewModel::class.java)
        categoryViewModel = ViewModelProviders.of(this, categoryViewModelFactory).get(CategoryViewModel::class.java)
    }


    private fun initAdapters() {
        // A copy, because the adapter's filter clears and refills the list it is given.
        hashtagAdapter = HashtagAdapter(this, app.allHashtags.toMutableList())
    }


    private fun initListeners() {
        val descriptionClickListener = EditDescriptionClickListener(activity = this)
        findViewById<TextView>(R.id.expense_description).setOnClickListener(descriptionClickListener)

        // Each payment label gets its own listener, which is also handed its TextView and the
        // activity.
        val paidByCashClickListener = PaidByCashListener(findViewById(R.id.expense_paidby_cash), activity = this)
        findViewById<TextView>(R.id.expense_paidby_cash).setOnClickListener(paidByCashClickListener)

        val paidByDebitClickListener = PaidByDebitListener(findViewById(R.id.expense_paidby_dc), activity = this)
        findViewById<TextView>(R.id.expense_paidby_dc).setOnClickListener(paidByDebitClickListener)

        val paidByCreditClickListener = PaidByCreditListener(findViewById(R.id.expense_paidby_cc), activity = this)
        findViewById<TextView>(R.id.expense_paidby_cc).setOnClickListener(paidByCreditClickListener)

        val recurringChoiceClickListener = RecurringClickListener(activity = this)
        findViewById<LinearLayout>(R.id.expense_recurring_container).setOnClickListener(recurringChoiceClickListener)

        // Every key sends its character and the text currently shown in expense_value to
        // onKeyPress. Nothing here reads a result, so any change on screen has to come through the
        // observer set up in initObservers.
        findViewById<TextView>(R.id.expense_keyboard_0).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                keyboardViewModel.onKeyPress("0", findViewById<TextView>(R.id.expense_value).text.toString())
            }
        })

        findViewById<TextView>(R.id.expense_keyboard_1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                keyboardViewModel.onKeyPress("1", findViewById<TextView>(R.id.expense_value).text.toString())
            }
        })

        findViewById<TextView>(R.id.expense_keyboard_2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                keyboardViewModel.onKeyPress("2", findViewById<TextView>(R.id.expense_value).text.toString())
            }
        })

        findViewById<TextView>(R.id.expense_keyboard_3).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                keyboardViewModel.onKeyPress("3", findViewById<TextView>(R.id.expense_value).text.toString())
            }
        })

        findViewById<TextView>(R.id.expense_keyboard_4).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                keyboardViewModel.onKeyPress("4", findViewById<TextView>(R.id.expense_value).text.toString())
            }
        })

        findViewById<TextView>(R.id.expense_keyboard_5).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                keyboardViewModel.onKeyPress("5", findViewById<TextView>(R.id.expense_value).text.toString())
            }
        })

        findViewById<TextView>(R.id.expense_keyboard_6).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                keyboardViewModel.onKeyPress("6", findViewById<TextView>(R.id.expense_value).text.toString())
            }
        })

        findViewById<TextView>(R.id.expense_keyboard_7).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                keyboardViewModel.onKeyPress("7", findViewById<TextView>(R.id.expense_value).text.toString())
            }
        })

        findViewById<TextView>(R.id.expense_keyboard_8).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                keyboardViewModel.onKeyPress("8", findViewById<TextView>(R.id.expense_value).text.toString())
            }
        })

        findViewById<TextView>(R.id.expense_keyboard_9).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                keyboardViewModel.onKeyPress("9", findViewById<TextView>(R.id.expense_value).text.toString())
            }
        })

        // Backspace sends "b" and clear sends "c"; these codes are the only things that tell them
        // apart from digit keys in onKeyPress.
        findViewById<ImageView>(R.id.expense_keyboard_backspace).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                keyboardViewModel.onKeyPress("b", findViewById<TextView>(R.id.expense_value).text.toString())
            }
        })

        findViewById<TextView>(R.id.expense_keyboard_clear).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                keyboardViewModel.onKeyPress("c", findViewById<TextView>(R.id.expense_value).text.toString())
            }
        })

        // The done key is the only path to save in this class.
        findViewById<AvatarImageView>(R.id.expense_keyboard_done).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                save()
            }
        })

        findViewById<TextView>(R.id.expense_date).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                datePickerDialog?.show()
            }
        })
    }


    private fun initViews() {
        findViewById<DiscreteScrollView>(R.id.expense_category_list).apply {
            // The centred category is drawn at full size and full opacity. Neighbours shrink
            // toward 6% scale and fade toward alpha 0, so at most a few rows are visible around
            // the selection.
            setItemTransformer(MyScaleTransformer.Builder()
                .setMaxAlpha(1F)
                .setMinAlpha(0F)
                .setMaxScale(1F)
                .setMinScale(0.06F)
                .setPivotX(Pivot.X.CENTER)
                .setPivotY(Pivot.Y.CENTER)
                .build())
            // A fling past the 400 threshold moves by a single item; each move animates over 200
            // ms, and the transform progress is clamped beyond 3 positions from the centre.
            this.setSlideOnFling(true)
            this.setSlideOnFlingThreshold(400)
            this.setItemTransitionTimeMillis(200)
            this.setClampTransformProgressAfter(3)
        }

        // The dark primary colour is the INSERT header; UPDATE and COPY_TO replace it with indigo
        // and green so the user can tell the three modes apart.
        findViewById<View>(R.id.main_header_background).setBackgroundResource(R.color.colorPrimaryDark)
        if (action == Action.UPDATE) {
            findViewById<View>(R.id.main_header_background).setBackgroundResource(R.color.indigo_900)
        } else if (action == Action.COPY_TO) {
            findViewById<View>(R.id.main_header_background).setBackgroundResource(R.color.green_900)
        }
    }


    /**
     * Starts a new expense in the given category, dated today, with a value of 0, the placeholder
     * description and cash as the payment method.
     */
    fun insert(cat: Category) {
        chosenDate = Dates.today

        expense.catID = cat.id
        expense.catTitle = cat.title
        expense.catIcon = cat.icon
        expense.description = str(R.string.lbl_expense_description)
        // Payment is stored as a key string, and update, copyTo and the highlight `when` blocks
        // match on these same keys.
        expense.paidBy = "lbl_expense_cash"
        expense.date = chosenDate
        expense.value = 0.0

        // Month is treated as 1-based here and in onDateSet's +1, while DatePickerDialog counts
        // from 0, so March (3) is passed as 2.
        datePickerDialog = DatePickerDialog(this, this, chosenDate.year(), chosenDate.month() - 1, chosenDate.day())

        findViewById<TextView>(R.id.expense_date).text = expense.date.str("dd MMM yyyy").underline()
        findViewById<TextView>(R.id.expense_category_title).text = str(expense.catTitle)
        findViewById<TextView>(R.id.expense_description).text = expense.description.underline()
        findViewById<TextView>(R.id.expense_value).text = expense.value.asCoin()
        // Cash is drawn black and the other two grey, matching the cash default set above.
        findViewById<TextView>(R.id.expense_paidby_cash).setTextColor(R.color.black.asColor())
        findViewById<TextView>(R.id.expense_paidby_dc).setTextColor(R.color.grey_500.asColor())
        findViewById<TextView>(R.id.expense_paidby_cc).setTextColor(R.color.grey_500.asColor())


        findViewById<LinearLayout>(R.id.expense_recurring_container).showIf(recurringExpenseEnabled, true)
        // A new expense always gets a clickable recurring choice, unlike update and copyTo, which
        // take this from a parameter.
        findViewById<LinearLayout>(R.id.expense_recurring_container).isEnabled = true
        findViewById<TextView>(R.id.expense_recurring_times).text = "1x"


        // shared with the row handlers, which read the final selected position
        val position = Ref.IntRef()
        // A fresh adapter is built on every call, so the carousel only shows rows for the current
        // mode.
        val adapter = GroupAdapter<GroupieViewHolder>()
        // Categories with `categoryId` of 0 are left out of the list. If none matches the current
        // category, `position` stays 0 and the first row is shown.
        val categories = app.allCategories.filter { it.categoryId!=0 }
        // Every row's InsertCategoryScroller shares the adapter, the starting category and the
        // `position` reference. If two rows carry the same id, the later index wins.
        categories.forEachIndexed { i, category ->
            adapter.add(CategoryRow(category.categoryId, category.icon, category.title, InsertCategoryScroller(adapter, activity = this@ExpenseActivity, category = cat, catPosition = position)))
            if (category.categoryId == cat.id) position.element = i
        }
        findViewById<DiscreteScrollView>(R.id.expense_category_list).adapter = adapter
        // Centres the carousel on the starting category before the change listener is attached.
        findViewById<DiscreteScrollView>(R.id.expense_category_list).scrollToPosition(position.element)
        // `categories` is the same filtered list the rows were built from, so an adapter position
        // indexes it directly; the two must stay in the same order. For example, centring row 2
        // copies `categories[2]` into `expense`.
        findViewById<DiscreteScrollView>(R.id.expense_category_list).addOnItemChangedListener(object : DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder> {
            override fun onCurrentItemChanged(viewHolder: RecyclerView.ViewHolder?, position: Int) {
                expense.catID = (categories[position].categoryId)
                expense.catTitle = (categories[position].title)
                expense.catIcon = (categories[position].icon)
                findViewById<TextView>(R.id.expense_category_title).text = str(expense.catTitle)
            }
        })
    }


    /**
     * Loads an existing expense into the working copy, including its id, so save's update
     * overwrites the same stored row. onCreate uses the default `recurringEnabled` of true.
     */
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
        expense.recurringParcel = exp.recurringParcel
        // `recurringParcel` has the form "n/total": "2/5" gives 5 installments. An empty parcel
        // means a single installment.
        expense.recurringTimes = if (exp.recurringParcel.isNotEmpty()) (exp.recurringParcel.split("/")[1]).toInt() else 1

        // Opens at the stored date, so with the 0-based month a 10 May expense passes month 4.
        datePickerDialog = DatePickerDialog(this, this, chosenDate.year(), chosenDate.month() - 1, chosenDate.day())

        findViewById<TextView>(R.id.expense_date).text = expense.date.asString("dd MMM yyyy").underline()
        // An empty stored description shows the placeholder while `expense.description` stays "".
        // save also turns the placeholder text back into "".
        findViewById<TextView>(R.id.expense_description).text = if (expense.description == "") str(R.string.lbl_expense_description).underline() else expense.description.underline()
        findViewById<TextView>(R.id.expense_category_title).text = str(expense.catTitle)
        findViewById<TextView>(R.id.expense_value).text = expense.value.asCoin()
        findViewById<TextView>(R.id.expense_paidby_cash).setTextColor(R.color.grey_500.asColor())
        findViewById<TextView>(R.id.expense_paidby_dc).setTextColor(R.color.grey_500.asColor())
        findViewById<TextView>(R.id.expense_paidby_cc).setTextColor(R.color.grey_500.asColor())
        // Everything is greyed first, then the stored payment key is drawn black. An unknown key
        // leaves all three grey.
        when(expense.paidBy) {
            "lbl_expense_cash" -> findViewById<TextView>(R.id.expense_paidby_cash).setTextColor(R.color.black.asColor())
            "lbl_expense_credit" -> findViewById<TextView>(R.id.expense_paidby_cc).setTextColor(R.color.black.asColor())
            "lbl_expense_debit" -> findViewById<TextView>(R.id.expense_paidby_dc).setTextColor(R.color.black.asColor())
        }

        findViewById<LinearLayout>(R.id.expense_recurring_container).showIf(recurringExpenseEnabled, true)
        findViewById<LinearLayout>(R.id.expense_recurring_container).isEnabled = recurringEnabled
        // Shows the installment count, e.g. "5x" for a parcel of "2/5".
        findViewById<TextView>(R.id.expense_recurring_times).text = "${expense.recurringTimes}x"


        val position = Ref.IntRef()
        val adapter = GroupAdapter<GroupieViewHolder>()
        val categories = app.allCategories.filter { it.categoryId!=0 }
        categories.forEachIndexed { i, category ->
            adapter.add(CategoryRow(category.categoryId, category.icon, category.title, UpdateCategoryScroller(adapter, activity = this@ExpenseActivity, expense = exp, catPosition = position)))
            if (category.categoryId == exp.catID) position.element = i
        }
        findViewById<DiscreteScrollView>(R.id.expense_category_list).adapter = adapter
        findViewById<DiscreteScrollView>(R.id.expense_category_list).scrollToPosition(position.element)
        findViewById<DiscreteScrollView>(R.id.expense_category_list).addOnItemChangedListener(object : DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder> {
            override fun onCurrentItemChanged(viewHolder: RecyclerView.ViewHolder?, position: Int) {
                expense.catID = (categories[position].categoryId)
                expense.catTitle = (categories[position].title)
                expense.catIcon = (categories[position].icon)
                findViewById<TextView>(R.id.expense_category_title).text = str(expense.catTitle)
            }
        })

    }


    /**
     * Like update, but the id is not copied, so save inserts a new row. The date becomes today,
     * and `recurringParcel` is left out of the copy.
     */
    private fun copyTo(exp: Expense, recurringEnabled: Boolean = true) {
        chosenDate = Dates.today

        expense.catID = exp.catID
        expense.catTitle = exp.catTitle
        expense.catIcon = exp.catIcon
        expense.catCaution = exp.catCaution
        expense.catWarning = exp.catWarning
        expense.catValue = exp.catValue
        expense.description = exp.description
        expense.paidBy = exp.paidBy
        expense.date = chosenDate
        expense.value = exp.value

        expense.recurring = exp.recurring
        // The count still comes from the source parcel, so copying an expense marked "2/5" starts
        // a new series of 5 installments from today.
        expense.recurringTimes = if (exp.recurringParcel.isNotEmpty()) (exp.recurringParcel.split("/")[1]).toInt() else 1

        datePickerDialog = DatePickerDialog(this, this, chosenDate.year(), chosenDate.month() - 1, chosenDate.day())

        // The displayed date is today, because `expense.date` was just set to `chosenDate`.
        findViewById<TextView>(R.id.expense_date).text = expense.date.asString("dd MMM yyyy").underline()
        findViewById<TextView>(R.id.expense_description).text = if (expense.description == "") str(R.string.lbl_expense_description).underline() else expense.description.underline()
        findViewById<TextView>(R.id.expense_category_title).text = str(expense.catTitle)
        findViewById<TextView>(R.id.expense_value).text = expense.value.asCoin()
        findViewById<TextView>(R.id.expense_paidby_cash).setTextColor(R.color.grey_500.asColor())
        findViewById<TextView>(R.id.expense_paidby_dc).setTextColor(R.color.grey_500.asColor())
        findViewById<TextView>(R.id.expense_paidby_cc).setTextColor(R.color.grey_500.asColor())
        when(expense.paidBy) {
            "lbl_expense_cash" -> findViewById<TextView>(R.id.expense_paidby_cash).setTextColor(R.color.black.asColor())
            "lbl_expense_credit" -> findViewById<TextView>(R.id.expense_paidby_cc).setTextColor(R.color.black.asColor())
            "lbl_expense_debit" -> findViewById<TextView>(R.id.expense_paidby_dc).setTextColor(R.color.black.asColor())
        }

        findViewById<LinearLayout>(R.id.expense_recurring_container).showIf(recurringExpenseEnabled, true)
        findViewById<LinearLayout>(R.id.expense_recurring_container).isEnabled = recurringEnabled
        findViewById<TextView>(R.id.expense_recurring_times).text = "${expense.recurringTimes}x"


        val position = Ref.IntRef()
        val adapter = GroupAdapter<GroupieViewHolder>()
        val categories = app.allCategories.filter { it.categoryId!=0 }
        categories.forEachIndexed { i, category ->
            adapter.add(CategoryRow(category.categoryId, category.icon, category.title, UpdateCategoryScroller(adapter, activity = this@ExpenseActivity, expense = exp, catPosition = position)))
            if (category.categoryId == exp.catID) position.element = i
        }
        findViewById<DiscreteScrollView>(R.id.expense_category_list).adapter = adapter
        findViewById<DiscreteScrollView>(R.id.expense_category_list).scrollToPosition(position.element)
        findViewById<DiscreteScrollView>(R.id.expense_category_list).addOnItemChangedListener(object : DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder> {
            override fun onCurrentItemChanged(viewHolder: RecyclerView.ViewHolder?, position: Int) {
                expense.catID = (categories[position].categoryId)
                expense.catTitle = (categories[position].title)
                expense.catIcon = (categories[position].icon)
                findViewById<TextView>(R.id.expense_category_title).text = str(expense.catTitle)
            }
        })
    }


    /**
     * Normalises the description, rejects a zero value, stores the expense according to `action`,
     * then finishes with a result code.
     */
    private fun save() {
        // If the description, after `tlc()`, equals the placeholder string, it is stored as empty;
        // otherwise only trailing whitespace is removed.
        expense.description =
            if (expense.description.tlc() != str(R.string.lbl_expense_description)) expense.description.trimEnd() else ""

        // An exact 0.0 stores nothing and ends the screen with the zero-not-allowed code.
        if (expense.value == 0.0) {
            reset(Consts.RESULT_EXPENSE_ZERO_NOT_ALLOWED)
        } else {
            when (action) {
                // UPDATE writes back only this one row: its recurring fields stay as loaded, and
                // no installments are added or removed, even if the count shown was changed.
                Action.UPDATE -> expenseViewModel.update(expense)
                Action.INSERT, Action.COPY_TO -> {
                    // The local `expense` below is the freshly stored row and shadows the
                    // property, while `this.expense` is the working copy. The new row gets its own
                    // id as `recurring`, marking it as the head of its series, and a parcel such
                    // as "1/3".
                    val id = expenseViewModel.insert(expense).toInt()
                    val expense = expenseViewModel.fetch(id)
                    expense.recurring = id
                    expense.recurringParcel = "1/${this.expense.recurringTimes}"
                    expenseViewModel.update(expense)

                    // the remaining installments are created one month apart
                    if (this.expense.recurringTimes > 1) {
                        // The Calendar starts at the working date plus one month and keeps being
                        // advanced. Since add clamps the day, 31 Jan gives 28 or 29 Feb, and the
                        // next step starts from that day, so it gives 28 or 29 Mar.
                        var newDate: Date
                        val date = Calendar.getInstance()
                        date.time = this.expense.date
                        date.add(Calendar.MONTH, 1)
                        newDate = date.time

                        // Installments 2 to n share the head's id in `recurring`. For n = 3 from
                        // 10 Jan, the rows are 10 Jan "1/3", 10 Feb "2/3" and 10 Mar "3/3".
                        for (i in 2..this.expense.recurringTimes) {
                            Expense().let {
                                it.catID = this.expense.catID
                                it.catTitle = this.expense.catTitle
                                it.catIcon = this.expense.catIcon
                                it.catWarning = this.expense.catWarning
                                it.catCaution = this.expense.catCaution
                                it.catValue = this.expense.catValue
                                it.description = this.expense.description
                                it.paidBy = this.expense.paidBy
                                it.date = newDate
                                it.value = this.expense.value
                                it.recurring = id
                                it.recurringParcel = "$i/${this.expense.recurringTimes}"
                                expenseViewModel.insert(it)
                            }

                            date.add(Calendar.MONTH, 1)
                            newDate = date.time
                        }
                    }
                }
                else -> {}
            }
            // Reached after every branch of the `when`, including actions that stored nothing.
            reset(Consts.RESULT_EXPENSE_SAVED)
        }
    }


    /**
     * The result must be set before finish so the caller receives it instead of the cancel default
     * from onCreate.
     */
    private fun reset(result: Int) {
        setResult(result)
        finish()
    }


    /**
     * Converts the 0-based month back to 1-based, e.g. month 11 becomes December, and keeps
     * `chosenDate` and `expense.date` in step. The dialog instance is kept, so reopening it shows
     * the last picked date.
     */
    override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        chosenDate = Dates.of(year, month+1, dayOfMonth)
        findViewById<TextView>(R.id.expense_date).text = chosenDate.asDateString("dd MMM yyyy").underline()
        expense.date = chosenDate
    }




}
