/*
 * Declares a Room DAO interface that has no query methods.
 */
package com.evvolor.app.db.dao

import androidx.room.Dao

@Dao
interface VDSDao
