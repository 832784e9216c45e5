/*
 * A password field with three requirement labels (length, letter, digit) that change color as the
 * user types. Edits flow from etPassword through PasswordValidator's TextWatcher into LiveData.
 * The view observes that LiveData only while it is attached to a window, sets each label to the
 * default or grey color, and then calls updatedListener. isValid() also paints unmet labels with
 * the error color and passes the overall result to tilPasswordLayout before returning.
 */
package com.evvolor.app.onboarding.passwordValidator

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.util.validate
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.utils.Utils

import kotlin.math.roundToInt

import kotlinx.android.synthetic.main.password_validator_view.view.*

class PasswordValidatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

    // Called after every recolor, both from typing and from isValid(), so the host can refresh any
    // UI that depends on the password.
    var updatedListener: (() -> Unit)? = null
    private var viewModel = PasswordValidator()
    private val observer = object : Observer<PasswordValidation> {
        override fun onChanged(result: PasswordValidation) {
            // While typing, labels only switch between the default and grey colors; the error
            // color comes only from isValid().
            tvValidateCharacters.setTextColor(getTextViewColor(result.validationLength()))
            tvValidateLetter.setTextColor(getTextViewColor(result.validationContainsCharacter()))
            tvValidateNumber.setTextColor(getTextViewColor(result.validationContainsNumber()))

            updatedListener?.invoke()
        }
    }

    init {
        inflate(context, R.layout.password_validator_view, this)

        // The watcher is attached here, but label updates arrive only after onAttachedToWindow
        // registers the observer.
        etPassword.addTextChangedListener(viewModel.getPasswordTextWatcher())

        tvValidateCharacters.isEnabled = false
        tvValidateLetter.isEnabled = false
        tvValidateNumber.isEnabled = false

        tvValidateCharactersComma.textSize = Utils.convertSize(11f)
        tvValidateLetterComma.textSize = Utils.convertSize(11f)

        tvValidateCharacters.textSize = Utils.convertSize(11f)
        tvValidateLetter.textSize = Utils.convertSize(11f)
        tvValidateNumber.textSize = Utils.convertSize(11f)

        // The comma separators get their gap on the trailing side of the reading direction
        val endIconPaddingStart = if (Dictionary.isRtl()) Utils.dpToPx(context, 3f).roundToInt() else 0
        val endIconPaddingEnd = if (Dictionary.isRtl()) 0 else Utils.dpToPx(context, 3f).roundToInt()

        tvValidateCharactersComma.setPadding(endIconPaddingStart, tvValidateCharactersComma.paddingTop, endIconPaddingEnd, tvValidateCharactersComma.paddingBottom)
        tvValidateLetterComma.setPadding(endIconPaddingStart, tvValidateLetterComma.paddingTop, endIconPaddingEnd, tvValidateLetterComma.paddingBottom)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // observeForever ignores lifecycle, so only the matching removeObserver in
        // onDetachedFromWindow stops updates; LiveData also sends the current value on
        // registration, which paints the labels at once.
        viewModel.passwordResult.observeForever(observer)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        viewModel.passwordResult.removeObserver(observer)
    }

    private fun getTextViewColor(isValid: Boolean): Int {
        return if (isValid) {
            ContextCompat.getColor(context, R.color.default_text)
        } else {
            ContextCompat.getColor(context, android.R.color.darker_gray)
        }
    }

    // Marks each unmet requirement in the error color and reports the overall result to
    // tilPasswordLayout; labels for met requirements keep the color the observer last set.
    private fun validateTvValidateTextView() {
        viewModel.passwordResult.value?.run {

            var isValid = true

            if (!validationLength()) {
                tvValidateCharacters.setTextColor(resources.getColor(R.color.error))
                isValid = false
            }

            if (!validationContainsCharacter()) {
                tvValidateLetter.setTextColor(resources.getColor(R.color.error))
                isValid = false
            }

            if (!validationContainsNumber()) {
                tvValidateNumber.setTextColor(resources.getColor(R.color.error))
                isValid = false
            }
            tilPasswordLayout.validate("", isValid = isValid)

            updatedListener?.invoke()
        }
    }

    // Overrides the View method so the focus listener goes to the inner EditText instead of this
    // FrameLayout.
    override fun setOnFocusChangeListener(listener: View.OnFocusChangeListener) {
        etPassword.onFocusChangeListener = listener
    }

    fun setHint(hint: String) {
        etPassword.hint = hint
    }

    // Shows the error colors as a side effect, then applies the combined PASSWORD pattern; returns
    // false when no value is held.
    fun isValid(): Boolean {
        validateTvValidateTextView()
        return viewModel.passwordData.value?.isValid() ?: false
    }

    fun getPassword(): String {
        return viewModel.passwordData.value?.password ?: ""
    }
}
