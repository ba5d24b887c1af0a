/*
 * Mutable record of a key, a Long expiry value and products kept as one string.
 */
package br.com.dortetia.whereismymoney.models

class CacheBase(
        var key: String = "",
        var expiresAt: Long = 0L,
        var products: String = ""
) {}
