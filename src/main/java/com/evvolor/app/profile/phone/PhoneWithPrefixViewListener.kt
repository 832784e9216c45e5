/*
 * Callback through which PhoneWithPrefixView reports that phone editing finished.
 */
package com.evvolor.app.profile.phone

interface PhoneWithPrefixViewListener {
    fun onPhoneDoneEditing()
}
