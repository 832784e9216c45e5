package com.evvolor.mealslibrary.models.menu

import com.google.gson.annotations.SerializedName

/**
 * This data class wraps the common and the user added menu items.
 */
data class OpenFeatureMenuItems(
        @SerializedName("common_items") var commonItems : CommonMealMenuItems? = null,
        @SerializedName("user_added_items") var userAddedItems : AddedMealMenuItems? = null
) {
}
