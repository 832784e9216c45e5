/*
 * Base class for the login verification fragments. Subclasses must provide validate and
 * displayError, while saveData and hideError do nothing by default.
 */
package com.evvolor.app.presentation.login.verification

import androidx.annotation.LayoutRes
import com.evvolor.app.AnalyticsFragment

abstract class VerificationLoginFragment(@LayoutRes res: Int) : AnalyticsFragment(res) {

	open fun saveData(){}

	abstract fun validate(): Boolean

	abstract fun displayError(message: String?)

	open fun hideError() {}
}
