/*
 * Runs a multi-step password reset on one screen: the user picks a delivery method, identifies
 * themself, enters the received passcode, then sets a new password. currentStage decides what the
 * continue button sends to ResetPasswordViewModel and what a success from any of its LiveData
 * means, so every observer funnels into handleUpdates. Each step swaps in a ResetPasswordFragment
 * that validates its own input and supplies the header text, and the last success opens
 * ResetSuccess.
 */
package com.evvolor.app.onboarding.resetPassword

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.ErrorDialog
import com.evvolor.app.EvvolorActivity
import com.evvolor.app.lib.ErrorCodes
import com.evvolor.auth.resetPassword.ResetPasswordViewModel
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.resource.Resource
import com.evvolor.core.resource.Status
import kotlinx.android.synthetic.main.activity_reset_password.*
import org.json.JSONObject

class ResetPasswordActivity :
    EvvolorActivity(R.layout.activity_reset_password) {

    companion object {
        const val SEND_BY_EMAIL: String = "EMAIL"

        const val STEP_CHOOS_METHOD: Int = 0
        const val STEP_IDENTIFICATION: Int = 1
        const val STEP_VALIDATION: Int = 2
        const val STEP_NEW_PASS: Int = 3
        const val STEP_VALIDATION_RESEND: Int = 4
    }

    private var currentFragment: ResetPasswordFragment? = null

    private lateinit var resetPasswordViewModel: ResetPasswordViewModel

    private var currentStage: Int = STEP_CHOOS_METHOD

    /**
     * Filled by the identification response and the validation step, and both are reused by the
     * final reset call, so they are set before STEP_NEW_PASS is reached.
     */
    private  var userId: Int = 0
    private var passcode: String = ""
    private var selectedMethod: String = SEND_BY_EMAIL

    override val TAG: String = "ResetPasswordActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        resetPasswordViewModel = ViewModelProvider(this).get(ResetPasswordViewModel::class.java)

        resetPasswordViewModel.confirmPasscodeState.observe(this) { status->
            handleUpdates(status)
        }
        resetPasswordViewModel.sendPasscodeState.observe(this) { status ->
            handleUpdates(status)
        }

        resetPasswordViewModel.resetPasswordState.observe(this) { status ->
            handleUpdates(status)
        }

        resetPasswordViewModel.resendPasscodeState.observe(this) { status ->
            // A resend result only counts during validation. A success is handled as its own
            // stage, then returns to validation
            if (currentStage == STEP_VALIDATION) {
                if (status.status == Status.SUCCESS) currentStage = STEP_VALIDATION_RESEND
                handleUpdates(status)
            }
        }

        backBtn.setOnClickListener{ onBackPressed() }

        continueBtn.setOnClickListener { continueSelected() }

        openMethodFragment()
    }

    private fun handleUpdates(status: Resource<String>) {
        // Dismissing first lets each new state replace the last one; only LOADING shows the screen
        // again.
        loadingScreen.dismiss()
        when (status.status) {
            Status.LOADING -> {
                loadingScreen.show(Dictionary.get("General_loading"))
            }
            Status.SUCCESS -> {
                handleSuccess(status.data)
            }
            Status.ERROR -> {
                handleError(status.data, status.message)
            }
            else -> {}
        }
    }

    /**
     * A success means whatever the stage is when it arrives, e.g. a success while in
     * STEP_VALIDATION opens the new password form.
     */
    private fun handleSuccess(data: String?) {
        when(currentStage){
            STEP_IDENTIFICATION -> {
                // The response must be JSON with a numeric user_id, since getInt throws otherwise;
                // null data leaves the user on this step.
                data?.let {
                    userId = JSONObject(it).getInt("user_id")
                    openValidation()
                }
            }

            STEP_VALIDATION -> {
                openNewPassword()
            }

            STEP_NEW_PASS -> {
                openSuccess()
            }
            // Goes back to validation so the next continue confirms the passcode; only the
            // subtitle changes.
            STEP_VALIDATION_RESEND -> {
                currentStage = STEP_VALIDATION
                setResendSubtitleContent()
            }
        }
    }

    private fun handleError(data: String?, message: String?) {
        message?.let {
            // Code 7008 opens the connection dialog, other codes become dictionary text shown
            // inline by the fragment, and a missing message gives the general error dialog.
            if (ErrorCodes.strErrorToInt(message) ==
                7008
            ) {
                ErrorDialog.showInternetConnectionErrorDialog(this)
            } else {
                currentFragment?.displayError(ErrorCodes.getDictionaryByCode(message))
            }
        } ?: let {
            ErrorDialog.showGeneralError(this)
        }


    }

    fun continueSelected(){
        currentFragment?.hideError()
        // validate returns null on invalid input, which stops here; otherwise its string is the
        // method, identifier, passcode or new password, by stage.
        val data = currentFragment?.validate()
        data?.let {
            when(currentStage) {
                STEP_CHOOS_METHOD -> openIdentification(it)
                STEP_IDENTIFICATION -> {
                    resetPasswordViewModel.sendPasscode(it, selectedMethod)
                }
                STEP_VALIDATION -> {
                    // Kept because resetPassword later needs the same passcode along with the new
                    // password.
                    passcode = it
                    resetPasswordViewModel.confirmPasscode(it, userId)
                }
                STEP_NEW_PASS -> {
                    resetPasswordViewModel.resetPassword(userId, passcode = passcode, it)
                }
            }
        }
    }

    /**
     * Back steps one stage back; in other stages it does nothing, and backBtn is hidden once the
     * new password form opens.
     */
    override fun onBackPressed() {
        when(currentStage){
            STEP_CHOOS_METHOD ->super.onBackPressed()
            STEP_IDENTIFICATION -> openMethodFragment()
            STEP_VALIDATION -> openIdentification()
        }
    }

    private fun openSuccess() {
        val intent = Intent(this@ResetPasswordActivity,ResetSuccess::class.java)
        intent.putExtra("LOGIN_DATA", resetPasswordViewModel.loginUserData)
        startActivity(intent)
        // Finishing drops the reset flow so back from the success screen does not return to it.
        finish()
    }

    /**
     * Defaults to the last method so going back from validation reopens the same form; any value
     * other than SEND_BY_EMAIL picks the SMS fragment.
     */
    private fun openIdentification(method: String = selectedMethod){
        selectedMethod = method
        currentStage = STEP_IDENTIFICATION
        currentFragment = if(method == SEND_BY_EMAIL){
            ResetIdentificationFragmentEmail()
           } else {
               ResetIdentificationFragmentSMS()
           }
         replaceFragment()
    }

    private fun openValidation(){
        currentStage=2
        currentFragment = ResetIdentificationFragmentValidation()
        replaceFragment()

    }

    private fun openNewPassword(){
        currentStage=3
        backBtn.visibility= View.GONE
        currentFragment = ResetNewPasswordFragment()
        replaceFragment()
    }

    /**
     * Fragments never go on the back stack, so stages change only through these open methods and
     * onBackPressed; setContent then reads the header from the new fragment.
     */
    private fun replaceFragment(){
        currentFragment?.let { fragment ->
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragments_frame, fragment)
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .disallowAddToBackStack()
                .commit()
        }
        setContent()
    }

    private fun setContent(){
        val data = currentFragment?.getContent()
        titleResetPass.setText(data?.first)
        infoResetPass.setText(data?.second)

    }

    private fun setResendSubtitleContent(){
        infoResetPass.setTextKey("Verification_code_resend_subtitle")
    }

    private fun openMethodFragment(){
        currentStage= 0
        currentFragment = ChooseResetMethodFragment()
        replaceFragment()
    }

}
