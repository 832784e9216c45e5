/*
 * Hosts one of two onboarding fragments, chosen by the CONSENT_AFTER_LOGIN intent extra:
 * ActiveConsentFragment with the OB text hidden, or PPandToSFragment in update mode. The hosted
 * fragment reports completion through nextSelected. That method clears the pp_tos_should_display
 * flag; in the consent case it also records consent state in shared preferences and moves on to
 * PermissionActivity. A LogoutManager view model drives a loading dialog, error dialogs, or a
 * reset to WelcomeOnboardingActivity.
 */
package com.evvolor.app.pptos

import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.ErrorDialog
import com.evvolor.app.EvvolorActivity
import com.evvolor.app.lib.ErrorCodes
import com.evvolor.app.loading.EvvolorLoadingDialog
import com.evvolor.app.onboarding.PPandToS.ActiveConsentFragment
import com.evvolor.app.onboarding.PPandToS.PPandToSFragment
import com.evvolor.app.onboarding.fragments.base.OBBaseFragment
import com.evvolor.app.onboarding.welcome.WelcomeOnboardingActivity
import com.evvolor.app.permission.PermissionActivity
import com.evvolor.app.settings.LogoutManager
import com.evvolor.core.Core
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.resource.Resource
import com.evvolor.core.resource.Status
import com.evvolor.logger.Logger

class PPAndTosActivity : EvvolorActivity(R.layout.activity_pp_tos), OBBaseFragment.OnScreenCompletedListener {

    private lateinit var logoutManager: LogoutManager
    override val TAG: String = "PPAndTosActivity"
    private var loadingDialog: EvvolorLoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before registerSessionEjection, because it initialises the lateinit
        // logoutManager that the registration reads; reversing the order would throw
        // UninitializedPropertyAccessException.
        listenForLogout()

        val showConsent = intent.getBooleanExtra("CONSENT_AFTER_LOGIN", false)
        if (showConsent) {
            supportFragmentManager.beginTransaction().replace(
                R.id.ppTOSFragment,
                ActiveConsentFragment().apply {
                    arguments = bundleOf("HIDE_OB_TEXT" to true)
                }
            ).commit()
            // In the consent case the user is marked as logged in and the registration flow is set
            // to HomePage as soon as the screen opens, before consent is completed.
            val editor = Core.getInstance().sharedPreferences.edit()
            editor.putBoolean("LoggedIn", true)
            editor.putString("REGISTRATION_FLOW_KEY", "HomePage")
            editor.apply()
        } else {
            supportFragmentManager.beginTransaction().replace(
                R.id.ppTOSFragment,
                PPandToSFragment().apply {
                    arguments = bundleOf("is_update" to true)
                }
            ).commit()
        }

        registerSessionEjection()
    }

    private fun registerSessionEjection() {
        LogoutManager.registerForceLogoutByInvalidSession(logoutManager)
    }

    private fun listenForLogout() {
        logoutManager = ViewModelProvider(this)[LogoutManager::class.java]
        // Observing with this activity as lifecycle owner means status updates are delivered only
        // while the activity is active.
        logoutManager.signOutStatus.observe(this) {
            when (it.status) {
                Status.LOADING -> {
                    try {
                        // Kept in loadingDialog so that the later ERROR and completion branches
                        // can dismiss it; a failure to build or show it is only logged.
                        loadingDialog = EvvolorLoadingDialog(
                            this,
                            Dictionary.get("General_loading")
                        ).apply { show() }
                    } catch (e: Exception) {
                        Logger.e("LOGOUT", e.toString())
                    }
                }
                Status.ERROR -> {
                    loadingDialog?.dismiss()

                    // The error message is converted to a numeric code: 7008 gets the
                    // internet-connection dialog, and every other code gets the general error
                    // dialog.
                    when (ErrorCodes.strErrorToInt(it.message)) {
                        7008 -> {
                            ErrorDialog.showInternetConnectionErrorDialog(this)
                        }
                        else -> {
                            ErrorDialog.showGeneralError(this)
                        }
                    }
                }
                else -> {
                    // Any status other than LOADING or ERROR is treated as a finished sign-out.
                    loadingDialog?.dismiss()
                    navigateToWelcome()
                }
            }
        }
    }

    private fun navigateToWelcome() {
        startActivity(
            Intent(this, WelcomeOnboardingActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
        // Together with the NEW_TASK and CLEAR_TASK flags, finishAffinity leaves no earlier screen
        // of this task to go back to.
        finishAffinity()
    }

    override fun nextSelected(screenID: Int, completion: ((Resource<String>) -> Boolean)?) {
        Logger.d(TAG, "PP_TOS_SHOULD_DISPLAY_KEY set to false, closing")

        val editor = Core.getInstance().sharedPreferences.edit()
        editor.putBoolean("pp_tos_should_display", false).apply()

        // Reads the same extra as onCreate, so completion follows the branch whose fragment was
        // shown.
        val showConsent = intent.getBooleanExtra("CONSENT_AFTER_LOGIN", false)

        if (showConsent) {
            //Login flow
            val editor = Core.getInstance().sharedPreferences.edit()
            val isFromEvvolor1 = intent.getBooleanExtra("IS_UPGRADE_FROM_EVVOLOR_1", false)
            // KEY_USED_EVVOLOR_2 is set only when IS_UPGRADE_FROM_EVVOLOR_1 is absent or false.
            if (!isFromEvvolor1) {
                editor.putBoolean("KEY_USED_EVVOLOR_2", true).apply()
            }
            // Consent is no longer pending, whichever upgrade path applies.
            editor.putBoolean("KEY_SHOULD_SHOW_CONSENT", false).apply()

            startActivity(Intent(this, PermissionActivity::class.java))
            finishAffinity()
        }

        // In the update case this simply closes the screen and returns to whatever launched it.
        finish()
    }

    /**
     * Back, specific-screen navigation and dismiss callbacks from the fragment are ignored here.
     */
    override fun backSelected() {}

    override fun goToSpecific(className: Class<*>) {}

    override fun onDismiss() {}
}
