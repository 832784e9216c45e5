/*
 * Lets the user edit birth date, initial weight and waist circumference in a bottom sheet and send
 * them to the server through InfoHealthProfileViewModel. The fields are first filled from the
 * UserEvvolor live data, then overwritten by the view model's birthDate, initWeight and circu
 * LiveData, which the picker sheets write into. Tapping save shows a loading dialog and calls
 * sendDataToServer. The liveDataResult observer then either stores the data and closes the sheet,
 * or shows an error. Apart from the form, when the weight history holds exactly one entry that
 * differs from the user's initial weight, a new weight record is written through WeightViewModel.
 */
package com.evvolor.app.healthProfile

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.abbott.adc.freestyle.mfs.us.R
import com.google.android.material.textfield.TextInputLayout
import com.evvolor.app.AnalyticsBaseBottomSheet
import com.evvolor.app.ErrorDialog
import com.evvolor.app.R.id
import com.evvolor.app.domains.weight.model.WeightViewModel
import com.evvolor.app.healthProfile.model.InfoHealthProfileViewModel
import com.evvolor.app.lib.ErrorCodes
import com.evvolor.app.loading.EvvolorLoadingDialog
import com.evvolor.app.util.BottomSheetHelpers
import com.evvolor.app.util.bottomSheet.cmAndInch.getCmOrInchWithOneQuoteLabel
import com.evvolor.app.util.bottomSheet.weight.getWeightWithLabel
import com.evvolor.app.util.bottomSheet.weight.getWeightWithLabelNoConvert
import com.evvolor.core.Core
import com.evvolor.core.UserEvvolor
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryEditText
import com.evvolor.core.resource.Status
import com.evvolor.core.utils.getCalendar
import com.evvolor.core.utils.Utils
import com.evvolor.logger.Logger
import com.evvolor.weightlib.WeightHelper
import com.evvolor.weightlib.db.WaistDatabase
import com.evvolor.weightlib.db.WeightDatabase
import com.evvolor.weightlib.model.ScaleData
import java.text.ParseException
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EditInfoBottomSheet : AnalyticsBaseBottomSheet() {
    val TAG = "EditInfoBottomSheet"
    lateinit var infoHealthProfileViewModel: InfoHealthProfileViewModel
    private var loadingDialog: EvvolorLoadingDialog? = null
    private lateinit var weightViewModel: WeightViewModel

    override fun getScreenName(): String {
        return "Edit Health Profile"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Puts the form into the base sheet's fragment_container. Every later findViewById for the
        // form's fields depends on this inflation running first.
        View.inflate(context, R.layout.bottom_sheet_edit_info, view.findViewById(R.id.fragment_container))

        // The circumference field stays visible only when the preference is true. A missing key
        // reads as false, which hides it.
        if (Core.instance.sharedPreferences.getBoolean("CIRCUMFERENCE", false)) {
        } else {
            requireView().findViewById<TextInputLayout>(R.id.tilCircu).visibility =
                View.GONE
        }

        // Runs on every emission of the user live data and refills the birth and initial weight
        // fields from the stored user. A later emission therefore replaces whatever the pickers
        // last displayed.
        val userEvvolor = Observer<UserEvvolor> {

            requireView().findViewById<DictionaryEditText>(R.id.etBirth).setText(
                getBirthDateUser()
            )
            requireView().findViewById<DictionaryEditText>(R.id.etInitWeight).setText(
                getWeightWithLabel(
                    it.initialWeight
                )
            )

            // The waist history count is read on the IO dispatcher and the text is set on Main.
            // The view is reached through the nullable view property because the sheet may be gone
            // by then. "-" is shown when the history is empty.
            CoroutineScope(Dispatchers.IO).launch {
                val size = WaistDatabase.getInstance().waistHistory().getAllWaistSync().size
                launch(Dispatchers.Main) {
                    val circumf = this@EditInfoBottomSheet.view?.findViewById<EditText>(R.id.etCircu)
                    if (size > 0) circumf?.setText(
                        it.waistUser.getCmOrInchWithOneQuoteLabel(
                            round = 1
                        )
                    ) else circumf?.setText("-")
                }
            }

            CoroutineScope(Dispatchers.IO).launch {
                val weightList = WeightDatabase.getInstance().weightHistory().getAllWeightSync()
                // For example, one stored weight of 80.0 and an initialWeight of 82.0 leads to
                // saveManualWeight(82.0). With zero or several stored weights nothing happens.
                // This call runs on the IO dispatcher.
                if(weightList.size == 1 && weightList[0].weight != it.initialWeight){
                    Logger.d(TAG, "User updated initial weight when there is only one weight in DB. Updating the initial weight and the weight in the DB history.")
                    saveManualWeight(it.initialWeight)
                }
            }
        }

        UserEvvolor.getUserEvvolorLiveData().observe(this, userEvvolor)

        // Both view models are scoped to this fragment, so picked values last only as long as the
        // sheet.
        infoHealthProfileViewModel = ViewModelProvider(this).get(InfoHealthProfileViewModel::class.java)
        weightViewModel = ViewModelProvider(this).get(WeightViewModel::class.java)
        // birthDate stays null until a date is picked, so until then the field keeps the text set
        // from the user data.
        infoHealthProfileViewModel.birthDate.observe(viewLifecycleOwner, {
            if (it != null) {
                requireView().findViewById<DictionaryEditText>(R.id.etBirth).setText(
                    Utils.dateFormat(
                        it
                    )
                )
            }
        })

        // Formatted with getWeightWithLabelNoConvert from the picker's lastValue, while the
        // user-data path above uses getWeightWithLabel.
        infoHealthProfileViewModel.initWeight.observe(viewLifecycleOwner, {
            if (it != null) {
                requireView().findViewById<DictionaryEditText>(R.id.etInitWeight).setText(
                    getWeightWithLabelNoConvert(
                        it!!.lastValue.toFloat()
                    )
                )
            }
        })

        infoHealthProfileViewModel.circu.observe(viewLifecycleOwner, {
            if (it != null) {
                val circum = requireView().findViewById<EditText>(R.id.etCircu)
                circum?.setText(it!!.metricData.toFloat().getCmOrInchWithOneQuoteLabel(round = 1))
            }
        })

        requireView().findViewById<DictionaryEditText>(R.id.etInitWeight).setOnClickListener {
            val tag = Dictionary.get("Weight_picker_title")
            BottomSheetHelpers.openBottomSheetWeightPicker(this.childFragmentManager,
                tag,
                "initial weight",
                save = { initWeight ->
                    infoHealthProfileViewModel.initWeight.value = initWeight
                })
        }
        requireView().findViewById<DictionaryEditText>(R.id.etBirth).setOnClickListener {
            // Falls back to the stored server-format birth date when nothing has been picked yet.
            // The !! below requires at least one of the two to be non-null.
            val lastBirthday = infoHealthProfileViewModel.birthDate.value ?: Utils.convertServerStringToDate(UserEvvolor.getInstance().birthDateUser)
            // latest selectable birth date: more than 18 years ago
            val maxDate = Calendar.getInstance()
            // Subtracting one more day makes the limit strictly older than 18 years: on day D, the
            // latest allowed date is D minus 18 years minus 1 day.
            maxDate.add(Calendar.YEAR, -18)
            maxDate.add(Calendar.DATE, -1)
            BottomSheetHelpers.openBottomSheetDatePicker(
                this.childFragmentManager,
                getCalendar(lastBirthday!!),
                accessEnd = maxDate,
                selected = {
                    infoHealthProfileViewModel.birthDate.value = it
                })
        }

        requireView().findViewById<EditText>(R.id.etCircu)?.setOnClickListener {
            val tag = Dictionary.get("Circumference_picker_title")
            BottomSheetHelpers.openBottomSheetCmAndInchPicker(this.childFragmentManager,
                tag,
                "circumference",
                save = { valueCircu ->
                    infoHealthProfileViewModel.circu.value = valueCircu
                })
        }

        requireView().findViewById<DictionaryButton>(R.id.save).setOnClickListener {
            // Each tap creates a new dialog and replaces the reference, and only the newest one is
            // dismissed later.
            loadingDialog = EvvolorLoadingDialog(requireActivity())
            loadingDialog?.show()
            infoHealthProfileViewModel.sendDataToServer()
        }

        // On SUCCESS the data is saved locally before the sheet closes. dismissAllowingStateLoss
        // still closes the sheet even if the state has already been saved. On ERROR, the message
        // maps to code 7008 for the connection dialog, and any other code shows the general error.
        // Any other status leaves the loading dialog showing.
        infoHealthProfileViewModel.liveDataResult.observe(viewLifecycleOwner) {
            when (it.status) {
                Status.SUCCESS -> {
                    infoHealthProfileViewModel.save()
                    loadingDialog?.dismiss()
                    dismissAllowingStateLoss()
                }
                Status.ERROR -> {
                    loadingDialog?.dismiss()
                    if (ErrorCodes.strErrorToInt(it.message) == 7008) {
                        ErrorDialog.showInternetConnectionErrorDialog(requireActivity())
                    } else {
                            ErrorDialog.showGeneralError(requireActivity())
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Converts the server-format birth date to display format. If parsing fails, the raw stored
     * string is returned unchanged.
     */
    private fun getBirthDateUser(): String {
        var birthDate = UserEvvolor.getInstance().birthDateUser
        try {
            val date = Utils.dateFormatterServer.parse(birthDate)
            birthDate = Utils.dateFormat(date)
        } catch (ex: ParseException) {
            ex.printStackTrace()
        }
        return birthDate
    }

    /**
     * Builds a ScaleData with the BMI computed from the given weight and the stored height,
     * today's time in the server's long format, and scale_type 0, then passes it to
     * updateInitialWeight with the flag false.
     */
    internal fun saveManualWeight(manualWeight: Float) {
        val userEvvolor = UserEvvolor.getInstance()
        val bmi = WeightHelper.calcBmi(manualWeight, userEvvolor.heightUser)

        val scaleData = ScaleData()
        scaleData.bmi = bmi
        scaleData.weight = manualWeight
        val measureDate = Utils.longDateFormatterServer.format(Calendar.getInstance().time)
        scaleData.measure_date = measureDate
        scaleData.scale_type = 0
        weightViewModel.updateInitialWeight(scaleData, false)
    }
}
