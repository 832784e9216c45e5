/*
 * Keeps items grouped by UUID, each group a list in the order items were added, so several
 * instances that share a UUID stay apart by instance ID. add rejects a repeated UUID and instance
 * ID pair. Lookups go either by full ID or by UUID alone, and a UUID lookup returns the earliest
 * added item.
 */
package com.meldalio.bluecandy.core.gatt.internal.access

import com.meldalio.bluecandy.api.gatt.access.GattAccessException
import com.meldalio.bluecandy.api.gatt.access.HasUuidAndInstanceId
import com.meldalio.bluecandy.api.gatt.access.UuidAndInstanceId
import java.util.UUID

class UuidInstanceMap<TId: UuidAndInstanceId, TItem: HasUuidAndInstanceId> {

    private val instanceMap = HashMap<UUID, MutableList<TItem>>()

    fun getInstances(): List<TItem> = ArrayList<TItem>().apply {
            instanceMap.values.forEach { addAll(it) }
        }

    fun add(item: TItem) {
        val key = item.id.uuid
        // On the first use of a UUID, an empty list is created and stored before the item is
        // checked and added.
        val instances = instanceMap[key] ?: ArrayList<TItem>().also { instanceMap[key] = it }
        with (instances) {
            if (any { it.id.instanceId == item.id.instanceId }) {
                throw GattAccessException("Item with same ID is already present: ${item.id}")
            }
            add(item)
        }
    }

    fun getOrNull(id: TId): TItem? = instanceMap[id.uuid]?.find { it.id == id }

    fun getFirst(uuid: UUID): TItem = instanceMap[uuid]?.first() ?: throw GattAccessException("Item with UUID " +
            "not found: $uuid")

    fun getFirstOrNull(uuid: UUID): TItem? = instanceMap[uuid]?.firstOrNull()

}
