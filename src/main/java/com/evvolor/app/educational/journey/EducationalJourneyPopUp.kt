package com.evvolor.app.educational.journey

import android.content.DialogInterface
import android.os.Bundle
import android.view.View

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.BaseDialogFragment
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView

class EducationalJourneyPopUp : BaseDialogFragment(R.layout.pop_up_educational_journey) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Take keys for the texts from arguments or use defaults
        val header = arguments?.getString(HEADER_KEY) ?: "Share your data"
        val body = arguments?.getString(BODY_KEY) ?: "Stay connected with your team. Learn to share data with your health provider in your next lesson"

        requireView().findViewById<DictionaryTextView>(R.id.title).setTextKey(header)
        requireView().findViewById<DictionaryTextView>(R.id.subTitle).setTextKey(body)

        requireView().findViewById<DictionaryButton>(R.id.startButton).setOnClickListener {
            openEducationalItem()
            dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        EducationalPopupManager.clearData()
    }

    /**
     * Opens the journey content
     */
    private fun openEducationalItem() {
        context?.let { EducationalPopupManager.openItem(it) }
    }

    companion object {
        const val HEADER_KEY =  "HEADER_KEY"    // Part of Bundle. Useful to set up key for a text in a dictionary
        const val BODY_KEY =  "BODY_KEY"      // Part of Bundle. Useful to set up key for a text in a dictionary
    }
}
