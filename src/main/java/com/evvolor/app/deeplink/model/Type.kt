/*
 * Lists the kinds of deep-link destination, each matched by its key.
 */
package com.evvolor.app.deeplink.model

enum class Type(override val key: String) : DeepLinkEnum {
    DOMAIN("domain"),
    LESSON("lessons"),
    CONTENT_ITEM("contentItem"),
    SCREEN("screen"),
    SURVEY("survey")
}
