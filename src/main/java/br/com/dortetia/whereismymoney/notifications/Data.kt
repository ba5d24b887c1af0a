/*
 * Mutable notification payload whose fields default to empty or zero; it travels inside Sender.
 */
package br.com.dortetia.whereismymoney.notifications

class Data(
    var from: String = "",
    var icon: Int = 0,
    var body: String = "",
    var title: String = "",
    var to: String = "",
    var picture: String = ""
)
