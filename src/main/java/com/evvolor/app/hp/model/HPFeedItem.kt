/*
 * Lists the home-page feed entries, each with segment and item names, a view id and a shouldReport
 * flag that defaults to true.
 */
package com.evvolor.app.hp.model

import com.abbott.adc.freestyle.mfs.us.R

enum class HPFeedItem(
    val segmentName: String,
    val itemName: String,
    val viewId: Int,
    val shouldReport: Boolean = true
) {
    ToDoList("to-do-list", "to-do-list", R.id.fragment_goals),
    WeeklyGoals("goals", "weekly_goals", R.id.weeklyGoals),
    /**
     * MealMate and EdContent are the only entries that turn reporting off.
     */
    MealMate("mealMateBanner", "meal_mate_banner", R.id.mealMateBanner, false),
    EdContent("edContent", "ed_content", R.id.edContent, false);

    companion object
}
