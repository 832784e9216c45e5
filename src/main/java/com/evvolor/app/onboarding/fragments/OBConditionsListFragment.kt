/*
 * Builds a multi-select list of health conditions from listData for an onboarding step. Each entry
 * gets its label from the dictionary, a health icon looked up by its id, and both its id and key,
 * and the list goes to setUiComponents with this screen's dictionary keys. If listData is null,
 * nothing is built and nextSelected is called at once.
 */
package com.evvolor.app.onboarding.fragments

import android.os.Bundle
import android.view.View

import com.evvolor.app.R
import com.evvolor.app.healthProfile.model.ConditionsDataExt
import com.evvolor.app.onboarding.fragments.base.OBListSelectionBaseFragment
import com.evvolor.app.onboarding.generic.SimpleChoicesAdapter
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton

class OBConditionsListFragment : OBListSelectionBaseFragment() {
    override val hasOption: Boolean = true

    override fun getScreenName() = "Other Health Condition"

    /**
     * Returns true in every case, so the user can confirm with zero conditions selected.
     */
    override fun validate(): Boolean {
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        listData?.let {
            val conditions = ArrayList<SimpleChoicesAdapter.SimpleChoiceItem>()
            it.forEach { condition ->
                conditions.add(
                    SimpleChoicesAdapter.SimpleChoiceItem(
                        Dictionary.get(condition.key),
                        ConditionsDataExt.getHealthIcon(condition.id),
                        value = condition.id,
                        key = condition.key,
                    )
                )
            }
            setUiComponents(
                conditions,
                title = "OB_other_conditions_title",
                subtitle = "OB_other_conditions_subtitle",
                optionalBtnText = "OB_other_conditions_option_button",
                confirmBtnText = "OB_other_conditions_next_button",
                multiSelectable = true
            )
        }?: nextSelected()

        // The optional button skips the step, so any selected condition is cleared first
        requireView().findViewById<DictionaryButton>(R.id.optionalBtn)?.setOnClickListener {
            // Resets every entry in items, not just the visible ones, so no earlier choice is
            // carried forward when the step is skipped.
            items.forEach{
                it.isSelected = false
            }
            nextSelected()
        }
    }
}
