/*
 * Scroll action that takes a list position and animates the activity's category carousel,
 * expense_category_list, to it.
 */
package br.com.dortetia.whereismymoney.ui

import br.com.dortetia.whereismymoney.R
import br.com.dortetia.whereismymoney.data.db.entity.Expense

import com.xwray.groupie.GroupAdapter
import com.yarolegovich.discretescrollview.DiscreteScrollView

import kotlin.jvm.internal.Ref

/**
 * Listener called after user choose a category; scrolls the category list to it.
 */
class ExpenseCategoryScrollAction(private val adapter: GroupAdapter<*>,
                                  private val activity: ExpenseActivity,
                                  private val expense: Expense,
                                  private val catPosition: Ref.IntRef) :
        ((Int) -> Unit) {

      override fun invoke(position: Int) {
        // The position is an index into the carousel's items. It is scrolled to smoothly rather
        // than jumped to.
        activity.findViewById<DiscreteScrollView>(R.id.expense_category_list).smoothScrollToPosition(position)
      }
    }
