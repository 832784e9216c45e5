/*
 * Defines one request object per education endpoint, each building a retrofit Call through the
 * shared BaseApi from ApiManager when getCall is invoked. Lesson requests POST a JSON body
 * carrying the current user's access token. Library and recommendation requests are GETs whose
 * only inputs are in the URL. GetTopicItems is the only one with query parameters, which it
 * assembles with UrlBuilder from whatever its constructor set.
 */
package com.evvolor.app.educational.api

import androidx.compose.runtime.internal.StabilityInferred

import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import com.evvolor.app.util.UrlBuilder

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

/**
 * Holds no state of its own and only groups the nested request classes.
 */
class EducationalContentRequest {

    // Getting lessons
    @StabilityInferred(parameters = 0)
    class GetLessons: ApiRequest<JSONObject>() {
        /**
         * JSONObject.put declares JSONException, which is passed on to the caller rather than
         * handled here.
         */
        @Throws(JSONException::class)
        override fun getCall(): Call<JSONObject> {

            val jsonObject = JSONObject()
            // The token is read when getCall runs, not when the request object is created.
            jsonObject.put("access_token", UserEvvolor.getInstance().token)

            return ApiManager.getInstance().get(BaseApi::class.java).post(
                "user/lessons/get-data",
                createRequestBody(jsonObject)
            )
        }
    }

    // Saving lesson
    @StabilityInferred(parameters = 0)
    class SaveLesson(private val id: Int): ApiRequest<JSONObject>() {
        @Throws(JSONException::class)
        override fun getCall(): Call<JSONObject> {

            val jsonObject = JSONObject()
            jsonObject.put("access_token", UserEvvolor.getInstance().token)
            jsonObject.put("lesson_id", id)

            return ApiManager.getInstance().get(BaseApi::class.java).post(
                "user/lessons/save-data",
                createRequestBody(jsonObject)
            )
        }
    }

    // Saving article
    @StabilityInferred(parameters = 0)
    class SaveArticle(private val contentId: String): ApiRequest<JSONObject>() {
        @Throws(JSONException::class)
        override fun getCall(): Call<JSONObject> {

            val jsonObject = JSONObject()
            jsonObject.put("access_token", UserEvvolor.getInstance().token)
            // This uses the same path as SaveLesson. Only this key distinguishes an article save:
            // content_id with a string value instead of lesson_id with an integer.
            jsonObject.put("content_id", contentId)

            return ApiManager.getInstance().get(BaseApi::class.java).post(
                "user/lessons/save-data",
                createRequestBody(jsonObject)
            )
        }
    }

    // Getting topics from educational library
    @StabilityInferred(parameters = 0)
    class GetTopics: ApiRequest<JSONObject>() {
        override fun getCall(): Call<JSONObject> {
            return ApiManager.getInstance().get(BaseApi::class.java).get("api/education-content/get-topics")
        }
    }

    // Getting recommendations from educational library
    @StabilityInferred(parameters = 0)
    class GetRecommendations : ApiRequest<JSONObject>() {
        override fun getCall(): Call<JSONObject> {
            return ApiManager.getInstance().get(BaseApi::class.java).get("/api/recommendation-system/get-recommendations")
        }
    }

    // Refresh recommendations from educational library
    @StabilityInferred(parameters = 0)
    class RefreshRecommendations : ApiRequest<JSONObject>() {
        override fun getCall(): Call<JSONObject> {
            return ApiManager.getInstance().get(BaseApi::class.java).get("/api/recommendation-system/refresh-recommendations")
        }
    }

    // Getting items by topic from educational library
    @StabilityInferred(parameters = 0)
    class GetTopicItems : ApiRequest<JSONObject> {

        private val _topicId: String
        private var _type: String? = null
        private var _page: Int? = null
        private var _pageSize: Int? = null
        /**
         * Only the first constructor sets this, so requests built with paging arguments always
         * carry a null topic_types_size.
         */
        private val sizePerType: Int?

        constructor(_topicId: String, sizePerType: Int? = null) {
            this._topicId = _topicId
            this.sizePerType = sizePerType
        }

        /**
         * This is the paged form. It delegates with sizePerType left null, then sets type, page
         * and pageSize. For example, ("abc", "x", 2, 10) fills every query field except
         * topic_types_size.
         */
        constructor(topicId: String, type: String, page: Int, pageSize: Int) : this(topicId) {
            this._type = type
            this._page = page
            this._pageSize = pageSize
        }

        override fun getCall(): Call<JSONObject> {
            // Every parameter goes through addParam, including the nullable ones, so how an unset
            // value appears in the URL is up to UrlBuilder.
            val url = UrlBuilder("api/education-content/get-contents-by-topic-id")
                .addParam("topic_id", _topicId)
                .addParam("topic_types_size", sizePerType)
                .addParam("page", _page)
                .addParam("page_size", _pageSize)
                .addParam("type_name", _type)
                .build()
            return ApiManager.getInstance().get(BaseApi::class.java).get(url)
        }
    }
}
