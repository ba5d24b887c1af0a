/*
 * Builds its ExpenseModel with itself as presenter and sorts keypad input by key code: "b" trims
 * the last character, "c" returns at once, "d" checks the decimal separator, and any other key is
 * checked against the two-decimal limit. Every branch ends in a plain return, and the method
 * returns nothing to its caller.
 */
package br.com.dortetia.whereismymoney.mvp

import br.com.dortetia.whereismymoney.bases.BasePresenter

class ExpensePresenter : BasePresenter() {

    private var model: ExpenseModel = ExpenseModel(this)

    fun onKeyboardClick(key: String, text: String, decimalSeparator: String) {
        if(key == "b") {

            var ret = text
            // Trimming only when text is non-empty keeps dropLast from running on an empty string.
            ret = if(ret.isNotEmpty()) ret.dropLast(1) else ret

            if(ret.isEmpty()) {
            }

            return
        }

        if(key == "c") {
            return
        }

        if(key == "d") {

            // Only one separator is allowed, so a second "d" stops here.
            if(text.contains(decimalSeparator)) {
                return
            }

            var ret = text
            if(ret.startsWith(decimalSeparator)) {
                ret = "0$ret"
            }

            return
        }

        // The zero placeholder counts as empty, so with "." the text "0.00" becomes "".
        var ret = if(text == "0${decimalSeparator}00") "" else text
        if(ret.contains(decimalSeparator)) {
            val decimals = ret.split(decimalSeparator)
            // The part after the first separator is decimals[1]; for "12.34" that is "34", whose
            // length of 2 stops further input.
            if(decimals[1].length >= 2) {
                return
            }
        }

    }

}
