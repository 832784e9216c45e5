/*
 * Generic Room DAO base: getAllSync builds "SELECT * FROM" the table named at construction and
 * runs it on the calling thread through the @RawQuery implementation. tableName goes into the SQL
 * unescaped, so it must be a real table name.
 */
package com.evvolor.core.db.dao

import androidx.room.RawQuery
import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery

import com.evvolor.core.db.entity.BaseEntity

abstract class BaseDao<T : BaseEntity>(private val tableName: String, private val roomDatabase: RoomDatabase) {

    fun getAllSync(): List<T> {
        return getAllSync(SimpleSQLiteQuery("SELECT * FROM $tableName"))
    }

    @RawQuery
    protected abstract fun getAllSync(query: SupportSQLiteQuery): List<T>
}
