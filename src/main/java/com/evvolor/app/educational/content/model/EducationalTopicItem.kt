/*
 * Topic entry that Gson reads from an id and a localization key, used as an adapter row. Its image
 * URL is built from that key. equals, hashCode and isContentTheSame compare only id and titleKey.
 * Neither shouldFetchData nor imageUrl affects identity or content sameness.
 */
package com.evvolor.app.educational.content.model

import com.google.gson.annotations.SerializedName
import com.evvolor.app.educational.content.adapter.EducationalAdapter
import com.evvolor.app.educational.content.adapter.EducationalAdapterItem

class EducationalTopicItem(
    @SerializedName("id")
    val id: String,
    @SerializedName("localization_key")
    val titleKey: String,
) : EducationalAdapterItem {
    /**
     * Joins the asset base, the key and ".png"; for example, the key k gives the base followed by
     * "k.png".
     */
    val imageUrl: String = "${CONTENT_ASSETS_API_URL}${titleKey}.png"
    var shouldFetchData: Boolean = true

    override val viewType: EducationalAdapter.ViewType
        get() = EducationalAdapter.ViewType.TopicItem

    override fun isContentTheSame(item: EducationalAdapterItem): Boolean {
        val newItem = item as EducationalTopicItem
        return this.id == newItem.id && this.titleKey == newItem.titleKey
    }

    override fun getItemName(): String {
        return titleKey
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EducationalTopicItem) return false

        if (id != other.id) return false
        if (titleKey != other.titleKey) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        // Combines the same two fields that equals checks, using the multiplier 31, so equal items
        // always hash alike.
        result = 31 * result + titleKey.hashCode()
        return result
    }

    override fun toString(): String {
        return "EducationalTopicItem(id=$id, titleKey=$titleKey)"
    }

    companion object {
        private const val CONTENT_ASSETS_API_URL = "https://content.assets.example/app/assets/"
    }
}
