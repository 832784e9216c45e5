/*
 * Shows a single-choice list of previous sensor durations built from listData. Each response
 * becomes an item with a dictionary-translated label, an icon looked up by the same key and its id
 * as the value. When listData is null, no list is shown and nextSelected() is called straight
 * away.
 */
package com.evvolor.app.onboarding.fragments

import android.os.Bundle
import android.view.View
import com.evvolor.app.domains.sensor.model.SensorLifeSpanModelExt
import com.evvolor.app.onboarding.fragments.base.OBListSelectionBaseFragment
import com.evvolor.app.onboarding.generic.SimpleChoicesAdapter
import com.evvolor.core.dictionary.Dictionary

class OBPreviousSensorDurationListFragment : OBListSelectionBaseFragment() {

    override val hasNext = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        listData?.let { listData ->
            val list = listData.map { response ->
                val text = Dictionary.get(response.key)
                val icon = SensorLifeSpanModelExt.getSensorIcon(response.key)
                val id = response.id
                // The response id, not its key, is the value the item carries.
                SimpleChoicesAdapter.SimpleChoiceItem(text = text, icon = icon, value = id)
            }

            setUiComponents(
                    items = list,
                    title = "OB_previous_sensor_duration_title",
            )
        } ?: nextSelected()
    }

    override fun getScreenName(): String = "Previous Glucose Monitor Time"
}
