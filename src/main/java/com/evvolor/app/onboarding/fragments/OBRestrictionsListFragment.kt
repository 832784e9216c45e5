/*
 * Shows a fixed six-item, multi-select list of diet restrictions, with a "none" entry at position
 * 0. It reports one of two Segment screen names depending on the "fromGoalSuggestion" argument.
 * When that argument is set, it also applies bottom-sheet parameters. After setUiComponents builds
 * the list, the RecyclerView's adapter is kept so the item-click callback can rewrite the
 * selection flags. After each click, "none" is the only item selected or is unselected, and at
 * least one item stays selected.
 */
package com.evvolor.app.onboarding.fragments

import android.os.Bundle
import android.view.View

import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.RecyclerView

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.onboarding.fragments.base.OBListSelectionBaseFragment
import com.evvolor.app.onboarding.generic.SimpleChoicesAdapter
import com.evvolor.core.dictionary.Dictionary

@StabilityInferred(parameters = 0)
class OBRestrictionsListFragment : OBListSelectionBaseFragment()
{
	/**
	 * Assigned only after setUiComponents returns. The click lambda reads it, so it depends on
	 * that assignment having run.
	 */
	lateinit var adapter: SimpleChoicesAdapter

	//---------------------------------------------------------------------------

	override fun onViewCreated(view: View, savedInstanceState: Bundle?)
	{
		// A missing arguments bundle or key yields false, which reports "Diet Restrictions".
		if (arguments?.getBoolean("fromGoalSuggestion", false) == true)
		{
			setParamsForBottomSheet()
			Segment.reportScreen("Meals Select Restrictions")
		}
		else
			Segment.reportScreen("Diet Restrictions")

		// Runs after the screen report and bottom-sheet parameters are applied.
		super.onViewCreated(view, savedInstanceState)
		setUiComponents(
			listOf(
				SimpleChoicesAdapter.SimpleChoiceItem(
					Dictionary.get("OB_meals_restrictions_title_none"),
					R.drawable.ic_ob_list_other
				),
				SimpleChoicesAdapter.SimpleChoiceItem(
					Dictionary.get("OB_meals_restrictions_title_1"),
					R.drawable.ic_ob_list_vegan
				),
				SimpleChoicesAdapter.SimpleChoiceItem(
					Dictionary.get("OB_meals_restrictions_title_2"),
					R.drawable.ic_ob_list_vegetarian
				),
				SimpleChoicesAdapter.SimpleChoiceItem(
					Dictionary.get("OB_meals_restrictions_title_3"),
					R.drawable.ic_ob_list_celiac
				),
				SimpleChoicesAdapter.SimpleChoiceItem(
					Dictionary.get("OB_meals_restrictions_title_4"),
					R.drawable.ic_ob_list_gluten
				),
				SimpleChoicesAdapter.SimpleChoiceItem(
					Dictionary.get("OB_meals_restrictions_title_5"),
					R.drawable.ic_ob_list_no_dairy
				)
			),
			null,
			"OB_meals_question2_title",
			null,
			"OB_meals_question2_description",
			"OB_meals_question2_next_button",
			mustSelectOne = false,
			multiSelectable = true
		) { _, position ->
			if (position == 0)
			{
				// Tapping "none" clears every other choice. For example, none+vegan+celiac becomes
				// just none.
				adapter.items.forEachIndexed { index, item -> item.isSelected = (index == 0) }
			}
			else
			{
				// Any other tap unselects "none".
				adapter.items[0].isSelected = false
			}
			// If the tap left nothing chosen, for example by unselecting the only chosen
			// restriction, "none" is selected again.
			if (adapter.items.none { it.isSelected })
			{
				adapter.items[0].isSelected = true
			}
			// Refreshes the whole list because a single tap can change several rows.
			adapter.notifyDataSetChanged()
		}
		// The cast throws ClassCastException if rvObChooser holds another adapter type.
		adapter = requireView().findViewById<RecyclerView>(R.id.rvObChooser).adapter as SimpleChoicesAdapter
		// Defaults to "none" when nothing is preselected. Only row 0 changes, so only that row is
		// refreshed.
		if (adapter.items.none { it.isSelected })
		{
			adapter.items[0].isSelected = true
			adapter.notifyItemChanged(0)
		}
	}

	//---------------------------------------------------------------------------

	override fun getScreenName(): String = ""
}
