package br.com.dortetia.whereismymoney.extensions

/**
 * A no-argument function object whose invocation does nothing at all.
 */
object LoadUrlEmpty4 : () -> Unit {
	override fun invoke() { }
}
