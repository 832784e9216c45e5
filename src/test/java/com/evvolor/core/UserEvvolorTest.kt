/*
 * Saves a user profile through UserEvvolor.saveToCache and checks that the plain shared
 * preferences don't show the email. It also checks that obscuredSharedPreferences returns, under
 * "UserEvvolor", Gson JSON that reads back to that email.
 */
package com.evvolor.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserEvvolorTest {

    @Test
    fun theProfileIsStoredEncryptedAndReadBack() {
        UserEvvolor.resetInstance()
        UserEvvolor.getInstance().apply { fNameUser = "Dana"; email = "dana@example.com" }
        UserEvvolor.saveToCache()

        // Joins every stored value, so the email is searched for anywhere in the plain
        // preferences.
        val raw = Core.instance.sharedPreferences.all.values.joinToString()
        assertFalse(raw.contains("dana@example.com"))
        assertEquals("dana@example.com", Core.instance.obscuredSharedPreferences.getString("UserEvvolor", "")!!.let {
            com.google.gson.Gson().fromJson(it, UserEvvolor::class.java).email
        })
    }
}
