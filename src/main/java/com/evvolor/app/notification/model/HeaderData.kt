/*
 * A section header row that carries only its text and reports HEADER.
 */
package com.evvolor.app.notification.model

import com.evvolor.app.notification.adapter.NotificationAdapter

data class HeaderData(
    val header: String
) : NotificationItemType() {

    override fun getItemType(): NotificationAdapter.NotificationItem = NotificationAdapter.NotificationItem.HEADER
}
