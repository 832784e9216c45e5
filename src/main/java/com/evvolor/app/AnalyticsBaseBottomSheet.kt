package com.evvolor.app

import android.content.DialogInterface
import androidx.annotation.LayoutRes
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.analytics.IAnalytics
import com.evvolor.analytics.models.screen.ScreenViewedModel
import com.evvolor.analytics.segment.AppSegment
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.presentation.common.util.AnalyticsUtils
import com.evvolor.app.uilib.BaseBottomSheet
import com.evvolor.app.uilib.BaseBottomSheetFragment
import com.evvolor.core.dictionary.Dictionary
import evvolor.com.widgets.EvvolorImageView

/**
 * A base bottom sheet that reports its screen views and dismissals to analytics
 */
abstract class AnalyticsBaseBottomSheet(
        @LayoutRes layoutId: Int = R.layout.base_bottom_sheet
) : BaseBottomSheet(layoutId),
        IAnalytics {

    // Optional bottom sheet name to be used for tracking
    open val bottomSheetName: String? = null

    // Indicates to report dismissing or not : default is always allow reporting

    private var reportDismiss = true

    override fun onResume() {
        super.onResume()
        // Every resume reports again, so coming back to this sheet counts as a new view.
        reportSegment()
    }

    private fun reportSegment() {
        // Update current segment tag for the app
        AppSegment.getInstance().setTag(getSegmentTag())

        // App Segment Screen
        getAppScreenName()?.takeIf { it.isNotEmpty() }?.also { screenName ->
            val metadata = getExtraMetadataProperties()
            val event = ScreenViewedModel(screenName, metadata)
            AppSegment.getInstance().sendReport(
                    event, getAppScreenName(), getSegmentTag()
            )
        // Manually tracked Segment Screen
        } ?: run {
            // The bottom-sheet-viewed event and the screen report can both be sent.
            bottomSheetName?.also { AnalyticsUtils.reportBottomSheetViewed(it, getSegmentTag()) }
            getScreenName()?.takeIf { it.isNotEmpty() }?.also { Segment.reportScreen(getScreenName(), getExtraProperties()) }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // A bottom sheet closing does not resume the parent. So the parent's tag and screen report
        // are restored by hand.
        super.onDismiss(dialog)
        ((parentFragment as? AnalyticsFragment)?.also {
            // Update current segment tag for the app
            AppSegment.getInstance().setTag(it.getSegmentTag())

            // Fragment call screen report for app segment
            it.reportScreenOpened()
        })

        bottomSheetName?.also {
            // Never reset, so after dismiss(false) this instance stops reporting dismissals.
            if (reportDismiss) {
                AnalyticsUtils.reportBottomSheetDismissed(it, getSegmentTag())
            }
        }
    }

    fun dismiss(reportDismiss: Boolean) {
        this.reportDismiss = reportDismiss
        dismiss()
    }

    override fun replaceFragment(fragment: BaseBottomSheetFragment?, addToBackStack: Boolean) {
        super.replaceFragment(fragment, addToBackStack)

        // The title comes from the fragment being shown. It is null when there is no fragment or
        // no title key.
        val prevFragmentTitle = fragment?.titleKey?.let { Dictionary.get(it) }
        // Set view segment value for back button and close button with the previous page title
        (baseBackBtn as? EvvolorImageView)?.segmentValue = prevFragmentTitle
        (baseCloseBtn as? EvvolorImageView)?.segmentValue = prevFragmentTitle
    }
}
