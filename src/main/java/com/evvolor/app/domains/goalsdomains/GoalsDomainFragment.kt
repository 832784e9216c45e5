/*
 * Shows the goals screen as a RecyclerView of expandable cards, one for each enabled goal (weight,
 * activity, meals, medications), built from the combined goals LiveData of MealGoalViewModel.
 * Tapping a card header calls the adapter's listener, which stores the click in `triple` and
 * toggles that card: it shows the nested FragmentContainerView, plays a slide animation and
 * rotates the arrow, and the slideTop end listener hides the container once a collapse finishes.
 * The nested domain fragments report their heights through the activity-scoped
 * FragmentsScreenHeightModel; each report is stored and counted, and once the count reaches the
 * number of cards the adapter is rebound so onBindViewHolder can apply the heights and stop
 * observing. The health report row opens a month picker and then fetches a PDF URL, with a loading
 * dialog shown until the callback returns. When the view is destroyed, the nested fragments are
 * removed from the activity's fragment manager by tag.
 */
package com.evvolor.app.domains.goalsdomains

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.evvolor.activityrecognition.dailyActivity.model.ProgramVersion
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.ErrorDialog
import com.evvolor.app.R
import com.evvolor.app.evvolorPreferences
import com.evvolor.app.domains.BottomBarDomainFragment
import com.evvolor.app.hp.HomePageActivity
import com.evvolor.app.loading.EvvolorLoadingDialog
import com.evvolor.app.model.FragmentsScreenHeightModel
import com.evvolor.app.onboarding.model.DomainOptions
import com.evvolor.app.presentation.nutrition.util.isEnabled
import com.evvolor.app.presentation.nutrition.viewmodel.goal.MealGoalViewModel
import com.evvolor.app.util.AppUtils
import com.evvolor.app.util.BottomSheetHelpers
import com.evvolor.app.util.PDFViewerActivity
import com.evvolor.core.UserEvvolor
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.utils.getCalendar
import com.evvolor.core.utils.Utils
import com.evvolor.coreui.BindableViewHolder
import com.evvolor.logger.Logger
import com.evvolor.mealslibrary.models.MealGoal
import com.evvolor.medication.goals.models.MedicationUserGoals
import com.evvolor.weightlib.model.WeightGoal
import java.util.Calendar
import java.util.Date
import evvolor.com.widgets.EvvolorImageView

/**
 * The goals layout is passed to the base class constructor. The fields below are instance state,
 * so they survive onDestroyView and are overwritten on the next onViewCreated and goals emission.
 */
class GoalsDomainFragment :
    BottomBarDomainFragment(R.layout.goals_domain_fragment) {

    override fun getTitle(): String {
        return "Goals_header"
    }

    override fun getActionBarColor() = R.color.status_bar_color
    override fun getScreenName() = "My Goals"

    /**
     * Set by the goals observer and read later in onBindViewHolder to fill the weight and meals
     * "achieve by" date labels.
     */
    private var weightGoal: WeightGoal? = null
    private var mealsGoal: MealGoal? = null
    private var medicationGoal: MedicationUserGoals? = null
    /**
     * This is the filtered card list and stays null until the first goals emission. Its size sets
     * the rebind threshold in checkIfAllObserversFinishedAndNotify and decides whether cards start
     * collapsed or expanded.
     */
    private var list: List<DomainSelector>? = null

    /**
     * Scoped to this fragment. It supplies both the combined goals LiveData and the PDF request.
     */
    private lateinit var mealGoalViewModel: MealGoalViewModel

    /**
     * Obtained from the activity rather than from this fragment, so the instance is shared with
     * any other code that asks the same activity for it.
     */
    private lateinit var fragmentsScreenHeightModel: FragmentsScreenHeightModel

    /**
     * Held in a field so that both onDestroyView and the PDF callback can dismiss the same dialog.
     */
    private var loadingDialog: EvvolorLoadingDialog? = null

    /**
     * A value of zero means the height has not been reported yet. onBindViewHolder applies a
     * height only when it is greater than zero.
     */
    private var fragmentMealsLayoutHeight: Int = 0
    private var fragmentActivityLayoutHeight: Int = 0
    private var fragmentWeightLayoutHeight: Int = 0
    private var fragmentMedicationsLayoutHeight: Int = 0
    /**
     * Counts height reports from any of the four sources. It is reset to zero each time it reaches
     * the card count.
     */
    private var observersFinishedCounter: Int = 0
    /**
     * These observers are kept as fields because removeObserver in onBindViewHolder needs the
     * exact instance that was registered.
     */
    private lateinit var activityHeightObserver: Observer<Int>
    private lateinit var mealHeightObserver: Observer<Int>
    private lateinit var weightHeightObserver: Observer<Int>
    private lateinit var medicationHeightObserver: Observer<Int>

    /**
     * One pair of animations is shared by every card. Durations are reset on each click because
     * the meals branch shortens them.
     */
    private lateinit var slideTop: Animation
    private lateinit var slideBottom: Animation

    override fun onDestroy() {
        Logger.d("GOALS", "onDestroy")
        super.onDestroy()
    }

    /**
     * The dialog is dismissed before the view goes away, and the nested fragments are removed
     * next, before the base class tears down the view.
     */
    override fun onDestroyView() {
        Logger.d("GOALS", "onDestroyView")
        loadingDialog?.dismiss()
        loadingDialog = null
        removeAttachedFragments()
        super.onDestroyView()
    }

    /**
     * Looks up each nested goal fragment by tag in the activity's supportFragmentManager and
     * commits a separate remove transaction for each one found. If the context is not a
     * HomePageActivity, every safe call yields null and nothing is removed. commit() only
     * schedules each removal; it does not run it right away.
     */
    private fun removeAttachedFragments() {
        try {
            val weightFragment: Fragment? =
                (context as? HomePageActivity)?.supportFragmentManager?.findFragmentByTag("GoalWeightDomainFragment")
            if (weightFragment != null) {
                (context as? HomePageActivity)?.getSupportFragmentManager()
                    ?.beginTransaction()?.remove(weightFragment)?.commit()
            }

            val mealsFragment: Fragment? =
                (context as? HomePageActivity)?.supportFragmentManager?.findFragmentByTag("GoalsMealsDomainFragment")
            if (mealsFragment != null) {
                (context as? HomePageActivity)?.getSupportFragmentManager()
                    ?.beginTransaction()?.remove(mealsFragment)?.commit()
            }

            val activityFragment: Fragment? =
                (context as? HomePageActivity)?.supportFragmentManager?.findFragmentByTag("GoalActivityDomainFragment")
            if (activityFragment != null) {
                (context as? HomePageActivity)?.getSupportFragmentManager()
                    ?.beginTransaction()?.remove(activityFragment)?.commit()
            }

            val medicationFragment: Fragment? =
                (context as? HomePageActivity)?.supportFragmentManager?.findFragmentByTag("GoalsMedicationDomainFragment")
            if (medicationFragment != null) {
                (context as? HomePageActivity)?.getSupportFragmentManager()
                    ?.beginTransaction()?.remove(medicationFragment)?.commit()
            }


        } catch (ex: Exception) {
            // Any exception thrown while removing is logged and not rethrown, so onDestroyView
            // still reaches super.
            Logger.e("Goals on destroy", ex.stackTraceToString())
        }
    }

    override fun onDetach() {
        Logger.d("GOALS", "onDetach")

        super.onDetach()

    }

    /**
     * Order matters here: the view models and animations must exist before the goals observer
     * builds the adapter, whose listener uses them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppUtils.hide(requireView().findViewById<EvvolorImageView>(com.evvolor.app.R.id.backBtn))
        mealGoalViewModel = ViewModelProvider(this)[MealGoalViewModel::class.java]
        fragmentsScreenHeightModel =
            ViewModelProvider(requireActivity())[FragmentsScreenHeightModel::class.java]

        slideTop =
            AnimationUtils.loadAnimation(requireContext(), R.anim.slide_bottom_to_top)
        slideBottom =
            AnimationUtils.loadAnimation(requireContext(), R.anim.slide_top_to_bottom)


        // With change animations off, notifyDataSetChanged rebinds cards in place and does not
        // cross-fade them.
        val rvGoals = requireView().findViewById<RecyclerView>(R.id.rvGoals)
        (rvGoals?.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false


        // The row becomes visible only when the HEALTH_REPORT preference is true. The click
        // listener below is attached either way.
        if (evvolorPreferences.getBoolean("HEALTH_REPORT", false)) {
            requireView().findViewById<View>(R.id.row_health_report)?.let {
                AppUtils.show(
                    it
                )
            }
        }
        requireView().findViewById<ConstraintLayout>(R.id.healthReportItem)?.setOnClickListener {
            Segment.reportButton("health profile")
            // The registration date is read as a server string. If conversion gives null, the
            // calendar is null and that null is passed to the picker.
            val lastDate: Date? =
                Utils.convertServerStringToDate(UserEvvolor.getInstance().dateRegisDate)

            val calendar: Calendar? = lastDate?.let { it.getCalendar() }
            BottomSheetHelpers.openBottomSheetDatePickerNewStyle(
                this@GoalsDomainFragment.requireActivity().supportFragmentManager,
                Calendar.getInstance(),
                calendar,
                Calendar.getInstance(),
                false,
                R.drawable.ic_doctor,
                "Choose_month_title",
                "Export_health_profile_title",
                true,
                "Export_button",
                false,
                null,
                "health profile",
                null,
                null
            ) { date ->
                Segment.reportButton("export")
                // The date chosen in the picker is passed on to request the report PDF.
                displayPDF(date)
            }
        }

        // The emitted list is read by index: 0 is the meal goal, 1 is a list of weight goals (only
        // the first is used), and 2 is the medication goals. A cast that fails leaves the matching
        // field null.
        mealGoalViewModel.mealsWeightMedicationGoals.observe(
            viewLifecycleOwner,
            object : Observer<List<Any?>> {
                override fun onChanged(goals: List<Any?>) {
                    mealsGoal = goals[0] as? MealGoal
                    val weights = (goals[1] as? List<*>)
                    weightGoal = (weights?.firstOrNull() as? WeightGoal)
                    medicationGoal = (goals[2] as? MedicationUserGoals)
                    // Cards keep a fixed order: weight, activity, meals, medications. Activity
                    // appears only for a non-zero program number, and a null program version
                    // counts as 0. Example: an enabled weight goal with a value, program 0,
                    // disabled meals and an active medication goal give [Weight, Medications].
                    list = listOf(
                        if (weightGoal?.weightGoal != null && weightGoal?.enabled == true) DomainSelector(
                            DomainOptions.Weight
                        ) else null,
                        if ((ProgramVersion.programVersion
                                ?.programNumber ?: 0) == 0
                        ) null else DomainSelector(DomainOptions.Activity),
                        if (mealsGoal?.isEnabled() == true) DomainSelector(DomainOptions.Meals) else null,
                        if (medicationGoal?.active == true) DomainSelector(DomainOptions.Medications) else null
                    ).filterNotNull()

                    // The first emission creates the adapter. Later emissions swap in the new list
                    // and rebind everything.
                    goalAdapter?.let {
                        goalAdapter?.domains = list!!
                        goalAdapter?.notifyDataSetChanged()
                    } ?: run {
                        goalAdapter = GoalAdapter(
                            list!!
                        ) {
                            // Saved so the slideTop end listener knows which card and which type
                            // to hide.
                            triple = it
                            // Despite its name, pos is the card's item view, the second element of
                            // the triple, and not a position.
                            val pos = it.second
                            // Both durations are reset to 300 because the meals branch sets them
                            // to 100 and the animation objects are shared.
                            slideBottom.setDuration(300)
                            slideTop.setDuration(300)

                            // The third element is the view type: 0 weight, 1 activity, 2 meals, 3
                            // medications. These match getItemViewType.
                            when (it.third) {
                                0 -> {
                                    // An arrow rotation of 0 marks a collapsed card, so this
                                    // branch expands it. The collapse branch does not hide the
                                    // container itself; slideTop's end listener hides it after the
                                    // animation.
                                    if (pos.findViewById<ImageView>(R.id.extendableArrowWeight)?.rotation == 0f) {
                                        pos.findViewById<FragmentContainerView>(R.id.fragment_weight)
                                            ?.let { AppUtils.show(it) }
                                        pos.findViewById<FrameLayout>(R.id.parentWeight)
                                            ?.startAnimation(slideBottom)
                                        pos.findViewById<ImageView>(R.id.extendableArrowWeight)?.let {
                                            with(com.evvolor.app.presentation.common.util.AnimationUtils) { it.rotate(180f) }
                                        }
                                    } else {
                                        pos.findViewById<FrameLayout>(R.id.parentWeight)
                                            ?.startAnimation(slideTop)
                                        pos.findViewById<ImageView>(R.id.extendableArrowWeight)?.let {
                                            with(com.evvolor.app.presentation.common.util.AnimationUtils) { it.rotate(0f) }
                                        }
                                    }
                                }

                                1 -> {
                                    if (pos.findViewById<ImageView>(R.id.extendableArrowActivity)?.rotation == 0f) {
                                        pos.findViewById<FragmentContainerView>(R.id.fragment_activity)
                                            ?.let { AppUtils.show(it) }
                                        pos.findViewById<FrameLayout>(R.id.parentActivity)
                                            ?.startAnimation(slideBottom)
                                        pos.findViewById<ImageView>(R.id.extendableArrowActivity)?.let {
                                            with(com.evvolor.app.presentation.common.util.AnimationUtils) { it.rotate(180f) }
                                        }
                                    } else {
                                        pos.findViewById<FrameLayout>(R.id.parentActivity)
                                            ?.startAnimation(slideTop)
                                        pos.findViewById<ImageView>(R.id.extendableArrowActivity)?.let {
                                            with(com.evvolor.app.presentation.common.util.AnimationUtils) { it.rotate(0f) }
                                        }
                                    }
                                }

                                // Meals cards run both slides at 100 instead of 300.
                                2 -> {
                                    slideBottom.setDuration(100)
                                    slideTop.setDuration(100)
                                    if (pos.findViewById<ImageView>(R.id.extendableArrowMeals)?.rotation == 0f) {
                                        pos.findViewById<FragmentContainerView>(R.id.fragment_meals)
                                            ?.let { AppUtils.show(it) }
                                        pos.findViewById<LinearLayout>(R.id.parentMeals)
                                            ?.startAnimation(slideBottom)
                                        pos.findViewById<ImageView>(R.id.extendableArrowMeals)?.let {
                                            with(com.evvolor.app.presentation.common.util.AnimationUtils) { it.rotate(180f) }
                                        }
                                    } else {
                                        pos.findViewById<LinearLayout>(R.id.parentMeals)
                                            ?.startAnimation(slideTop)
                                        pos.findViewById<ImageView>(R.id.extendableArrowMeals)?.let {
                                            with(com.evvolor.app.presentation.common.util.AnimationUtils) { it.rotate(0f) }
                                        }
                                    }
                                }

                                3 -> {
                                    if (pos.findViewById<ImageView>(R.id.extendableArrowMedication)?.rotation == 0f) {
                                        pos.findViewById<FragmentContainerView>(R.id.fragment_medication)
                                            ?.let { AppUtils.show(it) }
                                        pos.findViewById<LinearLayout>(R.id.parentMedication)
                                            ?.startAnimation(slideBottom)
                                        pos.findViewById<ImageView>(R.id.extendableArrowMedication)?.let {
                                            with(com.evvolor.app.presentation.common.util.AnimationUtils) { it.rotate(180f) }
                                        }
                                    } else {
                                        pos.findViewById<LinearLayout>(R.id.parentMedication)
                                            ?.startAnimation(slideTop)
                                        pos.findViewById<ImageView>(R.id.extendableArrowMedication)?.let {
                                            with(com.evvolor.app.presentation.common.util.AnimationUtils) { it.rotate(0f) }
                                        }
                                    }
                                }
                            }

                        }
                    }

                    // The adapter is attached only once. Later emissions reuse it through
                    // notifyDataSetChanged.
                    if (rvGoals?.adapter == null) {
                        rvGoals?.adapter = goalAdapter
                    }


                }
            })

        // Runs after every collapse animation and hides the container of the card stored in
        // triple. Type 2 falls into the else branch (meals). If the lookup returns null, the
        // listener returns without hiding anything.
        slideTop.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                AppUtils.hide(
                    (when (triple.third) {
                        0 -> triple.second.findViewById<FragmentContainerView>(
                            R.id.fragment_weight
                        )
                        1 -> triple.second.findViewById<FragmentContainerView>(
                            R.id.fragment_activity
                        )
                        3 -> triple.second.findViewById<FragmentContainerView>(
                            R.id.fragment_medication
                        )
                        else -> triple.second.findViewById<FragmentContainerView>(
                            R.id.fragment_meals
                        )
                    }
                        ?: return)
                )
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })


        // Each height observer stores its own value, then adds one to the shared counter through
        // checkIfAllObserversFinishedAndNotify.
        activityHeightObserver = Observer {
            fragmentActivityLayoutHeight = it
            checkIfAllObserversFinishedAndNotify()
        }

        weightHeightObserver = Observer {
            fragmentWeightLayoutHeight = it
            checkIfAllObserversFinishedAndNotify()
        }

        mealHeightObserver = Observer {
            fragmentMealsLayoutHeight = it
            checkIfAllObserversFinishedAndNotify()
        }

        medicationHeightObserver = Observer {
            fragmentMedicationsLayoutHeight = it
            checkIfAllObserversFinishedAndNotify()
        }


        // All four are tied to viewLifecycleOwner. If a LiveData already holds a value when
        // observe is called, that value is delivered at once and counted as well.
        fragmentsScreenHeightModel.mealDomainHeight.observe(
            viewLifecycleOwner,
            mealHeightObserver
        )

        fragmentsScreenHeightModel.activityDomainHeight.observe(
            viewLifecycleOwner,
            activityHeightObserver
        )

        fragmentsScreenHeightModel.weightDomainHeight.observe(
            viewLifecycleOwner,
            weightHeightObserver
        )

        fragmentsScreenHeightModel.medicationDomainHeight.observe(
            viewLifecycleOwner,
            medicationHeightObserver
        )

    }

    /**
     * Counts reports without regard to their source. When the count reaches the card count, it
     * resets to zero and posts one full rebind. Example: with two cards, a meal report followed by
     * a weight report brings the counter to 2, which is at least 2, so the counter resets and the
     * adapter rebinds. While list is null the counter only grows, and the first report after list
     * is set triggers at once.
     */
    private fun checkIfAllObserversFinishedAndNotify() {
        observersFinishedCounter++
        list?.let {
            if (observersFinishedCounter >= it.size) {
                observersFinishedCounter = 0
                try{
                    // Posting delays the rebind to after the current message, so it cannot run in
                    // the middle of a layout pass. If the view is gone, nothing is posted.
                    view?.findViewById<RecyclerView>(R.id.rvGoals)?.post {
                        goalAdapter?.notifyDataSetChanged()
                    }
                } catch (ex: Exception) {
                    Logger.e("Goals", ex.stackTraceToString())
                }
            }

        }
    }

    /**
     * Shows a loading dialog, stores it, and asks the view model for a PDF URL for the chosen
     * date. The callback dismisses the dialog even when the fragment has been detached. It returns
     * before requireContext, which throws once isAdded is false. A null URL shows the general
     * error dialog instead of the viewer.
     */
    fun displayPDF(date: Date) {
        val loadingDialog = EvvolorLoadingDialog(requireContext())
        loadingDialog.show()
        this@GoalsDomainFragment.loadingDialog = loadingDialog
        mealGoalViewModel.getPDF(date) { url: String? ->
            this@GoalsDomainFragment.loadingDialog?.dismiss()
            this@GoalsDomainFragment.loadingDialog = null
            if (!isAdded) return@getPDF
            url?.let {
                PDFViewerActivity.openPDFViewer(
                    requireContext(),
                    Dictionary.get("Health_profile_label"),
                    url,
                    true,
                    "Health Profile Report"
                )
            } ?: run {
                ErrorDialog.showGeneralError(requireContext())
            }
        }
    }

    /**
     * Holds the last header click as (adapter position, item view, view type). It is assigned on
     * every click before any slideTop animation can start.
     */
    private lateinit var triple: Triple<Int, View, Int>
    /**
     * Stays null until the first goals emission builds the adapter.
     */
    private var goalAdapter: GoalAdapter? = null


    /**
     * It is an inner class so it can read the fragment's goal fields, height fields, observers and
     * list while binding.
     */
    inner class GoalAdapter(
        var domains: List<DomainSelector>,
        val listener: (Triple<Int, View, Int>) -> Unit
    ) :
        RecyclerView.Adapter<GoalAdapter.ItemVH>() {

        /**
         * Medications maps to 3, and every other option, Meals included, maps to 2. The listener's
         * when branches and onCreateViewHolder use the same numbers.
         */
        override fun getItemViewType(position: Int): Int {
            return when (domains[position].option) {
                DomainOptions.Weight -> 0
                DomainOptions.Activity -> 1
                DomainOptions.Medications -> 3
                else -> 2
            }
        }

        inner class ItemVH(itemView: View) : BindableViewHolder<DomainSelector>(itemView) {

            /**
             * Attaches the header click listener that matches the view type. The position captured
             * here is the bound position and goes into the triple.
             */
            override fun bind(data: DomainSelector, position: Int) {

                when (getItemViewType(position)) {
                    0 -> itemView.findViewById<ConstraintLayout>(R.id.weightExtendable)?.setOnClickListener {
                        Segment.reportButton("expand goal weight")
                        listener.invoke(Triple(position, itemView, 0))
                    }
                    1 -> itemView.findViewById<ConstraintLayout>(R.id.activityExtendable)?.setOnClickListener {
                        Segment.reportButton("expand goal activity")
                        listener.invoke(Triple(position, itemView, 1))
                    }
                    2 -> itemView.findViewById<View>(R.id.mealsExtendable)?.setOnClickListener {
                        Segment.reportButton("expand goal meals")
                        listener.invoke(Triple(position, itemView, 2))
                    }
                    3 -> itemView.findViewById<View>(R.id.medicationExtendable)?.setOnClickListener {
                        Segment.reportButton("expand goal medication")
                        listener.invoke(Triple(position, itemView, 3))
                    }
                }
            }
        }

        /**
         * Chooses the card layout from the view type that getItemViewType returned.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemVH {
            val layoutId = when (viewType) {
                0 -> R.layout.weight_goal_extendable
                1 -> R.layout.activity_goal_extendable
                2 -> R.layout.meals_goal_extendable
                3 -> R.layout.medication_goal_extendable
                else -> 0
            }
            return ItemVH(
                LayoutInflater.from(parent.context).inflate(
                    layoutId,
                    parent,
                    false
                )
            )
        }

        override fun getItemCount(): Int {
            return domains.size
        }

        /**
         * Arrows are reset to 0 on every bind because holders are recycled. The delayed block
         * below then either hides the containers or marks the arrows expanded.
         */
        override fun onBindViewHolder(holder: ItemVH, position: Int) {

            holder.itemView.findViewById<ImageView>(R.id.extendableArrowWeight)?.rotation = 0F
            holder.itemView.findViewById<ImageView>(R.id.extendableArrowActivity)?.rotation = 0F
            holder.itemView.findViewById<ImageView>(R.id.extendableArrowMeals)?.rotation = 0F
            holder.itemView.findViewById<ImageView>(R.id.extendableArrowMedication)?.rotation = 0F

            // With several goals every card starts collapsed, a single goal is shown expanded
            holder.itemView.postDelayed({
                // When there is only one card, its container stays visible and its arrow is set to
                // 180, so the next tap takes the collapse branch.
                if (list!!.size > 1) {
                    holder.itemView.findViewById<FragmentContainerView>(R.id.fragment_weight)
                        ?.let { AppUtils.hide(it) }
                    holder.itemView.findViewById<FragmentContainerView>(R.id.fragment_activity)
                        ?.let { AppUtils.hide(it) }
                    holder.itemView.findViewById<FragmentContainerView>(R.id.fragment_meals)
                        ?.let { AppUtils.hide(it) }
                    holder.itemView.findViewById<FragmentContainerView>(R.id.fragment_medication)
                        ?.let { AppUtils.hide(it) }
                } else {
                    holder.itemView.findViewById<ImageView>(R.id.extendableArrowWeight)?.rotation =
                        180F
                    holder.itemView.findViewById<ImageView>(R.id.extendableArrowActivity)?.rotation =
                        180F
                    holder.itemView.findViewById<ImageView>(R.id.extendableArrowMeals)?.rotation =
                        180F
                    holder.itemView.findViewById<ImageView>(R.id.extendableArrowMedication)?.rotation =
                        180F
                }
            }, 100L)

            // The label is only found in layouts that contain it. It stays unchanged when the
            // weight goal or its date is null.
            holder.itemView.findViewById<DictionaryTextView>(R.id.weightDateLbl)
                ?.let { dateLbl ->
                    weightGoal?.goalDate?.let { goalDate ->
                        dateLbl.setTextKey(
                            "Goals_weight_achieveby",
                            Utils.dateFormat(Utils.convertServerStringToDate(goalDate))
                        )
                    }
                }

            holder.itemView.findViewById<DictionaryTextView>(R.id.mealsDateLbl)?.let { dateLbl ->
                mealsGoal?.let { goal ->
                    dateLbl.setTextKey(
                        "Goals_meals_achieveby",
                        Utils.dateFormat(Utils.convertServerStringToDate(goal.destinationGoalDate))
                    )
                }
            }



            // A reported height is copied into the container's layout params. The observer is then
            // removed so later height changes do not add to the counter or trigger more rebinds.
            // The cast assumes the container sits in a LinearLayout.
            holder.itemView.findViewById<FragmentContainerView>(R.id.fragment_activity)?.let {
                if (fragmentActivityLayoutHeight > 0) {
                    (it.layoutParams as LinearLayout.LayoutParams).height = fragmentActivityLayoutHeight
                    fragmentsScreenHeightModel.activityDomainHeight.removeObserver(
                        activityHeightObserver
                    )
                }
            }

            holder.itemView.findViewById<FragmentContainerView>(R.id.fragment_weight)?.let {
                if (fragmentWeightLayoutHeight > 0) {
                    (it.layoutParams as LinearLayout.LayoutParams).height = fragmentWeightLayoutHeight
                    fragmentsScreenHeightModel.weightDomainHeight.removeObserver(
                        weightHeightObserver
                    )
                }
            }

            holder.itemView.findViewById<FragmentContainerView>(R.id.fragment_meals)?.let {
                if (fragmentMealsLayoutHeight > 0) {
                    (it.layoutParams as LinearLayout.LayoutParams).height = fragmentMealsLayoutHeight
                    fragmentsScreenHeightModel.mealDomainHeight.removeObserver(
                        mealHeightObserver
                    )
                }
            }

            holder.itemView.findViewById<FragmentContainerView>(R.id.fragment_medication)?.let {
                if (fragmentMedicationsLayoutHeight > 0) {
                    (it.layoutParams as LinearLayout.LayoutParams).height = fragmentMedicationsLayoutHeight
                    fragmentsScreenHeightModel.medicationDomainHeight.removeObserver(
                        medicationHeightObserver
                    )
                }
            }


            // Binding is done last, after the arrows, labels and heights are prepared, so the
            // click listener is attached to the fully configured card.
            holder.bind(domains[position], position)

        }

    }

    /**
     * A data class, so two selectors are equal exactly when their option is the same.
     */
    data class DomainSelector(val option: DomainOptions)

    companion object
}
