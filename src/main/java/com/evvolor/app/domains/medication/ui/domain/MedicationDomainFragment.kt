/*
 * Builds the medication screen, which can also be embedded in a goal screen when given another
 * layout. In that embedded mode it hides the action bar and reports a fixed height to an
 * activity-wide model. A view model scoped to this fragment feeds its live data into the TOV view,
 * the swish view and the start date of the days list. Taps on the TOV view either change the
 * bottom bar's domain or open the quick report sheet. Each resume refreshes the view model's date,
 * and a redirect carrying the LOG action also opens the quick report sheet.
 */
package com.evvolor.app.domains.medication.ui.domain

import android.os.Bundle
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.ViewModelProvider
import com.evvolor.app.ActionBarFragment
import com.evvolor.app.R
import com.evvolor.app.deeplink.model.Action
import com.evvolor.app.domains.DomainFragment
import com.evvolor.app.domains.medication.model.goals.MedicationGoalViewModel
import com.evvolor.app.domains.medication.ui.bottomsheet.MedicationQuickReportBottomSheet
import com.evvolor.app.domains.medication.ui.switchmed.SwitchMedicationBottomSheet
import com.evvolor.app.educational.content.managers.EducationalRecommendationsManager
import com.evvolor.app.educational.content.model.EducationalContentScreen
import com.evvolor.app.educational.content.view.EducationalRecommendationsView
import com.evvolor.app.hp.SelectedDomain
import com.evvolor.app.lib.SwishView
import com.evvolor.app.model.FragmentsScreenHeightModel
import com.evvolor.app.util.AppUtils
import com.evvolor.app.view.tov.TOVView
import com.evvolor.core.UserEvvolor
import com.evvolor.core.utils.Utils
import com.evvolor.core.utils.observeOnce
import com.evvolor.logger.Logger

@StabilityInferred(parameters = 0)
open class MedicationDomainFragment(private val contentLayout: Int = R.layout.fragment_medication_domain) : DomainFragment(contentLayout) {

    private lateinit var medicationGoalViewModel: MedicationGoalViewModel
    private lateinit var fragmentHeightModel: FragmentsScreenHeightModel
    /**
     * Measured in dp and turned into pixels before it is stored in the height model.
     */
    private val MED_GOAL_HEIGHT = 170
    private var isFromGoalFragment = false
    override fun getAppScreenName(): String? {
        // Any non-default layout returns null here, so the embedded use reports no screen name of
        // its own.
        return if (contentLayout == R.layout.fragment_medication_domain) "Medication Domain"
        else null
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (contentLayout != R.layout.fragment_medication_domain) {
            requireView().findViewById<ConstraintLayout>(R.id.actionBarParent)?.let {
                AppUtils.hide(it)
            }
            isFromGoalFragment = true
        }

        // The height model is taken from the activity so other fragments in that activity can read
        // the value, while the goal view model is scoped to this fragment only.
        fragmentHeightModel =
            ViewModelProvider(requireActivity()).get(FragmentsScreenHeightModel::class.java)
        medicationGoalViewModel =
            ViewModelProvider(this).get(MedicationGoalViewModel::class.java)

        // Null statuses are skipped, and the view lookup allows for a layout that has no TOV view.
        medicationGoalViewModel.tovStatus.observe(viewLifecycleOwner) { tovStatus ->
            tovStatus?.let {
                requireView().findViewById<TOVView>(R.id.tovView)?.apply {
                    setTovData(it)
                }
            }
        }

        requireView().findViewById<TOVView>(R.id.tovView)?.apply {
            // Only these four keys are handled, and any other key does nothing; MedLog opens the
            // sheet on the activity's fragment manager.
            setOnTovClick { domain ->
                when (domain) {
                    SelectedDomain.Weight.key -> {
                        bottomBarViewModel.domainType.value = SelectedDomain.Weight
                    }

                    SelectedDomain.Activity.key -> {
                        bottomBarViewModel.domainType.value = SelectedDomain.Activity
                    }

                    SelectedDomain.Meals.key -> {
                        bottomBarViewModel.domainType.value = SelectedDomain.Meals
                    }

                    SelectedDomain.MedLog.key -> {
                        MedicationQuickReportBottomSheet().show(requireActivity().supportFragmentManager, "MedicationQuickReportBottomSheet")
                    }


                }
            }
        }

        medicationGoalViewModel.medWeeklyData.observe(viewLifecycleOwner) {
            requireView().findViewById<SwishView>(R.id.swishView)?.apply {
                setMedicationData(it)
            }
        }

        // Only the first emission is used, so later schedule changes do not move the days list's
        // start date.
        medicationGoalViewModel.firstSchedule.observeOnce(viewLifecycleOwner) {
            // For example, if the schedule's local update time falls before the user's start date,
            // the start date replaces it in the next step.
            var minimalDate = Utils.convertServerStringToDate(it?.updatedAtLocal )
            val evvolorStartDate = Utils.convertServerStringToDate(UserEvvolor.getInstance().startDate)

            // The days list never starts before the user's start date
            if (minimalDate < evvolorStartDate)
                minimalDate = evvolorStartDate

            val fragmentDays =
                requireView().findViewById<FragmentContainerView>(R.id.fragment_medications_days)
            // getFragment expects the container to host a MedicationsDaysFragment, and the start
            // date is only set if the container exists in this layout.
            fragmentDays?.run {
                getFragment<MedicationsDaysFragment>().dateStart = minimalDate
            }
        }





        requireView().findViewById<EducationalRecommendationsView>(R.id.edContent)?.apply {
            // Pending data is applied before the listeners are set up, "View all" moves the bottom
            // bar to the Educational domain, and Medications content reaches the view through
            // setData while the view lifecycle is active.
            EducationalRecommendationsManager.run {
                applyPendingData()
                setOnViewAllClickListener {
                    bottomBarViewModel.navigateTo(SelectedDomain.Educational)
                }
                subscribeToContent(EducationalContentScreen.Medications, viewLifecycleOwner) {
                    setData(it)
                }
            }
        }

        // This runs only in embedded mode. For example, 170 dp at a density of 2.0 is stored as
        // 340 px.
        if (isFromGoalFragment && activity != null) {
            fragmentHeightModel.medicationDomainHeight.value =
                com.wdullaer.materialdatetimepicker.Utils.dpToPx(MED_GOAL_HEIGHT.toFloat(), activity?.resources)
        }

        // The action bar button is added only when enableSwitch() returns true, and its sheet is
        // shown on this fragment's child fragment manager.
        if (SwitchMedicationBottomSheet.enableSwitch()) {
            setUpActionBarButton(
                view,
                ActionBarButton(
                    textKey = "Switch_medications_header",
                    icon = R.drawable.ic_change_medication,
                    segmentTag = arrayListOf("switch_medication")
                )
            ) {
                SwitchMedicationBottomSheet().apply {
                    Logger.d("MedicationDomainFragment", "open switch medication bottom sheet")
                    show(this@MedicationDomainFragment.childFragmentManager, "SwitchMedicationBottomSheet")
                }
            }
        }
    }

    override fun getTitle(): CharSequence = "Medications_domain_headers"

    override fun onResume() {
        super.onResume()
        // Refreshes the view model's date on every return to the screen, not only on first
        // creation.
        medicationGoalViewModel.updateDate()
    }


    override fun handleRedirect() {
        super.handleRedirect()
        // Without arguments, or without the LOG action, only the base redirect handling runs.
        arguments?.run {
            Action.runOnAction(this, Action.LOG) {
                MedicationQuickReportBottomSheet().show(
                    requireActivity().supportFragmentManager,
                    "MedicationQuickReportBottomSheet"
                )
            }
        }
    }
}
