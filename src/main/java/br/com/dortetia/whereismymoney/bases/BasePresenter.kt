/*
 * Base presenter keeping the attached activity view, null until attachView runs, and an App
 * instance as its application.
 */
package br.com.dortetia.whereismymoney.bases

import br.com.dortetia.whereismymoney.app.App
import br.com.dortetia.whereismymoney.app.WimmApplication

open class BasePresenter {

    var view: BaseViewActivity? = null
    var app: WimmApplication = App()

    fun attachView(view: BaseViewActivity) {
        this.view = view
    }

    private fun detachView() {
        this.view = null
    }
}
