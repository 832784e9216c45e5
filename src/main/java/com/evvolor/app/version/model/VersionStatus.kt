/*
 * Lists the version states Force, Notify and Valid; each one carries the text keys for a prompt's
 * title, body and button.
 */
package com.evvolor.app.version.model

enum class VersionStatus(
    val titleKey: String,
    val bodyKey: String,
    val buttonKey: String,
) {
    Force(
        "Force_update_required_header",
        "Force_update_required_body",
        "Force_update_button",
    ),
    Notify(
        "Force_update_notice_header",
        "Force_update_notice_body",
        "Force_update_now_button",
    ),
    Valid(
        "",
        "",
        "",
    )
}
