/*
 * Keeps the saved educational lessons and the display-on-top flag in step with the server. A login
 * listener starts getEducationalContent, and an open-feature listener stores whether educational
 * content goes on top. getEducationalContent fetches lesson groups, appends them to
 * SavedLessonGroups and records whether any exist. The listeners are added when an instance is
 * constructed, while getEducationalContent can also be called directly through the companion.
 */
package com.evvolor.app.features

import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.edit
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.evvolor.app.educational.api.EducationalContentRequest
import com.evvolor.app.educational.lessons.SavedLessonGroups
import com.evvolor.app.educational.lessons.model.LessonGroup
import com.evvolor.app.evvolorPreferences
import com.evvolor.core.Core
import com.evvolor.core.LoginListenersManager
import com.evvolor.core.api.callbacks.GeneralCallback
import com.evvolor.core.openFeatures.OpenFeaturesManager
import com.evvolor.core.resource.Resource
import org.json.JSONException
import org.json.JSONObject

@StabilityInferred(parameters = 0)
class EducationalFeatures {

    init {
        // this is how you register the callbacks.

        // 1 - Object holds the login listeners:
        // reloads the educational content on login
        LoginListenersManager.getInstance().addLoginListenerListener(object :
            LoginListenersManager.LoginListenerCallback("educational_info") {

            override fun handle(`object`: Any?): LiveData<Resource<String>> {
                // This only starts the fetch and drops its LiveData. The listener reports success
                // before the request finishes, so login handling never sees a fetch failure.
                getEducationalContent()
                return MutableLiveData<Resource<String>>(Resource.success("educational_info"))
            }
        })

        // 2 - Object holds the Open features listeners:
        OpenFeaturesManager.getInstance().addOpenFeatureListener(object :
            OpenFeaturesManager.OpenFeatureCallback {

            override fun getKey(): String =
                "EDUCATIONAL_CONTENT"

            override fun handle(jsonObject: JSONObject) {

                // Without a data object the preference is left as it is. A data object with no
                // display_on_top stores false.
                val data = jsonObject.optJSONObject("data")

                data?.let {
                    evvolorPreferences.edit {
                        putBoolean(
                            "OF_EDUCATION_DISPLAY_ON_TOP",
                            data.optBoolean("display_on_top", false)
                        )
                    }
                }
            }
        })
    }

    companion object {

        /**
         * Returns at once with an empty LiveData. The callback fills it later with success or an
         * error tagged EDUCATION.
         */
        fun getEducationalContent(): LiveData<Resource<String>> {
            val liveDataEducation = MutableLiveData<Resource<String>>()
            val educationalContentCallback = object : GeneralCallback<JSONObject>() {

                override fun onNullResponse() {
                    super.onNullResponse()
                    failure("onNullResponse")
                }

                override fun onResponse(obj: JSONObject) {
                    // A reply is accepted only when it has blocks and no evvolor_error. Any other
                    // reply goes to failure with the error text, which is empty when that key is
                    // absent.
                    if (!obj.has("evvolor_error") && obj.has("blocks")) {
                        // An empty result needs no array handling
                        if (obj.optJSONArray("blocks") != null && obj.getJSONArray("blocks").length() != 0) {
                            val blocks = obj.getJSONArray("blocks")
                            try {
                                val lessonGroupsArray = Gson().fromJson(
                                    blocks.toString(),
                                    Array<LessonGroup>::class.java
                                )
                                // Groups are added in ascending locationId order; for example, ids
                                // 3, 1, 2 are added as 1, 2, 3.
                                val lessonGroupsList = lessonGroupsArray.sortedBy { it.locationId }
                                val savedLessonGroups = SavedLessonGroups
                                savedLessonGroups.addAll(lessonGroupsList)
                                // Store in the Shared Preference whether any lesson groups are available
                                val sharedEditor = Core.getInstance().sharedPreferences.edit()
                                sharedEditor.putBoolean(
                                    "educational_info",
                                    !savedLessonGroups.isEmpty()
                                )
                                sharedEditor.apply()
                            } catch (exception: JSONException) {
                                exception.printStackTrace()
                            } catch (exception: JsonParseException) {
                                exception.printStackTrace()
                            }
                        }
                        liveDataEducation.value = Resource.success("EDUCATION")
                    } else {
                        failure(obj.optString("evvolor_error"))
                    }
                }

                override fun failure(error: String?) {
                    // A null error becomes an empty message.
                    liveDataEducation.value = Resource.error(error ?: "", "EDUCATION")
                }
            }
            EducationalContentRequest.GetLessons().enqueue(educationalContentCallback)
            return liveDataEducation
        }
    }
}
