/*
 * Mutable pair of a phone number and its country prefix.
 */
package com.evvolor.app.profile.phone

data class PhoneWithPrefix(
    var phoneNumber: String,
    var prefix: String
)
