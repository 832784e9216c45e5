package com.evvolor.app

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.segment.analytics.Properties
import com.skydoves.balloon.Balloon
import com.evvolor.analytics.IAnalytics
import com.evvolor.analytics.models.screen.ScreenViewedModel
import com.evvolor.analytics.segment.AppSegment
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.domains.ManageFragments
import com.evvolor.core.dictionary.DictionaryTools

/**
 * Base fragment to handle the analytics screen tracking
 */
abstract class AnalyticsFragment(@LayoutRes layoutId: Int) : Fragment(layoutId), IAnalytics,
    ManageFragments {

    /**
     * True from onResume until onPause, including onResume calls made by the back-stack listener.
     */
    var isFragmentResumed = false

    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // When a back-stack change leaves this fragment last in the activity's list, onResume runs
        // again so the screen is reported again.
        val listener = FragmentManager.OnBackStackChangedListener {
            activity?.supportFragmentManager?.fragments?.takeIf { it.isNotEmpty() }
                ?.last()?.also {
                    if (it == this) {
                        // The first change after an onResume only clears the flag. A manual
                        // onResume sets the flag again, so the next change is skipped as well.
                        if (isFragmentInitialized) {
                            isFragmentInitialized = false
                        } else {
                            onResume()
                        }
                    }
                }
        }
        backStackListener = listener
        activity?.supportFragmentManager?.addOnBackStackChangedListener(listener)
    }

    override fun onDestroyView() {
        backStackListener?.let { activity?.supportFragmentManager?.removeOnBackStackChangedListener(it) }
        backStackListener = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        sendReportScreenOpened()

        // Set flag for initialized to avoid calling onResume twice when back stack changes
        isFragmentInitialized = true
        isFragmentResumed = true
    }

    override fun onPause() {
        super.onPause()
        isFragmentResumed = false
    }


    /**
     * Set by onResume and cleared by the back-stack listener.
     */
    private var isFragmentInitialized = false

    /**
     * A method to report the screen opened in cases like when the fragment becomes visible again
     * after a dialog is dismissed, in which case the onResume will not be triggered and do a manual call for segment report
     */
    fun reportScreenOpened() {
        // Called by AnalyticsBaseBottomSheet on dismiss, when onResume is not triggered.
        sendReportScreenOpened()
    }


    /**
     * The app screen name takes precedence. The manual report is used only when it is null or
     * empty.
     */
    protected open fun sendReportScreenOpened() {
        // App Segment Screen
        getAppScreenName()?.takeIf { it.isNotEmpty() }?.also { screenName ->
            val metadata = getExtraMetadataProperties()
            val event = ScreenViewedModel(screenName, metadata)
            AppSegment.getInstance().sendReport(
                event, getAppScreenName(), getSegmentTag()
            )
            // Manually tracked Segment Screen
        } ?: run {
            // Report screenViewed to segment
            getScreenName()?.takeIf { it.isNotEmpty() }?.also {
                // Send segment screen report and show a popup with event details if enabled
                showPopupWithScreenName(
                    Segment.reportScreen(
                        getScreenName(),
                        getExtraProperties()
                    )
                )
            }
        }
    }

    /**
     * The properties come from Segment.reportScreen for the screen just reported.
     */
    private fun showPopupWithScreenName(properties: Properties) {
        // Shown only while the isShowSegmentKey flag is on and a view and context exist. The popup
        // closes when the fragment pauses.
        if (DictionaryTools.isShowSegmentKey) {
            view?.also { view ->
                context?.also { context ->
                    Balloon.Builder(context)
                        .setText("${getScreenName()} \n $properties")
                        .setDismissWhenTouchOutside(false)
                        .setDismissWhenLifecycleOnPause(true)
                        .setTextColor(requireContext().getColor(android.R.color.holo_green_light))
                        .setPadding(5)
                        .build().showAtCenter(view)
                }
            }
        }
    }
}
