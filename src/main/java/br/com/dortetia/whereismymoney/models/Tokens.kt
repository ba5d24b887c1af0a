/*
 * Mutable map from key to token string, filled by Firebase.retrieveTokens.
 */
package br.com.dortetia.whereismymoney.models

class Tokens{
    val list: MutableMap<String, String> = mutableMapOf()
}
