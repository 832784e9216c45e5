/*
 * An activity that takes a meal from an intent extra, loads it and its foods into its own
 * EditMealViewModel, and shows AddMealsDetailsFragment. The details fragment's listener pushes
 * MealsSearchFragment onto the back stack. A back press pops that stack before falling back to
 * default handling. A launcher registered through ReportCallback turns a returned item into an OK
 * result and finishes the activity.
 */
package com.evvolor.app.domains.meals.ui.mealsSearch

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.EvvolorActivity
import com.evvolor.app.domains.meals.ui.ReportCallback
import com.evvolor.app.domains.meals.ui.ReportMealBottomSheet
import com.evvolor.app.view.EvvolorBarSegmentItem
import com.evvolor.logger.Logger
import com.evvolor.mealslibrary.models.Meal

class AddMealsActivity : EvvolorActivity(R.layout.simple_fragment_holder_layout) {

    private lateinit var addMealViewModel: EditMealViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This instance is scoped to the activity and is separate from the sheet's, which is why
        // the meal arrives through the intent.
        addMealViewModel = ViewModelProvider(this).get(EditMealViewModel::class.java)

        intent?.let {intent ->
            intent.getParcelableExtra<Meal>(ReportMealBottomSheet.MEAL_EXTRA)?.let {
                addMealViewModel.currentMeal.value = it
                addMealViewModel.currentFoods.value = it.foodItems.toMutableList()
            }
        }

        val listener: () -> Unit = {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, MealsSearchFragment())
                .addToBackStack("")
                .commit()
        }
        // Assigned again on every onCreate, so the inherited launcher always belongs to the
        // current activity instance.
        successfulResultLauncher = ReportCallback.registerLauncher(
            this
        ){
            handleFoodieSuccess(it)
        }
        val fragment = AddMealsDetailsFragment().also {frag ->
            frag.setListener(listener)
        }
        // Committed without a back-stack entry, so the details fragment is the root; back from it
        // reaches super.onBackPressed.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .commit()
    }

    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0)
            supportFragmentManager.popBackStack()
        else
            super.onBackPressed()
    }

    private fun handleFoodieSuccess(result: EvvolorBarSegmentItem) {
        val intent = Intent()

        intent.putExtra("NAME", result.name)
        intent.putExtra("ITEM_NAME", result.itemName)
        intent.putExtra("TEXT_KEY", result.textKey)
        intent.putExtra("TAG", result.tag)

        // The four string extras go back to the caller with RESULT_OK, and finish returns control
        // to it.
        setResult(Activity.RESULT_OK, intent)
        Logger.d(TAG, "handleFoodieSuccess")
        finish()
    }
    override val TAG = "MealsSearchHome"
}
