/*
 * Lists the CGM sensors from listData as choices. Each has a dictionary label and an icon from
 * getIcon, which is given ic_other_bgm. The hasNext and hasOption flags of the base class are both
 * turned off, and only a title and a header icon are passed to setUiComponents. Null listData
 * makes the step call nextSelected at once.
 */
package com.evvolor.app.onboarding.fragments

import android.os.Bundle
import android.view.View

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.onboarding.fragments.base.OBListSelectionBaseFragment
import com.evvolor.app.onboarding.generic.SimpleChoicesAdapter
import com.evvolor.core.dictionary.Dictionary

class OBCurrentSensorListFragment : OBListSelectionBaseFragment() {
    override val hasNext: Boolean = false
    override val hasOption: Boolean = false

    override fun getScreenName(): String = "Select CGM Sensor"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        listData?.let {
            val conditions = ArrayList<SimpleChoicesAdapter.SimpleChoiceItem>()
            it.forEach { condition ->
                conditions.add(
                    SimpleChoicesAdapter.SimpleChoiceItem(
                        Dictionary.get(condition.key),
                            condition.getIcon(context, R.drawable.ic_other_bgm),
                            value = condition.id,
                    )
                )
            }
            // Unlike the conditions step, no button text keys or multiSelectable flag are passed
            // here.
            setUiComponents(
                conditions,
                title = "OB_current_sensor_title",
                iconRes = R.drawable.ic_wearing_sensor
            )
        }?: nextSelected()
    }
}
