/*
 * Supports the educational content flow: topic fetch flags are read and set by topic id, fetched
 * items are grouped into one list item per content type, and JSON is parsed with Gson, giving null
 * on malformed input.
 */
@file:JvmName("EducationalLibraryExtensionsKt")

package com.evvolor.app.educational.util

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.evvolor.app.educational.content.model.EducationalContentType
import com.evvolor.app.educational.content.model.EducationalItem
import com.evvolor.app.educational.content.model.EducationalTopicItem
import com.evvolor.app.educational.content.model.EducationalTypeListItem
import com.evvolor.core.api.util.ErrorResponseResource
import com.evvolor.core.resource.Resource

/**
 * Evaluated once with the file's top-level properties; the !! throws if the general error carries
 * no message.
 */
private val generalErrorMsg: String = ErrorResponseResource().responseGeneralError().message!!
fun <T> generalErrorResource(): Resource<T> = Resource.error(generalErrorMsg, null)

/**
 * An id that is not in the list yields true, so untracked topics are fetched.
 */
fun ArrayList<EducationalTopicItem>.shouldFetchData(topicId: String): Boolean =
    this.firstOrNull { it.id == topicId }?.shouldFetchData ?: true

fun ArrayList<EducationalTopicItem>.setShouldFetchData(topicId: String, shouldFetch: Boolean) {
    this.firstOrNull { it.id == topicId }?.shouldFetchData = shouldFetch
}

/***
 * Convert a internal state to UI state
 *
 * @return mapped list
 */
fun Array<EducationalItem>.mapToEducationalTypeListItems(): List<EducationalTypeListItem> {
    // mutableMapOf keeps insertion order, so types [a, b, a] become group a with the first and
    // third items, then group b with the second.
    val groupedMap = mutableMapOf<String, MutableList<EducationalItem>>()

    if(this.isNotEmpty()) {
        for (item in this) {
            val type = item.type
            groupedMap.getOrPut(type) { mutableListOf() }.add(item)
        }
    }

    val typeListItems = mutableListOf<EducationalTypeListItem>()

    for (entry in groupedMap.entries) {
        // A type id that matches no EducationalContentType is labelled All.
        val contentType = EducationalContentType.values().firstOrNull { it.id == entry.key }
        typeListItems.add(
            EducationalTypeListItem(
                type = contentType ?: EducationalContentType.All,
                items = ArrayList(entry.value)
            )
        )
    }
    return typeListItems
}

/***
 * Convert from json object to a class object
 */
fun <T> String?.convertFromJson(type: Class<T>): T? {
    return try {
        // Only JsonSyntaxException is caught; other Gson exceptions propagate to the caller.
        return Gson().fromJson(this, type)
    } catch (e: JsonSyntaxException) {
        null
    }
}
