/*
 * Request body for sendNotification: the Data payload and the target it goes to.
 */
package br.com.dortetia.whereismymoney.notifications

class Sender(var data: Data, var to: String)
