/*
 * Draws one month cell of a filter strip and reports taps by adapter position. The cell shows the
 * year and the month name, or a billing-cycle span when cycleDay is above 1. Every label goes
 * through font with the year text and "12px".
 */
package br.com.dortetia.whereismymoney.models

import br.com.dortetia.whereismymoney.R
import br.com.dortetia.whereismymoney.extensions.addDays
import br.com.dortetia.whereismymoney.extensions.addMonths
import br.com.dortetia.whereismymoney.extensions.font
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item
import khronos.Dates
import kotlinx.android.synthetic.main.filter_month_item.view.*
import pyxis.uzuki.live.richutilskt.utils.RichUtils

class FilterMonthItem(
    val month: Int,
    val year: Int,
    val cycleDay: Int,
    val onListener: (position: Int) -> Unit = {}

) : Item() {

    override fun getLayout(): Int = R.layout.filter_month_item

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        val date = Dates.of(this.year, this.month, 1)
        // The local month and year shadow the properties, so the property values are read through
        // this.
        val month = RichUtils.asDateString(date, "MMMM")
        val year = this.year.toString()

        viewHolder.containerView.filtermonth_title.text = font("$year\n$month", year, "12px")

        if (this.cycleDay > 1) {
            // For example, month 3 with cycleDay 10 starts on the 10th of March and ends on the
            // 9th of April. It shows "Mar/Apr" under the end date's year.
            val dateIni = Dates.of(this.year, this.month, this.cycleDay)
            val dateEnd = dateIni.addMonths(1).addDays(-1)
            val year = RichUtils.asDateString(dateEnd, "yyyy")
            val month = "${RichUtils.asDateString(dateIni, "MMM")}/" +
                    "${RichUtils.asDateString(dateEnd, "MMM")}"

            viewHolder.containerView.filtermonth_title.text = font("$year\n$month", year, "12px")
            // A December cycle ends in the next year's January, so both years are shown, joined by
            // a slash.
            if (this.month == 12) {
                val yearRange = RichUtils.asDateString(dateIni, "yyyy") +
                        "/${RichUtils.asDateString(dateEnd, "yyyy")}"
                val monthRange = "${RichUtils.asDateString(dateIni, "MMM")}/" +
                        "${RichUtils.asDateString(dateEnd, "MMM")}"

                viewHolder.containerView.filtermonth_title.text = font(
                    "$yearRange\n$monthRange", yearRange, "12px")
            }
        }
        viewHolder.containerView.filtermonth_title.tag = position
        // The listener gets the position captured when this row was bound.
        viewHolder.containerView.filtermonth_title.setOnClickListener {
            onListener(position)
        }
    }
}
