/*
 * Runs the email and password login screen on top of LoginHandlingActivity, keeping the login
 * button enabled only while `validate` passes. A tap or the keyboard done action logs in through
 * the view model, using external login when a login URL resource is set. A long press always uses
 * the normal login. A reset-password extra in the intent starts a login at once. The support
 * number resource decides whether help and forgot-password open a dial popup, and the error
 * callbacks reuse the same popup.
 */
package com.evvolor.app.presentation.login.base

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.ErrorDialog
import com.evvolor.app.ErrorTypes
import com.evvolor.app.features.BrandFeatures
import com.evvolor.app.onboarding.resetPassword.ResetPasswordActivity
import com.evvolor.app.presentation.common.util.AnalyticsUtils
import com.evvolor.app.util.ValidationHelper
import com.evvolor.app.util.hideKeyboard
import com.evvolor.app.util.onDone
import com.evvolor.app.util.toVisibility
import com.evvolor.auth.resetPassword.LoginUserData
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.utils.NotEmptyOr
import com.evvolor.logger.Logger

import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : LoginHandlingActivity(R.layout.activity_login) {

    // Read lazily; the code treats null as no support number configured.
    private val supportNumber by lazy { getString(R.string.support_number).NotEmptyOr() }

    // When non-null, normal taps go to `externalLogin` with this URL.
    private val customUrl by lazy { getString(R.string.login_url).NotEmptyOr() }

    override val TAG: String
        get() = getAppScreenName()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()
    }

    private fun initViews() {
        // Uses a brand sub-feature with a false default; when true, mainImage is removed from
        // layout and the title's visibility comes from the same flag.
        val hideImage = BrandFeatures.getSubFeature(
            "LOGIN_HIDE_IMAGE",
            false
        )
        mainImage.visibility = if (hideImage) View.GONE else View.VISIBLE
        titleOB.visibility = hideImage.toVisibility()

        loginBtn.setOnLongClickListener {
            // Clears isForceLogin and skips the external URL path; returning true consumes the
            // press so the click listener does not also fire.
            isForceLogin = false
            login(isFromLongPress = true)
            true
        }
        loginBtn.setOnClickListener {
            login()
        }
        forgotPassword.setOnClickListener {
            AnalyticsUtils.reportButton("forgot password", forgotPassword.text.toString(), segmentTag)
            navigateToForgotPassword()
        }

        tilPasswordLayout.hint = Dictionary.get("Password_field")
        etPasswordLogin.onDone { login() }

        // Runs during onCreate, so a passed LoginUserData starts login before the user touches the
        // form.
        checkForResetPasswordExtra()

        // The help listener is registered only when a support number exists.
        if (supportNumber != null) {
            help.setListener {
                AnalyticsUtils.reportButton(
                    "contact us",
                    help.findViewById<DictionaryTextView>(com.evvolor.app.R.id.callHelp).text.toString(),
                    segmentTag
                )
                showContactSupportPopup(
                    "Login_popup_need_help_title",
                    "Login_popup_need_help_description",
                    "contact us"
                )
            }
        }

        // Sets the initial button state; the two watchers recompute it after every edit to either
        // field.
        validateLoginButton()
        // Validate the form to set the correct state of the button
        etPasswordLogin.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun afterTextChanged(p0: Editable?) {
                validateLoginButton()
            }
        })
        emailLogin.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                validateLoginButton()
            }
        })
    }

    private fun validateLoginButton() {
        loginBtn.isEnabled = validate()
    }

    private fun checkForResetPasswordExtra() {
        (intent.getSerializableExtra("LOGIN_DATA") as? LoginUserData)?.let {
            isAutoLogin = true
            // Credentials go straight to the view model without passing through `validate`.
            viewModel.login(it.username, it.password)
        }
    }

    override fun getAppScreenName() = "Login"

    private fun validate(): Boolean {
        var isFormValid = false

        // With email_only_login true, the email must pass `checkEmailError`; otherwise any
        // non-empty text is accepted.
        isFormValid = if (resources.getBoolean(R.bool.email_only_login)) {
            !ValidationHelper.checkEmailError(emailLogin)
        } else {
            !TextUtils.isEmpty(emailLogin.text)
        }

        isFormValid = isFormValid and !TextUtils.isEmpty(etPasswordLogin.text)

        // Because of &&, the Play services check runs only when both fields are valid; if it
        // fails, the button stays disabled.
        return isFormValid && playServices.checkPlayServices(this)
    }

    private fun login(isFromLongPress: Boolean = false) {
        if (validate()) {
            // Disabling blocks repeated taps; any later text edit re-runs validation and can
            // enable it again.
            loginBtn.isEnabled = false
            hideKeyboard()
            lastState = null
            // Example: with a login URL set, a tap calls `externalLogin`, while a long press calls
            // `login` with isFromLongPress true.
            if (customUrl != null && !isFromLongPress) {
                viewModel.externalLogin(
                    emailLogin.text.toString(),
                    etPasswordLogin.text.toString(),
                    customUrl!!
                )
            } else
                viewModel.login(
                    emailLogin.text.toString(),
                    etPasswordLogin.text.toString(),
                    isFromLongPress
                )
        }
    }

    private fun navigateToForgotPassword() {
        // Example: an empty or missing support number opens ResetPasswordActivity; otherwise it
        // shows the forgot-password popup.
        if (supportNumber.isNullOrEmpty()) {
            val intent = Intent(this, ResetPasswordActivity::class.java)
            startActivity(intent)
        } else {
            showContactSupportPopup(
                "Login_popup_forgot_password_title",
                "Login_popup_forgot_password_description",
                "forgot password"
            )
        }
    }

    override fun showErrorUserNotFound() {
        Logger.e(TAG, "showErrorUserNotFound")
        showContactSupportPopup(
            "Login_popup_unregistered_title",
            "Login_popup_unregistered_description",
            "login error"
        )
    }

    override fun showErrorUserNotAuthenticated() {
        Logger.e(TAG, "showErrorAppNotAvailable")
        showContactSupportPopup(
            "Login_popup_error_title",
            "Login_popup_error_description",
            "invited user password error"
        )
    }

    private fun showContactSupportPopup(
        title: String,
        description: String,
        analyticsTag: String
    ) {
        // The call-support button opens the dialer with the support number via ACTION_DIAL, which
        // does not place the call itself.
        ErrorDialog(
            this,
            ErrorTypes.WARNING,
            Dictionary.get(title),
            Dictionary.get(description),
            Dictionary.get("Login_popup_call_support_button"),
            analyticsTag,
            Dictionary.get("Login_popup_done_button"),
            onClick = {
                val callIntent = Intent(Intent.ACTION_DIAL)
                callIntent.data = Uri.parse("tel:$supportNumber")
                startActivity(callIntent)
            },
            tags = this.segmentTag
        ).showDialog()
    }

    // These tags are passed with every analytics button report and error dialog on this screen.
    override fun getSegmentTag(): ArrayList<String> = arrayListOf("login")

    companion object
}
