package com.evvolor.app.presentation.common.model

/**
 * Search bar lifecycle: Results, NoResults and Error are the outcomes that follow a search term;
 * Cancel ends searching.
 */
enum class SearchBarState {
    /**
     * This is the state before clicking / focusing on the search bar.
     */
    Idle,

    /**
     * This is the state after clicking / focusing on the search bar.
     */
    Searching,

    /**
     * This is the state after the user provides a search term
     */
    Results,

    /**
     * This is the state after clicking on the Cancel button.
     */
    Cancel,

    /**
     * This is the state when no results are returned by the search
     */
    NoResults,

    /**
     * This is the state when an error obtaining results occurs.
     */
    Error
}
