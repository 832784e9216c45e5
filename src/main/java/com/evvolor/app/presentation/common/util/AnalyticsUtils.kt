/*
 * Thin wrappers that turn UI, screen and permission events into analytics models and send them,
 * each with an optional list of segment tags. Component events are built by an init function from
 * a new UiComponentsBuilder and sent through the model's own sendReport. Screen and permission
 * events are sent through the AppSegment singleton, which also takes a screen name. AnalyticItem,
 * with the Button enum, gives views a segment name that setSegmentName copies onto an
 * EvvolorSegmentView.
 */
package com.evvolor.app.presentation.common.util

import com.evvolor.analytics.builders.UiComponentsBuilder
import com.evvolor.analytics.models.permissions.PermissionDeniedModel
import com.evvolor.analytics.models.permissions.PermissionGrantedModel
import com.evvolor.analytics.models.permissions.PermissionLevel
import com.evvolor.analytics.models.permissions.PermissionRequestModel
import com.evvolor.analytics.models.permissions.PermissionType
import com.evvolor.analytics.models.screen.ScreenViewedModel
import com.evvolor.analytics.models.uiComponents.initBottomSheetDismissed
import com.evvolor.analytics.models.uiComponents.initBottomSheetViewed
import com.evvolor.analytics.models.uiComponents.initButtonPressed
import com.evvolor.analytics.models.uiComponents.initCollapsableCellCollapsed
import com.evvolor.analytics.models.uiComponents.initCollapsableCellExpanded
import com.evvolor.analytics.models.uiComponents.initFeedItemExposed
import com.evvolor.analytics.models.uiComponents.initTabBarExposed
import com.evvolor.analytics.models.uiComponents.initTabBarItemPressed
import com.evvolor.analytics.models.uiComponents.initTextFieldErrorViewed
import com.evvolor.analytics.models.uiComponents.initTextFieldFocused
import com.evvolor.analytics.segment.AppSegment
import evvolor.com.widgets.segment.EvvolorSegmentView

object AnalyticsUtils {

    /**
     * Any AnalyticItem can label a segment view this way, so Button.BACK gives the view the
     * segment name "back".
     */
    fun EvvolorSegmentView.setSegmentName(analyticItem: AnalyticItem) {
        segmentName = analyticItem.segmentName
    }

    /**
     * text and segmentTag default to null, so a button can be reported by name alone, with
     * segmentTag sent on as the report's tag list.
     */
    fun reportButton(name: String, text : String? = null, segmentTag: ArrayList<String>? = null) {
            initButtonPressed(UiComponentsBuilder(), name, text).sendReport(list = segmentTag)
    }

    /**
     * The screen name goes both into the model and in as the report's screen argument.
     */
    fun reportScreen(screenName: String, list: ArrayList<String>?) {
        AppSegment.getInstance().sendReport(
            ScreenViewedModel(screenName), screenName, list
        )
    }

    fun reportBottomSheetViewed(name: String, list : ArrayList<String>?) {
        initBottomSheetViewed(UiComponentsBuilder(), name).sendReport(list = list)
    }

    fun reportBottomSheetDismissed(name: String, list : ArrayList<String>?) {
        initBottomSheetDismissed(UiComponentsBuilder(), name).sendReport(list = list)
    }

    /**
     * The page name is fixed to "Home Page" for every tab bar exposure, whichever screen calls
     * this.
     */
    fun reportTabBarExposed(name: String, items: ArrayList<String>, list : ArrayList<String>?) {
        initTabBarExposed(UiComponentsBuilder(), name, items).sendReport(list = list, pageName = "Home Page")
    }

    fun reportTabBarItemPressed(name: String, item: String, order: Int,  list : ArrayList<String>?) {
        // The builder takes order before the item name, which is the reverse of this function's
        // parameters.
        initTabBarItemPressed(UiComponentsBuilder(), name, order, item).sendReport(list = list)
    }

    fun reportFeedItemExposed(name: String, itemName: String, order: Int,  list : ArrayList<String>?) {
        initFeedItemExposed(UiComponentsBuilder(), name, order, itemName).sendReport(list = list)
    }

    /**
     * One entry point covers both states: true sends an expanded event and false sends a collapsed
     * event for the same name.
     */
    fun reportCollapsableCell(isExpandedCell: Boolean, name: String, list : ArrayList<String>?) {
        if (isExpandedCell) {
            initCollapsableCellExpanded(UiComponentsBuilder(), name).sendReport(list = list)
        } else {
            initCollapsableCellCollapsed(UiComponentsBuilder(), name).sendReport(list = list)
        }
    }

    fun reportTextFieldErrorViewed(
        name: String,
        textValue: String,
        errorMessageKey: String,
        errorMessageLocalizedValue: String,
        list : ArrayList<String>?
    ) {
        // Both the raw message key and its localized text are sent, along with the field's current
        // value.
        initTextFieldErrorViewed(
            UiComponentsBuilder(),
            name,
            textValue,
            errorMessageKey,
            errorMessageLocalizedValue
        ).sendReport(list = list)
    }

    fun reportTextFieldFocused(name: String,  list : ArrayList<String>?) {
        initTextFieldFocused(UiComponentsBuilder(), name).sendReport(list = list)
    }

    /**
     * Unlike reportScreen, the screen name may be null here and is passed through as is.
     */
    fun reportPermissionRequest(
        permissionType: PermissionType,
        screenName: String?,
        list: ArrayList<String>?
    ) {
        AppSegment.getInstance().sendReport(
            PermissionRequestModel(permissionType), screenName, list
        )
    }

    fun reportPermission(
        isGranted: Boolean,
        permissionType: PermissionType,
        permissionLevel: PermissionLevel?,
        screenName: String?,
        list: ArrayList<String>?
    ) {
        // The permission level is sent only for a grant; a denial reports the permission type
        // alone and drops the level.
        AppSegment.getInstance().sendReport(
            if (isGranted) {
                PermissionGrantedModel(permissionType, permissionLevel)
            } else {
                PermissionDeniedModel(permissionType)
            }, screenName, list
        )
    }

    /**
     * Any type with a segment name, so enums and other items can label views through
     * setSegmentName.
     */
    interface AnalyticItem {
        val segmentName: String
    }

    /**
     * Fixed segment names for common buttons, for example CLOSE reports "close_x".
     */
    enum class Button(override val segmentName: String) : AnalyticItem {
        BACK("back"),
        CLOSE("close_x")
    }

}
