package com.evvolor.app.uilib

import androidx.annotation.LayoutRes
import com.evvolor.analytics.models.screen.ScreenViewedModel
import com.evvolor.analytics.segment.AppSegment
import com.evvolor.app.AnalyticsFragment
import com.evvolor.app.presentation.common.util.AnalyticsUtils

/**
 * Base class for fragments inside base bottom sheet
 */
open class BaseBottomSheetFragment(@LayoutRes contentLayoutId : Int) : AnalyticsFragment(contentLayoutId) {

    /**
     * Title key of the fragment.
     */
    open val titleKey : String?
        get() = null

    /**
     * Bottom sheet name.
     */
    open val bottomSheetName : String? = null

    /**
     * Override report screen now that we know what bottom sheet it is.
     */
    override fun sendReportScreenOpened() {

        // A non-empty appScreenName reports through AppSegment and returns, skipping both the
        // bottom-sheet report and the super call. Otherwise bottomSheetName is reported when
        // non-null, and the screen report can follow as well.
        when {
            this.appScreenName.isNullOrEmpty().not() -> {

                val viewedModel = ScreenViewedModel(appScreenName, extraMetadataProperties)
                AppSegment.getInstance().sendReport(viewedModel, appScreenName, segmentTag)
                return
            }
            else -> {
                bottomSheetName?.let { AnalyticsUtils.reportBottomSheetViewed(it, segmentTag) }
            }
        }

        // Report screen viewed
        if (screenName.isNullOrEmpty().not()) {
            super.sendReportScreenOpened()
        }
    }
}
