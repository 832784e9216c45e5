/*
 * Declares a callback that receives a single incoming SMS message.
 */
package com.evvolor.app.presentation.login.verification.model

import android.telephony.SmsMessage

interface TelephonySmsReceivedListener {
    fun smsReceived(sms: SmsMessage)
}
