/*
 * Fixed set of UI interaction events, each tied to the exact event-name string sent to Segment.
 * UiComponentsBuilder.setEventName copies a constant's segmentValue into the builder, so that
 * string, not the constant name, is what gets reported.
 */
package com.evvolor.analytics.builders

/**
 * segmentValue is the string passed on as the event name. Renaming a constant leaves reports
 * unchanged, but editing a segmentValue changes the name the analytics backend receives.
 */
enum class UiComponentEventName(val segmentValue: String) {
    BUTTON_PRESSED("Button Pressed"),
    SEARCH_FIELD_FOCUSED("Search Field Focused"),
    SEARCH_FIELD_SEARCHING("Search Field Searching"),
    SEARCH_FIELD_RETURN_RESULTS("Search Field Return Results"),
    FEED_ITEM_EXPOSED("Feed Item Exposed"),
    FEED_ITEM_PRESSED("Feed Item Pressed"),
    CAROUSEL_ITEM_EXPOSED("Carousel Item Exposed"),
    CAROUSEL_ITEM_PRESSED("Carousel Item Pressed"),
    LIST_EXPOSED("List Exposed"),
    LIST_ITEM_EXPOSED("List Item Exposed"),
    LIST_ITEM_PRESSED("List Item Pressed"),
    COLLECTION_ITEM_EXPOSED("Collection Item Exposed"),
    COLLECTION_ITEM_PRESSED("Collection Item Pressed"),
    COLLAPSABLE_CELL_COLLAPSED("Collapsable Cell Collapsed"),
    COLLAPSABLE_CELL_EXPANDED("Collapsable Cell Expended"),
    PICKER_VALUE_SELECTED("Picker Value Selected"),
    DROPDOWN_VALUE_SELECTED("Dropdown Value Selected"),
    DROPDOWN_CLICKED("Dropdown Clicked"),
    TOGGLE_PRESSED("Toggle Pressed"),
    POPUP_VIEWED("Popup Viewed"),
    POPUP_DISMISSED("Popup Dismissed"),
    POPUP_BUTTON_PRESSED("Popup Button Pressed"),
    CHECKBOX_PRESSED("Checkbox Pressed"),
    WEB_VIEW_LOADED("WebView Loaded"),
    WEB_VIEW_READ("Web View Read"),
    SEGMENTED_BUTTON_EXPOSED("SegmentedButton Exposed"),
    SEGMENTED_BUTTON_PRESSED("SegmentedButton Item Pressed"),
    TAB_BAR_EXPOSED("TabBar Exposed"),
    TAB_BAR_ITEM_PRESSED("TabBar Item Pressed"),
    BOTTOM_SHEET_VIEWED("Bottom Sheet Viewed"),
    BOTTOM_SHEET_DISMISSED("Bottom Sheet Dismissed"),
    PIE_ITEM_EXPOSED("Pie Item Exposed"),
    LINK_PRESSED("Link Pressed"),
    SNACKBAR_EXPOSED("SnackBar Exposed"),
    TEXT_FIELD_FOCUSED("Text Field Focused"),
    TEXT_FIELD_UNFOCUSED("Text Field Unfocused"),
    TEXT_FIELD_ERROR_VIEWED("Text Field Error Viewed"),
}
