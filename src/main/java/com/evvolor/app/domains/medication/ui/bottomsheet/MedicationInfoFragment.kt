/*
 * Shows dosage information for one medication, using the MED_ID and MED_IMAGE_ID integers in its
 * arguments. The title and description are set from the medication's dictionary keys. The image is
 * shown only when the MED_INFO_IMAGE sub-feature is on and an image id was passed. getScreenName
 * supplies the name reported by the AnalyticsFragment base.
 */
package com.evvolor.app.domains.medication.ui.bottomsheet

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.compose.runtime.internal.StabilityInferred

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.AnalyticsFragment
import com.evvolor.app.domains.medication.model.MedicationData
import com.evvolor.app.features.MedicationFeatures
import com.evvolor.app.util.AppUtils
import com.evvolor.core.dictionary.DictionaryTextView

import evvolor.com.widgets.EvvolorImageView

@StabilityInferred(parameters = 0)
class MedicationInfoFragment : AnalyticsFragment(R.layout.bottom_sheet_medication_info) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        View.inflate(context, R.layout.bottom_sheet_medication_info, view.findViewById<ViewGroup>(R.id.fragment_container))
        // Missing arguments or a missing key both give -1, and that -1 is then passed to
        // getByValue.
        val id = arguments?.getInt("MED_ID", -1) ?: -1
        val medication = MedicationData.getByValue(id)
        val imageId = arguments?.getInt("MED_IMAGE_ID", -1) ?: -1

        // Both conditions must hold to show the image. Otherwise the image view is left as the
        // layout defines it.
        if (MedicationFeatures.getSubFeature("MED_INFO_IMAGE", false) && imageId != -1) {
            val imageView = requireView().findViewById<EvvolorImageView>(R.id.image)
            imageView.setImageResource(imageId)
            AppUtils.show(imageView)
        }

        // setTextKey takes a dictionary key rather than literal text, so the shown strings come
        // from the dictionary lookup.
        val titleView = requireView().findViewById<DictionaryTextView>(R.id.title)
        titleView.setTextKey(medication.dosageTitleKey)

        val descriptionView = requireView().findViewById<DictionaryTextView>(R.id.description)
        descriptionView.setTextKey(medication.dosageTextKey)
    }

    // region FRAGMENT OVERRIDES
    override fun getScreenName(): String {
        return "Medication Info"
    }
    // endregion

    companion object
}
