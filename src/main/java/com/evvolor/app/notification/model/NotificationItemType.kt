/*
 * Base for list rows, each of which reports its adapter row kind.
 */
package com.evvolor.app.notification.model

import com.evvolor.app.notification.adapter.NotificationAdapter

abstract class NotificationItemType {
    abstract fun getItemType(): NotificationAdapter.NotificationItem
}
