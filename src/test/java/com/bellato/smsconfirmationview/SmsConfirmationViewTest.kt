/*
 * Robolectric test of SmsConfirmationView's key input. Seven digit presses leave a six-digit code:
 * the seventh press produces no report, and only the sixth is marked complete. A delete then
 * reports five digits as incomplete, and setEnteredCode clears the code.
 */
package com.bellato.smsconfirmationview

import android.view.KeyEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SmsConfirmationViewTest {

    @Test
    fun aCodeTypedDigitByDigitIsReportedAndCompleteAtSixDigits() {
        val view = SmsConfirmationView(RuntimeEnvironment.getApplication())
        val reports = mutableListOf<Pair<String, Boolean>>()
        view.onChangeListener = SmsConfirmationView.OnChangeListener { code, complete -> reports += code to complete }

        "1234567".forEach { view.onKeyDown(KeyEvent.KEYCODE_0 + (it - '0'), KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0)) }
        // Digit keycodes are consecutive, so KEYCODE_0 plus the digit gives each key; the KeyEvent
        // passed always carries KEYCODE_0.
        assertEquals("123456", view.enteredCode)
        assertEquals(listOf("1" to false, "12" to false, "123" to false, "1234" to false, "12345" to false, "123456" to true), reports)

        view.onKeyDown(KeyEvent.KEYCODE_DEL, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        assertEquals("12345" to false, reports.last())
        view.setEnteredCode("")
        assertEquals("", view.getEnteredCode())
    }
}
