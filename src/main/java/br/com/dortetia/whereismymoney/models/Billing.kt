/*
 * Mutable holder pairing a key with a list of product strings, all empty by default.
 */
package br.com.dortetia.whereismymoney.models

class Billing(
    var key: String = "",
    var products: List<String> = arrayListOf()
) {}
