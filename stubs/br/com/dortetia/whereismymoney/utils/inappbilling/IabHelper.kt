// Stand-in for the Play in-app billing helper (utils.inappbilling.IabHelper): the app only declares it; no billing service, nothing is ever bought.
package br.com.dortetia.whereismymoney.utils.inappbilling

import android.content.Context

class IabHelper(val context: Context, val base64PublicKey: String)
