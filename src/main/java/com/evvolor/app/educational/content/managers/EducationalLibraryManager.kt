/*
 * Keeps an in-memory cache of educational topics and, for each topic, its items grouped by content
 * type, all loaded through EducationalLibraryApiService. Callers pick a topic with setTopicId and
 * a type with setSelectedType. The getters and fetch methods all read that shared selection, so it
 * must be set before fetchTopicItems or fetchMoreItems can return anything other than the general
 * error. fetchTopicItems fills a topic's grouped lists. fetchMoreItems then appends further pages
 * of six items to the selected type's list in place.
 */
package com.evvolor.app.educational.content.managers

import com.evvolor.app.educational.api.EducationalLibraryApiService
import com.evvolor.app.educational.content.model.EducationalContentType
import com.evvolor.app.educational.content.model.EducationalItem
import com.evvolor.app.educational.content.model.EducationalTopicItem
import com.evvolor.app.educational.content.model.EducationalTypeListItem
import com.evvolor.app.educational.util.convertFromJson
import com.evvolor.app.educational.util.generalErrorResource
import com.evvolor.app.educational.util.mapToEducationalTypeListItems
import com.evvolor.app.educational.util.setShouldFetchData
import com.evvolor.app.educational.util.shouldFetchData
import com.evvolor.app.evvolorPreferences
import com.evvolor.app.util.AppUtils
import com.evvolor.core.resource.Resource
import kotlinx.coroutines.coroutineScope
import kotlin.math.ceil

object EducationalLibraryManager {

    private val apiService = EducationalLibraryApiService()
    private val topics = ArrayList<EducationalTopicItem>()
    /**
     * Keyed by topic id; each value is the list built by mapToEducationalTypeListItems from that
     * topic's fetched items.
     */
    private val data = hashMapOf<String, ArrayList<EducationalTypeListItem>>()
    private var selectedTopicId: String? = null
    private var selectedType: EducationalContentType? = null

    /**
     * Set back to true whenever a type is selected, and set to false only when a fetched page
     * comes back empty.
     */
    var canFetchMoreItems = true
        private set

    /**
     * Shown only when the preference flag is on and fetchTopics has stored at least one topic.
     */
    fun showContent() =
        evvolorPreferences.getBoolean("EDUCATIONAL_CONTENT", false) && topics.isNotEmpty()

    fun getTopicID(): String? {
        return selectedTopicId
    }

    fun getSelectedType(): String? {
        return selectedType?.id
    }

    private fun getTopicItems() =
        data[selectedTopicId] ?: ArrayList()

    fun setTopicId(id: String) {
        selectedTopicId = id
    }

    fun setSelectedType(type: EducationalContentType) {
        canFetchMoreItems = true
        selectedType = type
    }

    /**
     * Returns the list held in data, so adding to it changes the cache; when no entry matches, a
     * new empty list is returned that is not stored anywhere.
     */
    fun getSelectedTypeItems() =
        getTopicItems()
            .find { item -> item.type == selectedType }?.items ?: ArrayList()

    fun getSelectedTopicTitleKey() =
        topics.find { topic -> topic.id == selectedTopicId }?.titleKey ?: "Lessons_center_header"

    fun getSelectedTypeTitleKey(): String {
        return getTopicItems().find { item -> item.type == selectedType }?.type?.textKey ?: ""
    }

    suspend fun fetchTopics(): Resource<ArrayList<EducationalTopicItem>> = coroutineScope {
        // Cleared before the request, so after a failed fetch topics stays empty and showContent
        // returns false.
        topics.clear()

        val response = apiService.getTopics()
        if (AppUtils.isSuccessful(response)) handleFetchTopics(response.data)
        else Resource(response.status, null, response.message)
    }

    /**
     * With 13 cached items for the selected type, page is 1 + ceil(13 / 6) = 1 + 3 = 4.
     */
    suspend fun fetchMoreItems(): Resource<ArrayList<EducationalItem>> = coroutineScope {
        // Next page to request, with six items per page
        val page =
            1 + ceil(getSelectedTypeItems().size.toDouble() / 6).toInt()

        val selectedTopic = selectedTopicId
        val selectedType = selectedType
        // Local copies allow smart casts. Without a topic or type it returns the general error,
        // and once canFetchMoreItems is false it returns the cached list without a request.
        if (selectedTopic == null || selectedType == null) generalErrorResource()
        else if (!canFetchMoreItems) Resource.success(getSelectedTypeItems())
        else {
            val response = apiService.getTopicItems(
                selectedTopic,
                selectedType.id,
                page,
                6
            )
            if (AppUtils.isSuccessful(response)) handleFetchedMoreItems(response.data)
            else Resource(response.status, null, response.message)
        }

    }

    suspend fun fetchTopicItems(): Resource<ArrayList<EducationalTypeListItem>> = coroutineScope {

        val topicId = selectedTopicId ?: return@coroutineScope generalErrorResource()

        var topicItem = data[topicId] ?: ArrayList()
        // The shouldFetchData flag is cleared before the request, so a failed request leaves an
        // empty cached list, which makes the next call refetch.
        if (topics.shouldFetchData(topicId) || topicItem.isEmpty()) {
            // Must run before handleFetchedTopicItems, because addTypeListItems only appends to an
            // entry that already exists.
            resetTopicItems(topicId)
            topics.setShouldFetchData(topicId, false)

            val response =
                apiService.getTopicItems(topicId, 6)

            if (AppUtils.isSuccessful(response)) {
                handleFetchedTopicItems(response.data, topicId)
            } else {
                Resource(response.status, null, response.message)
            }

        } else {
            Resource.success(topicItem)
        }
    }

    private fun resetTopicItems(topicId: String) {
        data[topicId] = ArrayList()
    }

    private fun handleFetchedMoreItems(json: String?) =
        json.convertFromJson(Array<EducationalItem>::class.java)?.run {
            // An empty page marks the end, so later fetchMoreItems calls stop requesting.
            if (isEmpty()) canFetchMoreItems = false
            addItemsToSelectedType(this)
            Resource.success(getSelectedTypeItems())
        } ?: generalErrorResource()

    private fun handleFetchTopics(json: String?) =
        json.convertFromJson(Array<EducationalTopicItem>::class.java)?.run {
            forEach { item -> addTopic(item) }
            Resource.success(topics)
        } ?: generalErrorResource()

    private fun handleFetchedTopicItems(json: String?, topicID: String) =
        json.convertFromJson(Array<EducationalItem>::class.java)?.run {
            val list = mapToEducationalTypeListItems()
            addTypeListItems(topicID, list)

            Resource.success(data[topicID])
        } ?: generalErrorResource()

    private fun addTypeListItems(topicId: String, list: List<EducationalTypeListItem>) {
        data[topicId]?.addAll(list)
    }

    private fun addItemsToSelectedType(items: Array<EducationalItem>) {
        getSelectedTypeItems().addAll(items)
    }

    private fun addTopic(item: EducationalTopicItem) {
        val contains = topics.any { t -> t.id == item.id }
        // Topics whose id is already present are skipped; the stored copy keeps only id and
        // titleKey.
        if (!contains) topics.add(EducationalTopicItem(item.id, item.titleKey))
    }

}
