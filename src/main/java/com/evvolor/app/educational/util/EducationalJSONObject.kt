/*
 * Cleans a recommendations payload on construction: only ranked_list entries with all five
 * required fields filled are kept, and the rewritten object is stored as jsonString.
 */
package com.evvolor.app.educational.util

import org.json.JSONArray
import org.json.JSONObject

class EducationalJSONObject(jsonObject: JSONObject) {
    var jsonString = ""
        private set

    init {
        jsonString = optimizeItems(jsonObject)
    }


    /**
     * Rejects empty text and the literal string null.
     */
    private fun isValid(s: String) = s.isNotEmpty() && s != "null"

    private fun optimizeItems(obj: JSONObject): String {
        // getJSONArray throws when ranked_list is missing or is not an array, so construction
        // fails in that case.
        val rankedList = obj.getJSONArray("ranked_list")

        val optimizedList = JSONArray()
        for (i in 0 until rankedList.length()) {
            val item = rankedList.getJSONObject(i)
            // check if required fields have value
            val id = item.optString("content_id")
            val type = item.optString("type")
            val url = item.optString("url")
            val title = item.optString("title")
            val appScreen = item.optString("app_screen")

            if (isValid(id) && isValid(type) && isValid(url) && isValid(title) && isValid(
                    appScreen
                )
            )
                optimizedList.put(item) // if ok, add to new list
        }

        // This also changes the JSONObject passed to the constructor, since obj is that same
        // instance.
        obj.remove("ranked_list")
        obj.put("ranked_list", optimizedList)

        return obj.toString()
    }
}
