/*
 * Room DAO for OneTimeMeasurement, handing BaseDao the one_time_night table name and the database.
 */
package com.evvolor.app.db.dao

import androidx.room.Dao
import androidx.room.RoomDatabase
import com.evvolor.app.db.entity.OneTimeMeasurement
import com.evvolor.core.db.dao.BaseDao

@Dao
abstract class OneTimeMeasurementDao(
    roomDatabase: RoomDatabase
) : BaseDao<OneTimeMeasurement>("one_time_night", roomDatabase)
