/*
 * Onboarding screen that asks for the user's birth date with a DatePicker. It labels the confirm
 * button and title from dictionary keys with fallbacks, wires the confirm button to nextSelected,
 * and preloads the picker with a start date. That start date is the user's stored birth date if it
 * parses, otherwise the previous choice for this screen, otherwise today minus YEARS_BACK years.
 * On save, the picked date is turned into a server string and stored as the screen choice and on
 * the user singleton, the cache is written, and only then does the base save run.
 */
package com.evvolor.app.onboarding.fragments

import android.os.Bundle
import android.view.View
import android.widget.DatePicker
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.onboarding.fragments.base.OBBaseFragment
import com.evvolor.app.util.AppUtils
import com.evvolor.app.util.notNullOrEmpty
import com.evvolor.core.UserEvvolor
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.utils.NotEmptyOr
import com.evvolor.core.utils.Utils
import com.evvolor.core.utils.getCalendar
import java.util.Calendar
import java.util.Date
import evvolor.com.widgets.EvvolorButton
import evvolor.com.widgets.EvvolorImageView

class OBBirthdateFragment : OBBaseFragment(
    R.layout.ob_general_date_fragment
) {

    override val hasOption: Boolean = false
    /**
     * Years subtracted from today for the default picker date, so with no stored date the picker
     * opens on today's date 18 years earlier.
     */
    private val YEARS_BACK = 18

    override fun getScreenName(): String = "Report Birth Date"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<DictionaryButton>(R.id.confirmBtn)?.let {
            it.setTextKey("OB_birthdate_next_button", fallback = "Next")
        }

        requireView().findViewById<DictionaryTextView>(R.id.title)?.setTextKey(
            "OB_birthdate_title",
            fallback = "Whats your birthdate?"
        )

        requireView().findViewById<EvvolorButton>(R.id.confirmBtn)?.setOnClickListener {
            nextSelected()
        }

        requireView().findViewById<EvvolorImageView>(R.id.transitionImage)?.setImageResource(R.drawable.ic_birthdate_icon)

        val startDate = getCalendar(getStartDate())

        requireView().findViewById<DatePicker>(R.id.datePicker).updateDate(
            startDate.get(Calendar.YEAR),
            startDate.get(Calendar.MONTH),
            startDate.get(Calendar.DAY_OF_MONTH)
        )

        // Caps the picker at the current instant, so no future birth date can be chosen.
        requireView().findViewById<DatePicker>(R.id.datePicker)?.maxDate = Calendar.getInstance().timeInMillis
    }

    private fun getStartDate(): Date {
        val previous = (getScreenChoice("", OBBirthdateFragment::class.java.simpleName) as String).NotEmptyOr()
        val userData = UserEvvolor.getInstance().birthDateUser.notNullOrEmpty()
        var date = getCalendar(Date()).also {
            it.add(Calendar.YEAR, -YEARS_BACK)
        }.time
        // A stored user birth date takes priority and returns at once, but only if it parses;
        // otherwise the previous screen choice below may replace the default.
        userData?.let {
            val parsed = AppUtils.toDate(it, false)
            if (parsed != null) return parsed
        }
        previous?.let {
            date = AppUtils.toDate(it, false)
        }
        return date
    }

    /**
     * The steps run in order: convert, save the screen choice, set the user field, write the
     * cache, and finally call the base save.
     */
    override fun save() {
        val birthdate: String = Utils.convertDateToServerString(
            view?.findViewById<DatePicker>(R.id.datePicker)?.let { date ->
                getDate(date)
            }
        )
        saveScreenChoice(birthdate)
        UserEvvolor.getInstance().birthDateUser = birthdate
        UserEvvolor.saveToCache()
        super.save()
    }

    /**
     * Starts from the current instant and overwrites only year, month and day, so the time of day
     * stays the current one; DatePicker and Calendar both count months from zero, so the month
     * passes straight through.
     */
    private fun getDate(datePicker: DatePicker): Date {
        return Calendar.getInstance().also {
            it.set(datePicker.year, datePicker.month, datePicker.dayOfMonth)
        }.time
    }
}
