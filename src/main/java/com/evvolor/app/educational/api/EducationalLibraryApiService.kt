/*
 * Turns the callback-based education requests into suspend functions. Each call enqueues a request
 * and suspends until the continuation handed to Api.generalContinuationCallback is resumed with a
 * Resource holding the response text.
 */
package com.evvolor.app.educational.api

import androidx.compose.runtime.internal.StabilityInferred

import com.evvolor.app.api.Api
import com.evvolor.core.resource.Resource

import kotlin.coroutines.suspendCoroutine

@StabilityInferred(parameters = 0)
class EducationalLibraryApiService {

    suspend fun getTopics(): Resource<String> = suspendCoroutine {
        EducationalContentRequest.GetTopics().enqueue(Api.generalContinuationCallback("educational_content_topics", it))
    }

    suspend fun getTopicItems(topicId: String, sizePerType: Int?): Resource<String> = suspendCoroutine {
        EducationalContentRequest.GetTopicItems(topicId, sizePerType)
            .enqueue(Api.generalContinuationCallback("educational_contents", it))
    }

    /**
     * Both getTopicItems overloads pass the same educational_contents tag to the callback.
     */
    suspend fun getTopicItems(topicId: String, type: String, page: Int, pageSize: Int): Resource<String> = suspendCoroutine {
        EducationalContentRequest.GetTopicItems(topicId, type, page, pageSize)
            .enqueue(Api.generalContinuationCallback("educational_contents", it))
    }
}
