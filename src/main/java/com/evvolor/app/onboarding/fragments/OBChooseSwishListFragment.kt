/*
 * Onboarding list screen where the user picks a short-term goal for either meals or physical
 * activity. In bottom-sheet mode the domain comes from the arguments; otherwise
 * DomainOptions.isMeals() decides. The options are read from JSON cached in shared preferences
 * under MEALS_SWISH_OPTIONS or PA_SWISH_OPTIONS and turned into choice items for the base list.
 * Only one of options and optionsMeals is filled, and save maps the selected item's index back
 * into that list. It then writes the plan key or the meal id under KEY_SELECTED_SWISH.
 */
package com.evvolor.app.onboarding.fragments

import android.os.Bundle
import android.view.View
import com.abbott.adc.freestyle.mfs.us.R
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.onboarding.fragments.base.OBListSelectionBaseFragment
import com.evvolor.app.onboarding.generic.SimpleChoicesAdapter
import com.evvolor.app.onboarding.model.DomainOptions
import com.evvolor.app.presentation.nutrition.util.MealGoalExt
import com.evvolor.core.Core
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.utils.replacePlaceHolder
import com.evvolor.logger.Logger
import org.json.JSONObject

class OBChooseSwishListFragment: OBListSelectionBaseFragment(){
    override val hasNext: Boolean = false
    override fun getScreenName(): String = ""

    /**
     * Activity plan keys paired with their values, sorted ascending; each index matches the
     * position of the displayed item.
     */
    private var options: List<Pair<String, Int>> = ArrayList()
    /**
     * Meal options kept only if their icon is known, so each index matches the position of the
     * displayed item.
     */
    private var optionsMeals: List<MealGoalOption> = ArrayList()
    private var currentDomain = DomainOptions.None

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if(arguments?.getBoolean("fromGoalSuggestion",false) == true ){
            setParamsForBottomSheet()
            // Bottom-sheet mode needs a DomainOptions value under key_current_domain in the
            // arguments; the non-null cast requires it.
            currentDomain = arguments!!.getSerializable("key_current_domain") as DomainOptions
            Segment.reportScreen(when(currentDomain){
                DomainOptions.Meals -> "Meals Select Swish"
                else -> "Activity Select Swish"
            })
        }
        else{
            Segment.reportScreen("Choose Short Term Goal")
        }
        super.onViewCreated(view, savedInstanceState)
        // Unsure is treated as activity; None, the default outside bottom-sheet mode, falls back
        // to DomainOptions.isMeals().
        when(currentDomain){
            DomainOptions.Meals -> handleMeals()
            DomainOptions.Activity,
            DomainOptions.Unsure -> handleActivity()
            else ->  if(DomainOptions.isMeals()) handleMeals() else handleActivity()
        }
    }

    private fun handleMeals() {
        // The stored value must be a JSON object holding data_array; the array is turned back into
        // text so Gson can parse it.
        val dataArr = JSONObject(Core.instance.sharedPreferences.getString("MEALS_SWISH_OPTIONS", null)).getJSONArray("data_array").toString()
        Logger.d(screenName, dataArr)
        val items = Gson().fromJson(dataArr, Array<MealGoalOption>::class.java)
        // Filtering here means mapNotNull below never drops an item, which keeps save's index
        // lookup aligned with optionsMeals.
        optionsMeals = items.toList().filter { MealGoalExt.icons[it.icon] != null }
        Logger.d(screenName, optionsMeals.toString())
        val choices =  optionsMeals.withIndex().mapNotNull { opt ->
            Logger.d(screenName, opt.value.icon)
            MealGoalExt.icons[opt.value.icon]?.let {
                SimpleChoicesAdapter.SimpleChoiceItem(
                    text = Dictionary.get(opt.value.meal_key),
                    icon = it
                )
            }
        }

        setUiComponents(
            choices,
            title = "OB_meals_swish_title",
            errorText = "OB_meals_swish_error",
            subtitle = "OB_meals_swish_subtitle",
            confirmBtnText = "OB_meals_swish_next_button"
        )
    }

    private fun handleActivity() {
        val json = Core.instance.sharedPreferences.getString("PA_SWISH_OPTIONS", null)?.let { JSONObject(it) }?.get("suggested_plans")
        // suggested_plans is read as a map from plan key to integer value.
        val map: Map<String, Int> = Gson().fromJson(json.toString(), object: TypeToken<HashMap<String, Int>>(){}.type)
        // Sorting ascending puts the smallest value at index 0. For values 50, 100 and 150, the
        // text shows 10, 20 and 30 (integer division by 5), and the middle item gets the
        // recommended label.
        options = map.toList().sortedBy{it.second}
        val choices =  options.withIndex().map { opt ->
            SimpleChoicesAdapter.SimpleChoiceItem(
                text = Dictionary.get("OB_pa_swish").replacePlaceHolder(
                    (opt.value.second / 5).toString()
                ),
                icon = when (opt.index) {
                    // Icons follow position; a fourth or later item also gets the highest icon.
                    0 -> R.drawable.ic_swish_activity_low
                    1 -> R.drawable.ic_swish_activity_medium
                    else -> R.drawable.ic_swish_activity_highest
                },
                extraTextTop = if (opt.index == 1) Dictionary.get("OB_swish_recommended_label") else ""
            )
        }

        setUiComponents(
            choices,
            title = "OB_pa_swish_title",
            errorText = "OB_pa_swish_error",
            subtitle = "OB_pa_swish_subtitle",
            confirmBtnText = "OB_pa_swish_next_button"

        )
    }

    /**
     * The base save runs first; the selection is then read from the base's items by the first
     * selected entry.
     */
    override fun save() {
        super.save()
        // options is checked first; only one list is populated for a given screen.
        if(options.isNotEmpty()) {
            val index: Int = items.indexOfFirst {
                it.isSelected
            }
            // The stored value is the plan key string, not its number.
            val selected = options[index].first
            Core.instance.sharedPreferences.edit().putString("KEY_SELECTED_SWISH", selected).commit()
        }
        else if(optionsMeals.isNotEmpty()) {
            val index: Int = items.indexOfFirst {
                it.isSelected
            }
            // The meal option's numeric id is stored as text under the same preference key.
            val selected = optionsMeals[index].id
            Core.instance.sharedPreferences.edit().putString("KEY_SELECTED_SWISH", selected.toString()).commit()


        }
    }

    /**
     * Gson model for one data_array entry: id is what save stores, meal_key is the dictionary key
     * for the label, and icon looks up MealGoalExt.icons.
     */
    data class MealGoalOption(
        @SerializedName("id") val id: Int = 0,
        @SerializedName("meal_key") val meal_key: String = "",
        @SerializedName("icon") val icon: String = ""
    )

    companion object
}
