/*
 * Holds one token string, empty by default, so a no-argument constructor exists.
 */
package br.com.dortetia.whereismymoney.notifications

class Token(var token: String = "")
