/*
 * Runs the login verification step in which the user types a six-character code sent by phone or
 * email, using a view model scoped to the hosting activity. Once every cell is filled, the code is
 * saved in the view model and the activity is told to continue. A resend countdown runs on two
 * paths that share `isTimerRunning`. A `Timer` reveals the resend button after the waiting period,
 * while a coroutine ticks an mm:ss label. If the code has expired, both are stopped and resend is
 * offered at once. Each resend uses up a retry, and once none are left the resend section is
 * swapped for a max-retry section.
 */
package com.evvolor.app.presentation.login.verification

import android.content.res.Resources
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.get

import com.abbott.adc.freestyle.mfs.us.R
import com.bellato.smsconfirmationview.SmsConfirmationView
import com.bellato.smsconfirmationview.setSymbolBorderColor
import com.bellato.smsconfirmationview.setSymbolHeight
import com.bellato.smsconfirmationview.setSymbolWidth
import com.evvolor.app.lib.ErrorCodes
import com.evvolor.app.presentation.login.verification.model.VerificationMethod
import com.evvolor.app.presentation.login.verification.model.VerificationViewModel
import com.evvolor.app.util.AppUtils.hide
import com.evvolor.app.util.AppUtils.show
import com.evvolor.app.util.hideKeyboard
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.resource.Resource
import com.evvolor.core.resource.Status
import com.evvolor.core.utils.Utils
import com.evvolor.core.utils.replacePlaceHolder

import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.fragment_confirm_validation.*
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class VerificationCodeValidationFragment :
    VerificationLoginFragment(R.layout.fragment_confirm_validation) {

    companion object {}

    private lateinit var method: VerificationMethod
    private lateinit var verificationViewModel: VerificationViewModel
    /**
     * Replaced by a new instance on every `setTimer` call, so `cancel` only affects the countdown
     * that is currently pending.
     */
    var timer = Timer()
    /**
     * Shared by the countdown loop, the timer task, `hideError` and `handleExpiredCode`, and
     * cleared when any of them ends the countdown.
     */
    var isTimerRunning = true
    /**
     * 60000 ms gives a 60-second countdown that starts at "01:00".
     */
    private val delayTimeForResendingCode = 60000L


    override fun getAppScreenName() =
        method.name + " login code"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        verificationViewModel = ViewModelProvider(activity as ViewModelStoreOwner).get()

        // Must be set before `initView`, because the disclaimer, the parent text and the screen
        // name all read the lateinit `method`.
        method = verificationViewModel.getVerificationMethod()
        initView()

        verificationViewModel.resendPasscodeState.observe(this) { resource ->
            handleResendCode(resource)
        }

        // Fills the cells with a passcode supplied by the view model.
        verificationViewModel.observeAutoPasscode(this) { passcode ->
            validationView.setEnteredCode(passcode)
        }
    }

    private fun initView() {
        setCodeCells()
        setParentText()
        setTimer()

        resendCodeTxt.show()
        resendTimer.show()
        resendCodeBtn.setOnClickListener {
            resendCode()
        }
        disclaimer.show()
        disclaimer.setTextKey(getDisclaimer())

        // Underlines the whole current label of the resend button.
        val content = SpannableString(resendCodeBtn.text)
        content.setSpan(UnderlineSpan(), 0, content.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        resendCodeBtn.text = content
    }

    private fun getDisclaimer() = method.disclaimer

    private fun setCodeCells() {
        val cellsWidth = getCellsWidth()

        validationView.setSymbolWidth(cellsWidth.toInt())
        validationView.setSymbolHeight(cellsWidth.toInt())

        // Any edit clears a shown error first, and a complete code is saved and then passed on to
        // the activity.
        validationView.onChangeListener = object : SmsConfirmationView.OnChangeListener {
            override fun onCodeChange(code: String, complete: Boolean) {
                hideError()

                if (complete) {
                    verificationViewModel.savePasscode(code)
                    (activity as VerificationLoginActivity).continueSelected()
                }
            }
        }

    }

    private fun resendCode() {
        resendCodeBtn.hide()
        validationView.setEnteredCode("")

        hideError()

        // A positive result from `updateRetries` allows another resend; otherwise the user is
        // shown the max-retry section.
        if (verificationViewModel.updateRetries() > 0) {
            verificationViewModel.resendPasscode()
        } else {
            resendCodeSection.hide()
            maxRetrySection.show()
        }
    }

    /**
     * Takes six equal cells from the system display width minus 80 dp of padding. For example,
     * 1080 px minus 220 px leaves 860 px, so each cell is about 143 px.
     */
    private fun getCellsWidth(): Float {
        val screenWidth = Resources.getSystem().displayMetrics.widthPixels
        val padding = Utils.dpToPx(context, 80f)
        val extraSpace = screenWidth - padding
        return (extraSpace / 6).toFloat()
    }

    private fun handleResendCode(resource: Resource<String>) {
        when (resource.status) {
            // Only a successful resend restarts the countdown. A failed resend offers the button
            // again; other statuses leave the button state as it is.
            Status.SUCCESS -> {
                updateResendButtonState()
            }

            Status.ERROR -> {
                resendCodeBtn.show()
            }

            else -> {
            }
        }
    }

    private fun updateResendButtonState() {
        resendCodeBtn.hide()
        resendCodeTxt.show()
        resendTimer.show()
        setTimer()
    }

    /**
     * The `TimerTask` runs off the main thread, so it posts its view changes through `MainScope`.
     * The null checks cover a view that was destroyed before the delay ran out.
     */
    private fun setTimer() {
        isTimerRunning = true
        timer = Timer()

        // Offer the resend button once the waiting period is over
        timer.schedule(object : TimerTask() {
            override fun run() {
                MainScope().launch {
                    if (resendCodeBtn != null) {
                        resendCodeBtn.show()
                    }
                    if (resendCodeTxt != null) {
                        resendCodeTxt.hide()
                    }
                    if (resendTimer != null) {
                        resendTimer.hide()
                    }
                    isTimerRunning = false
                    timer.cancel()
                }
            }
        }, delayTimeForResendingCode)

        // Countdown shown as mm:ss, stops when the view is gone
        MainScope().launch {
            // Counts from 60 down to 0, showing "01:00" through "00:00" once per second.
            var counter = (delayTimeForResendingCode / 1000).toInt()
            while (isTimerRunning && counter >= 0) {
                if (resendTimerTxt != null) {
                    val minutes = counter / 60
                    val seconds = counter % 60
                    resendTimerTxt.text = String.format("%02d:%02d", minutes, seconds)
                    delay(1000)
                    counter--
                } else {
                    // With the view gone, the flag is cleared so that the loop ends instead of
                    // spinning.
                    isTimerRunning = false
                }
            }
        }
    }

    override fun validate(): Boolean {
        // The code counts as valid only when exactly six characters have been entered.
        val isValidated = validationView.getEnteredCode().length == 6

        if (!isValidated) {
            displayError(Dictionary.get("Forget_password_verification_error"))
        } else {
            hideKeyboard()
        }

        return isValidated
    }

    override fun displayError(errorMessage: String?) {
        // An expired code is detected by comparing the message with the dictionary text for error
        // code "7032".
        if (isExpiredCode(errorMessage)) {
            handleExpiredCode()
        } else {
            validationView.setEnteredCode("")
            validationView.setSymbolBorderColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.red_500
                )
            )

            validationCodeError.setTextKey("Login_code_verification_error")
            validationCodeError.show()
        }

    }

    private fun handleExpiredCode() {
        expiredCodeText.show()
        resendCodeBtn.show()
        resendLinearLayout.hide()
        didntGetCodeText.hide()

        // Resets the label to the full period, "01:00".
        var counter = (delayTimeForResendingCode / 1000).toInt()

        val timerText: TextView? = resendTimerTxt
        timerText?.let {
            val minutes = counter / 60
            val seconds = counter % 60

            timerText.text = String.format("%02d:%02d", minutes, seconds)
        }

        // Stopping the loop and the timer also leaves `isTimerRunning` false, so `hideError` will
        // no longer hide the resend button.
        isTimerRunning = false
        timer.cancel()
    }

    private fun isExpiredCode(errorMessage: String?): Boolean {
        return errorMessage == ErrorCodes.getDictionaryByCode("7032")
    }

    override fun hideError() {
        expiredCodeText.hide()
        // The button stays hidden only while a countdown is active, so it stays visible after
        // expiry or after the countdown ends.
        if (isTimerRunning) {
            resendCodeBtn.hide()
        }
        resendLinearLayout.show()
        didntGetCodeText.show()

        validationView.setSymbolBorderColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.transparent
            )
        )

        validationCodeError.hide()
    }

    fun setParentText() {
        val user = verificationViewModel.data
        // The `when` covers Phone and Email, and each inserts the user data into its own
        // dictionary template.
        val contentFormatted = when (method) {
            VerificationMethod.Phone -> Dictionary.get("Enter_code_phone").replacePlaceHolder(user)
            VerificationMethod.Email -> Dictionary.get("Enter_code_email").replacePlaceHolder(user)
        }
        // Publishes the title and the formatted body together as one pair.
        verificationViewModel.fieldTextContent.value =
            Dictionary.get("Enter_code") to contentFormatted
    }
}
