/*
 * Shows the sensor domain screen, which has a status view, a sensor reminder card, educational
 * recommendations and two collapsible reminder lists. Reminders from the domain view model are
 * split by category into a sensor-lifespan list and a glucose-moments list, and each list has its
 * own SensorsReminderAdapter. Tapping a row's switch flips that reminder through a second view
 * model and sends it to the server. On failure the lists are redrawn and an error dialog is shown.
 * Tapping a row opens a bottom sheet whose arguments depend on whether the reminder is already
 * enabled.
 */
package com.evvolor.app.domains.cgm

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.ErrorDialog
import com.evvolor.app.core.utils.extensions.getDrawable
import com.evvolor.app.core.utils.extensions.toggleVisibility
import com.evvolor.app.domains.DomainFragment
import com.evvolor.app.domains.activity.TipBottomSheet
import com.evvolor.app.domains.cgm.list.SensorButtonsOnClickListener
import com.evvolor.app.domains.cgm.list.SensorsReminderAdapter
import com.evvolor.app.domains.cgm.models.CgmFlowStages
import com.evvolor.app.domains.cgm.models.SensorReminderModel
import com.evvolor.app.domains.cgm.models.SensorReminderType
import com.evvolor.app.domains.cgm.viewModel.SensorsDomainViewModel
import com.evvolor.app.domains.cgm.viewModel.SensorsReminderViewModel
import com.evvolor.app.domains.cgm.views.EvvolorSensorReminder
import com.evvolor.app.domains.cgm.views.reportFlows.replacement.CGMReplacementBottomSheet
import com.evvolor.app.educational.content.managers.EducationalRecommendationsManager
import com.evvolor.app.educational.content.model.EducationalContentScreen
import com.evvolor.app.educational.content.view.EducationalRecommendationsView
import com.evvolor.app.hp.SelectedDomain
import com.evvolor.app.lib.ErrorCodes
import com.evvolor.app.presentation.common.util.AnalyticsUtils
import com.evvolor.app.tips.DomainTips
import com.evvolor.app.tips.sensorBgm
import com.evvolor.app.tips.sensorLifecycle
import com.evvolor.app.util.AppUtils
import com.evvolor.app.view.tov.TOVView
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.resource.Resource
import com.evvolor.core.resource.Status

/**
 * The layout given to the superclass must contain every view id looked up below, because most
 * lookups assign to non-null types and would throw if the view were missing.
 */
class CgmDomainFragment : DomainFragment(R.layout.fragment_cgm) {

    /**
     * Analytics segment tags, also used by the button and collapsible-cell reports below; the list
     * is declared at file level in CgmDomainFragmentKt.
     */
    override fun getSegmentTag(): ArrayList<String> = sensorTag

    /**
     * Created on first access and scoped to this fragment through ViewModelProvider, so it is kept
     * across configuration changes; it supplies the reminder LiveData, the status data and the
     * user sensor data.
     */
    private val viewModel: SensorsDomainViewModel by lazy {
        ViewModelProvider(this).get(SensorsDomainViewModel::class.java)
    }
    /**
     * A separate fragment-scoped view model that holds one reminder at a time for toggling and
     * uploading; handleToggle sets its item again on every switch tap.
     */
    private val currentReminderViewModel: SensorsReminderViewModel by lazy {
        ViewModelProvider(this).get(SensorsReminderViewModel::class.java)
    }

    /**
     * Both are assigned in initLists; handleToggle's error path reads them, and it can only be
     * reached from rows of adapters that initLists installed.
     */
    private lateinit var sensorRV: RecyclerView
    private lateinit var bgRV: RecyclerView

    override fun getActionBarColor(): Int = R.color.status_bar_color

    override fun getAppScreenName(): String = "Sensor"

    override fun getTitle(): CharSequence = "Sensor_Domain_Name"

    /**
     * Of these steps, order matters only for the lists: initLists installs the adapters before it
     * starts the reminder observer that casts them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initTovView()
        initSensorRemindersView()
        initEducationalContent()
        initLists()
    }

    /**
     * Both included blocks use the same layout, so the same child ids are looked up inside each
     * block's own root to keep the two lists and their info buttons apart.
     */
    private fun initLists() {
        sensorRV = initIncludeListLayout(
            requireView().findViewById(R.id.domainSensors_sensor_lifecycle),
            "Sensor_Lifespan_Reminders"
        )
        bgRV = initIncludeListLayout(
            requireView().findViewById(R.id.domainSensors_check_my_glucose),
            "Sensor_moments"
        )

        requireView().findViewById<View>(R.id.domainSensors_sensor_lifecycle)
            .findViewById<ImageButton>(R.id.layoutExposedRv_info).setOnClickListener {
                openTipBottomsheet(DomainTips.sensorLifecycle(),
                    "Sensor_Lifespan_Reminders")
            }

        requireView().findViewById<View>(R.id.domainSensors_check_my_glucose)
            .findViewById<ImageButton>(R.id.layoutExposedRv_info).setOnClickListener {
                openTipBottomsheet(DomainTips.sensorBgm(),
                    "Sensor_moments")
            }

        // Started only after both RecyclerViews have adapters, since the observer casts each
        // adapter to SensorsReminderAdapter on its first emission.
        initLiveData(sensorRV, bgRV)
    }

    /**
     * Reports the tap with a "<title>_info" button name and the dictionary text for the title,
     * then shows the tips sheet tagged with the tips' segmentBtn value.
     */
    private fun openTipBottomsheet(tips: DomainTips, title: String) {
        AnalyticsUtils.reportButton("${title}_info", Dictionary.get(title), sensorTag)
        TipBottomSheet(tips).show(
            childFragmentManager,
            tips.segmentBtn
        )
    }

    /**
     * Uses viewLifecycleOwner so the observer is removed when the view is destroyed; each emission
     * replaces the contents of both lists.
     */
    private fun initLiveData(sensorRV: RecyclerView, bgRV: RecyclerView) {
        viewModel.reminders.observe(viewLifecycleOwner, object : Observer<List<SensorReminderModel>> {
            override fun onChanged(it: List<SensorReminderModel>) {
                // Items whose category is neither SENSOR nor BG go into neither list; for example,
                // one SENSOR and two BG reminders give lists of sizes one and two.
                val sensorList = getSensorReminders(it)
                val bgList = getBGReminders(it)

                (sensorRV.adapter as SensorsReminderAdapter).updateList(sensorList)
                (bgRV.adapter as SensorsReminderAdapter).updateList(bgList)
            }
        })
    }

    /**
     * Keeps the input order and returns an empty list for empty input; getBGReminders does the
     * same for the BG category.
     */
    private fun getSensorReminders(it: List<SensorReminderModel>): List<SensorReminderModel> {
        val items = arrayListOf<SensorReminderModel>()

        it.forEach { item ->
            if(item.type.category == SensorReminderType.REMINDER_CATEGORY.SENSOR) {
                items.add(item)
            }
        }

        return items
    }

    private fun getBGReminders(it: List<SensorReminderModel>): List<SensorReminderModel> {
        val items = arrayListOf<SensorReminderModel>()

        it.forEach { item ->
            if(item.type.category == SensorReminderType.REMINDER_CATEGORY.BG) {
                items.add(item)
            }
        }

        return items
    }

    private fun initTovView() {
        requireView().findViewById<TOVView>(R.id.domainSensors_tov_view)
            .setTovData(viewModel.tovStatus)
    }

    /**
     * When the view model has no user sensor data, the reminder card is hidden instead of filled.
     */
    private fun initSensorRemindersView() {
        viewModel.userSensorData?.let { requireView()
            .findViewById<EvvolorSensorReminder>(R.id.domainSensors_sensor_reminder)
            .setSensorReminderData(it) } ?:
                AppUtils.hide(requireView().findViewById<EvvolorSensorReminder>(R.id.domainSensors_sensor_reminder))
    }

    private fun initEducationalContent() {
        // Guards layouts that have no recommendations view; in that case no pending data is
        // applied and no subscription is made.
        if (requireView().findViewById<EducationalRecommendationsView>(R.id.recommendationsView) != null) {
            EducationalRecommendationsManager.applyPendingData()

            requireView().findViewById<EducationalRecommendationsView>(R.id.recommendationsView)
                .setOnViewAllClickListener {
                    bottomBarViewModel.navigateTo(SelectedDomain.Educational)
                }
            // Passes viewLifecycleOwner to tie the subscription to the view's lifecycle; the
            // callback looks the view up again through requireView on each delivery.
            EducationalRecommendationsManager.subscribeToContent(EducationalContentScreen.Sensors, viewLifecycleOwner) {
                requireView().findViewById<EducationalRecommendationsView>(R.id.recommendationsView)
                    .setData(it)
            }
        }
    }

    /**
     * Sets the block's title key, makes the whole block a tap target that expands or collapses its
     * list, and returns the configured list.
     */
    private fun initIncludeListLayout(
        view: View,
        title: String
    ): RecyclerView {
        val arrow: ImageView =
            view.findViewById(R.id.layoutExposedRv_expose_view)
        val titleTV: DictionaryTextView = view.findViewById(R.id.layoutExposedRv_title)
        val sensors: RecyclerView = view.findViewById(R.id.layoutExposedRv_rv)

        titleTV.setTextKey(title)
        view.setOnClickListener {
            sensors.toggleVisibility()
            // Reads visibility after the toggle, so the arrow points up for an open list and down
            // otherwise.
            changeArrowDirection(arrow, sensors.visibility)
            // View.VISIBLE is 0, so this flag is true when the tap has just shown the list and
            // false when it hid it.
            reportCollapsableCell(sensors.visibility == 0,
                title)
        }

        return initRecyclerView(sensors)
    }

    private fun reportCollapsableCell(isExpanding: Boolean, screenName: String)
    {
        AnalyticsUtils.reportCollapsableCell(isExpanding, screenName, sensorTag)
    }

    private fun changeArrowDirection(arrow: ImageView, visibility: Int) {
        if (visibility == View.VISIBLE) {
            arrow.setImageResource(R.drawable.ic_arrow_up)
        } else {
            arrow.setImageResource(R.drawable.ic_arrow_down)
        }
    }

    /**
     * Sets up a vertical list with a divider between rows; the divider keeps its default drawable
     * if getDrawable returns null.
     */
    private fun initRecyclerView(recyclerView: RecyclerView): RecyclerView {
        val layoutManager = LinearLayoutManager(requireContext())
        val dividerItemDecoration =
            DividerItemDecoration(requireContext(), layoutManager.orientation)
        getDrawable(R.drawable.divider_vertical_12dp)
            ?.let { dividerItemDecoration.setDrawable(it) }
        recyclerView.addItemDecoration(dividerItemDecoration)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = getSensorsAdapter()
        // Declares that adapter changes do not change the RecyclerView's own size.
        recyclerView.setHasFixedSize(true)

        return recyclerView
    }

    /**
     * Each call makes a new adapter, so the two lists never share one; both route taps back into
     * this fragment.
     */
    private fun getSensorsAdapter(): SensorsReminderAdapter =
        SensorsReminderAdapter(object : SensorButtonsOnClickListener {
            override fun switchButtonClicked(sensor: SensorReminderModel) {
                handleToggle(sensor)
            }

            override fun itemSelected(sensor: SensorReminderModel) {
                // Only the Morning_night reminder carries a second item: the Sleep reminder, which
                // is passed as the secondary item.
                startTypeFlow(sensor, if(sensor.type == SensorReminderType.ReminderType.Morning_night) getSleepReminder() else null)
            }
        })

    /**
     * Searches the full unfiltered reminder list; returns null if nothing has been emitted yet or
     * no Sleep reminder exists.
     */
    private fun getSleepReminder(): SensorReminderModel? {
          return viewModel.reminders.value?.firstOrNull() { item ->
              item.type == SensorReminderType.ReminderType.Sleep
          }
    }

    /**
     * Loads the tapped reminder into the reminder view model, flips its enabled state there, then
     * uploads it.
     */
    private fun handleToggle(sensor: SensorReminderModel) {
        currentReminderViewModel.setItem(sensor)
        currentReminderViewModel.toggleEnabled()
        // Each tap adds a new observer to the LiveData returned by sendDataToServer; only ERROR is
        // handled, and other statuses leave the screen as it is.
        currentReminderViewModel.sendDataToServer().observe(viewLifecycleOwner, object : Observer<Resource<String>> {
            override fun onChanged(resource: Resource<String>) {
                when (resource.status) {
                    Status.ERROR -> {
                        // Rebinds every row of both lists from the adapters' current data, so the
                        // switches are redrawn after the failed upload.
                        bgRV.adapter?.notifyDataSetChanged()
                        sensorRV.adapter?.notifyDataSetChanged()

                        // 7008 is the no-internet-connection error code
                        if (ErrorCodes.strErrorToInt(resource.message) == 7008) {
                            ErrorDialog.showInternetConnectionErrorDialog(requireActivity())
                        } else ErrorDialog.showGeneralError(requireActivity())
                    }
                    else -> {
                    }
                }
            }
        })
    }

    /**
     * Public, so other code can open the same flow; any type outside the ten listed opens nothing.
     */
    fun startTypeFlow(sensorReminderModel: SensorReminderModel, sleep: SensorReminderModel?) {
        // An enabled reminder opens as a single task at the Summary stage; a disabled one passes a
        // null stage and SINGLE_TASK false.
        val singleTask = sensorReminderModel.enabled
        val dialog: CGMReplacementBottomSheet

        when (sensorReminderModel.type) {
            SensorReminderType.ReminderType.Replacement,
            SensorReminderType.ReminderType.Restock,
            SensorReminderType.ReminderType.Prescription_renewal,
            SensorReminderType.ReminderType.Meeting_my_doctor,
            SensorReminderType.ReminderType.Morning_night,
            SensorReminderType.ReminderType.Sleep,
            SensorReminderType.ReminderType.Post_Activity,
            SensorReminderType.ReminderType.Breakfast,
            SensorReminderType.ReminderType.Lunch,
            SensorReminderType.ReminderType.Dinner -> {
                dialog =
                    CGMReplacementBottomSheet().apply {
                        arguments = bundleOf(
                            Pair<String, Any?>("SENSOR_ITEM", sensorReminderModel),
                            Pair<String, Any?>(
                                "STAGE_REPLACEMENT",
                                if (singleTask) CgmFlowStages.Summary else null
                            ),
                            Pair<String, Boolean?>("SINGLE_TASK", singleTask)
                        ).apply {
                            // putParcelable requires a Parcelable, so SensorReminderModel must be
                            // one; the key is absent, not null, when there is no sleep item.
                            if(sleep != null) {
                                putParcelable("SECONDARY_SENSOR_ITEM", sleep)
                            }
                        }
                    }
                // Shown on the activity's fragment manager rather than childFragmentManager, and
                // tagged "ReportBgm" for every reminder type.
                dialog.show(
                    requireActivity().supportFragmentManager,
                    "ReportBgm"
                )
            }
            else -> {
            }
        }
    }
}
