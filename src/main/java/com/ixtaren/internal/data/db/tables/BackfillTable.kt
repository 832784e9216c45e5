/*
 * The backfill table, offering only the generic Table row operations.
 */
package com.ixtaren.internal.data.db.tables

import pilgrim.sdk.core.data.db.StopRegionStore

class BackfillTable(store: StopRegionStore) : Table(store, "backfill")
