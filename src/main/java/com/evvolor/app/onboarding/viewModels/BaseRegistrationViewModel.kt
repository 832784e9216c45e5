/*
 * Reads onboarding answers that list screens store in preferences as JSON under "selected:<screen
 * name>", and declares the send and reply hooks subclasses override. The single-choice reader
 * builds on the multiple-choice one, and every reader treats a missing or malformed entry as
 * unanswered.
 */
package com.evvolor.app.onboarding.viewModels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.evvolor.app.getEvvolorPreferences
import com.evvolor.core.resource.Resource

abstract class BaseRegistrationViewModel: ViewModel() {

    fun getScreenListSingleChoice(specificScreenName: String): Int? {
        // Takes the first entry, so a stored [-1,4] yields -1.
        return getScreenListMultipleChoice(specificScreenName)?.getOrNull(0)
    }

    fun getScreenListMultipleChoice(specificScreenName: String): Array<Int>? {
        val value = getEvvolorPreferences().getString("selected:$specificScreenName",null)
        val choices = value?.let {
            try {
                Gson().fromJson(it, Array<Int>::class.java)
            } catch (e: JsonSyntaxException) {
                null
            }
        } ?: arrayOf(-1)
        // Returns the array only if some entry is 0 or more: "[-1]" gives null, while "[-1,4]" is
        // returned whole.
        return if(choices.any { it >= 0 })
            choices
        else
            null
    }

    fun getScreenChoice(specificScreenName: String, default: Any): Any {
        val value = getEvvolorPreferences().getString("selected:$specificScreenName",null)
        var choice = default
        value?.let {
            try {
                choice = Gson().fromJson(it, Any::class.java)
            } catch (e: JsonSyntaxException) {
            }
        }
        return choice
    }

    open fun handleResponse(response: String?){

    }

    // Subclasses must provide the logic to accumulate values
    open fun sendDataToServer(): LiveData<Resource<String>>? {
        return null
    }


}
