/*
 * Turns an SMS-retrieved broadcast into a consent intent for a subclass. onReceive ignores other
 * actions and reads the status from the extras. Only on a success status code does it take the
 * consent intent and pass it to onConsentIntentRetrieved.
 */
package com.bellato.smsconfirmationview.smsretriever

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

abstract class SmsRetrieverReceiver : BroadcastReceiver() {

    abstract fun onConsentIntentRetrieved(intent: Intent)

    override fun onReceive(context: Context, intent: Intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION != intent.action) {
            return
        }
        val pureExtras = intent.extras
        // Missing extras or a non-Status value give null, which fails the success check below.
        val status = pureExtras?.get(SmsRetriever.EXTRA_STATUS) as? Status
        if (status?.statusCode == CommonStatusCodes.SUCCESS) {
            val consentIntent = pureExtras?.getParcelable<Intent>(SmsRetriever.EXTRA_CONSENT_INTENT)
            consentIntent?.let { onConsentIntentRetrieved(it) }
        }
    }
}
