/*
 * Models a food item that Gson fills from its SerializedName keys and that can be passed between
 * Android components as a Parcelable. The init block runs initDefaults, which settles the active
 * serving, its id and the portion size from the constructor values. The companion picks a
 * localized name by matching the current Dictionary language's suffix against
 * localizedFoodNameMap. writeToParcel and Creator.createFromParcel must move the fields in the
 * same order, with a 0 or 1 int flag ahead of each nullable object.
 */
package com.evvolor.mealslibrary.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.utils.GreaterThenZeroOr
import java.util.LinkedHashMap
import java.util.Locale

data class Food(
    @SerializedName("food_id")
    val foodId: String,
    @SerializedName("food_name")
    val foodName: String? = null,
    @SerializedName("localized_food_name")
    val shownLocalizedFoodName: String? = null,
    @SerializedName("brand_name")
    val brandName: String? = null,
    @SerializedName("food_type")
    val foodType: String? = null,
    @SerializedName("food_url")
    val foodUrl: String? = null,
    @SerializedName("serving")
    var serving: Serving? = null,
    @SerializedName("food_sub_categories")
    val foodSubCategories: List<String>? = null,
    @SerializedName("selected_serving_id")
    var selectedServingId: Int? = null,
    @SerializedName("portion_size")
    var servingSize: Float = 1F,
    @SerializedName("taxonomy_node_id")
    var taxonomyNodeId: String? = null,
    @SerializedName("foodie_food_label")
    var foodLabel: String? = null,
    val localizedFoodNameMap: Map<String, String>? = null,
    val servings: Servings? = null
) : Parcelable, Selectable {
    /**
     * Defaults to true and is not parcelled, so an unparcelled food is selected again.
     */
    override var isSelected = true

    /**
     * Runs on every constructor call, including the one in createFromParcel.
     */
    init {
        initDefaults()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Food> = Creator()

        /**
         * Looks up the lowercased suffix of the current language; the cast lets getOrDefault take
         * a null key when no language with a suffix matches.
         */
        fun Map<String, String>.getChosenLocalizedName(): String? {
            val languageSuffix = getCurrentLanguageIdWithSuffix()?.dictionarySuffix?.lowercase(Locale.ROOT)
            @Suppress("UNCHECKED_CAST")
            return (this as Map<String?, String?>).getOrDefault(languageSuffix, null)
        }

        /**
         * Returns the first language in declaration order whose id equals
         * Dictionary.getLanguageId() and whose suffix is non-empty, or null if none matches.
         */
        private fun getCurrentLanguageIdWithSuffix(): Dictionary.Language? {
            for (language in Dictionary.Language.values()) {
                if (Dictionary.getLanguageId() == language.id && language.dictionarySuffix.isNotEmpty()) {
                    return language
                }
            }
            return null
        }
    }

    /**
     * Serving is set first so that selectedServingId can fall back to its id. E.g. with serving
     * null and servings ids 3 and 7, selectedServingId 7 picks the id-7 serving, while a null id
     * picks id 3 and sets the id to 3.
     */
    fun initDefaults() {
        val chosen = chosenServing
        serving = chosen ?: servings?.serving?.firstOrNull()
        selectedServingId = selectedServingId ?: serving?.servingId
        // A null result from GreaterThenZeroOr resets the portion to 1F.
        servingSize = servingSize.GreaterThenZeroOr() ?: 1F
    }

    /**
     * An explicit serving wins; otherwise the serving whose id matches selectedServingId, or null
     * when the id is unset or not found.
     */
    val chosenServing: Serving?
        get() = serving ?: servings?.serving?.firstOrNull {
            selectedServingId != null && it.servingId == selectedServingId
        }

    val chosenLocalizedName: String?
        get() = localizedFoodNameMap?.getChosenLocalizedName()

    /**
     * Prefers the current language's name and falls back to foodName; shownLocalizedFoodName is
     * not used here.
     */
    val displayName get() = chosenLocalizedName ?: foodName

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, descFlags: Int) {
        out.writeString(foodId)
        out.writeString(foodName)
        out.writeString(shownLocalizedFoodName)
        out.writeString(brandName)
        out.writeString(foodType)
        out.writeString(foodUrl)
        // A flag of 1 is followed by the serving's own fields, while 0 stands alone;
        // createFromParcel reads the same flag.
        if(serving == null) out.writeInt(0)
        else {
            out.writeInt(1)
            serving!!.writeToParcel(out, descFlags)
        }
        out.writeStringList(foodSubCategories)
        if(selectedServingId == null) out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeInt(selectedServingId!!)
        }
        out.writeFloat(servingSize)
        out.writeString(taxonomyNodeId)
        out.writeString(foodLabel)
        // The map goes out as a flag, an entry count, then each key and value string in iteration
        // order.
        if(localizedFoodNameMap == null) out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeInt(localizedFoodNameMap.size)
            for (entry in localizedFoodNameMap.entries) {
                out.writeString(entry.key)
                out.writeString(entry.value)
            }
        }
        if(servings == null) out.writeInt(0)
        else {
            out.writeInt(1)
            servings.writeToParcel(out, descFlags)
        }
    }

    class Creator : Parcelable.Creator<Food> {
        override fun createFromParcel(inp: Parcel): Food {
            // Reads in the exact write order; a null foodId in the parcel makes the !! throw.
            return Food(
                foodId = inp.readString()!!,
                foodName = inp.readString(),
                shownLocalizedFoodName = inp.readString(),
                brandName = inp.readString(),
                foodType = inp.readString(),
                foodUrl = inp.readString(),
                serving = if(inp.readInt() == 0) null else Serving.CREATOR.createFromParcel(inp),
                foodSubCategories = inp.createStringArrayList(),
                selectedServingId = if(inp.readInt() == 0) null else inp.readInt(),
                servingSize = inp.readFloat(),
                taxonomyNodeId = inp.readString(),
                foodLabel = inp.readString(),
                localizedFoodNameMap = if(inp.readInt() == 0) null else {
                    val size = inp.readInt()
                    val map = LinkedHashMap<String?, String?>(size)
                    for (i in 0 until size) {
                        map[inp.readString()] = inp.readString()
                    }
                    @Suppress("UNCHECKED_CAST")
                    map as Map<String, String>
                },
                servings = if(inp.readInt() == 0) null else Servings.CREATOR.createFromParcel(inp)
            )
        }

        override fun newArray(len: Int): Array<Food?> {
            return arrayOfNulls(len)
        }
    }
}
