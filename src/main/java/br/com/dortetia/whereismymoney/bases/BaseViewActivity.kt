/*
 * Open activity base that presenters attach to; declares no members.
 */
package br.com.dortetia.whereismymoney.bases

import br.com.dortetia.whereismymoney.ui.AppCompatParentActivity

open class BaseViewActivity : AppCompatParentActivity() {
}
