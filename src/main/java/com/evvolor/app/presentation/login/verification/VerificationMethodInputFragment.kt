/*
 * Lets the user enter an email address or a phone prefix and number for login verification,
 * depending on the method held by the activity-scoped VerificationViewModel. onViewCreated fetches
 * that view model and its method before initView, and getAppScreenName, initText and every branch
 * depend on method. initView sets the header texts through the view model, hides the unused input,
 * refills the fields from the view model's data and installs input filters. The overrides
 * validate, show or hide inline errors, and saveData writes the field contents back to the view
 * model's data, the same value initText reads to refill the fields.
 */
package com.evvolor.app.presentation.login.verification

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.google.android.material.textfield.TextInputLayout
import com.evvolor.app.R
import com.evvolor.app.presentation.login.model.LoginConfiguration
import com.evvolor.app.presentation.login.verification.model.VerificationMethod
import com.evvolor.app.presentation.login.verification.model.VerificationViewModel
import com.evvolor.app.util.AppUtils
import com.evvolor.app.util.ValidationHelper
import com.evvolor.app.util.validate
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryEditText

class VerificationMethodInputFragment :
    VerificationLoginFragment(com.abbott.adc.freestyle.mfs.us.R.layout.fragment_verification_method_input) {

    /**
     * Both lateinit fields are assigned only in onViewCreated, so any member that reads them
     * before that throws.
     */
    private lateinit var verificationViewModel: VerificationViewModel
    private lateinit var method: VerificationMethod


    /**
     * Reads method, so this must not be called before onViewCreated has run.
     */
    override fun getAppScreenName(): String = "${method.name} login"


    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(
        view: View, savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Taken from the activity's store, so this fragment shares one instance, including data
        // and method, with anything else scoped to that activity.
        verificationViewModel =
            ViewModelProvider(activity as ViewModelStoreOwner)[VerificationViewModel::class.java]
        method = verificationViewModel.getVerificationMethod()
        initView()
    }

    private fun initView() {
        setParentText()

        val configuration = LoginConfiguration.getConfiguration(context)
        // Runs before the prefix default below, so restored text is already in the prefix field
        // when its emptiness is checked.
        initText()
        when (method) {
            VerificationMethod.Email -> {
                AppUtils.hide(requireView().findViewById<ConstraintLayout>(R.id.phoneInput))
                // The filter clears the hint on any edit and returns source unchanged, so email
                // input is never altered.
                requireView().findViewById<DictionaryEditText>(R.id.emailET)
                    .filters = arrayOf(InputFilter { source, start, _, dest, dstart, _ ->
                    requireView().findViewById<DictionaryEditText>(R.id.emailET).hint = ""
                    source
                })
            }
            VerificationMethod.Phone -> {
                AppUtils.hide(requireView().findViewById<ConstraintLayout>(R.id.emailInput))

                requireView().findViewById<TextInputLayout>(R.id.tilPhonePrefix)
                    .isEnabled = configuration.isPhonePrefixEnabled()
                // With a default prefix, an empty field is prefilled as "+972" for a prefix of "972",
                // and the hint is cleared so the label does not overlap the text.
                configuration.defaultPhonePrefix?.let {
                    requireView().findViewById<TextInputLayout>(R.id.tilPhonePrefix).hint = ""

                    // Prefills only an empty field, so a prefix just restored by initText is kept.
                    if (requireView().findViewById<DictionaryEditText>(R.id.phonePrefixET).text.isNullOrEmpty()) {
                        requireView().findViewById<DictionaryEditText>(R.id.phonePrefixET).setText("+$it")
                    }
                }
                requireView().findViewById<DictionaryEditText>(R.id.phoneET)
                    .filters = arrayOf(InputFilter { source, start, _, dest, dstart, _ ->
                    requireView().findViewById<DictionaryEditText>(R.id.phoneET).textDirection =
                        View.TEXT_DIRECTION_LTR
                    requireView().findViewById<DictionaryEditText>(R.id.phoneET).hint = ""
                    // Drops a "0" inserted at the start: typing "0" into an empty field yields
                    // nothing, while "0" after "5" is kept, and a pasted "05" passes because it is
                    // not exactly "0".
                    if (dstart == 0 && (source.toString() == "0")) {
                        return@InputFilter ""
                    }
                    source
                })
            }
        }
    }

    private fun initText() {
        verificationViewModel.data.let { newText ->
            if (newText.isEmpty()) {
                // With no saved data, the fields keep whatever the layout or the prefix default
                // gives them.
                return
            }

            when (method) {
                VerificationMethod.Email -> {
                    requireView().findViewById<DictionaryEditText>(R.id.emailET).setText(newText)
                }
                VerificationMethod.Phone -> {
                    // stored as "prefix-number"; the prefix goes into the prefix field and the number into the phone field
                    val separator = newText.indexOf('-')
                    // A '-' at index 0 or no '-' at all leaves the prefix field untouched.
                    if (separator > 0) {
                        requireView().findViewById<DictionaryEditText>(R.id.phonePrefixET)
                            .setText("+${newText.substring(0, separator)}")
                    }
                    // Example: "44-7700" gives prefix "+44" and number "7700"; with no '-',
                    // indexOf returns -1 and substring(0) keeps the whole text as the number.
                    val phoneNumber = newText.substring(newText.indexOf('-') + 1)
                    requireView().findViewById<DictionaryEditText>(R.id.phoneET).setText(phoneNumber)
                    requireView().findViewById<DictionaryEditText>(R.id.phoneET).textDirection = View.TEXT_DIRECTION_LTR
                }
            }

        }
    }

    override fun validate(): Boolean {
        return when (method) {
            VerificationMethod.Email -> {
                validateEmail()
            }
            VerificationMethod.Phone -> {
                validatePhone()
            }
        }
    }

    private fun validatePhone(): Boolean {
        return ValidationHelper.checkPhone(
            requireView().findViewById<DictionaryEditText>(R.id.phoneET),
            requireView().findViewById<DictionaryEditText>(R.id.phonePrefixET)
        )
    }

    private fun validateEmail(): Boolean {
        // checkEmailError reports an error as true, so it is negated to mean valid.
        return !ValidationHelper.checkEmailError(requireView().findViewById<DictionaryEditText>(R.id.emailET))
    }

    override fun displayError(error: String?) {
        validateTextInputLayout(false, error)
    }

    override fun hideError() {
        validateTextInputLayout(true)
    }


    private fun validateTextInputLayout(valid: Boolean, error: String? = null) {
        // Shadowed so a default message can be filled in when none is passed.
        var error = error
        when (method) {
            VerificationMethod.Email -> {
                val isEmailFilled =
                    requireView().findViewById<DictionaryEditText>(R.id.emailET).text?.isNotEmpty() == true
                // A null error comes from hideError or displayError(null); the message then
                // depends on the field: empty picks the "Fill_fields_inline_error" entry, filled
                // picks method.error.
                if (error == null) {
                    error = Dictionary.get(method.error)
                        .takeIf { isEmailFilled } // if field is not empty, it's not an empty field error (that has its own text)
                        ?: Dictionary.get("Fill_fields_inline_error")
                }
                requireView().findViewById<TextInputLayout>(R.id.tilEmail)
                    .validate(error, valid)
            }
            VerificationMethod.Phone -> {
                val isPhoneFilled =
                    requireView().findViewById<DictionaryEditText>(R.id.phoneET).text?.isNotEmpty() == true
                if (error == null) {
                    error = Dictionary.get(method.error)
                        .takeIf { isPhoneFilled } // if field is not empty, it's not an empty field error (that has its own text)
                        ?: Dictionary.get("Fill_fields_inline_error")
                }

                requireView().findViewById<TextInputLayout>(R.id.tilPhone)
                    .validate(error, valid)
            }
        }
    }

    fun setParentText() {
        // Publishes the header and the subtitle for the current method as one pair, so both texts
        // change together.
        val subTitleMsg = verificationViewModel.getSubtitleByMethod()
        verificationViewModel.fieldTextContent.value = Pair(
            Dictionary.get("Log_in_header"), Dictionary.get(subTitleMsg)
        )
    }

    override fun saveData() {
        // For Phone, the number and the prefix without '+' are combined by
        // ValidationHelper.getUserPhone, which produces the value initText later splits.
        verificationViewModel.data = when (method) {
            VerificationMethod.Email -> email
            VerificationMethod.Phone -> ValidationHelper.getUserPhone(
                phone,
                phonePrefix
            )
        }
    }

    /**
     * These getters read the views on every access, so they need the fragment's view to exist.
     */
    private val phone: String
        get() = requireView().findViewById<DictionaryEditText>(R.id.phoneET).text.toString()

    /**
     * Every '+' is removed, so "+44" becomes "44", matching initText, which adds the '+' back when
     * restoring.
     */
    private val phonePrefix: String
        get() = requireView().findViewById<DictionaryEditText>(R.id.phonePrefixET).text.toString()
            .replace("+", "")

    private val email: String
        get() = requireView().findViewById<DictionaryEditText>(R.id.emailET).text.toString()
}
