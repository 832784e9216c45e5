/*
 * Decides where the app goes at launch. If the launch intent carries an SSO redirect whose state
 * matches the stored SSO_STATE, it runs a delete-account flow: SSO login, a check that the
 * returned email matches the current user, then sign-out and the welcome screen. Any failure shows
 * an error dialog that falls back to normal routing. In every other case it waits for the
 * dictionary update check to finish. It then sends a logged-in user with a notification or deep
 * link to the home page, and otherwise picks consent, permissions, upgrade onboarding or the
 * welcome screen from stored flags.
 */
package com.evvolor.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.deeplink.model.FailureReason
import com.evvolor.app.features.DigitalConsentFeatureInstance
import com.evvolor.app.hp.HomePageActivity
import com.evvolor.app.legal.delete.DeleteAccountViewModel
import com.evvolor.app.loading.EvvolorLoadingDialog
import com.evvolor.app.onboarding.ShortOnboardingActivity
import com.evvolor.app.onboarding.welcome.WelcomeOnboardingActivity
import com.evvolor.app.permission.PermissionActivity
import com.evvolor.app.pptos.PPAndTosActivity
import com.evvolor.app.settings.LogoutManager
import com.evvolor.app.util.notNullOrEmpty
import com.evvolor.auth.login.LoginViewModel
import com.evvolor.core.Core
import com.evvolor.core.UserEvvolor
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.LocalizationManager
import com.evvolor.core.resource.Status
import com.evvolor.core.utils.optStringNotEmpty
import com.evvolor.logger.Logger
import org.json.JSONObject

@Suppress("detekt:TooManyFunctions")
class SplashActivity : EvvolorActivity(R.layout.activity_splash) {

    companion object;

    override val TAG: String = "SplashActivity"

    private var loadingDialog: EvvolorLoadingDialog? = null

    private var isTryingDeleteAccount: Boolean = false

    private fun isLoggedIn(): Boolean =
        getEvvolorPreferences().getBoolean("LoggedIn", false)

    private fun isLoggedInEvvolor2(): Boolean =
        getEvvolorPreferences().getBoolean("KEY_USED_EVVOLOR_2", false)

    /**
     * This is true only when REGISTRATION_FLOW_KEY holds exactly "HomePage"; a missing key reads
     * as null and gives false.
     */
    private fun finishOnboarding() =
        getEvvolorPreferences().getString(
            "REGISTRATION_FLOW_KEY",
            null
        ) == "HomePage"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning here skips the dictionary observer, so the delete-account flow alone decides
        // the next screen.
        if (handleInterceptDeleteAccount()) {
            return
        }

        // handleNavigation runs for every emission that is not LOADING, so both a successful and a
        // failed dictionary check go on to navigation.
        LocalizationManager.checkDictionaryUpdates().observe(this) {
            if (it.status != Status.LOADING) {
                handleNavigation()
            }
        }
    }

    private fun checkOnboardingOrLoginStatus() {
        Logger.i(TAG, "check onboarding or login status")
        if (finishOnboarding() || isLoggedIn()) {
            handleLoggedIn()
        } else {
            navigateToWelcomeScreen()
        }
    }

    private fun handleNavigation() {
        if (isLoggedIn()) {
            if (handleNotificationAndDeepLink()) return
            checkOnboardingOrLoginStatus()
        } else {
            // A deep link that arrives while logged out is passed to handleError as
            // UNSUPPORTED_LOGGED_OUT, and routing then goes on as usual.
            if (intent.data != null) {
                handleError(intent.data.toString(), FailureReason.UNSUPPORTED_LOGGED_OUT)
            }
            // Even when LoggedIn is false, a finished onboarding flow still leads to
            // handleLoggedIn through this check.
            checkOnboardingOrLoginStatus()
        }
    }

    private fun handleInterceptDeleteAccount(): Boolean {
        intent?.data?.let { data ->
            val code = data.getQueryParameter("code")
            val state = data.getQueryParameter("state")
            // A missing or empty state means this is not an SSO redirect, so normal launch
            // handling goes on.
            if (state.isNullOrEmpty()) {
                return false
            }
            // Both code and state must be present, and the state must equal the stored SSO_STATE;
            // otherwise the method returns false.
            code?.let {
                if (state == getEvvolorPreferences().getString(
                        "SSO_STATE",
                        ""
                    )
                ) {
                    isTryingDeleteAccount = true
                    interceptDeleteAccount(code, state)
                    return true
                }
            }
        }
        return false
    }

    override fun onResume() {
        super.onResume()
    }

    private fun interceptDeleteAccount(
        code: String,
        state: String,
        callbackUrl: String = "exampleapp%3A%2F%2FdeleteAccount"
    ) {
        Logger.d("INTERCEPT", "intercepting delete account")
        val userEmail = UserEvvolor.getInstance().email
        val viewModel = ViewModelProvider(this)[LoginViewModel::class.java]
        // On SUCCESS the response body is parsed with checkEmail. success stays false when the
        // data is null, when checkEmail returns null, or when the emails differ, and each of these
        // shows the delete error.
        viewModel.loginState.observe(this) {
            when (it.status) {
                Status.SUCCESS -> {
                    var success = false
                    it.data?.let { response ->
                        response.checkEmail(userEmail)?.let { success = it }
                    }
                    if (success) {
                        signOutAndDelete()
                    } else {
                        showDeleteError()
                    }
                }
                Status.ERROR -> {
                    showDeleteError()
                }
                else -> Unit
            }
        }
        // The dialog stays up until handleLoggedIn or a successful sign-out dismisses it.
        loadingDialog = EvvolorLoadingDialog(this).apply { show() }

        viewModel.ssoLogin(
            url = "/vl/login",
            code = code,
            redirect = callbackUrl,
            value = null
        )
    }

    private fun String.checkEmail(userEmail: String?): Boolean? {
        val response = JSONObject(this)
        return if (response.has("login_info")) {
            response.getJSONObject("login_info").optStringNotEmpty("email")
                ?.let { it == userEmail }
        } else {
            null
        }
    }

    private fun signOutAndDelete() {
        val viewModel = ViewModelProvider(this)[LogoutManager::class.java]
        // The sign-out is started before its status is observed; SUCCESS leads to the welcome
        // screen, and ERROR leads to the delete error dialog.
        viewModel.signOut(DeleteAccountViewModel.reason, null, false)
        viewModel.signOutStatus.observe(this) {
            when (it.status) {
                Status.SUCCESS -> {
                    loadingDialog?.dismiss()
                    navigateToWelcomeScreen()
                }
                Status.ERROR -> {
                    showDeleteError()
                }
                else -> Unit
            }
        }
    }

    private fun showDeleteError() {
        ErrorDialog(
            this,
            ErrorTypes.GENERAL,
            Dictionary.get("General_error_title"),
            Dictionary.get("General_error_text"),
            Dictionary.get("Ok_button"),
            "general technical error"
        ).apply {
            // Dismissing the error sends the user through the normal logged-in routing, so a
            // failed delete leaves them in the app.
            setOnDismissListener { handleLoggedIn() }
            showDialog()
        }
    }

    private fun handleLoggedIn() {
        Logger.i(TAG, "handleLoggedIn")
        loadingDialog?.dismiss()
        val sharedPreferences = Core.getInstance().sharedPreferences
        // Routing order: the consent screen comes first when the sub-feature is available and
        // KEY_SHOULD_SHOW_CONSENT is set, then PermissionActivity when KEY_USED_EVVOLOR_2 is set,
        // and otherwise upgrade onboarding.
        if (DigitalConsentFeatureInstance
                .isSubFeatureAvailable(DigitalConsentFeatureInstance.DigitalConsentAfterLogin) &&
            sharedPreferences.getBoolean("KEY_SHOULD_SHOW_CONSENT", false)
        ) {
            Logger.d(TAG, "Going to consent")
            val consentIntent = Intent(this, PPAndTosActivity::class.java).apply {
                putExtra("CONSENT_AFTER_LOGIN", true)
            }
            startActivity(consentIntent)
            finish()
        } else {
            if (isLoggedInEvvolor2()) {
                Logger.d(TAG, "Going to PermissionActivity")
                startActivity(Intent(this, PermissionActivity::class.java))
                finish()
            } else {
                Logger.d(TAG, "Upgrading from Evvolor 1 to Evvolor 2")
                // Posting on the splash image runs the step on the UI thread after 3000 ms, so the
                // splash stays on screen before ShortOnboardingActivity starts.
                findViewById<ImageView>(R.id.splashImg).postDelayed({
                    Logger.d(TAG, "Going to ShortOnboardingActivity")
                    val i = Intent(this, ShortOnboardingActivity::class.java).putExtra(
                        "IS_UPGRADE_FROM_EVVOLOR_1",
                        true
                    )
                    startActivity(i)
                    finish()
                }, 3000)
            }
        }
    }

    private fun navigateToWelcomeScreen() {
        Logger.i(TAG, "navigateToWelcomeScreen")
        startActivity(Intent(this, WelcomeOnboardingActivity::class.java))
        finish()
    }

    private fun handleNotificationAndDeepLink(): Boolean {
        var doSomethingWithIntent = false
        // A notification extra takes precedence over intent data. Both cases forward the launch
        // intent to HomePageActivity, and if neither is present the method returns false and
        // routing goes on.
        if (intent?.getSerializableExtra("notification_type") != null) {
            doSomethingWithIntent = true
            Logger.i(TAG, "handleNotificationAndDeepLink: notification")
            handleNotificationIntent()
        } else if (intent.data != null) {
            doSomethingWithIntent = true
            Logger.i(TAG, "handleNotificationAndDeepLink: deeplink")
        }
        return if (doSomethingWithIntent) {
            Logger.i(
                TAG,
                "handleNotificationAndDeepLink: something to handle -> navigate to homepage"
            )
            val homePageIntent = Intent(this, HomePageActivity::class.java)
            // This runs before the intent is attached as "extra_data", so the forwarded intent
            // already has the url extra as its data.
            handleNotificationDeepLink(intent)
            homePageIntent.putExtra("extra_data", intent)
            homePageIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(homePageIntent)
            finish()
            true
        } else {
            false
        }
    }

    /**
     * Only the call above is shown, and there the parameter and this.intent are the same object,
     * so the launch intent's own data is replaced when notNullOrEmpty yields a url.
     */
    private fun handleNotificationDeepLink(intent: Intent) {
        if (this.intent.hasExtra("url")) {
            this.intent.getStringExtra("url")?.notNullOrEmpty()
                ?.let { intent.data = Uri.parse(it) }
        }
    }
}
