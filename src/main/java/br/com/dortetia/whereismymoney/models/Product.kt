/*
 * Mutable holder for a product's identifier, text, type, price and purchased flag, all defaulted.
 */
package br.com.dortetia.whereismymoney.models

class Product(var sku: String = "", var title: String = "", var type: String = "", var price: Double = 0.0,
              var description: String = "", var purchased: Boolean = false) { }
