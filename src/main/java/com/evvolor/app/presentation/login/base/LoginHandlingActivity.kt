/*
 * Base for login screens that reacts to the login state published by a LoginViewModel and routes
 * the user onward. onCreate wires the observer, so every Resource emitted by loginState passes
 * through handleLoginResponse, which drops repeats of the previous status and dispatches to
 * success, error or loading handling. On success it waits for the client-side notification
 * configuration before choosing among onboarding, short onboarding and the home path; each of
 * these starts a new activity and clears the task with finishAffinity. Errors are routed first by
 * the auto-login and force-login flags, then by a subclass hook, then by numeric error code to a
 * dialog.
 */
package com.evvolor.app.presentation.login.base

import android.content.Intent
import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.lifecycle.ViewModelProvider
import com.abbott.adc.freestyle.mfs.us.R
import com.google.gson.Gson
import com.evvolor.analytics.models.events.LoginSuccessEvent
import com.evvolor.analytics.segment.AppSegment
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.ErrorDialog
import com.evvolor.app.ErrorTypes
import com.evvolor.app.EvvolorActivity
import com.evvolor.app.evvolorPreferences
import com.evvolor.app.core.analytics.AnalyticsApplication
import com.evvolor.app.features.BrandFeatures
import com.evvolor.app.features.DigitalConsentFeatureInstance
import com.evvolor.app.lib.ErrorCodes
import com.evvolor.app.onboarding.OnboardingFlowActivity
import com.evvolor.app.onboarding.ShortOnboardingActivity
import com.evvolor.app.onboarding.model.FlowModel
import com.evvolor.app.permission.PermissionActivity
import com.evvolor.app.pptos.PPAndTosActivity
import com.evvolor.app.presentation.common.view.HavingAProblemNotRegistered
import com.evvolor.app.presentation.login.verification.VerificationLoginActivity
import com.evvolor.app.util.Helpers
import com.evvolor.app.util.lifecycle.runOnAppResume
import com.evvolor.app.util.managers.ClearDataManager
import com.evvolor.app.version.checkVersions
import com.evvolor.app.view.EvvolorLoadingView
import com.evvolor.auth.login.LoginViewModel
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.resource.Resource
import com.evvolor.core.resource.Status
import com.evvolor.core.utils.GooglePlayServices
import com.evvolor.logger.Logger
import com.evvolor.notifications.ClientSideNotificationsManager
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

@Suppress("LeakingThis")
abstract class LoginHandlingActivity(@LayoutRes layoutRes: Int) : EvvolorActivity(layoutRes) {

    /**
     * Looked up in initView by a fixed id and stays null if the subclass layout lacks that view,
     * so every use goes through a safe call.
     */
    protected var loadingScreen: EvvolorLoadingView? = null
    /**
     * Re-enabled after every outcome that leaves the user on this screen; nothing in this class
     * disables it.
     */
    private var loginButton: DictionaryButton? = null

    protected lateinit var viewModel: LoginViewModel
    /**
     * Checked in handleError only after isAutoLogin, so it takes effect only when auto-login is
     * false.
     */
    protected var isForceLogin = false
    /**
     * When true, any login error ends in a connection dialog whose button finishes the activity,
     * and no user data is cleared.
     */
    protected var isAutoLogin = false

    /**
     * Holds the last Resource that was acted on; handleLoginResponse compares only its status with
     * the next emission.
     */
    protected var lastState: Resource<String>? = null
    protected val playServices: GooglePlayServices = GooglePlayServices()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is scoped to this activity, so it survives configuration changes, and the
        // observer below is registered again on each new instance.
        viewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        viewModel.loginState.observe(this) { handleLoginResponse(it) }

        initView()

        runOnAppResume {
            checkVersions(this, packageName)
        }
    }

    private fun initView() {
        loadingScreen = findViewById(R.id.loadingScreen)
        loginButton = findViewById(R.id.loginBtn)
    }

    /**
     * Example: LOADING, LOADING, ERROR shows the loader once and then runs the error path. A
     * second ERROR right after the first is ignored until a different status arrives in between.
     */
    fun handleLoginResponse(response: Resource<String>) {
        if (lastState == null || lastState!!.status != response.status) {
            lastState = response
            when (response.status) {
                Status.SUCCESS -> handleSuccess(response)
                Status.ERROR -> handleError(response.message!!)
                Status.LOADING -> {
                    Logger.d(TAG, "Showing loader")
                    // Sets the neutral background before showing the localized loading text.
                    loadingScreen?.setBackgroundColor(resources.getColor(R.color.neutral_1))
                    loadingScreen?.show(Dictionary.get("General_loading"))
                }
            }
        }
    }

    /**
     * The success payload is either the OTP marker from the view model or a JSON string that the
     * onboarding handlers parse later.
     */
    private fun handleSuccess(response: Resource<String>) {
        if (response.data == viewModel.LOGIN_REQUIRES_OTP) {
            navigateToVerificationActivity()
            return
        }

        Logger.d(TAG, "Login was success")
        // Push registration starts before the configuration request and does not wait for it.
        playServices.registerPushNotification(this)
        // The callback runs on each emission of the configuration LiveData while this activity is
        // alive. True continues the login; false is handled as a connection failure and leaves the
        // user on this screen.
        ClientSideNotificationsManager.requestConfiguration().observe(this) {
            if (it) {
                loginButton?.isEnabled = true
                // Marks the login as done before routing; the short onboarding path writes the
                // same flag again.
                evvolorPreferences
                    .edit()
                    .putBoolean("LOGIN_IN_EVVOLOR_2", true)
                    .apply()

                AppSegment.getInstance().sendReport(LoginSuccessEvent())
                // The unboarded flag takes precedence over short_onboarding; the flow goes home
                // only when both are false.
                if (evvolorPreferences.getBoolean("unboarded", false)) {
                    handleUnboarded(response)
                } else {
                    if (evvolorPreferences.getBoolean("short_onboarding", false)){
                        handleShortOnboarding(response)
                    } else {
                        Logger.d(TAG, "From LoginActivity to HomePageActivity")
                        navigateToHome()
                    }
                }
            } else {
                loadingScreen?.dismiss()
                loginButton?.isEnabled = true
                ErrorDialog.showInternetConnectionErrorDialog(this)
            }
        }
        // Runs right after the observer is registered rather than after the configuration arrives,
        // so the metadata is refreshed even when the configuration fails.
        updateAnalyticsMetadata()
    }

    /**
     * Accepts the onboarding data either at the top level or nested under login_info. If data is
     * null or holds no onboarding_configuration object, nothing is stored and no navigation
     * happens. A malformed string makes JSONObject throw.
     */
    private fun handleUnboarded(resource: Resource<String>) {
        resource.data?.let {
            var jsonObject = JSONObject(it)
            if (jsonObject.has("login_info")) {
                jsonObject = jsonObject.getJSONObject("login_info")
            }
            jsonObject.optJSONObject("onboarding_configuration")?.let {
                //Put the new FlowModel
                val flowModelJson = it.toString()
                evvolorPreferences
                        .edit()
                        .putString("FLOW_MODEL", flowModelJson)
                        .apply()
                navigateToOnboardingActivity(flowModelJson)
            }
        }
    }

    /**
     * Parses the payload the same way as handleUnboarded, but stores it under a separate
     * preference key and opens the short onboarding screen.
     */
    private fun handleShortOnboarding(resource: Resource<String>) {
        Logger.d(TAG, "From LoginActivity to ShortOnboardingActivity")
        resource.data?.let {
            var jsonObject = JSONObject(it)
            if (jsonObject.has("login_info")) {
                jsonObject = jsonObject.getJSONObject("login_info")
            }
            jsonObject.optJSONObject("onboarding_configuration")?.let {
                //Put the new FlowModel
                val flowModelJson = it.toString()
                evvolorPreferences
                    .edit()
                    .putString("FLOW_MODEL_SOB", flowModelJson)
                    .apply()
                navigateToShortOnboardingActivity(flowModelJson)
            }
        }
    }

    /**
     * errorCode is the Resource message. It goes as-is to the subclass hook and, after conversion
     * by ErrorCodes, to the code switch below.
     */
    private fun handleError(errorCode: String) {
        Logger.d(TAG, "Error when login, error code: $errorCode")
        // Order matters: auto-login wins over force-login, and only the remaining case clears data
        // and shows a dialog for the specific code.
        when {
            isAutoLogin -> {
                Logger.d(TAG, "User upgrade from Evvolor 1 to Evvolor 2 without internet connection")
                showConnectionError()
            }
            isForceLogin -> forceLogin()
            else -> {
                Logger.d(TAG, "Login failed and isAutoLogin = false")
                // User data is cleared on an IO thread without waiting; the dialog below is shown
                // before the clearing finishes.
                Completable.fromAction { ClearDataManager.clearAllUserData() }
                    .subscribeOn(Schedulers.io())
                    .subscribe()
                // A subclass that returns true takes over entirely, including dismissing the
                // loader and re-enabling the button.
                if (!handleSpecificError(errorCode)) {
                    when (ErrorCodes.strErrorToInt(errorCode)) {
                        7008 -> ErrorDialog.showInternetConnectionErrorDialog(this,
                                segmentTag)

                        // These three codes share one branch. Brands using SSO or an external
                        // account get the not-found popup; all others get the credential dialog,
                        // whose body text is looked up from the code.
                        7030,
                        7011,
                        7012 -> {
                            if (BrandFeatures.isUsingSSO(this) || BrandFeatures.isExternalAccount(this)) {
                                showErrorUserNotFound()
                            } else {
                                showUserNamePasswordIncorrect(errorCode)
                            }
                        }

                        // Uses the same brand split as above: SSO or external accounts see the
                        // unregistered-user popup, and others see the unverified-user dialog.
                        7035 -> {
                            if (BrandFeatures.isUsingSSO(this) || BrandFeatures.isExternalAccount(this)) {
                                showErrorUserNotAuthenticated()
                            } else {
                                showUnverifiedUser()
                            }
                        }

                        7034 -> showErrorExceededLoginAttempts(
                                errorCode
                        )
                        else -> ErrorDialog.showGeneralError(this)
                    }
                    // Reached for every code handled in this switch, so the user can try again.
                    loadingScreen?.dismiss()
                    loginButton?.isEnabled = true
                }
            }
        }
    }

    /**
     * Tapping the button finishes the activity instead of returning to the form.
     */
    private fun showConnectionError() {
        ErrorDialog(
                this,
                ErrorTypes.CONNECTION,
                textTitle = Dictionary.get("Connection_error_title"),
                textBody = Dictionary.get("Connection_error_text"),
                textButton = Dictionary.get("Ok_button"),
                onClick = { finish() },
                popupName = "no internet connection"
        ).showDialog()
    }

    private fun showErrorExceededLoginAttempts(errorCode: String) {
        ErrorDialog(
                this,
                ErrorTypes.GENERAL,
                textTitle = Dictionary.get("Login_attempts_exceeded_error_title"),
                textBody = ErrorCodes.getDictionaryByCode(errorCode),
                textButton = Dictionary.get("Ok_button")
        ).showDialog()
    }

    private fun showUserNamePasswordIncorrect(errorCode: String) {
        ErrorDialog(
                this,
                ErrorTypes.PERMISSION,
                textTitle = Dictionary.get("Email_password_log_in_error_title"),
                textBody = ErrorCodes.getDictionaryByCode(errorCode),
                textButton = Dictionary.get("Ok_button"),
                popupName = "username or password is incorrect"
        ).showDialog()
    }

    private fun showUnverifiedUser() {
        ErrorDialog(
                this,
                ErrorTypes.GENERAL,
                textTitle = Dictionary.get("Unverified_user_error_title"),
                textBody = Dictionary.get("Unverified_user_error_text"),
                textButton = Dictionary.get("Ok_button"),
                popupName = "unverified user"
        ).showDialog()
    }

    /**
     * By default shows the same popup as an unauthenticated user; subclasses may override either
     * method on its own.
     */
    open fun showErrorUserNotFound() {
        showErrorUserNotAuthenticated()
    }


    /**
     * The button opens the support page in a custom tab and reports the tap to analytics.
     */
    open fun showErrorUserNotAuthenticated() {
        ErrorDialog(
                context = this,
                errorType = ErrorTypes.ANNOUNCEMENT,
                textTitle = Dictionary.get("Unregistered_users_error_popup_title"),
                textBody = Dictionary.get("Unregistered_users_error_popup_subtitle"),
                textButton = Dictionary.get("Unregistered_users_error_popup_button"),
                popupName = "Unregistered users explanation error popup",
                onClick = {
                    Helpers.openCustomTab(this, HavingAProblemNotRegistered.getSupportUrl(this, true))
                    Segment.reportButton("Learn why")
                }
        ).showDialog()
    }

    /**
     * Hook for subclasses. The default claims no code, so the generic mapping always applies.
     */
    open fun handleSpecificError(errorCode: String?): Boolean {
        return false
    }

    /**
     * Stores the fixed version code 10143 when a different value is held, then picks the next
     * screen from the consent feature and the upgrade extra.
     */
    private fun navigateToHome() {
        if (evvolorPreferences.getInt("VERSION_CODE", 0) != 10143) {
            evvolorPreferences.edit().putInt("VERSION_CODE", 10143).apply()
        }
        // Consent after login is requested only for users who did not arrive with the upgrade
        // extra; upgraded users go straight to permissions.
        if (DigitalConsentFeatureInstance.isSubFeatureAvailable(
                        DigitalConsentFeatureInstance.DigitalConsentAfterLogin
                ) && !intent.getBooleanExtra("IS_UPGRADE_FROM_EVVOLOR_1", false)) {
            evvolorPreferences.edit().putBoolean("KEY_SHOULD_SHOW_CONSENT", true).apply()
            val intent = Intent(this, PPAndTosActivity::class.java)
            intent.putExtra("CONSENT_AFTER_LOGIN", true)
            startActivity(intent)
        } else {
            // The upgrade extra decides only whether the usage flag is written; the registration
            // key and the meal-mate flag are written in both cases.
            val sharedPrefsEdit = evvolorPreferences.edit()
            if (!intent.getBooleanExtra("IS_UPGRADE_FROM_EVVOLOR_1", false))
                sharedPrefsEdit.putBoolean("KEY_USED_EVVOLOR_2", true).apply()
            sharedPrefsEdit.putString("REGISTRATION_FLOW_KEY", "HomePage").apply()
            sharedPrefsEdit.putBoolean("SHOWN_MEAL_MATE", true).apply()
            startActivity(Intent(this, PermissionActivity::class.java))
        }
        // finishAffinity removes this activity and any earlier ones in the task, so pressing back
        // does not return to login.
        finishAffinity()
    }

    /**
     * The flow model was saved to preferences by handleUnboarded before this call; the intent
     * carries no extras.
     */
    private fun navigateToOnboardingActivity(flowModelString: String) {
        startActivity(Intent(this, OnboardingFlowActivity::class.java))
        finishAffinity()
    }

    private fun navigateToShortOnboardingActivity(flowModelString: String) {
        val flowModel = Gson().fromJson(flowModelString, FlowModel::class.java)
        val intent = Intent(this, ShortOnboardingActivity::class.java)
        // getIntent() is needed here because the local val intent shadows the activity's intent
        // property.
        val isEvvolor1Upgrade = getIntent().getBooleanExtra("IS_UPGRADE_FROM_EVVOLOR_1", false)

        evvolorPreferences
                .edit()
                .putBoolean("LOGIN_IN_EVVOLOR_2", true)
                .apply()

        // Forwards the upgrade extra so the short onboarding screen sees the same value this
        // activity received.
        intent.putExtra("IS_UPGRADE_FROM_EVVOLOR_1", isEvvolor1Upgrade)
        startActivity(intent)
        finishAffinity()
    }

    /**
     * Reached only when the success payload equals the view model's OTP marker; the login screens
     * are cleared from the task.
     */
    private fun navigateToVerificationActivity() {
        startActivity(Intent(this, VerificationLoginActivity::class.java))
        finishAffinity()
    }

    /**
     * Offers two choices: force the home path after marking the login as dirty in preferences, or
     * go back. Unlike the normal error path, no user data is cleared.
     */
    private fun forceLogin() {
        loginButton?.isEnabled = true
        ErrorDialog(
                this,
                ErrorTypes.CONNECTION,
                textTitle = "FORCE FAILED",
                textBody = "FORCE LOGIN ENDPOINTS FAILED",
                textButton = "FORE TO HOME",
                onClick = {
                    evvolorPreferences.edit().putBoolean("IS_DIRTY_LOGIN", true).apply()
                    navigateToHome()
                },
                optionalTextButton = "GO BACK",
                optionalButtonOnClick = { this.onBackPressed() }
        ).showDialog()

        loadingScreen?.dismiss()
    }

    /**
     * Requires the Application subclass to implement AnalyticsApplication; otherwise the cast
     * throws.
     */
    private fun updateAnalyticsMetadata() {
        val app: AnalyticsApplication = application as AnalyticsApplication
        app.initMetadata()
    }
}
