/*
 * Enumerates four action kinds: insert, update, delete and copy-to.
 */
package br.com.dortetia.whereismymoney.enums

enum class Action {
    INSERT,
    UPDATE,
    DELETE,
    COPY_TO
}
