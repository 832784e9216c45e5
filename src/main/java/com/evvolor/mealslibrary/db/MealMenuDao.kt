/*
 * Declares a Room DAO interface with no database operations.
 */
package com.evvolor.mealslibrary.db

import androidx.room.Dao

@Dao
interface MealMenuDao {

}
