/*
 * Shows a confirmation step for deleting the meal held in EditMealViewModel. Both view models come
 * from the parent fragment's store, so stage and current meal are the same instances the sibling
 * steps use. Observers fill the name, icon and details label from the shared values. Back and
 * cancel set the stage back to Edit. Delete sends a server request and removes the meal locally
 * only after success, then sets the stage to None. A failed request shows either a connection
 * dialog or a general error dialog.
 */
package com.evvolor.app.domains.meals.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.AnalyticsFragment
import com.evvolor.app.ErrorDialog
import com.evvolor.app.domains.meals.ui.mealsSearch.EditMealViewModel
import com.evvolor.app.lib.ErrorCodes
import com.evvolor.app.loading.EvvolorLoadingDialog
import com.evvolor.app.presentation.nutrition.model.meal.getMealType
import com.evvolor.app.presentation.nutrition.viewmodel.meal.MealsDayViewModel
import com.evvolor.app.util.AppUtils
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.resource.Resource
import com.evvolor.core.resource.Status
import com.evvolor.mealslibrary.models.Meal
import evvolor.com.widgets.EvvolorImageView
import evvolor.com.widgets.EvvolorTextView

class DeleteMealFragment : AnalyticsFragment(R.layout.bottom_sheet_meal_delete) {

    override fun getScreenName(): String {
        return "DeleteMealFragment"
    }

    lateinit var editMealViewModel: EditMealViewModel
    lateinit var mealsDayViewModel: MealsDayViewModel
    /**
     * Nullable because it is created only when delete is tapped. The safe calls below skip dismiss
     * if it was never shown.
     */
    var loadingDialog: EvvolorLoadingDialog? = null


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast throws if this fragment has no parent or the parent is not a
        // ViewModelStoreOwner. Using the parent's store is what makes stage writes here visible to
        // others reading the same view model.
        editMealViewModel = ViewModelProvider(parentFragment as ViewModelStoreOwner).get(EditMealViewModel::class.java)
        mealsDayViewModel = ViewModelProvider(parentFragment as ViewModelStoreOwner).get(MealsDayViewModel::class.java)

        editMealViewModel.currentMeal.observe(viewLifecycleOwner, object : Observer<Meal> {
            override fun onChanged(t: Meal?) {
                // Assumes currentMeal never emits null. The meal type supplies both the name text
                // and the icon.
                requireView().findViewById<TextView>(R.id.mealName).text =
                    t!!.getMealType().text
                requireView().findViewById<EvvolorImageView>(R.id.mealImage).setImageResource(t.getMealType().iconRes)
            }
        })

        editMealViewModel.mealDetailsLabel.observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(t: String?) {
                requireView().findViewById<EvvolorTextView>(R.id.mealInfo).text = t
            }
        })

        // The back button is made visible in this step before its click listener is attached.
        AppUtils.show(requireView().findViewById<EvvolorImageView>(R.id.backBtn))

        requireView().findViewById<EvvolorImageView>(R.id.backBtn).setOnClickListener {
            editMealViewModel.stage.value = ReportMealBottomSheet.Stage.Edit
        }
        requireView().findViewById<DictionaryButton>(R.id.cancelBtn).setOnClickListener {
            editMealViewModel.stage.value = ReportMealBottomSheet.Stage.Edit
        }

        requireView().findViewById<DictionaryButton>(R.id.deleteMeal).setOnClickListener {
            // With no meal loaded, the tap does nothing: no dialog appears and no request is sent.
            val meal = editMealViewModel.currentMeal.value ?: return@setOnClickListener
            loadingDialog = EvvolorLoadingDialog(requireActivity())
            loadingDialog?.show()
            // Each tap starts a new request and attaches a new observer, bound to the view
            // lifecycle so it stops when the view is destroyed.
            mealsDayViewModel.deleteMealServer(meal).observe(viewLifecycleOwner, object : Observer<Resource<String>> {
                override fun onChanged(t: Resource<String>?) {
                    // Assumes every emission is non-null. For any status other than SUCCESS or
                    // ERROR, such as loading, the dialog stays up.
                    when (t!!.status) {
                        Status.SUCCESS -> {
                            loadingDialog?.dismiss()
                            // The local copy is removed only after the server confirms, so an
                            // ERROR result leaves local data as it was.
                            mealsDayViewModel.deleteLocal(meal)
                            // Stage None moves the flow out of the delete step once the meal is
                            // gone.
                            editMealViewModel.stage.value = ReportMealBottomSheet.Stage.None
                        }
                        Status.ERROR -> {
                            loadingDialog?.dismiss()
                            // 7008: no internet connection
                            if (ErrorCodes.strErrorToInt(t.message) == 7008) {
                                ErrorDialog.showInternetConnectionErrorDialog(requireActivity())
                            } else
                                ErrorDialog.showGeneralError(requireActivity())
                        }
                        else -> {}
                    }
                }
            })
        }
    }
}
