/*
 * Callback from CountryCodeBottomSheet that receives the tapped row's dial code.
 */
package com.evvolor.app.profile.phone

interface CountryCodeBottomSheetListener {
    fun CountryCodeSelected(countryCode: String)
}
