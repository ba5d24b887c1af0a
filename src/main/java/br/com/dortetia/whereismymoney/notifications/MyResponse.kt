/*
 * Response body of the send call; success stays 0 when the reply omits it.
 */
package br.com.dortetia.whereismymoney.notifications

class MyResponse {
    var success: Int = 0
}
