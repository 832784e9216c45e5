/*
 * Contract for reset step fragments: validate returns input or null to block, errors show inline,
 * getContent gives title and subtitle.
 */
package com.evvolor.app.onboarding.resetPassword

import androidx.annotation.LayoutRes
import com.evvolor.app.AnalyticsFragment

abstract class ResetPasswordFragment(@LayoutRes resource: Int): AnalyticsFragment(resource){
    abstract fun validate():String?

    abstract fun displayError(error: String)

    abstract fun hideError()

    abstract fun getContent(): Pair<String?,String?>

}
