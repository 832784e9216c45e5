/*
 * Room result that pairs a reported meal with every menu row whose _id equals the meal's _id.
 */
package com.evvolor.mealslibrary.models

import androidx.room.Embedded
import androidx.room.Relation
import com.evvolor.mealslibrary.models.menu.ReportedMealMenu

class ReportedMealWithMenu {

    @Embedded
    var meal: ReportedMeal? = null

    @Relation(
            parentColumn = "_id",
            entityColumn = "_id")
    var items: List<ReportedMealMenu>? = null
}
