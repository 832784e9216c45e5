/*
 * Binds the shared base DAO operations to the wake_up_times table.
 */
package com.evvolor.wakeuptimes.db

import androidx.room.Dao
import androidx.room.RoomDatabase
import com.evvolor.core.db.dao.BaseDao

@Dao
abstract class WakeUpDao(roomDatabase: RoomDatabase) : BaseDao<WakeUpTimes>("wake_up_times", roomDatabase)
