/*
 * Shows one day's blood glucose readings on a CurveGraphView, with optional activity spans and
 * meal markers, plus three bars giving the share of readings above, within and below the user's
 * selected range. A fragment-scoped BgmDayViewModel supplies the data: dayGraphData feeds the day
 * view as three lists (readings, activities, meals), and graphXDaysData feeds the multi-day
 * periods chosen through the activity-scoped BgmGraphViewModel.periodButtons. Both paths go
 * through initGraph, which resets the scroll and calls setChart to build points and ranges;
 * runGraph then hands them to the graph after a short delay, and initBarsRanges fills the
 * distribution bars. The activity-scoped BGMDomainViewModel.infoViewClicked carries the
 * info-tutorial state: this fragment publishes the click states and shows a Balloon when a
 * scroll-finished state arrives. setErrorMessageLayoutState drives the loading, no-data and
 * no-connection overlays on every path.
 */
package com.evvolor.app.domains.bgm.ui

import android.animation.Animator
import android.animation.ObjectAnimator
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.Keep
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.overlay.BalloonOverlayRoundRect
import com.skydoves.balloon.showAlignTop
import com.evvolor.activityrecognition.entities.IUserActivityItem
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.R
import com.evvolor.app.domains.activity.getLocalizedName
import com.evvolor.app.domains.bgm.BGMDomainViewModel
import com.evvolor.app.domains.bgm.adapter.DetailsAdapter
import com.evvolor.app.domains.bgm.model.BgmGraphViewModel
import com.evvolor.app.domains.bgm.ui.bottomsheet.ReportBgmMenuBottomSheet
import com.evvolor.app.graph.CurveGraphView
import com.evvolor.app.graph.models.GraphData
import com.evvolor.app.graph.models.GraphPositionAndUiData
import com.evvolor.app.graph.models.OnGraphItemClickedListener
import com.evvolor.app.graph.models.OnLowestPointLocationDetected
import com.evvolor.app.graph.models.PointMap
import com.evvolor.app.graph.models.RangeData
import com.evvolor.app.graph.models.RangeType
import com.evvolor.app.lib.DayFragment
import com.evvolor.app.presentation.nutrition.model.meal.getMealType
import com.evvolor.app.util.AppUtils
import com.evvolor.app.util.DateUtils
import com.evvolor.app.util.UiHelper
import com.evvolor.app.util.dp
import com.evvolor.bgm.BgmHelpers
import com.evvolor.bgm.models.BGRangesObject
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.resource.Status
import com.evvolor.core.utils.Utils
import com.evvolor.logger.Logger
import com.evvolor.mealslibrary.models.Meal
import evvolor.com.widgets.EvvolorCheckBox
import kotlin.math.roundToInt

/**
 * The inherited date chooses which day is loaded, and getExtraProperties reports it to analytics.
 */
@Keep
class BgmGraphDayFragment :
    DayFragment(R.layout.fragment_bgm_graph_day) {
    private lateinit var bgmDayViewModel: BgmDayViewModel
    private lateinit var bgmGraphViewModel: BgmGraphViewModel
    private lateinit var bgmDomainViewModel: BGMDomainViewModel
    /**
     * Activity spans from the last setChart call, kept so the activity checkbox can remove and
     * re-add exactly these objects; being lateinit, they must not be read before setChart has run.
     */
    private lateinit var activitiesRanges: List<RangeData>
    /**
     * Meal markers from the last setChart call, used by the meals checkbox in the same way as
     * activitiesRanges.
     */
    private lateinit var mealsRanges: List<RangeData>
    /**
     * Starts true and is updated by both data observers; it picks the tutorial balloon texts and
     * decides whether the balloon's get-started button is shown.
     */
    private var isGraphHasData = true

    companion object {
        /**
         * Used only as the tag for the debug log of activity span positions in setChart.
         */
        private const val TAG = "BgmDayFragment"
        /**
         * Passed to runGraph as the graph's maxBgValue on every draw, whatever unit the user has
         * chosen.
         */
        private const val MAX_MGDL = 240f
    }

    override fun getScreenName(): String =
        "Bgm Todays Measurements Graph"

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // This model is scoped to the fragment, so each instance loads its own data; the graph and
        // domain models below are scoped to the activity and shared with whatever else uses that
        // activity.
        bgmDayViewModel =
            ViewModelProvider(this)[BgmDayViewModel::class.java]
        bgmGraphViewModel = ViewModelProvider(requireActivity())[BgmGraphViewModel::class.java]
        bgmDomainViewModel = ViewModelProvider(requireActivity())[BGMDomainViewModel::class.java]
        // Each distribution row reuses the same layout with a bar ImageView; the rows are tinted
        // red for above range, green for in range and yellow for below range.
        requireView().findViewById<View>(R.id.barAboveRangeParent).findViewById<ImageView>(R.id.bar).setColorFilter(
            ContextCompat.getColor(
                requireContext(),
                R.color.bmi_red,
            ),
        )
        requireView().findViewById<View>(R.id.barInRangeParent).findViewById<ImageView>(R.id.bar).setColorFilter(
            ContextCompat.getColor(
                requireContext(),
                R.color.green_activity,
            ),
        )
        requireView().findViewById<View>(R.id.barBelowRangeParent).findViewById<ImageView>(R.id.bar).setColorFilter(
            ContextCompat.getColor(
                requireContext(),
                R.color.yellow_bottom,
            ),
        )

        // Hides every overlay at start; each observer also calls this first, so an earlier error,
        // loading or no-data message never stays over new content.
        setErrorMessageLayoutState()
        // setChart reads index 0 as readings, 1 as activities and 2 as meals, so every emitted
        // value must hold at least three lists.
        bgmDayViewModel.dayGraphData.observe(
            viewLifecycleOwner,
            Observer {
                setErrorMessageLayoutState()
                // Both toggles are reset to checked because setChart starts its range list with
                // both activities and meals; this keeps the checkboxes in step with what is drawn.
                requireView().findViewById<EvvolorCheckBox>(R.id.checkBoxActivity).isChecked = true
                requireView().findViewById<EvvolorCheckBox>(R.id.checkBoxMeals).isChecked = true
                initGraph(it)
                // setChart already fills the bars from the same readings at its end, so this call
                // repeats the same numbers; an empty outer list gives no values and shows the 0%
                // state.
                val bgValues = it.getOrNull(0)?.map { item -> item.bgValue } ?: emptyList()
                initBarsRanges(bgValues)
                // True when any of the three lists has items, so a day with only meals or only
                // activities still counts as having data.
                isGraphHasData = it.any { item -> item.isNotEmpty() }
            },
        )

        // Emits either Status.ERROR or a list; any other value only clears the overlays.
        bgmDayViewModel.graphXDaysData.observe(
            viewLifecycleOwner,
            Observer {
                setErrorMessageLayoutState()
                if (it == Status.ERROR) {
                    setErrorMessageLayoutState(hasConnectionError = true)
                } else if (it is List<*>) {
                    // filterIsInstance drops elements of other types; when nothing is left, the
                    // no-data overlay is shown and the previous graph is not redrawn.
                    val events = it.filterIsInstance<GraphPositionAndUiData>()
                    isGraphHasData = !events.isNullOrEmpty()
                    if (events.isNullOrEmpty()) {
                        setErrorMessageLayoutState(isNoData = true)
                    } else {
                        val bgValues = events.map { item -> item.bgValue }
                        initBarsRanges(bgValues)
                        // The activity and meal slots are empty, so the multi-day graph shows only
                        // readings and the checkboxes have nothing to toggle.
                        initGraph(listOf(events, emptyList(), emptyList()))
                    }
                }
            },
        )

        // Switches between the single-day load and the multi-day load; the date arrows live in the
        // parent fragment's view and are shown only for the day period.
        bgmGraphViewModel.periodButtons.observe(
            viewLifecycleOwner,
            Observer {
                // Reports a 1-based position, so the first PeriodButtons constant is sent as 1.
                Segment.reportButton("chart period index: ${it.ordinal + 1}")
                if (it == BgmGraphViewModel.PeriodButtons.Day) {
                    // Loading the day sends results through dayGraphData, whose observer clears
                    // the overlays and draws the graph.
                    bgmDayViewModel.setDates(date)
                    AppUtils.show(requireView().findViewById(R.id.lineGraphHeader))
                    (parentFragment?.view?.findViewById<ConstraintLayout>(R.id.arrows))?.let { arrows ->
                        AppUtils.show(arrows)
                    }
                } else {
                    // Shows the loading overlay until graphXDaysData emits, and hides the day
                    // header and arrows, which apply only to the single-day view.
                    setErrorMessageLayoutState(isLoading = true)
                    AppUtils.show(requireView().findViewById(R.id.BgChartPB))
                    (parentFragment?.view?.findViewById<ConstraintLayout>(R.id.arrows))?.let { arrows ->
                        AppUtils.hide(arrows)
                    }
                    AppUtils.hide(requireView().findViewById(R.id.lineGraphHeader))
                    bgmDayViewModel.setDatesForXDaysGraph(date, it)
                }
            },
        )
        // Setting Day each time the view is created makes every new view start on the day graph
        // and triggers the first load through the observer above.
        bgmGraphViewModel.periodButtons.value = BgmGraphViewModel.PeriodButtons.Day
        // Clears any tutorial state left in the shared model, since LiveData hands its latest
        // value to each new observer.
        bgmDomainViewModel.infoViewClicked.value = BGMDomainViewModel.InfoClickedState.None
        // This fragment only publishes the click states; the observer below reacts only to the two
        // ScrollFinished states.
        requireView().findViewById<ImageView>(R.id.btnBGInfo).setOnClickListener {
            bgmDomainViewModel.infoViewClicked.value = BGMDomainViewModel.InfoClickedState.GraphClicked
        }
        requireView().findViewById<ImageView>(R.id.btnBGRangeDistributionInfo).setOnClickListener {
            bgmDomainViewModel.infoViewClicked.value = BGMDomainViewModel.InfoClickedState.RangeClicked
        }

        // Shared by both no-connection buttons.
        val tryAgainClickListener =
            View.OnClickListener {
                setErrorMessageLayoutState()
                // LiveData setValue notifies observers even when the value is unchanged, so
                // assigning the current period to itself reruns the period observer and reloads.
                bgmGraphViewModel.periodButtons.value = bgmGraphViewModel.periodButtons.value
            }
        requireView().findViewById<DictionaryButton>(R.id.noConnectionBtn).setOnClickListener(
            tryAgainClickListener,
        )
        requireView().findViewById<DictionaryButton>(R.id.noConnectionBtn2).setOnClickListener(
            tryAgainClickListener,
        )

        // Shared by both no-data buttons; it opens the sheet for reporting a new measurement.
        val startTrackingClickListener =
            View.OnClickListener {
                Segment.reportButton("add bgm measure")
                ReportBgmMenuBottomSheet().show(requireActivity().supportFragmentManager, "ReportBgm")
            }

        requireView().findViewById<DictionaryButton>(R.id.noDataBtn).setOnClickListener(
            startTrackingClickListener,
        )
        requireView().findViewById<DictionaryButton>(R.id.noDataBtn2).setOnClickListener(
            startTrackingClickListener,
        )

        bgmDomainViewModel.infoViewClicked.observe(
            viewLifecycleOwner,
        ) {
            // Ignores state changes while this fragment is not visible, so a hidden instance
            // sharing the activity-scoped model shows no balloon.
            if (!isVisible) return@observe
            when (it) {
                BGMDomainViewModel.InfoClickedState.ScrollFinishedForGraph -> {
                    // The tutorial shows a still image of the graph: the live graph is captured
                    // and made invisible, which keeps its layout space, and the image takes its
                    // place until the balloon's dismiss listener restores it.
                    val graphBitmap =
                        UiHelper.getScreenShotFromView(requireView().findViewById(R.id.graphInnerParent))
                    AppUtils.invisible(requireView().findViewById<LinearLayout>(R.id.graphInnerParent))
                    requireView().findViewById<ImageView>(R.id.tutorialImage).let {
                        it.setImageBitmap(graphBitmap)
                        AppUtils.show(it)
                        // The subtitle key depends on whether any data was loaded, so an empty
                        // graph gets its own explanation.
                        val balloon =
                            createBalloon(
                                "Bg_info_graph_title",
                                if (isGraphHasData) "Bg_info_graph_sub_title" else "Bg_info_empty_graph_sub_title",
                            )
                        it.showAlignTop(balloon)
                    }
                }

                BGMDomainViewModel.InfoClickedState.ScrollFinishedForRange -> {
                    val balloon =
                        createBalloon(
                            "Bg_info_range_title",
                            if (isGraphHasData) "Bg_info_range_sub_title" else "Bg_info_empty_range_sub_title",
                        )
                    // The range tutorial anchors directly to the live range section, with no
                    // screenshot.
                    requireView().findViewById<LinearLayout>(R.id.bgRangeParent).showAlignTop(balloon)
                }

                else -> {}
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Resets the shared state so a later view of this or another fragment does not receive a
        // stale ScrollFinished value and reopen a tutorial.
        bgmDomainViewModel.infoViewClicked.value = BGMDomainViewModel.InfoClickedState.None
    }

    /**
     * Builds a full-width tutorial balloon from the bg_graph_info layout; title and message are
     * Dictionary keys, resolved below. Binding it to viewLifecycleOwner ties the balloon's
     * lifetime to this view.
     */
    private fun createBalloon(
        title: String,
        message: String,
    ): Balloon {
        val balloon: Balloon =
            Balloon.Builder(requireContext())
                .setBackgroundColorResource(R.color.transparent)
                .setLayoutRes(R.layout.bg_graph_info)
                .setVisibleArrow(false)
                .setWidthRatio(1.0f)
                .setLifecycleOwner(viewLifecycleOwner)
                .setOnBalloonDismissListener {
                    // Undoes the screenshot swap made for the graph tutorial; view may be null if
                    // the view is gone, hence the safe calls. For the range tutorial there is no
                    // image to clear.
                    view?.findViewById<ImageView>(R.id.tutorialImage)?.let { image ->
                        image.setImageBitmap(null)
                        AppUtils.hide(image)
                    }
                    view?.findViewById<LinearLayout>(R.id.graphInnerParent)?.let { AppUtils.show(it) }
                    // Returning to None lets the next info click start a fresh cycle.
                    bgmDomainViewModel.infoViewClicked.value = BGMDomainViewModel.InfoClickedState.None
                }
                .setDismissWhenTouchOutside(true)
                .setIsVisibleOverlay(true)
                .setOverlayShape(BalloonOverlayRoundRect(40f, 40f))
                .setOverlayColorResource(R.color.grey_700_90a)
                .build()
        balloon.contentView.findViewById<View>(R.id.close).setOnClickListener {
            balloon.dismiss()
        }
        balloon.contentView.findViewById<TextView>(R.id.title).text = Dictionary.get(title)
        balloon
            .contentView.findViewById<TextView>(R.id.message).text =
            Dictionary.get(message)
        // Lets a user with an empty graph start reporting straight from the tutorial; the balloon
        // is dismissed so the sheet is not covered.
        balloon.contentView.findViewById<View>(R.id.getStartedBtn).setOnClickListener {
            ReportBgmMenuBottomSheet().show(requireActivity().supportFragmentManager, "ReportBgm")
            balloon.dismiss()
        }
        // The get-started button is shown only when the graph has no data.
        balloon.contentView.findViewById<View>(R.id.getStartedBtn).visibility = if (isGraphHasData) View.GONE else View.VISIBLE
        return balloon
    }

    override fun getExtraProperties(): Array<Pair<String, String>> {
        // Adds the viewed date, formatted with the server date formatter, to the analytics
        // properties for this screen.
        val property = Pair.create("view_date", Utils.dateFormatterServer.format(date))
        return arrayOf(property)
    }

    /**
     * Each pair is shown as one row of the details panel below the graph; callers pass (label,
     * value) pairs.
     */
    private fun setDetails(items: List<kotlin.Pair<String, String>>) {
        AppUtils.show(requireView().findViewById<LinearLayout>(R.id.detailsParent))
        requireView().findViewById<RecyclerView>(R.id.detailsRV).adapter = DetailsAdapter(items)
    }

    /**
     * Clears old data and hides the graph and details panel, draws the new chart, then fades the
     * graph in; scrollTo(0, 0) starts each new graph from its left edge.
     */
    private fun initGraph(pointMapList: List<List<GraphPositionAndUiData>>) {
        requireView().findViewById<HorizontalScrollView>(R.id.horizontalScrollView)?.scrollTo(0, 0)
        AppUtils.hide(requireView().findViewById<CurveGraphView>(R.id.curveGraphView))
        AppUtils.hide(requireView().findViewById<LinearLayout>(R.id.detailsParent))
        setChart(pointMapList)
        requireView().findViewById<CurveGraphView>(R.id.curveGraphView).startAnimation(
            AnimationUtils.loadAnimation(
                requireContext(),
                android.R.anim.fade_in,
            ),
        )
        AppUtils.show(requireView().findViewById<CurveGraphView>(R.id.curveGraphView))
    }

    /**
     * Turns the three lists into a PointMap for readings and RangeData entries for activities and
     * meals, wires the item-click and checkbox handlers, and draws through runGraph. Each call
     * creates a new rangeList and replaces both checkbox listeners, so the toggles always act on
     * the current data.
     */
    private fun setChart(pointMapList: List<List<GraphPositionAndUiData>>) {
        // configure is called before any data is set, on each redraw.
        requireView().findViewById<CurveGraphView?>(R.id.curveGraphView)?.configure()

        val pointMap = PointMap()
        val bGLevelList = pointMapList[0]
        val activityList = pointMapList[1]
        val mealList = pointMapList[2]
        // Maps each half-hour step 0.0, 0.5, … 23.5 to itself; whole hours 0–23 are found, and any
        // other hour falls back to 0.
        val hoursMap: HashMap<Double, Double> = HashMap()
        var x = 0.0
        repeat(24 * 2) {
            hoursMap[x] = x
            x += 0.5
        }

        // Point indices start at 1. The x position is half the hour of day: 14:30 gives 14 / 2 +
        // 30 / 60 / 2 = 7.25, and an hour outside 0–23 is placed as hour 0 plus its minutes.
        bGLevelList.forEachIndexed { i, it ->
            pointMap.addPoint(
                i + 1,
                Pair(
                    (hoursMap[it.startHour.toDouble()]?.toFloat() ?: 0f) / 2 + it.startMinutes / 60f / 2,
                    it.bgValue,
                ),
                it.toolTipMessage,
            )
        }

        // Only RangeData clicks are handled: an activity span lists its type and time range, and a
        // meal marker lists the meal type and time followed by each food and its serving. Other
        // click data is ignored.
        requireView().findViewById<CurveGraphView?>(R.id.curveGraphView)?.setOnGraphItemClickedListener(
            object : OnGraphItemClickedListener {
                override fun onClicked(data: Any?) {
                    if (data is RangeData) {
                        if (data.type == RangeType.ACTIVITY) {
                            val startTime =
                                if (data.graphPositionAndUiData != null) {
                                    DateUtils.getTimeFromHrMin(
                                        data.graphPositionAndUiData!!.startHour,
                                        data.graphPositionAndUiData!!.startMinutes,
                                    )
                                } else {
                                    null
                                }

                            val endTime =
                                if (data.graphPositionAndUiData != null) {
                                    DateUtils.getTimeFromHrMin(
                                        data.graphPositionAndUiData!!.endHour,
                                        data.graphPositionAndUiData!!.endMinutes,
                                    )
                                } else {
                                    null
                                }
                            // Fills the [start_time] and [end_time] placeholders of the dictionary
                            // text with the formatted times.
                            val time =
                                data.graphPositionAndUiData?.let {
                                    Dictionary.get("BG_extradetails_activity_time")
                                        .replace("[start_time]", startTime!!)
                                        .replace("[end_time]", endTime!!)
                                }
                            // When the data is not an IUserActivityItem, details stays empty and
                            // the panel is shown with no rows.
                            val details = mutableListOf<kotlin.Pair<String, String>>()
                            (data.graphPositionAndUiData?.data as? IUserActivityItem)?.let { activity ->
                                details.add(kotlin.Pair(activity.activityType.getLocalizedName(), time!!))
                            }

                            setDetails(details)
                        } else {
                            val timeStamp =
                                if (data.graphPositionAndUiData != null) {
                                    DateUtils.getTimeFromHrMin(
                                        data.graphPositionAndUiData!!.startHour,
                                        data.graphPositionAndUiData!!.startMinutes,
                                    )
                                } else {
                                    null
                                }
                            val item = data.graphPositionAndUiData?.data as? Meal

                            // A marker whose data is not a Meal shows nothing, and the panel
                            // hidden by runGraph stays hidden.
                            if (item != null) {
                                val details = mutableListOf<kotlin.Pair<String, String>>()
                                details.add(kotlin.Pair(item.getMealType().text, timeStamp!!))
                                item.foodItems.forEach { food ->
                                    details.add(kotlin.Pair(food.displayName ?: "", food.serving?.servingDescription ?: ""))
                                }
                                setDetails(details)
                            }
                        }
                    }
                }
            },
        )
        // The selected range's bounds are multiplied by 20 when BgmHelpers.isMGDLUser() is false
        // and used as they are otherwise.
        val maxBgValue = if (!BgmHelpers.isMGDLUser()) BGRangesObject.getSelectedRange().upperBound * 20 else BGRangesObject.getSelectedRange().upperBound
        val minBgValue = if (!BgmHelpers.isMGDLUser()) BGRangesObject.getSelectedRange().lowerBound * 20 else BGRangesObject.getSelectedRange().lowerBound
        // Max comes first and min second; both are truncated to whole numbers.
        val maxMinBGRange: Pair<Int, Int> = Pair(maxBgValue.toInt(), minBgValue.toInt())
        val rangeList: ArrayList<RangeData> = ArrayList()
        val activitiesRangesTemp: MutableList<RangeData> = mutableListOf()
        activityList.forEach { it ->
            val startHour =
                (hoursMap[it.startHour.toDouble()]?.toFloat() ?: 0f) / 2 + it.startMinutes / 60f / 2
            val endHour =
                (hoursMap[it.endHour.toDouble()]?.toFloat() ?: 0f) / 2 + it.endMinutes / 60f / 2
            Logger.d(TAG, "$startHour, $endHour")
            activitiesRangesTemp.add(
                RangeData(
                    startHour,
                    endHour,
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.green_activity,
                    ),
                    true,
                    RangeType.ACTIVITY,
                    it.toolTipMessage,
                    it,
                ),
            )
        }
        // Stored in the field so the activity checkbox handler can later remove or re-add these
        // same objects.
        activitiesRanges = activitiesRangesTemp
        val mealsRangesTemp: MutableList<RangeData> = mutableListOf()
        mealList.forEach { it ->
            val startHour =
                (hoursMap[it.startHour.toDouble()]?.toFloat() ?: 0f) / 2 + it.startMinutes / 60f / 2
            // A meal is drawn as a marker with the same start and end, at the meal's time.
            mealsRangesTemp.add(
                RangeData(
                    startHour,
                    startHour,
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.blue_meals,
                    ),
                    false,
                    RangeType.Meal,
                    it.toolTipMessage,
                    it,
                ),
            )
        }
        mealsRanges = mealsRangesTemp
        // The first draw always includes activities and meals, which is why the observers check
        // both boxes first.
        rangeList.addAll(activitiesRanges)
        rangeList.addAll(mealsRanges)

        val data =
            GraphData.builder(requireContext())
                .setPointMap(pointMap)
                .setGraphStroke(R.color.purple)
                .setStraightLine(true)
                .animateLine(false)
                .setPointColor(R.color.purple)
                .setPointRadius(dp(8))
                .build()
        // Index 0 is always passed as the first runGraph argument.
        runGraph(0, rangeList, data, MAX_MGDL, maxMinBGRange)

        requireView().findViewById<EvvolorCheckBox>(R.id.checkBoxActivity).text = Dictionary.get("BGM_graph_activity_label")
        // Edits the shared rangeList in place and redraws with the same points and bounds.
        requireView().findViewById<EvvolorCheckBox>(R.id.checkBoxActivity).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Adds the spans only if the first one is missing, so checking twice cannot add
                // them twice; with no activities, firstOrNull is null and nothing is added.
                if (!rangeList.contains(activitiesRanges.firstOrNull())) {
                    rangeList.addAll(activitiesRanges)
                }
            } else {
                // removeAll matches by equals, removing every entry equal to one of the stored
                // spans.
                rangeList.removeAll(activitiesRanges.toSet())
            }
            Segment.reportButton("pa on graph toggle")
            runGraph(0, rangeList, data, MAX_MGDL, maxMinBGRange)
        }
        requireView().findViewById<EvvolorCheckBox>(R.id.checkBoxMeals).text = Dictionary.get("BGM_graph_meal_label")
        requireView().findViewById<EvvolorCheckBox>(R.id.checkBoxMeals).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Same duplicate check as the activity toggle, applied to the meal markers.
                if (!rangeList.contains(mealsRanges.firstOrNull())) {
                    rangeList.addAll(mealsRanges)
                }
            } else {
                rangeList.removeAll(mealsRanges.toSet())
            }
            Segment.reportButton("meals on graph toggle")
            runGraph(0, rangeList, data, MAX_MGDL, maxMinBGRange)
        }
        // Refreshes the distribution bars from the readings just drawn.
        val bgValues = mutableListOf<Float>()
        bGLevelList.forEach { item -> bgValues.add(item.bgValue) }
        initBarsRanges(bgValues)
    }

    /**
     * Every flag defaults to false, so a call with no arguments hides all overlays. Two parallel
     * sets of views are updated the same way; each message container is visible if any flag is
     * set, and the flags are not exclusive.
     */
    private fun setErrorMessageLayoutState(
        hasConnectionError: Boolean = false,
        isNoData: Boolean = false,
        isLoading: Boolean = false,
    ) {
        requireView().findViewById<LinearLayout>(R.id.noConnectionParent).visibility =
            if (hasConnectionError) View.VISIBLE else View.GONE
        requireView().findViewById<LinearLayout>(R.id.noDataParent).visibility =
            if (isNoData) View.VISIBLE else View.GONE
        requireView().findViewById<ProgressBar>(R.id.BgChartPB).visibility =
            if (isLoading) View.VISIBLE else View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.messageLayout).visibility =
            if (hasConnectionError || isNoData || isLoading) View.VISIBLE else View.GONE

        requireView().findViewById<LinearLayout>(R.id.noConnectionParent2).visibility =
            if (hasConnectionError) View.VISIBLE else View.GONE
        requireView().findViewById<LinearLayout>(R.id.noDataParent2).visibility =
            if (isNoData) View.VISIBLE else View.GONE
        requireView().findViewById<ProgressBar>(R.id.BgChartPB2).visibility =
            if (isLoading) View.VISIBLE else View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.messageLayout2).visibility =
            if (hasConnectionError || isNoData || isLoading) View.VISIBLE else View.GONE
    }

    /**
     * Draws the ranges and points after a 100 ms delay and then captures a copy of the drawn graph
     * into graphYUnitsImage. The listener scrolls the graph to the x position it reports as its
     * lowest point.
     */
    private fun runGraph(
        speedUnitIndex: Int,
        ranges: ArrayList<RangeData>,
        data: GraphData,
        maxBgValue: Float,
        maxMinBGRange: Pair<Int, Int>,
    ) {
        val listener =
            object : OnLowestPointLocationDetected {
                override fun onXLocationLocated(x: Float) {
                    // The callback can arrive after the fragment is hidden; returning early avoids
                    // scrolling a view that is no longer shown.
                    if (!isVisible) return
                    requireView().findViewById<HorizontalScrollView>(R.id.horizontalScrollView)?.isSmoothScrollingEnabled = false
                    // Smooth scrolling is turned off while the animator drives scrollX to x over
                    // 400 ms, and turned back on in onAnimationEnd.
                    ObjectAnimator.ofInt(requireView().findViewById<HorizontalScrollView>(R.id.horizontalScrollView), "scrollX", x.toInt()).apply {
                        duration = 400
                        start()
                        addListener(
                            object : Animator.AnimatorListener {
                                override fun onAnimationStart(animator: Animator) {
                                }

                                override fun onAnimationEnd(animator: Animator) {
                                    view?.findViewById<HorizontalScrollView>(R.id.horizontalScrollView)?.isSmoothScrollingEnabled = true
                                }

                                override fun onAnimationCancel(animator: Animator) {
                                }

                                override fun onAnimationRepeat(animator: Animator) {
                                }
                            },
                        )
                    }
                }
            }
        // Hides the details panel on every redraw, because the item that was clicked may no longer
        // be drawn.
        AppUtils.hide(requireView().findViewById<LinearLayout>(R.id.detailsParent))
        requireView().findViewById<CurveGraphView?>(R.id.curveGraphView)?.postDelayed(
            {
                // The delayed block uses view?. because the view may be destroyed within the 100
                // ms; in that case nothing happens.
                view?.findViewById<CurveGraphView?>(R.id.curveGraphView)?.setData(speedUnitIndex, 13, maxBgValue, maxMinBGRange, ranges, listener, data)
                view?.findViewById<CurveGraphView?>(R.id.curveGraphView)?.let { curveGraphView ->
                    if (ViewCompat.isLaidOut(curveGraphView) && !curveGraphView.isLayoutRequested) {
                        // View has good dimensions, proceed here
                        val bitmap = UiHelper.getScreenShotFromView(curveGraphView, dp(40))
                        view?.findViewById<ImageView>(R.id.graphYUnitsImage)?.let {
                            it.setImageBitmap(null)
                            it.setImageBitmap(bitmap)
                        }
                    } else {
                        // Set a layout listener if we don't have the best dimensions yet
                        curveGraphView.addOnLayoutChangeListener(
                            object : View.OnLayoutChangeListener {
                                override fun onLayoutChange(
                                    v: View,
                                    left: Int,
                                    top: Int,
                                    right: Int,
                                    bottom: Int,
                                    oldLeft: Int,
                                    oldTop: Int,
                                    oldRight: Int,
                                    oldBottom: Int,
                                ) {
                                    // The listener removes itself so the capture happens only
                                    // once, after the first layout that follows setData.
                                    v.removeOnLayoutChangeListener(this)
                                    val bitmap = UiHelper.getScreenShotFromView(v, dp(40))
                                    view?.findViewById<ImageView>(R.id.graphYUnitsImage)?.let {
                                        it.setImageBitmap(null)
                                        it.setImageBitmap(bitmap)
                                    }
                                }
                            },
                        )
                    }
                }
            },
            100,
        )
    }

    /**
     * Counts readings above, inside and below the selected range and sizes each bar as that share
     * of all readings.
     */
    private fun initBarsRanges(bgValues: List<Float>) {
        // Counting uses bounds scaled by 20 for users who are not mg/dL users, the same scaling
        // setChart uses.
        val maxBgValue = if (!BgmHelpers.isMGDLUser()) BGRangesObject.getSelectedRange().upperBound * 20 else BGRangesObject.getSelectedRange().upperBound
        val minBgValue = if (!BgmHelpers.isMGDLUser()) BGRangesObject.getSelectedRange().lowerBound * 20 else BGRangesObject.getSelectedRange().lowerBound
        // The text labels below use the selected range's bounds without that scaling.
        val maxBgRange = BGRangesObject.getSelectedRange().upperBound.toDouble()
        val minBgRange = BGRangesObject.getSelectedRange().lowerBound.toDouble()
        val higherRange = bgValues.filter { it > maxBgValue }.size
        // The range is inclusive, so a reading equal to either bound counts as in range.
        val inRange = bgValues.filter { it in minBgValue..maxBgValue }.size
        val lowerRange = bgValues.filter { it < minBgValue }.size
        if (bgValues.isNotEmpty()) {
            // Each percentage is rounded on its own: readings of 250, 120 and 60 against bounds
            // 70–180 give 33%, 33% and 33%, so the three labels need not add up to 100.
            requireView().findViewById<View>(R.id.barAboveRangeParent).findViewById<TextView>(R.id.percents).text = "${((higherRange / bgValues.size.toFloat()) * 100).roundToInt()}%"
            requireView().findViewById<View>(R.id.barInRangeParent).findViewById<TextView>(R.id.percents).text = "${((inRange / bgValues.size.toFloat()) * 100).roundToInt()}%"
            requireView().findViewById<View>(R.id.barBelowRangeParent).findViewById<TextView>(R.id.percents).text = "${((lowerRange / bgValues.size.toFloat()) * 100).roundToInt()}%"
            // Inside each row the bar gets weight count and its dummyP spacer gets weight size −
            // count, so the bar fills count / size of the row; 7 of 10 readings gives weights 7
            // and 3. The bar is hidden while its weight changes and shown again after.
            AppUtils.hide(requireView().findViewById<View>(R.id.barAboveRangeParent).findViewById<ImageView>(R.id.bar))
            (requireView().findViewById<View>(R.id.barAboveRangeParent).findViewById<ImageView>(R.id.bar).layoutParams as ConstraintLayout.LayoutParams).horizontalWeight = higherRange.toFloat()
            (requireView().findViewById<View>(R.id.barAboveRangeParent).findViewById<TextView>(R.id.dummyP).layoutParams as ConstraintLayout.LayoutParams).horizontalWeight = (bgValues.size - higherRange).toFloat()
            AppUtils.show(requireView().findViewById<View>(R.id.barAboveRangeParent).findViewById<ImageView>(R.id.bar))
            AppUtils.hide(requireView().findViewById<View>(R.id.barInRangeParent).findViewById<ImageView>(R.id.bar))
            (requireView().findViewById<View>(R.id.barInRangeParent).findViewById<ImageView>(R.id.bar).layoutParams as ConstraintLayout.LayoutParams).horizontalWeight = inRange.toFloat()
            (requireView().findViewById<View>(R.id.barInRangeParent).findViewById<TextView>(R.id.dummyP).layoutParams as ConstraintLayout.LayoutParams).horizontalWeight = (bgValues.size - inRange).toFloat()
            AppUtils.show(requireView().findViewById<View>(R.id.barInRangeParent).findViewById<ImageView>(R.id.bar))
            AppUtils.hide(requireView().findViewById<View>(R.id.barBelowRangeParent).findViewById<ImageView>(R.id.bar))
            (requireView().findViewById<View>(R.id.barBelowRangeParent).findViewById<ImageView>(R.id.bar).layoutParams as ConstraintLayout.LayoutParams).horizontalWeight = lowerRange.toFloat()
            (requireView().findViewById<View>(R.id.barBelowRangeParent).findViewById<TextView>(R.id.dummyP).layoutParams as ConstraintLayout.LayoutParams).horizontalWeight =
                (bgValues.size - lowerRange).toFloat()
            AppUtils.show(requireView().findViewById<View>(R.id.barBelowRangeParent).findViewById<ImageView>(R.id.bar))
        } else {
            // With no readings, each row shows 0% and its bar gets weight 0 against a spacer of 1,
            // so the row has no visible bar.
            requireView().findViewById<View>(R.id.barAboveRangeParent).findViewById<TextView>(R.id.percents).text = "0%"
            requireView().findViewById<View>(R.id.barInRangeParent).findViewById<TextView>(R.id.percents).text = "0%"
            requireView().findViewById<View>(R.id.barBelowRangeParent).findViewById<TextView>(R.id.percents).text = "0%"
            AppUtils.hide(requireView().findViewById<View>(R.id.barAboveRangeParent).findViewById<ImageView>(R.id.bar))
            (requireView().findViewById<View>(R.id.barAboveRangeParent).findViewById<ImageView>(R.id.bar).layoutParams as ConstraintLayout.LayoutParams).horizontalWeight = 0f
            (requireView().findViewById<View>(R.id.barAboveRangeParent).findViewById<TextView>(R.id.dummyP).layoutParams as ConstraintLayout.LayoutParams).horizontalWeight = 1f
            AppUtils.show(requireView().findViewById<View>(R.id.barAboveRangeParent).findViewById<ImageView>(R.id.bar))
            AppUtils.hide(requireView().findViewById<View>(R.id.barInRangeParent).findViewById<ImageView>(R.id.bar))
            (requireView().findViewById<View>(R.id.barInRangeParent).findViewById<ImageView>(R.id.bar).layoutParams as ConstraintLayout.LayoutParams).horizontalWeight = 0f
            (requireView().findViewById<View>(R.id.barInRangeParent).findViewById<TextView>(R.id.dummyP).layoutParams as ConstraintLayout.LayoutParams).horizontalWeight = 1f
            AppUtils.show(requireView().findViewById<View>(R.id.barInRangeParent).findViewById<ImageView>(R.id.bar))
            AppUtils.hide(requireView().findViewById<View>(R.id.barBelowRangeParent).findViewById<ImageView>(R.id.bar))
            (requireView().findViewById<View>(R.id.barBelowRangeParent).findViewById<ImageView>(R.id.bar).layoutParams as ConstraintLayout.LayoutParams).horizontalWeight = 0f
            (requireView().findViewById<View>(R.id.barBelowRangeParent).findViewById<TextView>(R.id.dummyP).layoutParams as ConstraintLayout.LayoutParams).horizontalWeight = 1f
            AppUtils.show(requireView().findViewById<View>(R.id.barBelowRangeParent).findViewById<ImageView>(R.id.bar))
        }
        requireView().findViewById<View>(R.id.barAboveRangeParent).findViewById<TextView>(R.id.bgLevel).text =
            "> ${maxBgRange.toInt()}"
        // The in-range label starts at the lower bound.
        requireView().findViewById<View>(R.id.barInRangeParent).findViewById<TextView>(R.id.bgLevel).text =
            " ${minBgRange.toInt()}-${maxBgRange.toInt()}"
        requireView().findViewById<View>(R.id.barBelowRangeParent).findViewById<TextView>(R.id.bgLevel).text =
            "< ${minBgRange.toInt()}"
    }
}
