package com.meldalio.bluecandy.api.errors

/**
 * Encapsulates error details.
 * Additional properties can be added via [append] to provide further contextual information about the error.
 */
class ErrorInfo constructor(
    val throwable: Throwable,
    initialTag: String
) {

    val properties: MutableMap<String, String> = HashMap()

    init {
        append(initialTag)
    }

    /**
     * Tags accumulate in the single "tags" entry joined by ';'. For example, "a" then "b" gives
     * "a;b", and duplicates are kept.
     */
    fun append(tag: String) {
        // additional properties must be String:String maps
        // we create a artificial list of tags
        properties["tags"] = listOfNotNull(properties["tags"], tag).joinToString(separator = ";")
    }

    companion object
}
