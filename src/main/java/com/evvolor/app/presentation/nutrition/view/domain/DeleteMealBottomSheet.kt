/*
 * Bottom sheet that confirms deleting one saved meal. It shows the meal type's name and icon and a
 * summary of the meal's calories and ingredient count. Delete asks the sheet-scoped view model to
 * delete the meal on the server. On success it also removes the meal locally and shows a bar; on
 * error it shows a general error; both outcomes close the sheet.
 */
package com.evvolor.app.presentation.nutrition.view.domain

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.evvolor.app.AnalyticsBaseBottomSheet
import com.evvolor.app.ErrorDialog
import com.evvolor.app.R
import com.evvolor.app.features.FoodieFeature
import com.evvolor.app.presentation.nutrition.model.meal.getDeleteKey
import com.evvolor.app.presentation.nutrition.model.meal.getMealType
import com.evvolor.app.presentation.nutrition.viewmodel.domain.NutritionDomainViewModel
import com.evvolor.app.util.AppUtils
import com.evvolor.app.view.EvvolorBar
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.resource.Status
import com.evvolor.core.utils.replacePlaceHolder
import com.evvolor.mealslibrary.models.Meal
import evvolor.com.widgets.EvvolorButton
import evvolor.com.widgets.EvvolorImageView
import evvolor.com.widgets.EvvolorTextView

/**
 * The meal to delete comes in through the constructor and is kept in the arguments.
 */
class DeleteMealBottomSheet() :
    AnalyticsBaseBottomSheet(R.layout.bottom_sheet_meal_delete) {

    /**
     * Stores the meal in the arguments; the no-argument constructor is the one used when the sheet
     * is re-created.
     */
    constructor(meal: Meal) : this() {
        arguments = Bundle().apply { putParcelable("meal", meal) }
    }

    // Read from the arguments, so a sheet the platform re-creates shows the same meal.
    private val meal get() = requireArguments().getParcelable<Meal>("meal")!!

    override fun getSegmentTag() = FoodieFeature.segmentTag

    /**
     * Lazy, so the view model is first created on use, after the fragment is attached.
     */
    private val viewModel: NutritionDomainViewModel by lazy {
        ViewModelProvider(this).get(NutritionDomainViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        meal.getMealType().let { requireView().findViewById<EvvolorTextView>(R.id.mealName).text = it.text }
        requireView().findViewById<EvvolorTextView>(R.id.mealInfo).text = createMealInfoLabel()
        requireView().findViewById<EvvolorImageView>(R.id.mealImage).setImageResource(meal.getMealType().iconRes)

        requireView().findViewById<EvvolorImageView>(R.id.closeBtn).apply {
            // The close button is made visible here and closes with plain dismiss(), unlike the
            // other buttons.
            AppUtils.show(this)
            setOnClickListener {
                dismiss()
            }
        }

        requireView().findViewById<EvvolorButton>(R.id.deleteMeal).apply {
            segmentTag = getSegmentTag()
            setOnClickListener {
                // The callback gets a resource. Statuses other than SUCCESS and ERROR fall through
                // to the empty branch and keep the sheet open.
                viewModel.deleteMeal(meal) { r ->
                    when (r.status) {
                        Status.SUCCESS -> {
                            // The local copy is removed only after the server delete succeeds, so
                            // a failed request leaves it in place.
                            viewModel.deleteMealLocal(meal)
                            // The bar gets the delete key for the meal type, the sheet name and an
                            // id string, for example serverId 42 gives "id_42".
                            EvvolorBar.show(
                                requireActivity(),
                                meal.getMealType().getDeleteKey(),
                                "remove saved meal",
                                "id_" + meal.serverId,
                                getSegmentTag()
                            )
                            dismiss(false)

                        }
                        Status.ERROR -> {
                            ErrorDialog.showGeneralError(requireActivity())
                            dismiss(false)
                        }
                        else -> {

                        }
                    }
                }
            }
        }

        requireView().findViewById<EvvolorButton>(R.id.cancelBtn).apply {
            segmentTag = getSegmentTag()
            setOnClickListener {
                dismiss(false)
            }
        }
    }

    private fun createMealInfoLabel(): String {
        val ingredientCount: Int = meal.foodItems.size
        // Items with no serving or no calories count as 0, and each value goes through toInt
        // before summing; for example, items of 200, 150 and none give 350.
        val calories: Int = meal.foodItems.sumOf { it.serving?.calories?.toInt() ?: 0 }
        // This local var shadows the meal property, so from here on meal refers to the label text.
        var meal: String = Dictionary.get("Meal_delete_summary")
        // The brackets are escaped because the placeholder is matched as a regex. With 350
        // calories and 3 items, "[calories]" becomes "350" and "[ingredient_count]" becomes "3".
        meal = meal.replacePlaceHolder(calories.toString(), "\\[calories\\]".toRegex())
        meal = meal.replacePlaceHolder(ingredientCount.toString(), "\\[ingredient_count\\]".toRegex())
        return meal
    }

    override val bottomSheetName: String get() = "remove saved meal"
}
