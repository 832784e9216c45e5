/*
 * Custom layout that pairs a phone field with a country-code field; initCustomView loads it, and
 * validate and getData read it back. Tapping the code field opens CountryCodeBottomSheet, which
 * calls CountryCodeSelected to update both the held PhoneWithPrefix and the field. Finishing the
 * phone field notifies the delegate.
 */
package com.evvolor.app.profile.phone

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import com.evvolor.app.databinding.PhoneWithPrefixViewBinding
import com.evvolor.app.util.ValidationHelper
import com.evvolor.app.util.onDone
import com.evvolor.app.util.validate
import com.evvolor.core.dictionary.Dictionary

class PhoneWithPrefixView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs), CountryCodeBottomSheetListener {
    private val _binding: PhoneWithPrefixViewBinding =
        PhoneWithPrefixViewBinding.inflate(LayoutInflater.from(context), this, true)

    private var fragmentManager: FragmentManager? = null
    private var phoneWithPrefixData: PhoneWithPrefix? = null
    var delegate: PhoneWithPrefixViewListener? = null

    /**
     * Prepends "+" to the chosen code, so "44" becomes "+44", and keeps the held data and the
     * visible field in step.
     */
    override fun CountryCodeSelected(value: String) {
        if (!value.startsWith("+")) {
            phoneWithPrefixData?.prefix = "+$value"
            _binding?.countryET?.setText("+$value")
        }
    }

    fun initCustomView(
        fragmentManager: FragmentManager,
        data: PhoneWithPrefix,
        listener: PhoneWithPrefixViewListener?
    ) {
        this.fragmentManager = fragmentManager
        this.phoneWithPrefixData = data
        this.delegate = listener
        _binding.phoneET.setText(data.phoneNumber)
        _binding.countryET.setText(data.prefix)

        _binding.phoneET.onDone {
            this@PhoneWithPrefixView.delegate?.onPhoneDoneEditing()
        }
        _binding.countryET.setOnClickListener {
            val countryCodeBottomSheet: CountryCodeBottomSheet = CountryCodeBottomSheet()
            countryCodeBottomSheet.delegate = this
            countryCodeBottomSheet.show(
                fragmentManager,
                "CountryCodeBottomSheet"
            )
        }
    }

    /**
     * Runs the empty check first and returns at the first failure, so the format check with its
     * dictionary message only runs on a non-empty number.
     */
    fun validate(): Boolean {
        //validate Phone
        if (!_binding.phoneLayout.validate(
                isValid = !TextUtils.isEmpty(_binding.phoneET.text)
            )
        ) return false
        if (!_binding.phoneLayout.validate(
                Dictionary.get("Phone_invalid_inline_error"),
                ValidationHelper.checkPhone(_binding.phoneET, _binding.countryET)
            )
        ) return false
        return true
    }

    /**
     * Only the number is read back from its field; the prefix stays as last set by initCustomView
     * or CountryCodeSelected. Before initCustomView runs, an empty pair is returned.
     */
    fun getData(): PhoneWithPrefix {
        phoneWithPrefixData?.phoneNumber = _binding.phoneET.text.toString()
        return phoneWithPrefixData ?: PhoneWithPrefix("", "")
    }

    fun showHidePhoneLayoutError(error: String?, isValid: Boolean) {
        _binding.phoneLayout.validate(
           error,
            isValid
        )
    }
}
