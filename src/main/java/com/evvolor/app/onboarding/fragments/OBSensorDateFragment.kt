/*
 * Asks when the user connected their sensor, using a DatePicker limited from twelve years after
 * the user's birth date up to now. The picker starts on a previously saved choice or, if none
 * exists, on today. Both buttons set selectedDate and then call nextSelected: confirm sets it
 * true, the option button sets it false. save stores either the picked date as a server string or
 * an empty string. startDate reads that value back on a later visit, and an empty stored value
 * falls back to the current date.
 */
package com.evvolor.app.onboarding.fragments

import android.os.Bundle
import android.view.View
import android.widget.DatePicker

import androidx.compose.runtime.internal.StabilityInferred

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.onboarding.fragments.base.OBBaseFragment
import com.evvolor.app.util.AppUtils
import com.evvolor.core.UserEvvolor
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.utils.NotEmptyOr
import com.evvolor.core.utils.Utils
import com.evvolor.core.utils.getCalendar

import java.util.Calendar
import java.util.Date

@StabilityInferred(parameters = 0)
class OBSensorDateFragment : OBBaseFragment(R.layout.ob_general_date_fragment)
{
	override val hasNext: Boolean
		get() = true
	override val hasOption: Boolean = true

	/**
	 * Defaults to true, so a save before any button tap stores the picker's date.
	 */
	private var selectedDate = true
	//---------------------------------------------------------------------------

	override fun onViewCreated(view: View, savedInstanceState: Bundle?)
	{
		super.onViewCreated(view, savedInstanceState)

		// Button and title texts come from dictionary keys, with English fallbacks.
		requireView().findViewById<DictionaryButton>(R.id.confirmBtn)
			?.setTextKey("OB_current_sensor_date_next_button", fallback = "Next")
		requireView().findViewById<DictionaryButton>(R.id.optionalBtn)
			?.setTextKey("OB_current_sensor_date_option_button", fallback = "I haven't connected yet")
		requireView().findViewById<DictionaryTextView>(R.id.title)
			?.setTextKey("OB_current_sensor_date_title", fallback = "When did you connect to your sensor?")
		// Clearing selectedDate makes save store an empty string instead of a date.
		requireView().findViewById<DictionaryButton>(R.id.optionalBtn)
			?.setOnClickListener {
				selectedDate = false
				nextSelected()
			}
		requireView().findViewById<DictionaryButton>(R.id.confirmBtn)
			?.setOnClickListener {
				selectedDate = true
				nextSelected()
			}

		// Calendar.MONTH is zero-based, the same as updateDate expects, so no offset is applied.
		getCalendar(startDate).run {
			requireView().findViewById<DatePicker>(R.id.datePicker)
				.updateDate(get(Calendar.YEAR), get(Calendar.MONTH), get(Calendar.DAY_OF_MONTH))
		}
		// Caps selection at the current moment, so no future date can be picked.
		requireView().findViewById<DatePicker>(R.id.datePicker)?.maxDate =
			Calendar.getInstance().timeInMillis
		requireView().findViewById<DatePicker>(R.id.datePicker)?.let { picker ->

			// Earliest selectable date is 12 years after the user's birth date
			getCalendar(Utils.convertServerStringToDate(UserEvvolor.getInstance().birthDateUser)).let {
				// For a birth date in year Y, the minimum becomes the same day in year Y+12.
				it.add(Calendar.YEAR, 12)
				picker.minDate = it.timeInMillis
			}
		}
	}

	//---------------------------------------------------------------------------

	private val startDate: Date
		get() = (getScreenChoice("", OBSensorDateFragment::class.java.simpleName) as String)
			.NotEmptyOr()
			?.let { AppUtils.toDate(it, false) }
			?: Date()

	//---------------------------------------------------------------------------

	override fun save()
	{
		// The base save runs before this screen's choice is stored.
		super.save()
		val dateString = if (selectedDate)
			// If the view is gone, the safe calls pass null to the converter.
			Utils.convertDateToServerString(view?.findViewById<DatePicker>(R.id.datePicker)?.getDate())
		else
			""
		// An empty string is what startDate later treats as having no saved date.
		saveScreenChoice(dateString)
	}

	//---------------------------------------------------------------------------

	private fun DatePicker.getDate(): Date
	{
		// The instance keeps the current time of day. Only the year, month and day are replaced,
		// so the returned Date carries the current hours and minutes.
		val calendar = Calendar.getInstance()
		calendar.set(year, month, dayOfMonth)
		return calendar.time
	}

	//---------------------------------------------------------------------------

	override fun getScreenName(): String = "CGM Sensor Start Date"
}
