/*
 * An IOException subtype with no message or cause, told apart by its type.
 */
package br.com.dortetia.whereismymoney.internal

import java.io.IOException

class NoConnectivityException: IOException() {}
