/*
 * Gson-mapped educational content entry that also serves as an adapter row. The class is open so
 * that RecommendationItem can reuse every field under another view type. Content sameness checks
 * only id, title and url, so a change to isRead or imageUrl alone does not count.
 */
package com.evvolor.app.educational.content.model

import com.google.gson.annotations.SerializedName
import com.evvolor.app.educational.content.adapter.EducationalAdapter
import com.evvolor.app.educational.content.adapter.EducationalAdapterItem

open class EducationalItem : EducationalAdapterItem {
    /**
     * The lateinit fields have private setters, so outside code can only read them; reading one
     * before Gson fills it throws.
     */
    @SerializedName("type")
    lateinit var type: String
        private set

    @SerializedName("content_id")
    val id: String? = null

    @SerializedName("title")
    lateinit var title: String
        private set

    @SerializedName("url")
    lateinit var url: String
        private set

    @SerializedName("image")
    val imageUrl: String? = null

    @SerializedName("app_screen")
    val appScreen: String? = null

    @SerializedName("is_read")
    var isRead: Boolean = false

    override fun isContentTheSame(item: EducationalAdapterItem): Boolean {
        val newItem = item as EducationalItem
        return newItem.id == id && newItem.title == title && newItem.url == url
    }

    override val viewType: EducationalAdapter.ViewType
        get() = EducationalAdapter.ViewType.EducationalItem

    override fun getItemName(): String {
        // Prefers the prefixed id, so an id of 42 gives "id_42"; an item without an id falls back
        // to its title.
        return if (id != null) {
            "id_${id}"
        } else {
            title
        }
    }
}
