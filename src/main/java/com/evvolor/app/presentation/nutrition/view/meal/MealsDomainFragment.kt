/*
 * Shows the meals domain screen, either as a full screen with the default layout or embedded with
 * another layout, where it also reports its own height. Four view models scoped to this fragment
 * feed LiveData to views found by id, and most lookups use safe calls, so a layout without a view
 * skips that feature. onViewCreated decides the mode first and then wires each section. onResume
 * pushes today's date into the view models. handleRedirect turns redirect arguments into opening
 * the meal search activity or the report bottom sheet.
 */
package com.evvolor.app.presentation.nutrition.view.meal

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.get
import androidx.recyclerview.widget.RecyclerView
import com.evvolor.app.R
import com.evvolor.app.EvvolorActivity
import com.evvolor.app.deeplink.model.Action
import com.evvolor.app.domains.DomainFragment
import com.evvolor.app.domains.meals.ui.ReportMealBottomSheet
import com.evvolor.app.domains.meals.ui.mealsSearch.AddMealsActivity
import com.evvolor.app.domains.meals.ui.mealsSearch.EditMealViewModel
import com.evvolor.app.educational.content.managers.EducationalRecommendationsManager
import com.evvolor.app.educational.content.model.EducationalContentScreen
import com.evvolor.app.educational.content.view.EducationalRecommendationsView
import com.evvolor.app.getEvvolorPreferences
import com.evvolor.app.hp.SelectedDomain
import com.evvolor.app.lib.SwishView
import com.evvolor.app.loading.EvvolorLoadingDialog
import com.evvolor.app.model.FragmentsScreenHeightModel
import com.evvolor.app.presentation.nutrition.adapter.goal.MealGoalAdapter
import com.evvolor.app.presentation.nutrition.util.isEnabled
import com.evvolor.app.presentation.nutrition.viewmodel.goal.MealGoalViewModel
import com.evvolor.app.presentation.nutrition.viewmodel.meal.MealsDayViewModel
import com.evvolor.app.presentation.nutrition.viewmodel.meal.MealsDomainViewModel
import com.evvolor.app.terra.TerraRegistration
import com.evvolor.app.util.AppUtils
import com.evvolor.app.view.ActivityWeeklyGraphView
import com.evvolor.app.view.tov.TOVView
import com.evvolor.core.Core
import com.evvolor.core.resource.Status
import com.evvolor.core.utils.GreaterThenOr
import com.evvolor.core.utils.GreaterThenZeroOr
import com.evvolor.core.utils.observeOnce
import com.evvolor.mealslibrary.models.Meal
import com.wdullaer.materialdatetimepicker.Utils
import java.util.Date

/**
 * Passing any layout other than the default switches the fragment into embedded mode: the action
 * bar is hidden, no screen name is reported, and the height model is filled in.
 */
open class MealsDomainFragment(private val contentLayout: Int = R.layout.fragment_meals_domain) : DomainFragment(contentLayout) {

    /**
     * Set in onViewCreated before the init calls that read it, namely the swish view's meals data
     * and handleFromGoalFragment.
     */
    private var isFromGoalFragment = false

    /**
     * Created on first use and scoped to this fragment, so every lazy view model here survives
     * configuration changes with the fragment.
     */
    private val mealsDomainViewModel by lazy {
        ViewModelProvider(this).get<MealsDomainViewModel>()
    }

    private val mealsDayViewModel by lazy {
        ViewModelProvider(this).get<MealsDayViewModel>()
    }

    private val mealGoalViewModel by lazy {
        ViewModelProvider(this).get<MealGoalViewModel>()
    }

    private val editMealViewModel by lazy {
        ViewModelProvider(this).get<EditMealViewModel>()
    }

    /**
     * Scoped to the activity rather than the fragment, so the pixel height written here is visible
     * to other fragments of the same activity.
     */
    internal val fragmentHeightModel : FragmentsScreenHeightModel by lazy {
        ViewModelProvider(requireActivity()).get(FragmentsScreenHeightModel::class.java)
    }

    /**
     * Sizes in dp, summed in handleFromGoalFragment and then converted to pixels. For example,
     * with the graph and two goal rows the sum is 295 + 2×120 + 70 + 170 = 775 dp. Without goal
     * history it is 295 + 170 = 465 dp, or just 170 without the graph.
     */
    val MEALS_GRAPH_HEIGHT = 295
    val MEALS_GOAL_ROW_HEIGHT = 120
    val MEALS_TOP_HEIGHT = 170
    val MEALS_GOAL_EXTRA_PADDING = 70

    /**
     * Only the full-screen layout reports a screen name; embedded use returns null.
     */
    override fun getAppScreenName(): String? {
        return if (contentLayout == R.layout.fragment_meals_domain) "Meals Domain" else null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (this.contentLayout != R.layout.fragment_meals_domain) {
            val actionBarParentConstraintLayout = this.requireView().findViewById<ConstraintLayout>(R.id.actionBarParent)
            AppUtils.hide(actionBarParentConstraintLayout)
            isFromGoalFragment = true
        }
        // Runs after isFromGoalFragment is set, because the swish and height setup depend on it.
        this.initTOVView()
        this.initSwishMealGoal()
        this.initTerraConnect()
        this.handleEducationalContent()
        this.handleFromGoalFragment()
    }

    private fun handleEducationalContent() {
        // The safe call skips all of this for layouts that have no edContent view.
        requireView().findViewById<EducationalRecommendationsView>(R.id.edContent)?.apply {
            EducationalRecommendationsManager.applyPendingData()
            setOnViewAllClickListener {
                bottomBarViewModel.navigateTo(SelectedDomain.Educational)
            }
            // The subscription is tied to the view lifecycle, so updates stop once the view is
            // destroyed.
            EducationalRecommendationsManager.subscribeToContent(
                EducationalContentScreen.Meals,
                this@MealsDomainFragment.viewLifecycleOwner
            ) {
                setData(it)
            }
        }
    }

    private fun handleFromGoalFragment() {
        // Only the embedded mode shows the weekly graph and goal history and computes the height.
        if(isFromGoalFragment) {
            val sp = getEvvolorPreferences()

            // Defaults to false, so the graph stays hidden unless the preference turns it on.
            val dailyGraphEnabled = sp.getBoolean(
                "daily_reporting_graph_enabled",
                false
            )

            if (dailyGraphEnabled) {
                // Threshold and equals-only are read again on each emission, so a changed
                // preference applies at the next data update.
                mealsDayViewModel.graphData.observe(viewLifecycleOwner) {
                    val threshold = getEvvolorPreferences().getInt(
                        "daily_reporting_graph_threshold",
                        0
                    )
                    val equalsOnly = getEvvolorPreferences().getBoolean(
                        "daily_reporting_graph_threshold_equals_only",
                        true
                    )
                    requireView().findViewById<ActivityWeeklyGraphView>(R.id.weeklyGraph)?.setGraphView(
                        it.first,
                        it.second,
                        threshold,
                        6,
                        equalsOnly,
                        ActivityWeeklyGraphView.GraphDomainType.meals
                    )
                }
            } else {
                requireView().findViewById<ActivityWeeklyGraphView>(R.id.weeklyGraph)?.let {
                    AppUtils.hide(it)
                }
            }

            // The preference overrides the resource default; with no context the default falls
            // back to false.
            val mealGoalsHistoryDefault =
                context?.resources?.getBoolean(R.bool.default_meal_goal_history) ?: false

            val graphMealsGoalHistoryEnabled = sp.getBoolean(
                "meals_goals_history_enabled",
                mealGoalsHistoryDefault
            )

            if (graphMealsGoalHistoryEnabled) {
                requireView().findViewById<RecyclerView>(R.id.rVMealGoal)?.let { recyclerView ->
                    mealGoalViewModel.mealGoalsSummary.observe(viewLifecycleOwner) {
                        recyclerView.adapter = MealGoalAdapter(it)
                        // Height depends on the goal rows, so it is reported once the list has been laid out
                        recyclerView.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                // Removing the listener on its first call keeps it from firing on
                                // every later layout pass.
                                recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)

                                val graphHeight = if(dailyGraphEnabled) {
                                    MEALS_GRAPH_HEIGHT
                                } else 0


                                // The callback can run after the fragment has detached, in which
                                // case the height is not written.
                                if(activity != null) {
                                    // Goal rows add 120 dp each, so three goals without the graph
                                    // give 360 + 70 + 170 = 600 dp.
                                    fragmentHeightModel.mealDomainHeight.value =
                                        Utils.dpToPx((graphHeight + MEALS_GOAL_ROW_HEIGHT*it.count() + (MEALS_GOAL_EXTRA_PADDING) + (MEALS_TOP_HEIGHT)).toFloat(), activity?.resources)
                                }
                            }
                        })
                    }
                }
            } else {
                // Without goal history the height is only the top area plus the optional graph.
                requireView().findViewById<LinearLayout>(R.id.mealGoalHistory)?.let {
                    AppUtils.hide(it)
                }

                val graphHeight = if(dailyGraphEnabled) {
                    MEALS_GRAPH_HEIGHT
                } else 0

                if(activity != null) {
                    fragmentHeightModel.mealDomainHeight.value =
                        Utils.dpToPx((graphHeight + (MEALS_TOP_HEIGHT)).toFloat(), activity?.resources)
                }
            }
        }
    }

    override fun getTitle(): String {
        return "Meals_domain_header"
    }

    /**
     * Replaced by a new dialog on each LOADING status; SUCCESS and ERROR dismiss whichever dialog
     * is current.
     */
    var loadingDialog: EvvolorLoadingDialog? = null
    private fun initTerraConnect() {
        requireView().findViewById<Button>(R.id.terraConnect)?.setOnClickListener {
            // The button stays disabled until a SUCCESS or ERROR status re-enables it; other
            // statuses leave it disabled.
            requireView().findViewById<Button>(R.id.terraConnect).isEnabled = false
            // Each click starts a new registration and adds a new observer bound to the view
            // lifecycle.
            TerraRegistration.registerTerra(Core.getInstance().context).observe(viewLifecycleOwner){ result ->
                when (result.status) {
                    Status.LOADING -> {
                        loadingDialog = EvvolorLoadingDialog(requireActivity(), "Loading...")
                        loadingDialog?.show()
                    }
                    Status.SUCCESS -> {
                        loadingDialog?.dismiss()
                        AlertDialog.Builder(requireActivity())
                            .setMessage("You can now sync with your Freestyle Libre. \n Wait for two vibrations during the sync.")
                            .setPositiveButton("Ok") { _, _ -> }
                            .show()
                        requireView().findViewById<Button>(R.id.terraConnect).isEnabled = true
                    }
                    Status.ERROR -> {
                        loadingDialog?.dismiss()
                        AlertDialog.Builder(requireActivity())
                            .setMessage(result?.message)
                            .setPositiveButton("Ok") { _, _ -> }
                            .show()
                        requireView().findViewById<Button>(R.id.terraConnect).isEnabled = true
                    }
                    else -> {

                    }
                }
            }
        }

    }

    private fun initTOVView() {
        // The tovView is looked up again on each emission; if the layout lacks it, the status list
        // is dropped.
        this.mealsDomainViewModel.tovStatus.observe(this.viewLifecycleOwner) { tovStatusList ->
            val view = this.requireView()
            val viewById = view.findViewById<TOVView>(R.id.tovView) as TOVView?
            if (viewById != null) {
                viewById.setTovData(tovStatusList)
                return@observe
            }
        }
        // Weight, Activity and Meds keys switch the selected domain, the meal log key opens the
        // report sheet, and any other key is ignored.
        val view: TOVView? = this.requireView().findViewById(R.id.tovView) as TOVView?
        if (view != null) {
            view.setOnTovClick {
                when {
                    it == SelectedDomain.Weight.key -> bottomBarViewModel.domainType.value = SelectedDomain.Weight
                    it == SelectedDomain.Activity.key -> bottomBarViewModel.domainType.value = SelectedDomain.Activity
                    it == SelectedDomain.Meds.key -> bottomBarViewModel.domainType.value = SelectedDomain.Meds
                    it == SelectedDomain.MealLog.key -> openReportBottomSheet()
                }
            }
        }
    }

    private fun initSwishMealGoal() {
        this.mealsDayViewModel.goalAndMeals.observe(this.viewLifecycleOwner) {
            // A missing or disabled goal shows the meals without a goal, using an empty list when
            // the meals are null.
            if ((it.first == null) || (!it.first!!.isEnabled())) {
                this.requireView().findViewById<SwishView>(R.id.swishView)?.setNoMealsGoalData(it.second.orEmpty())
            } else {
                val goal = it.first!!
                this.requireView().findViewById<SwishView>(R.id.swishView)?.setMealsData(goal, isFromGoalFragment)
            }
        }
    }

    /**
     * The sheet opens at the Select stage and is added to the child fragment manager, so it
     * belongs to this fragment.
     */
    private fun openReportBottomSheet() {
        ReportMealBottomSheet().apply {
            arguments = bundleOf(
                "MEAL_INITIAL_STAGE" to ReportMealBottomSheet.Stage.Select
            )
        }.show(childFragmentManager, "editmeal")
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the screen moves to the current date after returning to it, for
        // example after midnight.
        this.mealsDomainViewModel.updateDate()
        this.mealsDayViewModel.setDate(Date())
    }

    override fun handleRedirect() {
        super.handleRedirect()
        // Without arguments nothing is redirected.
        arguments?.let { data ->
            when (data.getString("subdomain")) {
                "subdomain_add_meal" -> {
                    // The item id defaults to -1. When the check returns non-null, the existing
                    // meal is copied; otherwise the meal_type argument decides whether an empty
                    // meal is created.
                    val itemId = data.getInt("item_id", -1).GreaterThenZeroOr()
                    if (itemId != null) {
                        // Only the first emitted value is used, and a null meal opens nothing.
                        editMealViewModel.copyExistingMeal(itemId.toInt()).observeOnce(viewLifecycleOwner) {
                            it?.let(::openSearchActivity)
                        }
                    } else {
                        data.getInt("meal_type", -1).GreaterThenOr(0, true)?.let {
                            openSearchActivity(editMealViewModel.createEmptyMeal(it.toInt()))
                        }
                    }
                }
                else -> {}
            }

            // Open the meal log when the redirect carries the log action
            Action.runOnAction(data, Action.LOG) {
                openReportBottomSheet()
            }
        }
    }

    /**
     * Used by both redirect branches, with either a copied meal or a new empty one.
     */
    private fun openSearchActivity(meal: Meal) {
        val intent = Intent(requireContext(), AddMealsActivity::class.java)
        // The result arrives through the hosting activity's launcher. If the host is not a
        // EvvolorActivity or has no launcher, nothing opens.
        intent.putExtra(ReportMealBottomSheet.MEAL_EXTRA, meal)
        (activity as? EvvolorActivity)?.successfulResultLauncher?.launch(
            intent
        )
    }

    companion object
}
