/*
 * Shows a bottom sheet where the user picks normal or large text, stored as an integer in shared
 * preferences. When the view is created, the sheet inflates its layout into the base container,
 * checks the button that matches the stored value and sets up the save button. Saving a changed
 * value writes the preference, enqueues a ChangeTextSizeRequest and restarts HomePageActivity in a
 * fresh task. Saving an unchanged value only closes the sheet.
 */
package com.evvolor.app.settings.textSize

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.AnalyticsBaseBottomSheet
import com.evvolor.app.api.request.ChangeTextSizeRequest
import com.evvolor.app.hp.HomePageActivity
import com.evvolor.core.Core
import com.evvolor.core.api.callbacks.EmptyCallback
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.callbacks.SaveCallback
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryRadioButton

class BottomSheetTextSize : AnalyticsBaseBottomSheet() {

    override fun getScreenName() = "Text Size"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        View.inflate(context, R.layout.bottom_sheet_text_size, view.findViewById<ViewGroup>(R.id.fragment_container))

        // Each radio button is paired with the integer it stands for: normal is 0 and large is 1.
        val btnList = listOf(
            Pair(requireView().findViewById<DictionaryRadioButton>(R.id.normalText), 0),
            Pair(requireView().findViewById<DictionaryRadioButton>(R.id.largeText), 1)
        )

        // A missing preference reads as 0, so normal text is checked by default; a stored value
        // other than 0 or 1 leaves both buttons unchecked.
        val fontSize = Core.getInstance().sharedPreferences.getInt(
            "SHARED_PREF_FONT_SIZE",
            0
        )
        btnList.forEach {
            if (fontSize == it.second) {
                it.first.isChecked = true
            }
        }

        requireView().findViewById<DictionaryButton>(R.id.save).setOnClickListener {
            // Starts at 0, so if no button is checked the choice counts as normal; for example, a
            // stored 1 with nothing checked saves 0.
            var selectedFontSize = 0
            btnList.forEach {
                if (it.first.isChecked) {
                    selectedFontSize = it.second
                }
            }
            if (selectedFontSize != fontSize) {
                Segment.reportButton("save")
                Core.getInstance().sharedPreferences.edit().putInt(
                    "SHARED_PREF_FONT_SIZE",
                    selectedFontSize
                ).apply()
                textSizeAPI(selectedFontSize)
                resetApp()
            } else {
                Segment.reportButton("close")
                dismiss()
            }
        }
    }

    private fun textSizeAPI(fontSize: Int) {
        val request = ChangeTextSizeRequest(fontSize)
        // The request is passed into each callback wrapper as well as being enqueued itself.
        request.enqueue(SaveCallback(RenewTokenCallback(EmptyCallback(), request), request))
    }

    private fun resetApp() {
        val i: Intent = Intent(context, HomePageActivity::class.java)
        // CLEAR_TASK with NEW_TASK removes the existing back stack, so HomePageActivity becomes
        // the root of a new task.
        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(i)
    }
}
