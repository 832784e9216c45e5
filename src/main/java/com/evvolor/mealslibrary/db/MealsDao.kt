/*
 * Room access to the meals table: inserts that overwrite on conflict, lookups by reported time,
 * date range, server id or recency, and a sync path where unsynced rows are read and then marked
 * synced with their server ids.
 */
package com.evvolor.mealslibrary.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

import com.evvolor.mealslibrary.models.Meal

@Dao
interface MealsDao {

    /**
     * A row whose primary key matches an existing row replaces that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMeals(localMeal: List<Meal>)

    @Query("SELECT * FROM meals WHERE reported_at = :reportedAt ORDER BY reported_at LIMIT 1")
    fun getMealByReportedAt(reportedAt: String): List<Meal>

    @Query("SELECT * FROM meals WHERE date >= :startDate AND date <= :endDate ORDER BY type")
    fun getMealsForRange(startDate: String, endDate: String): LiveData<List<Meal>>

    /**
     * A row counts as unsynced if its server id is zero or its synced flag is zero.
     */
    @Query("SELECT * FROM meals WHERE server_id = 0 OR synced = 0")
    fun getNotSyncMeals(): List<Meal>

    /**
     * Runs every per-meal update in one transaction, so a failure part-way leaves none of them
     * applied.
     */
    @Transaction
    fun updateMealsServerIds(notSyncedMeals: List<Meal>) {
        notSyncedMeals.forEach { meal ->
            updateMealServerId(meal.serverId, meal.reportedAt)
        }
    }

    /**
     * Matches by reported_at, so every row sharing that value is marked synced with the same
     * server id.
     */
    @Query("UPDATE meals SET synced = 1, server_id = :serverId WHERE reported_at = :reportedAt")
    fun updateMealServerId(serverId: Int?, reportedAt: String?)

    @Delete
    fun deleteMeal(meal: Meal)

    @Query("SELECT * FROM meals WHERE server_id = :serverId LIMIT 1")
    fun getMealByServerIdSync(serverId: Int): Meal?

    @Query("SELECT * FROM meals WHERE server_id = :serverId LIMIT 1")
    fun getMealByServerId(serverId: Int): LiveData<Meal>

    @Query("SELECT * FROM meals ORDER BY reported_at DESC LIMIT :last")
    fun getLastMeals(last: Int): LiveData<List<Meal>>

}
