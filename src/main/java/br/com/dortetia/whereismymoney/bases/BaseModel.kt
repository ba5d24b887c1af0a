/*
 * Contract for models that carry a nullable, mutable result string.
 */
package br.com.dortetia.whereismymoney.bases

interface BaseModel {
    var result: String?
}
