/*
 * Shows a multi-select list built from listData, leaving out the entry whose key is "none" in any
 * letter case. Pressing Next hands the base class a back count chosen from the current selection.
 * The option button instead saves only the "none" entry's id and moves on through the two-argument
 * nextSelected. When listData is null, no list is built and the screen advances at once.
 */
package com.evvolor.app.onboarding.fragments

import android.os.Bundle
import android.view.View

import androidx.compose.runtime.internal.StabilityInferred

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.onboarding.fragments.base.OBListSelectionBaseFragment
import com.evvolor.app.onboarding.generic.SimpleChoicesAdapter
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton

@StabilityInferred(parameters = 0)
class OBPreviousSensorListFragment : OBListSelectionBaseFragment()
{
	override val hasOption: Boolean
		get() = true

	//---------------------------------------------------------------------------

	override fun nextSelected(backTimes: Int)
	{
		// The incoming backTimes is ignored. The base always receives 1 when shouldSkip holds and
		// 0 otherwise.
		val back = if (shouldSkip()) 1 else 0
		super.nextSelected(back)
	}

	//---------------------------------------------------------------------------

	private fun shouldSkip(): Boolean
	{
		// An empty selection returns true at once, so pressing Next with nothing chosen takes the
		// same path as an all-6 selection. For example, selected values [6, 6] give true, while
		// [6, 3] give false.
		val selectedItems = items.filter { it.isSelected }.takeIf { it.any() }
			?: return true
		// Skip only when every selected choice has value 6
		for (item in selectedItems)
		{
			if (item.value != 6)
				return false
		}
		return true
	}

	//---------------------------------------------------------------------------

	override fun onViewCreated(view: View, savedInstanceState: Bundle?)
	{
		super.onViewCreated(view, savedInstanceState)
		// If listData is null, the elvis branch runs the no-argument nextSelected and the list UI
		// is never set up.
		listData?.let { data ->
			setUiComponents(data
					.filter { "none" != it.key?.lowercase() }
					.map {
						// The entry's id is passed as the choice value, so shouldSkip compares
						// these ids against 6.
						SimpleChoicesAdapter.SimpleChoiceItem(
							Dictionary.get(it.key),
							it.getIcon(context, R.drawable.ic_other_bgm),
							value = it.id
						)
					},
				null,
				"OB_previous_sensors_title",
				null,
				"OB_previous_sensors_subtitle",
				"OB_previous_sensors_next_button",
				"OB_previous_sensors_option_button",
				multiSelectable = true
			)
			requireView().findViewById<DictionaryButton>(R.id.optionalBtn)?.setOnClickListener {
				// The !! cannot fail here, because this listener is only attached inside the let
				// on a non-null listData. If no "none" entry exists, or its id is null, nothing is
				// saved, but navigation still happens.
				listData!!
					.find { it.key?.lowercase() == "none" }
					?.id?.toInt()?.let { saveById(listOf(it)) }
				nextSelected(1, false)
			}
		} ?: nextSelected()
	}

	//---------------------------------------------------------------------------

	override fun validate(): Boolean
	{
		// Always true, so any selection, including none at all, passes validation.
		return true
	}

	//---------------------------------------------------------------------------

	override fun getScreenName(): String = "Previous Glucose Monitor"
}
