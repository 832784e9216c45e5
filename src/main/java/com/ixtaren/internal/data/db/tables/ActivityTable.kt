/*
 * The activity table, with only the generic Table row operations.
 */
package com.ixtaren.internal.data.db.tables

import pilgrim.sdk.core.data.db.StopRegionStore

class ActivityTable(store: StopRegionStore) : Table(store, "activity")
