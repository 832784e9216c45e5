/*
 * SQLite helper for a version-1 database made of a fixed list of table objects: onCreate runs each
 * table's create statement, table and getTable return the listed instance of a class, and clearAll
 * deletes every table's rows.
 */
package pilgrim.sdk.core.data.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.ixtaren.internal.data.db.tables.ActivityTable
import com.ixtaren.internal.data.db.tables.ActivityTransitionTable
import com.ixtaren.internal.data.db.tables.BackfillTable
import com.ixtaren.internal.data.db.tables.DebugLogTable
import com.ixtaren.internal.data.db.tables.GeofenceEventTable
import com.ixtaren.internal.data.db.tables.GeofenceTable
import com.ixtaren.internal.data.db.tables.LocationTable
import com.ixtaren.internal.data.db.tables.PendingVisitsTable
import com.ixtaren.internal.data.db.tables.RegionTable
import com.ixtaren.internal.data.db.tables.Table
import com.ixtaren.internal.data.db.tables.VisitTable

/**
 * The SDK's database (pilgrimsdk.db), one table per class.
 */
class StopRegionStore(context: Context) : SQLiteOpenHelper(context, "pilgrimsdk.db", null, 1) {
    /**
     * The list order is the order in which tables are created and emptied; each table is given
     * this helper.
     */
    private val tables: List<Table> = listOf(
        ActivityTable(this), ActivityTransitionTable(this), BackfillTable(this), DebugLogTable(this),
        GeofenceEventTable(this), GeofenceTable(this), LocationTable(this), PendingVisitsTable(this),
        RegionTable(this), VisitTable(this)
    )

    override fun onCreate(db: SQLiteDatabase) {
        tables.forEach { db.execSQL(it.createSql()) }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /**
     * Matches the exact runtime class, so a subclass of a listed table finds nothing; first throws
     * NoSuchElementException when no entry matches.
     */
    fun <T : Table> table(clazz: Class<T>): T = clazz.cast(tables.first { it.javaClass == clazz })!!

    fun <T : Table> getTable(clazz: Class<T>): T = table(clazz)

    fun clearAll() {
        tables.forEach { it.deleteAll() }
    }
}
