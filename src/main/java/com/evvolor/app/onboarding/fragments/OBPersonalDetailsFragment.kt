/*
 * Collects first name, last name, birth date and gender during onboarding, prefilling each from
 * the UserEvvolor singleton and handing them to OBPersonalDetailsViewModel, which is shared at
 * activity scope. onViewCreated fetches the view model before initView and autocompleteUserData
 * run, because prefill writes the birthday into it. Gender lives in the fragment's gender field
 * and is kept in step with two mutually exclusive toggle views, while the birthday lives only in
 * the view model. validate checks all four inputs and shows inline errors, and save passes the
 * names and gender to savePersonalData.
 */
package com.evvolor.app.onboarding.fragments

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.evvolor.app.R
import com.evvolor.app.onboarding.fragments.base.OBBaseFragment
import com.evvolor.app.onboarding.personalInfo.GenderItemView
import com.evvolor.app.onboarding.viewModels.OBPersonalDetailsViewModel
import com.evvolor.app.presentation.common.util.AnalyticsUtils
import com.evvolor.app.util.AppUtils
import com.evvolor.app.util.BottomSheetHelpers
import com.evvolor.app.util.DateUtils.toCalendar
import com.evvolor.app.util.ValidationHelper
import com.evvolor.app.util.validate
import com.evvolor.core.UserEvvolor
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.utils.Utils
import kotlinx.android.synthetic.main.ob_personal_details_fragment.*
import java.util.Calendar

class OBPersonalDetailsFragment : OBBaseFragment(com.abbott.adc.freestyle.mfs.us.R.layout.ob_personal_details_fragment) {

    override val hasOption = false
    override fun getSegmentTag(): ArrayList<String> = arrayListOf("registration")

    override fun getAppScreenName(): String = "Set up account"

    /**
     * 0 means no gender chosen; 1 and 2 are the values given to the male and female views in
     * initView.
     */
    private var gender: Int = 0

    private lateinit var viewModel: OBPersonalDetailsViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Asking the activity's ViewModelProvider returns the same instance to every fragment of
        // that activity that requests this class.
        viewModel = ViewModelProvider(requireActivity()).get(OBPersonalDetailsViewModel::class.java)

        initView()
        // Must run after the view model is assigned, since it may write viewModel.birthday.
        autocompleteUserData()
    }

    override fun save() {
        viewModel.savePersonalData(
                firstname = firstNameET.text.toString(),
                lastname = lastNameET.text.toString(),
                genderValue = gender
        )
    }

    private fun initView() {
        confirmBtn.apply {
            segmentName = "register"
            segmentTag = this@OBPersonalDetailsFragment.segmentTag
            setTextKey("Login_register")
        }
        AppUtils.show(havingProblemView)

        male.apply {
            setData("Login_male", com.abbott.adc.freestyle.mfs.us.R.drawable.ic_gender_male, 1)

            setOnClickListener {
                reportGenderPressed(it)
                female.isSelected = false
                // The other view is cleared first and then this one toggles, so at most one is
                // ever selected, and tapping the selected one again deselects it.
                isSelected = !isSelected
                // For example, tapping male while female is selected leaves only male selected and
                // sets gender to 1, and a second tap sets it back to 0.
                gender = if (isSelected) genderValue else 0
            }
        }

        female.apply {
            setData("Login_female", com.abbott.adc.freestyle.mfs.us.R.drawable.ic_gender_female, 2)

            setOnClickListener {
                reportGenderPressed(it)
                male.isSelected = false
                isSelected = !isSelected
                gender = if (isSelected) genderValue else 0
            }
        }

        birthdayET.setOnClickListener { openBirthdayBottomSheet() }
    }

    private fun reportGenderPressed(v: View) {
        v.run {
            if (this is GenderItemView) {
                // Any genderValue other than 1 is reported as female_gender.
                val trackName = if (genderValue == 1) "male_gender" else "female_gender"
                val text = findViewById<DictionaryTextView>(R.id.label).text.toString()
                AnalyticsUtils.reportButton(trackName, text, segmentTag)
            }
        }
    }

    private fun autocompleteUserData() {
        val userEvvolor = UserEvvolor.getInstance()

        val userFirstName = userEvvolor.getfNameUser()
        userFirstName?.guard {
            firstNameET.setText(it)
        }

        val userLastName = userEvvolor.getlNameUser()
        userLastName?.guard {
            lastNameET.setText(it)
        }

        val birthDateUser = userEvvolor.birthDateUser
        birthDateUser?.guard {
            val birthDate = AppUtils.toDate(it)
            viewModel.birthday = birthDate
            birthdayET.setText(com.evvolor.core.utils.Utils.dateFormat(birthDate))
        }

        // A stored value that matches neither view still sets gender but selects no view, so
        // genderValidation will fail until the user taps one.
        userEvvolor.gender.guard {
            gender = it
            male.isSelected = it == male.genderValue
            female.isSelected = it == female.genderValue
        }
    }

    private fun openBirthdayBottomSheet() {
        // latest selectable birth date: 18 years and one day ago
        val calendar = Calendar.getInstance().apply {
            // Going 18 years back and then one more day means that on the 10th of a month, the
            // last selectable date is the 9th of that month 18 years earlier.
            add(Calendar.YEAR, -18)
            add(Calendar.DATE, -1)
        }

        // The picker opens on the saved birthday, or on the latest allowed date if none is set,
        // and a pick updates both the view model and the field text.
        BottomSheetHelpers.openBottomSheetDatePickerNewStyle(
                fragManager = childFragmentManager,
                defaultDate = viewModel.birthday?.toCalendar() ?: calendar,
                accessEnd = calendar,
                selected = {
                    viewModel.birthday = it
                    val dateFormat = Utils.dateFormat(it)
                    birthdayET.setText(dateFormat)
                }
        )
    }

    private fun genderValidation(): Boolean {
        val isValid = male.isSelected || female.isSelected
        // The label is marked selected only when neither gender is chosen.
        genderText.isSelected = !isValid
        if (isValid) AppUtils.hide(genderError) else AppUtils.show(genderError)
        return isValid
    }

    override fun validate(): Boolean {
        val mandatory = Dictionary.get("Login_error_message")

        val isBirthdateValid = tilBirth.validate(mandatory, !birthdayET.text.isNullOrEmpty())

        // The format check runs only when the field is non-empty, and otherwise the result is
        // false and the mandatory-field message stays shown.
        val isFirstNameValid = tilFirstName.validate(mandatory, !firstNameET.text.isNullOrEmpty()).run {
            if (this) {
                val errorValueKey = "First_name_invalid_inline_error"
                tilFirstName.validate(Dictionary.get(errorValueKey), ValidationHelper.validateFirstName(firstNameET))
            } else false
        }

        val isLastNameValid = tilLastName.validate(mandatory, !lastNameET.text.isNullOrEmpty()).run {
            if (this) {
                val errorValueKey = "Last_name_invalid_inline_error"
                tilLastName.validate(Dictionary.get(errorValueKey), ValidationHelper.validateLastName(lastNameET))
            } else false
        }

        val isGenderValid = genderValidation()

        return isBirthdateValid && isFirstNameValid && isLastNameValid && isGenderValid
    }

    // runs the block only for a non-blank value that isn't the literal "null"
    private fun String?.guard(block: (String) -> Unit) {
        if (!isNullOrBlank() && isNotEmpty() && this != "null") {
            block(this)
        }
    }

    /**
     * Runs the block for any non-null value, including 0.
     */
    private fun Int?.guard(block: (Int) -> Unit) {
        if (this != null) {
            block(this)
        }
    }
}
