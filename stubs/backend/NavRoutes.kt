package backend

import org.json.JSONArray
import org.json.JSONObject

/**
 * The home page's education endpoints: the lesson groups with the caller's read lessons, the saved
 * reads, the library's topics and their contents (by type, paged), and the ranked recommendations.
 * Tests seed [lessonGroups], [topics], [contents] and [recommendations]; reads are kept on the user.
 */
val lessonGroups: JSONArray get() = Backend.held("lesson_groups") { JSONArray() }
val topics: JSONArray get() = Backend.held("topics") { JSONArray() }
/** Contents as the app reads them: topic_id, type, content_id, title, url, image, app_screen. */
val contents: JSONArray get() = Backend.held("contents") { JSONArray() }
val recommendations: JSONArray get() = Backend.held("recommendations") { JSONArray() }

private fun reads(user: JSONObject, key: String): JSONArray =
    user.optJSONArray(key) ?: JSONArray().also { user.put(key, it) }

private fun JSONArray.has(value: Any) = (0 until length()).any { get(it).toString() == value.toString() }

/** The array's objects, in order. */
fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }

fun navRoutes() {
    Backend.route("/user/lessons/get-data") { call ->
        unauthorized(call) ?: run {
            val read = reads(userOf(call)!!, "read_lessons")
            val blocks = JSONArray(lessonGroups.toString())
            blocks.objects().forEach { group ->
                group.optJSONArray("items")?.objects()?.forEach { it.put("read", read.has(it.optInt("lesson_num"))) }
            }
            JSONObject().put("blocks", blocks)
        }
    }
    Backend.route("/user/lessons/save-data") { call ->
        unauthorized(call) ?: run {
            val user = userOf(call)!!
            if (call.body.has("lesson_id")) reads(user, "read_lessons").put(call.body.getInt("lesson_id"))
            if (call.body.has("content_id")) reads(user, "read_contents").put(call.body.getString("content_id"))
            JSONObject().put("status", "success")
        }
    }
    Backend.route("/api/education-content/get-topics") { JSONObject().put("educational_content_topics", topics) }
    Backend.route("/api/education-content/get-contents-by-topic-id") { call ->
        val read = userOf(call)?.let { reads(it, "read_contents") } ?: JSONArray()
        var items = contents.objects().filter { it.optString("topic_id") == call.query["topic_id"] }
            .map { JSONObject(it.toString()).put("is_read", read.has(it.optString("content_id"))) }
        call.query["type_name"]?.let { type -> items = items.filter { it.optString("type") == type } }
        call.query["topic_types_size"]?.toIntOrNull()?.let { size ->
            items = items.groupBy { it.optString("type") }.values.flatMap { it.take(size) }
        }
        val pageSize = call.query["page_size"]?.toIntOrNull()
        val page = call.query["page"]?.toIntOrNull()
        if (pageSize != null && page != null) items = items.drop((page - 1) * pageSize).take(pageSize)
        JSONObject().put("educational_contents", JSONArray(items))
    }
    val ranked = { call: Backend.Call ->
        unauthorized(call) ?: JSONObject().put("ranked_list", recommendations).put("journey_items", JSONArray())
    }
    Backend.route("/api/recommendation-system/get-recommendations", ranked)
    Backend.route("/api/recommendation-system/refresh-recommendations", ranked)
}
