/*
 * Shows diabetes-related conditions from listData. Each has a dictionary label and an icon from
 * getIcon, which is given the health icon for that condition's id. hasNext is turned off, while
 * hasOption keeps the base class value. A title and a confirm-button key go to setUiComponents,
 * and null listData calls nextSelected at once.
 */
package com.evvolor.app.onboarding.fragments

import android.os.Bundle
import android.view.View

import com.evvolor.app.healthProfile.model.ConditionsDataExt
import com.evvolor.app.onboarding.fragments.base.OBListSelectionBaseFragment
import com.evvolor.app.onboarding.generic.SimpleChoicesAdapter
import com.evvolor.core.dictionary.Dictionary

class OBDiabetesConditionListFragment : OBListSelectionBaseFragment() {
    override val hasNext: Boolean = false

    override fun getScreenName() = "Report Health Condition"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        listData?.let {
            val conditions = ArrayList<SimpleChoicesAdapter.SimpleChoiceItem>()
            it.forEach { condition ->
                conditions.add(
                    SimpleChoicesAdapter.SimpleChoiceItem(
                        Dictionary.get(condition.key),
                        condition.getIcon(context, ConditionsDataExt.getHealthIcon(condition.id)),
                        value = condition.id,
                        key = condition.key,
                    )
                )
            }
            // multiSelectable is not passed, so the selection mode is the setUiComponents default.
            setUiComponents(
                conditions,
                title = "OB_diabetes_conditions_title",
                confirmBtnText = "OB_diabetes_conditions_next_button"
            )
        }?: nextSelected()
    }
}
