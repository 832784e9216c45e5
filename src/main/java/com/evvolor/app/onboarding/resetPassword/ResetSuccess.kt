/*
 * Final reset screen: its login button opens the login intent, forwards the LOGIN_DATA extra it
 * received, and finishes so back does not return here.
 */
package com.evvolor.app.onboarding.resetPassword

import android.os.Bundle
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.EvvolorActivity
import com.evvolor.app.presentation.login.model.LoginConfiguration
import com.evvolor.app.util.hideKeyboard
import kotlinx.android.synthetic.main.activity_reset_success.*

class ResetSuccess : EvvolorActivity(R.layout.activity_reset_success) {

    override  fun getScreenName(): String {
        return "Reset Password Success"
    }
    override val TAG: String = "ResetSuccess"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        hideKeyboard()

        loginBtn.setOnClickListener {
            val intent = LoginConfiguration.getLoginIntent(this)
            // Passed on as Serializable; if the extra is absent, null is put under the same key.
            intent.putExtra("LOGIN_DATA", getIntent().getSerializableExtra("LOGIN_DATA"))
            startActivity(intent)
            finish()
        }
    }
}
