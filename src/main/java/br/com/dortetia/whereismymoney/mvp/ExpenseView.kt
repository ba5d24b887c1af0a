/*
 * Callbacks an expense screen implements for progress display and listing expenses.
 */
package br.com.dortetia.whereismymoney.mvp

interface ExpenseView {

    fun progressShow(message: String)
    fun progressHide()

    fun listExpenses()

}
