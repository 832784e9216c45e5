/*
 * Builds the sensor-source choice list from the base class's listData, mapping each entry to a
 * choice item with a translated label, an icon and its id. When listData is null, the screen calls
 * nextSelected instead of showing a list.
 */
package com.evvolor.app.onboarding.fragments

import android.os.Bundle
import android.view.View
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.onboarding.fragments.base.OBListSelectionBaseFragment
import com.evvolor.app.onboarding.generic.SimpleChoicesAdapter
import com.evvolor.core.dictionary.Dictionary

class OBSensorSourceListFragment : OBListSelectionBaseFragment() {
    override fun getScreenName(): String = "Sensor Source"

    /**
     * No Next button; the user moves on by picking a choice.
     */
    override val hasNext: Boolean
        get() = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        listData?.run {
            // Each item gets its label from the entry's key through the Dictionary, its icon with
            // a healthcare drawable as fallback, and its id as the selected value.
            val modelData = map {
                SimpleChoicesAdapter.SimpleChoiceItem(
                    Dictionary.get(it.key),
                    it.getIcon(context, R.drawable.ic_sensor_source_healthcare),
                    value = it.id
                )
            }
            setUiComponents(
                modelData,
                title = "OB_current_sensor_how_title"
            )
        } ?: nextSelected()
    }
}
