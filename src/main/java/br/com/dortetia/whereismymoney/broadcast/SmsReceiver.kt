/*
 * Turns an incoming SMS broadcast into one joined text body and hands it to a single callback.
 * Broadcasts with any other action are skipped, and the sender address is not passed on.
 */
package br.com.dortetia.whereismymoney.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.telephony.SmsMessage

class SmsReceiver : BroadcastReceiver() {

    private val SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED"

    /**
     * Starts as a no-op, so a message that arrives before onSmsReceiveListener is called is
     * dropped. Each later call replaces the previous callback.
     */
    private var mListener: (String) -> Unit = {}

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == SMS_RECEIVED) {
            val bundle = intent.extras
            // A missing or non-array "pdus" extra gives null, and nothing is delivered.
            val pdus = bundle?.get("pdus") as? Array<*>
            // Every PDU is decoded, as a long message arrives split over several, and the bodies
            // are passed on joined.
            pdus?.filterIsInstance<ByteArray>()?.takeIf { it.isNotEmpty() }?.let { pduArrays ->
                val messages = pduArrays.map { pduArray ->
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        // On API 23 and later the "format" extra tells the decoder whether the PDU
                        // is 3GPP or 3GPP2.
                        SmsMessage.createFromPdu(pduArray, intent.extras?.getString("format"))
                    else
                        SmsMessage.createFromPdu(pduArray)
                }
                mListener(messages.joinToString("") { it.displayMessageBody })
            }
        }
    }

    /*-- Interface ---------------------------------------------------------------------------*/
    fun onSmsReceiveListener(listener: (String) -> Unit = {}) {
        mListener = listener
    }

}
