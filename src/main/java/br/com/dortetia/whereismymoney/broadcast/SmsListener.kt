/*
 * Callback for a received SMS, given its sender address and text.
 */
package br.com.dortetia.whereismymoney.broadcast

interface SmsListener {

    fun messageReceived(messageAddress: String?, messageText: String?)

}
