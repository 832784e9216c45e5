/*
 * Drives a staged passcode login in which the view model's current stage picks the fragment shown
 * in the frame, the button and image setup, and what the continue button sends to the server. A
 * successful send-passcode result stores the returned user id and moves to VerificationCode. A
 * successful confirmation stores the access token and moves to LoginAction, which passes the token
 * to the inherited viewModel.login. Both network results go through handleUpdates, which runs the
 * loading screen and sends failures to handleError. While the activity is resumed, an SMS receiver
 * passes any six-digit code found in incoming texts to the view model.
 */
package com.evvolor.app.presentation.login.verification

import android.Manifest
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.telephony.SmsMessage
import androidx.annotation.RequiresApi
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.evvolor.app.ErrorDialog
import com.evvolor.app.ErrorTypes
import com.evvolor.app.lib.ErrorCodes
import com.evvolor.app.onboarding.welcome.WelcomeOnboardingActivity
import com.evvolor.app.presentation.login.base.LoginHandlingActivity
import com.evvolor.app.presentation.login.verification.model.TelephonySmsBroadcastReceiver
import com.evvolor.app.presentation.login.verification.model.TelephonySmsReceivedListener
import com.evvolor.app.presentation.login.verification.model.VerificationViewModel
import com.evvolor.app.util.AppUtils
import com.evvolor.core.api.util.ErrorResponseResource
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.resource.Resource
import com.evvolor.core.resource.Status
import com.evvolor.logger.Logger
import kotlinx.android.synthetic.main.activity_verification_login.*
import org.json.JSONObject

class VerificationLoginActivity :
    LoginHandlingActivity(com.abbott.adc.freestyle.mfs.us.R.layout.activity_verification_login), TelephonySmsReceivedListener {

    override val TAG: String = "VerificationActivity"

    lateinit var verificationViewModel: VerificationViewModel
    /**
     * Built once with this activity as its listener, so the same instance is registered in
     * onResume and unregistered in onPause.
     */
    private val telephonyBroadcastReceiver = TelephonySmsBroadcastReceiver(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        verificationViewModel =
            ViewModelProvider(this).get(VerificationViewModel::class.java)

        // Every stage change, including those set from the result observers below, goes through
        // handleStage.
        verificationViewModel.observeStage(this) {
            handleStage(it)
        }
        // The success JSON must hold an integer user_id, or org.json's getInt throws; the stage is
        // set before the id is stored.
        verificationViewModel.sendPasscodeState.observe(this) {
            handleUpdates(it) { res ->
                verificationViewModel.setStage(VerificationViewModel.Stage.VerificationCode)
                verificationViewModel.setUserID(res.getInt("user_id").toString())
            }
        }
        verificationViewModel.confirmPasscodeState.observe(this) {
            handleUpdates(it) { res ->
                val success = res.getBoolean("success")
                if (success) {
                    verificationViewModel.setAccessToken(res.getString("access_token"))
                    verificationViewModel.setStage(VerificationViewModel.Stage.LoginAction)
                } else {
                    handleError()
                }
            }
        }
        subscribeTexts()
        subscribeButtons()
    }

    private fun subscribeTexts() {
        verificationViewModel.fieldTextContent.observe(this) {
            titleHeader.setText(it?.first)
            subtitle.setText(it?.second)
        }
    }

    private fun subscribeButtons() {
        backBtn.setOnClickListener { onBackPressed() }
        loginBtn.setOnClickListener { continueSelected() }
        noAccountBtn.setOnClickListener {
            handleNoAccount()
        }
    }

    private fun handleNoAccount() {
    }


    /**
     * The fragment is swapped first and the UI reset after it; LoginAction has no fragment, so the
     * previous one stays visible while login starts.
     */
    private fun handleStage(stage: VerificationViewModel.Stage) {
        replaceFragmentByStage(stage)
        updateUIByStage(stage)

        when (stage) {
            VerificationViewModel.Stage.LoginAction -> handleLoginAction()
            else -> {}
        }
    }

    /**
     * initialUI restores the defaults each time, so going back from VerificationCode to
     * MethodInput shows noAccountBtn again, sets login_bg, and then sets the button text to
     * Login_button_code.
     */
    private fun updateUIByStage(stage: VerificationViewModel.Stage) {
        initialUI()
        when (stage) {
            VerificationViewModel.Stage.MethodInput -> loginBtn.setTextKey("Login_button_code")
            VerificationViewModel.Stage.SelectMethod -> {
                AppUtils.hide(loginBtn)
            }
            VerificationViewModel.Stage.VerificationCode -> {
                AppUtils.hide(noAccountBtn)
                mainImage.setImageResource(com.abbott.adc.freestyle.mfs.us.R.drawable.ic_reset_password_flow)
            }
            else -> {}
        }
    }

    private fun initialUI() {
        AppUtils.show(loginBtn)
        AppUtils.show(noAccountBtn)
        mainImage.setImageResource(com.abbott.adc.freestyle.mfs.us.R.drawable.login_bg)
        loginBtn.setTextKey("Next_button")
    }

    private fun handleLoginAction() {
        // Without a stored token, nothing happens; otherwise lastState is reset to null just
        // before the login call.
        val accessToken = verificationViewModel.getAccessToken() ?: return
        lastState = null;
        viewModel.login(accessToken)
    }

    private fun sendPasscode() {
        verificationViewModel.sendPasscode()
    }

    /**
     * The old error is cleared first, and data is saved only after validation passes. At
     * SelectMethod nothing is sent, and loginBtn is hidden there anyway; at LoginAction a press
     * confirms the passcode again.
     */
    fun continueSelected() {
        verificationViewModel.hideError()
        if (verificationViewModel.validate()) {
            verificationViewModel.saveData()

            when (verificationViewModel.getStage()) {
                VerificationViewModel.Stage.MethodInput -> sendPasscode()
                VerificationViewModel.Stage.VerificationCode -> confirmPasscode()
                VerificationViewModel.Stage.LoginAction -> confirmPasscode()
                else -> {}
            }
        } else {
            verificationViewModel.displayError()
        }
    }

    private fun confirmPasscode() {
        verificationViewModel.confirmPasscode()
    }

    /**
     * The loading screen is dismissed on every update, and a LOADING status then shows it again
     * with the dictionary loading text.
     */
    private fun handleUpdates(
        resource: Resource<String>,
        doAfterSuccess: (JSONObject) -> Unit
    ) {
        loadingScreen?.dismiss()
        when (resource.status) {
            Status.SUCCESS -> {
                // SUCCESS with null data is treated as a failure with the general error message.
                resource.data?.let {
                    doAfterSuccess(JSONObject(it))
                } ?: run {
                    handleError()
                }
            }
            Status.LOADING -> {
                loadingScreen?.show(Dictionary.get("General_loading"))
            }
            else -> handleError(resource.message)
        }
    }

    /**
     * The message is turned into an integer code: 7008 opens the internet-connection dialog, 7038
     * the expired-login dialog, and any other code shows its dictionary text through the view
     * model. A null message, for example from a non-success Resource with no message, opens the
     * general error dialog.
     */
    private fun handleError(error: String? = ErrorResponseResource().responseGeneralError().message) {
        if (error != null) {
            when (ErrorCodes.strErrorToInt(error)) {
                7008 ->
                    ErrorDialog.showInternetConnectionErrorDialog(this)

                7038 -> ErrorDialog(
                    this,
                    ErrorTypes.GENERAL,
                    Dictionary.get("Error_login_expired_title"),
                    Dictionary.get("Error_login_expired_text"),
                    Dictionary.get("Ok_button"),
                    "otp expired",
                ).showDialog()

                else -> verificationViewModel.displayError(ErrorCodes.getDictionaryByCode(error))
            }
        } else {
            ErrorDialog.showGeneralError(this)
        }
    }

    /**
     * Back steps one stage at a time, VerificationCode to MethodInput to SelectMethod. From
     * SelectMethod, LoginAction or no stage, it opens the welcome onboarding screen, and
     * finishAffinity closes this task's activities.
     */
    override fun onBackPressed() {
        val backStage = when (verificationViewModel.getStage()) {
            VerificationViewModel.Stage.SelectMethod -> null
            VerificationViewModel.Stage.MethodInput -> VerificationViewModel.Stage.SelectMethod
            VerificationViewModel.Stage.VerificationCode -> VerificationViewModel.Stage.MethodInput
            VerificationViewModel.Stage.LoginAction -> null
            null -> null
        }

        if (backStage != null) {
            verificationViewModel.setStage(backStage)
        } else {
            startActivity(Intent(this, WelcomeOnboardingActivity::class.java))
            finishAffinity()
        }
    }


    /**
     * The four stages are covered without an else, so a new Stage value would fail to compile here
     * until it is handled.
     */
    private fun replaceFragmentByStage(stage: VerificationViewModel.Stage) {
        val newFragment = when (stage) {
            VerificationViewModel.Stage.MethodInput -> VerificationMethodInputFragment()
            VerificationViewModel.Stage.SelectMethod -> SelectVerificationMethodFragment()
            VerificationViewModel.Stage.VerificationCode -> VerificationCodeValidationFragment()
            VerificationViewModel.Stage.LoginAction -> null
        }

        newFragment?.let {
            verificationViewModel.setCurrentFragment(it)
            replaceFragment(it)
        }
    }

    private fun replaceFragment(newFragment: Fragment) {
        // Each new fragment gets an empty argument bundle.
        val bundle = bundleOf()
        newFragment.arguments = bundle

        // Nothing is put on the fragment back stack, because onBackPressed handles back navigation
        // from the stage instead.
        supportFragmentManager.beginTransaction()
            .replace(com.abbott.adc.freestyle.mfs.us.R.id.fragments_frame, newFragment)
            .setCustomAnimations(
                android.R.anim.fade_in,
                android.R.anim.fade_out
            )
            .disallowAddToBackStack()
            .commit()
    }

    /***
     * Checks for incoming sms and calls smsReceived when it's received
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun registerBroadcastReceivers() {
        // Passing BROADCAST_SMS as the permission means only senders holding it can deliver to
        // this receiver.
        this.registerReceiver(
            telephonyBroadcastReceiver,
            IntentFilter("android.provider.Telephony.SMS_RECEIVED"),
            Manifest.permission.BROADCAST_SMS,
            null,
            RECEIVER_EXPORTED
        )
    }

    private fun unregisterBroadcastReceiver() {
        this.unregisterReceiver(telephonyBroadcastReceiver)
    }

    /**
     * Codes are taken only from the message body; when the helper returns null, the body is just
     * logged and the stage does not change.
     */
    override fun smsReceived(smsMessage: SmsMessage) {
        val messageBody = smsMessage.messageBody
        val code = AppUtils.extractSixDigitCode(messageBody)
        if (code != null) {
            verificationViewModel.autoPasscode(code)
        } else {
            Logger.d(TAG, "No 6-digit code found in the SMS message: $messageBody")
        }
    }

    /**
     * Unregistering here pairs with registering in onResume, so the receiver is live only while
     * the activity is in the foreground and is never registered twice.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    override fun onPause() {
        super.onPause()
        unregisterBroadcastReceiver()
    }

    @RequiresApi(Build.VERSION_CODES.O)
    override fun onResume() {
        super.onResume()
        registerBroadcastReceivers()
    }

}
