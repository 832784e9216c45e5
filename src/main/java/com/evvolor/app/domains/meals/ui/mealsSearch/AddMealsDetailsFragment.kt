/*
 * Shows the meal being edited, with its type, time, ingredient list and nutrition summary, and
 * lets the user report or delete it. Its state lives in two activity-scoped view models:
 * EditMealViewModel holds the current meal and its foods, and MealsDayViewModel reports or deletes
 * meals for a date. Observers bound to the view lifecycle refresh the subtitle, the list and the
 * summary whenever the meal or its foods change. The done button reports the meal when foods exist
 * and deletes it when the list is empty, then finishes the activity.
 */
package com.evvolor.app.domains.meals.ui.mealsSearch

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.compose.runtime.internal.StabilityInferred
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView
import com.evvolor.app.AnalyticsFragment
import com.evvolor.app.ErrorDialog
import com.evvolor.app.R
import com.evvolor.app.EvvolorActivity
import com.evvolor.app.domains.meals.ui.NutritionSummaryView
import com.evvolor.app.domains.meals.ui.ReportMealBottomSheet
import com.evvolor.app.features.FoodieFeature
import com.evvolor.app.features.MealFeatures
import com.evvolor.app.lib.ErrorCodes
import com.evvolor.app.loading.EvvolorLoadingDialog
import com.evvolor.app.presentation.nutrition.model.meal.getMealType
import com.evvolor.app.presentation.nutrition.view.meal.ReportMealActivity
import com.evvolor.app.presentation.nutrition.viewmodel.meal.MealsDayViewModel
import com.evvolor.app.util.AppUtils
import com.evvolor.app.util.BottomSheetHelpers
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryEditText
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.resource.Status
import com.evvolor.core.utils.roundString
import com.evvolor.core.utils.Utils
import com.evvolor.mealslibrary.models.Food
import com.evvolor.mealslibrary.models.Meal
import com.evvolor.mealslibrary.models.MealGoal

import java.util.Calendar

@StabilityInferred(parameters = 0)
class AddMealsDetailsFragment: AnalyticsFragment(com.abbott.adc.freestyle.mfs.us.R.layout.fragment_meals_search_home) {
    /**
     * Created only on the delete path, just before the delete request; because it is lateinit,
     * reading it before that would throw.
     */
    lateinit var loadingDialog: EvvolorLoadingDialog
    /**
     * Kept so the foods observer can push each new list into the same adapter that the
     * RecyclerView shows.
     */
    private var adapter: AddedFoodAdapter? = null
    private lateinit var editMealViewModel: EditMealViewModel
    private lateinit var mealsDomainViewModel: MealsDayViewModel
    /**
     * Called when the search field is tapped; it stays null until setListener is called, and then
     * the tap does nothing.
     */
    private var listener: (() -> Unit)? = null

    fun setListener(listener: () -> Unit) {
        this.listener = listener
    }

    override fun getScreenName(): String = "MealsSearchCurrentMealFragment"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<DictionaryEditText>(R.id.etSearch).setOnClickListener{
            listener?.invoke()
        }

        requireView().findViewById<ImageView>(R.id.close)
            .setOnClickListener{
                requireActivity().finish()
            }

        // Runs on a row tap with that row's index. A food that already has servings becomes the
        // current food directly; otherwise getFood is asked to load it. The bottom sheet opens in
        // both cases. editMealViewModel is lateinit but is assigned below, before any row can be
        // tapped.
        val foodListAdapter: (Int) -> Unit = { index ->
            val food = editMealViewModel.currentFoods.value?.get(index)
            if (food?.servings != null) {
                editMealViewModel.setCurrent(food)
            } else {
                editMealViewModel.getFood(food)
            }
            ReportFoodBottomSheet().show(childFragmentManager, "ReportFoodBottomSheet")
        }
        val adapter = AddedFoodAdapter(foodListAdapter)
        requireView().findViewById<RecyclerView>(R.id.addedIngredientsList).adapter = adapter
        this.adapter = adapter

        // Both view models are scoped to the host activity, so any other fragment of that activity
        // asking for the same class gets the same instance.
        editMealViewModel = ViewModelProvider(requireActivity())[EditMealViewModel::class.java]
        mealsDomainViewModel = ViewModelProvider(requireActivity())[MealsDayViewModel::class.java]
        // The day view model is pointed at the current meal's date, read once here; a later change
        // of the meal does not update it.
        mealsDomainViewModel.setDate(
            Utils.convertServerStringToDate(editMealViewModel.currentMeal.value?.date)
        )

        editMealViewModel.currentMeal.observe(viewLifecycleOwner, object: Observer<Meal> {
            override fun onChanged(meal: Meal) {
                // reportedFor is parsed with the second flag set, the same form chooseTime uses,
                // then formatted as a time that follows the meal type text.
                val time = Utils.timeFormat(
                    Utils.convertServerStringToDate(meal.reportedFor, true)
                )
                val text = "${meal.getMealType().text}, $time"
                requireView().findViewById<DictionaryTextView>(R.id.addMealSubtitle).text = text
            }

        })

        // Read once and not observed, so the title keeps the meal type present when the view was
        // created, or is empty if no meal is set yet.
        requireView().findViewById<DictionaryTextView>(R.id.bottomSheetTitle).text =
            editMealViewModel.currentMeal.value?.getMealType()?.text ?: ""
        val addMealChangeTime = requireView().findViewById<DictionaryTextView>(R.id.addMealChangeTime)
        addMealChangeTime.setOnClickListener{
            chooseTime()
        }
        // Underlines the whole label, from index 0 to its length, using the text the view already
        // holds.
        val content: Spannable = SpannableString(addMealChangeTime.text)
        content.setSpan(UnderlineSpan(), 0, content.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().findViewById<DictionaryTextView>(R.id.addMealChangeTime).text = content

        editMealViewModel.currentFoods.observe(viewLifecycleOwner, object: Observer<List<Food>> {
            override fun onChanged(meals: List<Food>) {
                requireView().findViewById<NutritionSummaryView>(R.id.nutritionSummaryView).foods = meals
                this@AddMealsDetailsFragment.adapter?.setAddedMeals(meals)

                val ingredientsText = meals.size.toString() + " " + Dictionary.get("Ingredients_label")
                // Each food adds its chosen serving's calories times servingSize, and a food with
                // no chosen serving adds 0. For example, 120 calories at 1.5 servings plus a food
                // without a serving gives 180.
                val calories = meals.sumOf { ((it.chosenServing?.calories ?: 0f) * it.servingSize).toDouble() }
                // When calories are hidden, the subtitle shows only the ingredient count and its
                // label.
                val calString = if (MealFeatures.isHidingCalories()) "" else " | " + calories.roundString() + " " + Dictionary.get("Cal_label")
                requireView().findViewById<DictionaryTextView>(R.id.bottomSheetSubtitle).text = ingredientsText + calString
                // An empty list switches the done button to the delete label, which matches the
                // click handler: it deletes the meal when validate fails.
                if (meals.isEmpty()) {
                    AppUtils.show(requireView().findViewById<NutritionSummaryView>(R.id.nutritionSummaryView))
                    AppUtils.show(requireView().findViewById<ConstraintLayout>(R.id.addedIngredientsLayout))
                    AppUtils.show(requireView().findViewById<MaterialCardView>(R.id.currentBottomSheet))
                    AppUtils.hide(requireView().findViewById<LinearLayout>(R.id.noResultsView))
                    requireView().findViewById<DictionaryButton>(R.id.doneMealBtn)
                        .setTextKey("Delete_button")
                } else {
                    AppUtils.show(requireView().findViewById<NutritionSummaryView>(R.id.nutritionSummaryView))
                    AppUtils.show(requireView().findViewById<ConstraintLayout>(R.id.addedIngredientsLayout))
                    AppUtils.show(requireView().findViewById<MaterialCardView>(R.id.currentBottomSheet))
                    AppUtils.hide(requireView().findViewById<LinearLayout>(R.id.noResultsView))
                }
                // This runs after both branches, so the feature flag wins over the show calls
                // above.
                if (MealFeatures.shouldHideMealDetails()) {
                    AppUtils.hide(requireView().findViewById<NutritionSummaryView>(R.id.nutritionSummaryView))
                }
            }
        })

        requireView().findViewById<DictionaryButton>(R.id.doneMealBtn).setOnClickListener {
            // validate is true only when currentFoods holds at least one food, which is what keeps
            // the non-null assertion below from throwing.
            if (validate()) {
                editMealViewModel.currentMeal.value?.apply {
                    this.foodItems = editMealViewModel.currentFoods.value!!.toList()
                }
                editMealViewModel.currentMeal.value?.let {
                    // reportMeal runs only when currentGoal hands a goal to this observer, not at
                    // the moment of the click. The screen closes after the meal is reported.
                    mealsDomainViewModel.currentGoal.removeObservers(viewLifecycleOwner)
                    mealsDomainViewModel.currentGoal.observe(viewLifecycleOwner, object:
                        Observer<MealGoal> {
                        override fun onChanged(goal: MealGoal?) {
                            // The observer removes itself on its first goal, so each tap reports
                            // the meal once.
                            mealsDomainViewModel.currentGoal.removeObserver(this)
                            mealsDomainViewModel.reportMeal(it, goal)
                            requireActivity().finish()
                        }
                    })
                }
                // Leaves the handler so that the delete path below runs only when there are no
                // foods.
                return@setOnClickListener
            }
            editMealViewModel.currentMeal.value?.let { meal -> //delete
                loadingDialog = EvvolorLoadingDialog(requireActivity())
                loadingDialog.show()
                // Progress follows the resource status; any status other than success or error
                // leaves the loading dialog showing.
                mealsDomainViewModel.deleteMealServer(meal).observe(viewLifecycleOwner) {
                    when (it.status) {
                        Status.SUCCESS -> {
                            loadingDialog.dismiss()
                            // Local removal happens only after the server confirms, so a failed
                            // request keeps the meal on the device.
                            mealsDomainViewModel.deleteLocal(meal)
                            editMealViewModel.stage.value = ReportMealBottomSheet.Stage.None
                            requireActivity().finish()
                        }
                        Status.ERROR -> {
                            loadingDialog.dismiss()
                            // The message is mapped to a numeric code; code 7008 gets the
                            // connection dialog, and any other error gets the general one.
                            if (ErrorCodes.strErrorToInt(it.message) == 7008) {
                                ErrorDialog.showInternetConnectionErrorDialog(
                                    requireActivity()
                                )
                            } else {
                                ErrorDialog.showGeneralError(requireActivity())
                            }
                        }
                        else -> {}
                    }
                }
            }
        }

        // The launch button appears only when the feature is available; the disclaimer also needs
        // demoDisclaimer to be true.
        if (FoodieFeature.isFeatureAvailable()) {
            if (FoodieFeature.demoDisclaimer()) AppUtils.show(requireView().findViewById<DictionaryTextView>(R.id.demoDisclaimer))
            val button = requireView().findViewById<ConstraintLayout>(R.id.foodieButton).apply { AppUtils.show(this) }
            button.setOnClickListener {
                val intent = Intent(requireActivity(), ReportMealActivity::class.java)
                editMealViewModel.currentMeal.value?.apply {
                    // The meal's reported time and type travel as extras under MEAL_TIME and
                    // MEAL_TYPE; with no current meal, the intent carries neither.
                    intent.putExtra("MEAL_TIME", this.reportedFor)
                    intent.putExtra("MEAL_TYPE", this.type)
                }
                // The activity is launched only when the host is a EvvolorActivity with a launcher
                // set; otherwise the tap does nothing.
                when (val activity = activity) {
                    is EvvolorActivity -> activity.successfulResultLauncher?.launch(intent)
                    else -> {}
                }
            }
        }
    }

    /**
     * Picks the time picker's starting value and forwards the picked result to setTime.
     */
    private fun chooseTime() {
        // Fallback start: the meal's date with the current hour and minute. For example, a meal
        // dated on the 3rd and opened at 14:25 starts the picker at 14:25 on the 3rd.
        val reportedForDate =
            editMealViewModel.currentMeal.value?.date?.let { date ->
                val calendar = Calendar.getInstance()
                return@let Calendar.getInstance().also { it.time = Utils.convertServerStringToDate(date) }.apply {
                    set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY))
                    set(Calendar.MINUTE, calendar.get(Calendar.MINUTE))
                }.time
            }

        // True when the meal has no date; it is passed to the picker as isFuturePicker.
        val notAllowFutureDate = editMealViewModel.currentMeal.value?.date.isNullOrEmpty()
        // An existing reportedFor time wins, and the date-based fallback is used only when it is
        // missing.
        val date = editMealViewModel.currentMeal.value?.reportedFor?.let {
            Utils.convertServerStringToDate(
                it,
                true
            )
        } ?: reportedForDate

        // The Triple carries a flag plus the dictionary keys for the future-meal error title and
        // text.
        BottomSheetHelpers.openBottomSheetTimePicker(
            childFragmentManager,
            date,
            isFuturePicker = notAllowFutureDate,
            defaultSelectedHour = Triple(true, "Future_meal_error_title", "Future_meal_error_text")
        ) {
            editMealViewModel.setTime(it)
        }
    }

    /**
     * Decides between reporting and deleting in the done handler; a null or empty food list counts
     * as invalid.
     */
    fun validate() = !editMealViewModel.currentFoods.value.isNullOrEmpty()
}
