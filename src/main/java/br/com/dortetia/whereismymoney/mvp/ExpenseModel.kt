/*
 * Model paired with ExpensePresenter, holding a nullable result string that starts empty.
 */
package br.com.dortetia.whereismymoney.mvp

import br.com.dortetia.whereismymoney.bases.BaseModel

class ExpenseModel(private val presenter: ExpensePresenter) : BaseModel {

    override var result: String? = ""

}
