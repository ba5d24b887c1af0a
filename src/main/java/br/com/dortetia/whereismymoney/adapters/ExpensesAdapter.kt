/*
 * Shows a list of expenses in a RecyclerView: a header row of sortable column labels with the
 * active filter, one row per expense, an ad row for each placeholder entry, and a footer at the
 * end. The header shifts adapter positions by one, so list index i is shown at position i + 1.
 * Clicks on header labels or on row fields work out a new orderCtrl or filterCtrl pair, store it
 * in the adapter and pass it to onOrderListener or onFilterListener. The adapter never sorts or
 * filters list itself; that is left to those callbacks. Each row also has a popup menu that
 * reports the expense id through onCopyToNewListener.
 */
package br.com.dortetia.whereismymoney.adapters

import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView

import br.com.dortetia.whereismymoney.R
import br.com.dortetia.whereismymoney.app.App
import br.com.dortetia.whereismymoney.data.db.entity.Expense
import br.com.dortetia.whereismymoney.extensions.asCoin
import br.com.dortetia.whereismymoney.extensions.asColor
import br.com.dortetia.whereismymoney.extensions.asDrawable
import br.com.dortetia.whereismymoney.extensions.hideIf
import br.com.dortetia.whereismymoney.extensions.linkfy
import br.com.dortetia.whereismymoney.extensions.setImageFromIdentifier
import br.com.dortetia.whereismymoney.extensions.str

import com.google.android.gms.ads.AdRequest

import kotlinx.android.synthetic.main.expense_ad.view.*
import kotlinx.android.synthetic.main.expense_header.view.*
import kotlinx.android.synthetic.main.expense_row.view.*

import pyxis.uzuki.live.richutilskt.utils.asDateString

/**
 * filterCtrl holds a (field, value) pair where "all" means no filter. orderCtrl holds a (field,
 * direction) pair where direction 0 means unsorted, 1 shows the ascending icon and 2 the
 * descending icon.
 */
class ExpensesAdapter(
    val list: MutableList<Expense>,
    var filterCtrl: Pair<String, String>,
    var orderCtrl: Pair<String, Int>,
    var onCopyToNewListener: (Int) -> Unit = {},
    val onFilterListener: (Pair<String, String>) -> Unit = {},
    val onOrderListener: (Pair<String, Int>) -> Unit = {}
) : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

    // View type codes that getItemViewType returns and onCreateViewHolder switches on.
    companion object {
        private val TYPE_HEADER = 0
        private val TYPE_ITEM = 1
        private val TYPE_FOOTER = 2
        private val TYPE_AD = 3
    }

    val LIST_AD_DELTA = 15
    val app = App()

    // Inflates one layout per view type code; any other code throws a RuntimeException.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_HEADER -> HeaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.expense_header, parent, false))
            TYPE_ITEM -> ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.expense_row, parent, false))
            TYPE_FOOTER -> FooterViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.expense_footer, parent, false))
            TYPE_AD -> AdViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.expense_ad, parent, false))
            else -> throw RuntimeException("There is no type that matches the type $viewType make sure your using types correctly")
        }
    }

    // Expense rows read list[position - 1] to skip the header row. The footer has nothing to bind.
    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ExpensesAdapter.HeaderViewHolder -> holder.bind()
            is ExpensesAdapter.ItemViewHolder -> holder.bind(list.get(position - 1))
            is ExpensesAdapter.FooterViewHolder -> {
            }
            is ExpensesAdapter.AdViewHolder -> holder.bind()
        }
    }

    // Header and footer are checked before list is indexed, because position 0 would read index -1
    // and position size + 1 would read index size. Any entry whose id is 0 is drawn as an ad
    // instead of an expense row.
    override fun getItemViewType(position: Int): Int {
        return when {
            isPositionHeader(position) -> TYPE_HEADER
            isPositionFooter(position) -> TYPE_FOOTER
            list.get(position - 1).id == 0 -> TYPE_AD
            else -> TYPE_ITEM
        }
    }

    private fun getBasicItemCount(): Int {
        return list.size
    }

    // For a list of 3 expenses this gives 5 positions: header at 0, expenses at 1 to 3 and footer
    // at 4.
    override fun getItemCount(): Int {
        return getBasicItemCount() + 1 + 1 // (+Header +Footer)
    }

    private fun isPositionFooter(position: Int): Boolean {
        return position == list.size + 1;
    }

    private fun isPositionHeader(position: Int): Boolean {
        return position == 0;
    }

    inner class HeaderViewHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
        /**
         * When list is empty the header binds nothing, so its labels keep whatever they showed
         * before.
         */
        fun bind() {
            if (list.isNotEmpty()) {
                // Turns the direction in orderCtrl.second into an icon: 1 gives ascending, 2 gives
                // descending and 0 gives no icon.
                val compoundDrawablesMap = mapOf(
                    0 to null,
                    1 to asDrawable(R.drawable.ic_asc_black_24dp),
                    2 to asDrawable(R.drawable.ic_desc_black_24dp)
                )
                // All five labels are cleared first so only the active sort column shows an icon.
                // If orderCtrl.first is "all", no branch below matches and every label stays bare.
                itemView.expenseheader_category.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                itemView.expenseheader_hashtag.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                itemView.expenseheader_paidby.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                itemView.expenseheader_date.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                itemView.expenseheader_value.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                // The "description" key belongs to the hashtag label, not to a label of its own.
                when (orderCtrl.first) {
                    "description" -> itemView.expenseheader_hashtag.setCompoundDrawablesWithIntrinsicBounds(null, compoundDrawablesMap[orderCtrl.second], null, null)
                    "paidby" -> itemView.expenseheader_paidby.setCompoundDrawablesWithIntrinsicBounds(null, compoundDrawablesMap[orderCtrl.second], null, null)
                    "date" -> itemView.expenseheader_date.setCompoundDrawablesWithIntrinsicBounds(null, compoundDrawablesMap[orderCtrl.second], null, null)
                    "category" -> itemView.expenseheader_category.setCompoundDrawablesWithIntrinsicBounds(null, compoundDrawablesMap[orderCtrl.second], null, null)
                    "value" -> itemView.expenseheader_value.setCompoundDrawablesWithIntrinsicBounds(null, compoundDrawablesMap[orderCtrl.second], null, null)
                }

                // Category cycles unsorted → 1 → 2 → ("all", 0). For example, from ("category", 1)
                // a click gives ("category", 2), and the next click gives ("all", 0).
                itemView.expenseheader_category.setOnClickListener {
                    val newOrderCtrl =
                        if (orderCtrl.first == "category" && orderCtrl.second != 0) {
                            when (orderCtrl.second) {
                                1 -> Pair("category", 2)
                                else -> Pair("all", 0)
                            }
                        } else {
                            Pair("category", 1)
                        }
                    orderCtrl = newOrderCtrl
                    onOrderListener(orderCtrl)
                }
                // Value starts at descending, so the cycle is unsorted → 2 → 1 → ("all", 0).
                itemView.expenseheader_value.setOnClickListener {
                    val newOrderCtrl =
                        if (orderCtrl.first == "value" && orderCtrl.second != 0) {
                            when (orderCtrl.second) {
                                2 -> Pair("value", 1)
                                else -> Pair("all", 0)
                            }
                        } else {
                            Pair("value", 2)
                        }
                    orderCtrl = newOrderCtrl
                    onOrderListener(orderCtrl)
                }
                // Date uses the same cycle as value: 2, then 1, then back to ("all", 0).
                itemView.expenseheader_date.setOnClickListener {
                    val newOrderCtrl =
                        if (orderCtrl.first == "date" && orderCtrl.second != 0) {
                            when (orderCtrl.second) {
                                2 -> Pair("date", 1)
                                else -> Pair("all", 0)
                            }
                        } else {
                            Pair("date", 2)
                        }
                    orderCtrl = newOrderCtrl
                    onOrderListener(orderCtrl)
                }
                // Paid-by uses the same cycle as category: 1, then 2, then back to ("all", 0).
                itemView.expenseheader_paidby.setOnClickListener {
                    val newOrderCtrl =
                        if (orderCtrl.first == "paidby" && orderCtrl.second != 0) {
                            when (orderCtrl.second) {
                                1 -> Pair("paidby", 2)
                                else -> Pair("all", 0)
                            }
                        } else {
                            Pair("paidby", 1)
                        }
                    orderCtrl = newOrderCtrl
                    onOrderListener(orderCtrl)
                }
                // The hashtag label sorts under the "description" key, using the same 1 → 2 → all
                // cycle.
                itemView.expenseheader_hashtag.setOnClickListener {
                    val newOrderCtrl =
                        if (orderCtrl.first == "description" && orderCtrl.second != 0) {
                            when (orderCtrl.second) {
                                1 -> Pair("description", 2)
                                else -> Pair("all", 0)
                            }
                        } else {
                            Pair("description", 1)
                        }
                    orderCtrl = newOrderCtrl
                    onOrderListener(orderCtrl)
                }

                itemView.expenseheader_filteredby.text = if (filterCtrl.first == "all") {
                    itemView.expenseheader_filteredby.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    str(R.string.lbl_expense_list_not_filtered)
                } else {
                    itemView.expenseheader_filteredby.setCompoundDrawablesWithIntrinsicBounds(null, null, asDrawable(R.drawable.ic_cancel_black_24dp), null)
                    val value =
                        if (filterCtrl.first == "category") {
                            // A category filter stores catID as a string, so it is turned back
                            // into an Int to find the title of the first matching expense. first
                            // throws if no expense in list has that id.
                            str(list.first { it.catID == filterCtrl.second.toInt() }.catTitle)
                        } else {
                            filterCtrl.second
                        }
                    str(R.string.lbl_expense_list_filtered_by).format(filterCtrl.first.capitalize() + " " + str(value).capitalize())
                }

                // Tapping the label reports ("all", "") to onFilterListener but leaves filterCtrl
                // unchanged here; it is up to the callback to rebuild the adapter state.
                itemView.expenseheader_filteredby.setOnClickListener {
                    onFilterListener(Pair("all", ""))
                }
            }
        }
    }

    inner class FooterViewHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view)

    inner class AdViewHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {

        /**
         * Builds a fresh request and loads the banner ad again each time an ad row is bound.
         */
        fun bind(): Unit? {
            val adRequest = AdRequest.Builder()
                .addTestDevice("ECA3CCDAF0E5A0B78F025CC7DBC481FE")
                .build()
            return adRequest?.let { itemView.expense_adview.loadAd(it) }
        }
    }

    inner class ItemViewHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {

        fun bind(item: Expense) {
            itemView.expenserow_position.text = "#" + item.pos
            itemView.expenserow_category_icon.setImageFromIdentifier(item.catIcon)
            itemView.expenserow_category_title.text = str(item.catTitle)
            itemView.expenserow_date.text = asDateString(item.date, "dd MMM yyyy")
            itemView.expenserow_value.text = item.value.asCoin()

            // The paid-by label is hidden when paidBy is empty.
            itemView.expenserow_paidby.hideIf(item.paidBy == "")
            itemView.expenserow_paidby.text = str(R.string.lbl_expense_list_by).format(str(item.paidBy))
            // The recurring label is hidden when there is no parcel text or it is the single
            // parcel "1/1".
            itemView.expenserow_recurring.hideIf(item.recurringParcel == "" || item.recurringParcel == "1/1")
            itemView.expenserow_recurring.text = item.recurringParcel

            // With no space, the whole description is one tag. Otherwise it is split on single
            // spaces, so "a  b" gives "a", "" and "b".
            var hashtags = mutableListOf(item.description)
            if (item.description.contains(" ")) {
                hashtags = item.description.split(" ").toMutableList()
            }

            // Builds one span per word in the same order as hashtags, so linkfy can pair each word
            // with its span by index.
            val spannableList = mutableListOf<ClickableSpan>()
            hashtags.forEach {
                spannableList.add(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        // When a hashtag filter is active, clicking any word clears it, even a
                        // word other than the one being filtered.
                        filterCtrl =
                            if (filterCtrl.first == "hashtag") {
                                Pair("all", "")
                            } else {
                                Pair("hashtag", it)
                            }
                        onFilterListener(filterCtrl)
                    }
                })
            }
            itemView.expenserow_description.text = item.description
            itemView.expenserow_description.setLinkTextColor(R.color.grey_600.asColor())
            itemView.expenserow_description.linkfy(hashtags, spannableList)

            // Toggle: the first click filters by this category id, and a click while any category
            // filter is active clears it.
            itemView.expenserow_category_title.setOnClickListener {
                filterCtrl =
                    if (filterCtrl.first == "category") {
                        Pair("all", "")
                    } else {
                        Pair("category", item.catID.toString())
                    }
                onFilterListener(filterCtrl)
            }

            // The date filter value uses the same "dd MMM yyyy" text that the row shows, so it
            // matches a whole day.
            itemView.expenserow_date.setOnClickListener {
                filterCtrl =
                    if (filterCtrl.first == "date") {
                        Pair("all", "")
                    } else {
                        Pair("date", asDateString(item.date, "dd MMM yyyy"))
                    }
                onFilterListener(filterCtrl)
            }

            itemView.expenserow_paidby.setOnClickListener {
                filterCtrl =
                    if (filterCtrl.first == "paidby") {
                        Pair("all", "")
                    } else {
                        Pair("paidby", item.paidBy)
                    }
                onFilterListener(filterCtrl)
            }

            // A new popup is built on every bind, anchored below and at the end of the anchor
            // view.
            val popup = PopupMenu(itemView.context, itemView.expenserow_popup_anchor, Gravity.BOTTOM or Gravity.END)
            popup.inflate(R.menu.popup_expenserow)
            popup.setOnMenuItemClickListener { menuItem ->
                if (menuItem.itemId == R.id.popup_expenserow_action_copyto) {
                    onCopyToNewListener(item.id)
                }
                true
            }

            // Tapping anywhere on the row opens the popup menu.
            itemView.expenserow_container.setOnClickListener {
                popup.show()
            }
        }

        /**
         * Indexes list directly, without the one-position header offset that onBindViewHolder
         * applies.
         */
        fun get(position: Int): Expense {
            return list[position]
        }
    }
}
