/*
 * The receiver filters each broadcast by action and passes every SmsMessage parsed from it to the
 * listener, in the order the intent holds them.
 */
package com.evvolor.app.presentation.login.verification.model

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Telephony

/**
 * Hands each message of an incoming SMS_RECEIVED broadcast to the listener.
 */
class TelephonySmsBroadcastReceiver(private val listener: TelephonySmsReceivedListener) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent or any other action is ignored.
        if (intent?.action != Telephony.Sms.Intents.SMS_RECEIVED_ACTION) return
        // A null result from getMessagesFromIntent sends nothing.
        Telephony.Sms.Intents.getMessagesFromIntent(intent)?.forEach { listener.smsReceived(it) }
    }
}
