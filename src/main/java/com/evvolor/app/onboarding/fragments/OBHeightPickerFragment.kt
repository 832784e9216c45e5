/*
 * Asks the user for their height with the base picker in Height mode and stores it when the screen
 * is saved. The confirm button only calls nextSelected. save runs the base save, then writes the
 * picker value, converted to metric, onto the user and persists the cache.
 */
package com.evvolor.app.onboarding.fragments

import android.os.Bundle
import android.view.View

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.onboarding.fragments.base.OBBasePickerFragment
import com.evvolor.core.UserEvvolor
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton

class OBHeightPickerFragment : OBBasePickerFragment(OBBasePickerFragment.PickerType.Height) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun initViews() {
        requireView().findViewById<DictionaryButton>(R.id.confirmBtn).apply {
            text = Dictionary.get("OB_report_height_button")
            setOnClickListener { nextSelected() }
        }

        setUiComponents(
            icon = R.drawable.ic_ob_tall_icon,
            title = "OB_report_height_title"
        )
    }

    override fun save() {
        super.save()
        // The user object is updated first, so saveToCache writes the new height.
        UserEvvolor.getInstance().setHeightUser(pickerByUnitView.getPickerValueInMetric())
        UserEvvolor.saveToCache()
    }

    override fun getAppScreenName(): String = "Report Height"
}
