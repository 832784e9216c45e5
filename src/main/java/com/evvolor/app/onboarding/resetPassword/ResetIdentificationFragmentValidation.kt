/*
 * Drives the six-digit verification-code step of the password reset flow. When the code view
 * reports a complete entry, it asks ResetPasswordActivity to continue, and validate() returns the
 * entered code only when it has six characters. The ResetPasswordViewModel is scoped to the
 * activity and performs resends. Each successful resend uses up one try and flips the resend
 * button's enabled state, and a java.util.Timer flips it back after a delay.
 */
package com.evvolor.app.onboarding.resetPassword

import android.content.res.Resources
import android.os.Bundle
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.abbott.adc.freestyle.mfs.us.R
import com.bellato.smsconfirmationview.SmsConfirmationView
import com.bellato.smsconfirmationview.setSymbolBorderColor
import com.bellato.smsconfirmationview.setSymbolHeight
import com.bellato.smsconfirmationview.setSymbolWidth
import com.evvolor.app.util.AppUtils
import com.evvolor.auth.resetPassword.ResetPasswordViewModel
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.resource.Resource
import com.evvolor.core.resource.Status
import com.evvolor.core.utils.Utils
import java.util.Timer
import java.util.TimerTask
import kotlinx.android.synthetic.main.fragment_reset_validation.*

@StabilityInferred(parameters = 0)
class ResetIdentificationFragmentValidation :
    ResetPasswordFragment(R.layout.fragment_reset_validation) {

    // Scoped to the activity, so this fragment and the activity work with the same instance and
    // its resend state.
    private lateinit var resetPasswordViewModel: ResetPasswordViewModel
    // Decremented on each successful resend; after five successes it reaches zero and the resend
    // button is hidden.
    private var maxResendTries: Int = 5
    // A single Timer serves the whole fragment; its tasks run on the Timer's own background
    // thread, and it is cancelled in onDestroy.
    private var timer = Timer()
    // Delay in milliseconds (60 seconds) before a scheduled toggle of the resend button.
    private val delayTimeForResendingCode = 60000L

    companion object {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        resetPasswordViewModel =
            ViewModelProvider(activity as ViewModelStoreOwner).get(ResetPasswordViewModel::class.java)

        val cellsWidth = getCellsWidth()
        validationView.apply {
            setSymbolWidth(cellsWidth.toInt())
            setSymbolHeight(cellsWidth.toInt())
        }

        // after getting all digits as input
        validationView
            .setOnChangeListener(object : SmsConfirmationView.OnChangeListener {
                override fun onCodeChange(code: String, isComplete: Boolean) {
                    if (isComplete) (activity as ResetPasswordActivity).continueSelected()
                }
            })

        // LiveData replays its current value to a new observer; capturing that value here lets the
        // observer skip the replay by identity, so an older resend result neither uses up a try
        // nor toggles the button.
        val earlierResendState = resetPasswordViewModel.resendPasscodeState.value
        resetPasswordViewModel.resendPasscodeState.observe(this, {
            if (earlierResendState != null && it === earlierResendState) return@observe
            it.run {
                handleUpdates(this)
            }
        })

        // Clears the error and the entered digits before requesting a new code; the button changes
        // only when the request reports SUCCESS.
        resendCode.setOnClickListener {
            hideError()
            validationView.setEnteredCode("")
            resetPasswordViewModel.resendPasscode()
        }

        // Schedules the first toggle of the resend button for 60 seconds after the view is
        // created.
        setTimer()
    }

    // Example: a 1080 px wide screen at density 2.625 loses 210 px to the 80 dp margin, leaving
    // 870 px, so each of the six square cells is 145 px.
    private fun getCellsWidth(): Float {
        val displayMetrics = Resources.getSystem().displayMetrics
        val displayWidth = displayMetrics.widthPixels
        val tilWidth = displayWidth - Utils.dpToPx(context, 80f)
        val symbolCount = 6
        return (tilWidth / symbolCount).toFloat()
    }

    // Only SUCCESS changes anything; every other status is ignored here.
    private fun handleUpdates(resource: Resource<String>) {
        when (resource.status) {
            Status.SUCCESS -> {
                updateResendButtonState()
            }
            else -> {
            }
        }
    }

    // Toggles the button at once and schedules a second toggle after the delay, so it returns to
    // its earlier enabled state 60 seconds later.
    private fun updateResendButtonState() {
        maxResendTries--

        val resendButton = resendCode

        resendButton.let {
            if (maxResendTries <= 0)
                it.visibility = View.GONE
        }

        setResendButtonUi()
        setTimer()
    }

    // Each call adds a new task to the same Timer without cancelling earlier pending ones.
    private fun setTimer() {
        timer.schedule(object : TimerTask() {
            override fun run() {
                setResendButtonUi()
            }
        }, delayTimeForResendingCode)
    }

    // Flips isEnabled rather than setting it, so the button's state depends on how many toggles
    // have run; it posts to the UI thread because Timer tasks arrive on a background thread, and
    // does nothing once there is no activity.
    private fun setResendButtonUi() {
        activity?.runOnUiThread {
            val resendButton = resendCode
            resendButton.let {
                it.isEnabled = !it.isEnabled
            }
        }
    }

    // Any length other than six, including nothing entered, shows the verification error and
    // returns null so the flow does not advance.
    override fun validate(): String? {
        val passCode = validationView.enteredCode
        val emptyValidation = passCode.length == 6

        if (!emptyValidation) {
            val error = Dictionary.get("Forget_password_verification_error")
            displayError(error)
        }

        return if (emptyValidation) passCode else null
    }

    override fun getContent() = Pair(
        Dictionary.get("Verification_code_title"),
        Dictionary.get("Verification_code_subtitle")
    )

    // Restores the transparent cell borders that displayError turned to the error color.
    override fun hideError() {
        validationView
            .setSymbolBorderColor(ContextCompat.getColor(requireContext(), R.color.transparent))
        AppUtils.hide(validationCodeError)
    }

    override fun displayError(errorMsg: String) {
        validationView
            .setSymbolBorderColor(ContextCompat.getColor(requireContext(), R.color.error))
        validationCodeError.run {
            text = errorMsg
            AppUtils.show(this)
        }
    }

    override fun getScreenName(): String {
        return "Reset Password Verification Code"
    }

    // Cancels pending toggles so none run after the fragment is destroyed.
    override fun onDestroy() {
        timer.cancel()
        super.onDestroy()
    }
}
