/*
 * Runs a meal-reporting flow in which a stage held by ReportMealViewModel decides what fills the
 * single fragment container. Each stage it observes either swaps the fragment, finishes with a
 * result or cancels the screen. onCreate reads the mode and intent extras into the view model; for
 * Foodie reports it then checks or requests camera permission and passes the outcome to
 * FoodieViewModel. A meal response from FoodieViewModel is turned into food groups, stored, and
 * moves the flow to the breakdown stage.
 */
package com.evvolor.app.presentation.nutrition.view.meal

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.analytics.models.permissions.PermissionLevel
import com.evvolor.analytics.models.permissions.PermissionType
import com.evvolor.app.EvvolorActivity
import com.evvolor.app.features.FoodieFeature
import com.evvolor.app.presentation.common.util.AnalyticsUtils
import com.evvolor.app.presentation.nutrition.model.meal.MealEnum
import com.evvolor.app.presentation.nutrition.model.meal.MealReportMode
import com.evvolor.app.presentation.nutrition.model.meal.MealReportStage
import com.evvolor.app.presentation.nutrition.model.meal.getSuccessKey
import com.evvolor.app.presentation.nutrition.model.meal.getUpdateKey
import com.evvolor.app.presentation.nutrition.util.MealsUtils
import com.evvolor.app.presentation.nutrition.view.foodie.FoodieCameraFragment
import com.evvolor.app.presentation.nutrition.viewmodel.foodie.FoodieViewModel
import com.evvolor.app.presentation.nutrition.viewmodel.meal.ReportMealViewModel
import com.evvolor.app.util.AppUtils
import com.evvolor.logger.Logger
import com.evvolor.mealslibrary.models.Meal
import java.util.Date

class ReportMealActivity : EvvolorActivity(R.layout.activity_report_meal) {

    override val TAG = "ReportMealActivity"

    private val viewModel: ReportMealViewModel by lazy {
        ViewModelProvider(this)[ReportMealViewModel::class.java]
    }
    private val foodieViewModel: FoodieViewModel by lazy {
        ViewModelProvider(this)[FoodieViewModel::class.java]
    }

    private var mode: MealReportMode = MealReportMode.Manual

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing REPORT_MODE extra is looked up as 0. The mode must be set before
        // manageFragments, which hands it to the view model to pick the first stage.
        mode = MealReportMode.get(intent.getIntExtra("REPORT_MODE", 0))

        manageFragments()
        saveIntentData()
        // This runs after manageFragments, so the view model already has the mode when
        // isFoodieReport is asked.
        initPermissions()

        // The callback is always enabled, so every system back press lands here. Only the
        // camera-initiated and manual-search stages cancel; in any other stage the press is
        // swallowed.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                when (viewModel.getStage()) {
                    MealReportStage.CameraInitiated -> {
                        viewModel.setStage(MealReportStage.Cancel)
                    }
                    MealReportStage.ManualSearch -> {
                        viewModel.setStage(MealReportStage.Cancel)
                    }
                    else -> {}
                }
            }
        })

        // Observed with this activity as owner, so responses are delivered only while it is alive.
        foodieViewModel.observeMealResponse(this) { foodieMeal ->
            val foodItems = MealsUtils.toFoodGroups(foodieMeal)
            viewModel.updateMeal(foodItems)
            viewModel.setStage(MealReportStage.MealBreakdown)
        }
    }

    private fun initPermissions() {
        if (viewModel.isFoodieReport().not()) {
            return
        }
        if (allPermissionsGranted()) {
            foodieViewModel.setHasPermissions(true)
        } else {
            requestPermissions()
        }
    }

    private fun saveIntentData() {
        val calculatedType = calculateMealType()

        //Save meal type to viewmodel - if none is provided use calculation instead
        viewModel.setMealType(intent?.getIntExtra("MEAL_TYPE", -1).takeIf { it != -1 } ?: calculatedType)

        // A missing MEAL_TIME falls back to the current time, formatted by
        // AppUtils.toServerString.
        viewModel.setFullDate(intent?.getStringExtra("MEAL_TIME")
            ?: AppUtils.toServerString(Date(), true))

        // -1 means no id was sent, so nothing is saved; a real id of -1 would be dropped the same
        // way.
        intent?.getIntExtra("MEAL_SERVER_ID", -1)
            .takeIf { it != -1 }
            ?.let {
              viewModel.saveMealServerId(it)
            }
        intent?.getIntExtra("MEAL_ID", -1)
            ?.takeIf { it != -1 }
            ?.let {
                viewModel.saveMealId(it)
        }

        // A Meal passed for editing seeds the view model's food items.
        intent?.getParcelableExtra<Meal>("EDIT_MEAL")?.let {
            viewModel.initFoodItems(it)
        }
    }

    private fun calculateMealType(): Int {
        return MealEnum.Type.getCurrentMealType().ordinal
    }

    companion object {
        private val REQUIRED_PERMISSIONS = arrayOf(
            Manifest.permission.CAMERA
        )
    }

    /**
     * True only if every entry in REQUIRED_PERMISSIONS, currently just the camera, is granted.
     */
    fun allPermissionsGranted() =
        REQUIRED_PERMISSIONS.all {
            ContextCompat.checkSelfPermission(
                baseContext, it
            ) == PackageManager.PERMISSION_GRANTED
        }

    private fun requestPermissions() {
        AnalyticsUtils.reportPermissionRequest(
            PermissionType.CAMERA,
            "Camera",
            FoodieFeature.segmentTag)
        // Registration happens during onCreate, before the activity is started, as the result API
        // requires. The callback ignores the returned map and checks again through
        // allPermissionsGranted.
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) {
            val granted = allPermissionsGranted()
            AnalyticsUtils.reportPermission(
                granted,
                PermissionType.CAMERA,
                PermissionLevel.ALWAYS,
                "Camera",
                FoodieFeature.segmentTag)
            foodieViewModel.setHasPermissions(granted)
        }.let {
            it.launch(REQUIRED_PERMISSIONS)
        }
    }

    private fun manageFragments() {
        viewModel.initialStageByMode(mode)
        // Stages not listed, such as CameraInitiated, leave the current fragment in place.
        viewModel.observeStage(this) {
            when (it) {
                MealReportStage.CameraScreen -> handleCameraScreen()
                MealReportStage.MealBreakdown -> showFragment(it, MealBreakdownFragment())
                MealReportStage.MealBreakdownInEditMode -> showFragment(it, MealBreakdownFragment().apply { applyEditMode = true })
                MealReportStage.AddFoodItem -> addFoodItem()
                MealReportStage.EditFoodItem,
                MealReportStage.EditSearchableFoodItem -> showFragment(it, EditFoodItemFragment())
                MealReportStage.ManualSearch -> showFragment(it, NutritionManualSearchFragment())
                MealReportStage.Done -> handleDone()
                MealReportStage.Cancel -> finish()
                else -> {}
            }
        }
    }

    private fun handleCameraScreen() {
        // Earlier report data is cleared so a new camera capture starts from nothing.
        viewModel.clearData()

        replaceFragment(FoodieCameraFragment())
    }

    private fun handleDone() {
        // Edits report the update key and new meals report the success key; with no meal type no
        // TEXT_KEY is added.
        val successKey = if (viewModel.isEditingMeal()) {
            viewModel.getMealType()?.getUpdateKey()
        } else {
            viewModel.getMealType()?.getSuccessKey()
        }
        setResult(RESULT_OK,
            Intent().apply {
                putExtra("NAME", "Log meal")
                viewModel.getMealServerId()?.let {
                    // For example, a server id of 42 gives the item name "id_42".
                    putExtra("ITEM_NAME", "id_${it.toInt()}")
                }
                successKey?.let {
                    putExtra("TEXT_KEY", it)
                }
                putExtra("TAG", FoodieFeature.segmentTag)

            }.also {
                Logger.d("Foodie", "Done - set result $it")
            })
        finish()
    }

    private fun addFoodItem() {
        val frag = NutritionManualSearchFragment()
        // A pre-selected item's name is passed to the search screen as FOOD_ITEM_NAME.
        viewModel.addToFoodieItem?.itemName?.let {
            frag.arguments = bundleOf("FOOD_ITEM_NAME" to it)
        }
        //clean pre-selected item
        viewModel.addToFoodieItem = null

        // Clearing the item first means a later AddFoodItem stage opens with an empty search.
        replaceFragment(frag)
    }

    private fun showFragment(stage: MealReportStage, fragment: Fragment) {
        replaceFragment(fragment.apply {
            // The stage's extras replace any arguments the fragment already had.
            arguments = stage.extras
        })
    }

    /**
     * No back stack entry is added, so back presses go to the stage callback and never to an
     * earlier fragment.
     */
    private fun replaceFragment(fragment: Fragment) {
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragmentContainerView, fragment)
            .commit()
    }
}
