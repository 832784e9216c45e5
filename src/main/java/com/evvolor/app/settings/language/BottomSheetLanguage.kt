/*
 * Shows a bottom sheet with a language spinner and preselects the current app language. On save,
 * it applies a newly picked language locally, sends it to the server and restarts the home screen.
 * The current choice is found as an index in the dictionary's language list and is compared with
 * the spinner's selected value, which is parsed as a number.
 */
package com.evvolor.app.settings.language

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Spinner
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.AnalyticsBaseBottomSheet
import com.evvolor.app.R.id
import com.evvolor.app.api.request.ChangeLanguageRequest
import com.evvolor.app.features.BrandFeatures
import com.evvolor.app.hp.HomePageActivity
import com.evvolor.core.AppLanguage
import com.evvolor.core.api.callbacks.EmptyCallback
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.callbacks.SaveCallback
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView

class BottomSheetLanguage : AnalyticsBaseBottomSheet() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Load layout. Fragment_container -> Main BottomSheet layout
        View.inflate(
            context,
            R.layout.bottom_sheet_language,
            view.findViewById(R.id.fragment_container)
        )

        // Items come from LanguageHelper while the preselected index comes from the dictionary's
        // list, so the code relies on both lists sharing one order.
        requireView().findViewById<Spinner>(R.id.list_lang).apply {
            adapter = ItemsAdapter(LanguageHelper.getData())
        }

        getAppLanguagePosition()?.let {
            requireView().findViewById<Spinner>(R.id.list_lang).apply {
                setSelection(it)
            }
        }

        val visibility =
            BrandFeatures.getSubFeature("SETTINGS_ONE_LANGUAGE_DISCLAIMER", false)

        requireView().findViewById<DictionaryTextView>(R.id.subtitle).visibility =
            if (visibility) View.VISIBLE else View.GONE

        requireView().findViewById<DictionaryButton>(R.id.save).setOnClickListener {
            // The selected item's string form is parsed as an int, and a non-numeric item throws
            // NumberFormatException.
            val newPosition = requireView().findViewById<Spinner>(R.id.list_lang).selectedItem.toString().toInt()
            val initialPosition = getAppLanguagePosition()
            // A null initial position counts as a change, and choosing the current language only
            // closes the sheet.
            if (initialPosition == null || newPosition != initialPosition) {
                Segment.reportButton("save")
                val language = LanguageHelper.getLanguageByPosition(newPosition)
                saveLanguage(language)
            } else {
                Segment.reportButton("close")
                dismiss()
            }
        }
    }

    override fun getScreenName(): String {
        return "Language"
    }

    private fun getAppLanguagePosition(): Int? {
        // indexOf gives -1 when the current language id is missing from the list; null comes only
        // when there is no list at all.
        return Dictionary.getLanguages()?.indexOf(AppLanguage.getLanguage().id)
    }

    private fun saveLanguage(language: Dictionary.Language) {
        // The language is set locally before the restart so the relaunched screens read it. The
        // server request runs through a callback chain that renews the token and ends in
        // EmptyCallback.
        Dictionary.setLanguage(language)
        changeLanguageAPI(language.id)
        resetApp()
    }

    private fun changeLanguageAPI(languageId: Int) {
        val req = ChangeLanguageRequest(languageId.toString())
        req.enqueue(
            SaveCallback(
                RenewTokenCallback(
                    EmptyCallback(),
                    req
                ),
                req
            )
        )
    }

    private fun resetApp() {
        val intent = Intent(context, HomePageActivity::class.java).apply {
            // NEW_TASK together with CLEAR_TASK drops all existing activities, so the app starts
            // over from the home page.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        startActivity(intent)
    }
}
