/*
 * Room DAO over the medication tables: available medications, search items, dosage and schedule
 * versions, measurements, and user and achieved goals. Dosages and schedules keep several rows per
 * medication, and reads pick one by updated_at_local, either the newest overall or the newest not
 * after a given date. Measurements are written through upsertMeasurement, which tries an update by
 * server id, then by primary key, then an insert, all inside one transaction. Queries returning
 * LiveData re-emit when their tables change, while the Sync variants return once and must run off
 * the main thread.
 */
package com.evvolor.medication.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

import com.evvolor.core.utils.encryption.FieldEncryption
import com.evvolor.medication.goals.models.MedicationAchievedGoals
import com.evvolor.medication.goals.models.MedicationUserGoals
import com.evvolor.medication.models.Medication
import com.evvolor.medication.models.MedicationDosage
import com.evvolor.medication.models.MedicationMeasurement
import com.evvolor.medication.models.MedicationSchedule
import com.evvolor.medication.models.MedicationScheduleJoin
import com.evvolor.medication.models.MedicationSearchItem

/**
 * Room data access for the medication tables
 */
@Dao
interface MedicationDao {

    /**
     * All steps run in one transaction, so either every delete applies or none does. User goals and
     * achieved goals are cleared for every medication, while measurements, schedules and dosages
     * are cleared only for medicationId.
     */
    @Transaction
    fun deleteMedication(medicationId: Int) {
        deleteMeasurements(medicationId)
        deleteAllUserGoals()
        deleteAllAchievedGoals()
        deleteAllSchedules(medicationId)
        deleteAllDosages(medicationId)
    }

    /**
     * Has no medication filter, so deleteMedication clears the goals of every medication.
     */
    @Query("DELETE FROM medication_user_goals")
    fun deleteAllUserGoals()

    /**
     * Unlike deleteMeasurements this has no medication filter, and deleteMedication does not call
     * it.
     */
    @Query("DELETE FROM medication_measurement_v2")
    fun deleteAllMeasurements()

    @Query("DELETE FROM medication_measurement_v2 WHERE medication_id = :medicationId")
    fun deleteMeasurements(medicationId: Int)

    @Query("DELETE FROM medication_achieved_goals")
    fun deleteAllAchievedGoals()

    @Query("DELETE FROM medication_dosage_v2 WHERE medication_id = :medicationId")
    fun deleteAllDosages(medicationId: Int)

    @Query("DELETE FROM medication_schedule_v2 WHERE medication_id = :medicationId")
    fun deleteAllSchedules(medicationId: Int)

    /**
     * Insert a list of medications into the database and ignore medications that are already
     * inserted
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertAvailableMedicationsIgnore(medications: List<Medication>)

    @Query("SELECT * FROM available_medications_v2")
    fun getAvailableMedications(): LiveData<List<Medication>>

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM available_medications_v2 WHERE medication_id = :medicationId limit 1")
    fun getMedicationSync(medicationId: Int): Medication?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertDosage(dosages: List<MedicationDosage>)

    /**
     * Returns every stored version of every medication's dosage, with no ORDER BY.
     */
    @Query("SELECT * FROM medication_dosage_v2")
    fun getAllDosagesSync(): List<MedicationDosage>

    /**
     * The subquery finds each medication's largest updated_at_local, and the join keeps the rows
     * at that value. Example: medication 5 with rows at t1<t2 and medication 7 with one row at t3
     * yield the t2 and t3 rows. Two rows sharing the maximum both come back.
     */
    @Query("SELECT ms.* FROM medication_schedule_v2 ms "+
            "inner join (SELECT medication_id , max(updated_at_local) AS max_updated_at_local FROM medication_schedule_v2 GROUP BY medication_id) "+
            "sub ON ms.medication_id = sub.medication_id and ms.updated_at_local = sub.max_updated_at_local")
    fun getAllLastMedicationSchedules(): LiveData<List<MedicationSchedule>>

    /**
     * Picks the newest dosage whose updated_at_local is not after date, which is the dosage in
     * force at that moment. Example: versions at A<B<C with date between B and C return B; a date
     * before A returns null.
     */
    @Query("SELECT * FROM medication_dosage_v2 WHERE medication_id = :medicationId AND updated_at_local <= :date ORDER BY updated_at_local DESC LIMIT 1")
    fun getMedicationDosage(medicationId: Int, date: String): MedicationDosage?

    @Query("SELECT * FROM medication_dosage_v2 WHERE medication_id = :medicationId ORDER BY updated_at_local DESC LIMIT 1")
    fun getMedicationDosageById(medicationId: Int): MedicationDosage?

    @Query("SELECT * FROM medication_dosage_v2 WHERE medication_id = :medicationId AND updated_at_local <= :date ORDER BY updated_at_local DESC LIMIT 1")
    fun getLiveMedicationDosage(medicationId: Int, date: String): LiveData<MedicationDosage>

    /**
     * Ignores dates and returns the newest version, the same row getMedicationDosageById selects.
     */
    @Query("SELECT * FROM medication_dosage_v2 WHERE medication_id = :medicationId ORDER BY updated_at_local DESC LIMIT 1")
    fun getLastMedicationDosage(medicationId: Int): MedicationDosage?

    @Query("SELECT * FROM medication_measurement_v2 WHERE medication_id = :medicationId AND time = :time AND reported_for = :date LIMIT 1")
    fun getMedicationMeasurement(medicationId: Int, time: String, date: String): MedicationMeasurement?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMeasurement(measurement: MedicationMeasurement): Long

    /**
     * REPLACE removes a row with a conflicting key and inserts the new one in its place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMeasurements(measurements: List<MedicationMeasurement>)

    /**
     * Insert a list of medication search items into the database and ignore medication search items
     * that are already inserted
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertMedicationSearchItemsIgnore(searchItems: List<MedicationSearchItem>)

    @Query("SELECT * FROM search_medications_v2")
    fun getMedicationsScheduleJoinSync(): List<MedicationScheduleJoin>

    /**
     * Matches on the entity's primary key and returns the rows changed. 0 means no row had that
     * key or a constraint conflict was skipped.
     */
    @Update(onConflict = OnConflictStrategy.IGNORE)
    fun updateMeasurementByPrimaryKey(measurement: MedicationMeasurement): Int

    @Query("UPDATE medication_measurement_v2 " +
            "SET medication_id = :medicationId, " +
            "dosage_amount = :dosageAmount, " +
            "dosage_unit_id = :dosageUnitId, " +
            "last_dosage_change = :lastDosageChange, " +
            "tier_id = :tierId, " +
            "time = :time, " +
            "reported_for = :reportedFor, " +
            "reported_at = :reportedAt, " +
            "taken_at = :takenAt, " +
            "status_id = :status, " +
            "one_time_schedule_update = :oneTimeScheduleUpdate, " +
            "one_time_schedule_date_update = :oneTimeScheduleDateUpdate, " +
            "server_id = :serverId WHERE server_id = :serverId and medication_id = :medicationId")
    /**
     * Returns the rows changed. The WHERE compares server_id by equality, so a null serverId
     * matches no row, because NULL never equals NULL in SQL.
     */
    fun updateMeasurementByServerID(
        medicationId: Int,
        dosageAmount: String,
        dosageUnitId: String,
        lastDosageChange: String?,
        tierId: Int,
        time: String,
        reportedFor: String,
        reportedAt: String,
        takenAt: String?,
        status: Int,
        oneTimeScheduleUpdate: String?,
        oneTimeScheduleDateUpdate: String?,
        serverId: Int?
    ): Int

    /**
     * Updates the measurement by server id, then by primary key, and inserts it if neither update matched a row
     */
    @Transaction
    fun upsertMeasurement(measurement: MedicationMeasurement) {
        // A null serverId skips the server id update and yields -1. Otherwise the count of updated
        // rows is kept, for example 1 for a known server row.
        val measurementRowID = (measurement.serverId)?.let {
                updateMeasurement(measurement, MedicationMeasurement.Companion.UpdateBy.ServerID)
            } ?: -1

        // Both -1 (no server id) and 0 (no matching row) fall back to the primary key update; a
        // positive count is kept as is.
        val isUpdateFailed = if(measurementRowID == -1 || measurementRowID == 0){
            updateMeasurement(measurement, MedicationMeasurement.Companion.UpdateBy.PrimaryKey)
        } else measurementRowID

        // Example: serverId null gives -1, and the primary key update returns 0 for a new row, so
        // the measurement is inserted. A row found either way is not inserted again.
        if(isUpdateFailed == -1 || isUpdateFailed == 0){
            insertMeasurement(measurement)
        }

    }

    /**
     * The server id path passes dosage amount and unit through FieldEncryption and binds them as
     * strings. The primary key path hands the whole entity to Room's update.
     */
    private fun updateMeasurement(measurement: MedicationMeasurement, by: MedicationMeasurement.Companion.UpdateBy) : Int{
        return when(by){
            MedicationMeasurement.Companion.UpdateBy.ServerID -> updateMeasurementByServerID(
                measurement.medicationId,
                FieldEncryption.floatEncryption(measurement._dosageAmount),
                FieldEncryption.intEncryption(measurement._dosageUnitId),
                measurement.lastDosageChange,
                measurement.tierId,
                measurement.time,
                measurement.reportedFor,
                measurement.reportedAt,
                measurement.takenAt,
                measurement.status,
                measurement.oneTimeScheduleUpdate,
                measurement.oneTimeScheduleDateUpdate,
                measurement.serverId)

            MedicationMeasurement.Companion.UpdateBy.PrimaryKey -> updateMeasurementByPrimaryKey(measurement)
        }
    }

    /**
     * Newest reported_for first.
     */
    @Query("SELECT * FROM medication_measurement_v2 ORDER BY reported_for DESC")
    fun getMedicationMeasurements(): LiveData<List<MedicationMeasurement>>

    @Query("SELECT * FROM medication_measurement_v2 ORDER BY reported_for DESC")
    fun getMedicationMeasurementsSync(): List<MedicationMeasurement>

    /**
     * Both bounds are inclusive, and the result has no ORDER BY.
     */
    @Query("SELECT * FROM medication_measurement_v2 WHERE reported_for >= :startDate AND reported_for <= :endDate")
    fun getMedicationMeasurements(startDate: String, endDate: String): LiveData<List<MedicationMeasurement>>

    @Query("SELECT * FROM medication_measurement_v2 WHERE reported_for >= :startDate AND reported_for <= :endDate")
    fun getMedicationMeasurementsSync(startDate: String, endDate: String): List<MedicationMeasurement>

    /**
     * REPLACE overwrites a stored schedule that has the same key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertSchedules(schedules: List<MedicationSchedule>)

    /**
     * Same in-force rule as getMedicationDosage: the newest schedule not after date, or null.
     */
    @Query("SELECT * FROM medication_schedule_v2 WHERE medication_id = :medicationId AND updated_at_local <= :date ORDER BY updated_at_local DESC LIMIT 1")
    fun getMedicationSchedule(medicationId: Int, date: String): MedicationSchedule?

    @Query("SELECT * FROM medication_schedule_v2 WHERE medication_id = :medicationId")
    fun getMedicationScheduleById(medicationId: Int): MedicationSchedule?

    @Query("SELECT * FROM medication_schedule_v2 WHERE medication_id = :medicationId AND updated_at_local <= :date ORDER BY updated_at_local DESC LIMIT 1")
    fun getLiveMedicationSchedule(medicationId: Int, date: String): LiveData<MedicationSchedule>

    /**
     * Ascending order gives the earliest schedule of the medication; the LiveData emits null when
     * none exists.
     */
    @Query("SELECT * FROM medication_schedule_v2 WHERE medication_id = :medicationId ORDER BY updated_at_local LIMIT 1")
    fun getFirstSchedule(medicationId: Int): LiveData<MedicationSchedule>

    /**
     * Newest schedule regardless of date.
     */
    @Query("SELECT * FROM medication_schedule_v2 WHERE medication_id = :medicationId ORDER BY updated_at_local DESC LIMIT 1")
    fun getLastMedicationSchedule(medicationId: Int): MedicationSchedule?

    @Query("SELECT * FROM medication_schedule_v2 ORDER BY updated_at_local ASC LIMIT 1")
    fun getFirstScheduleNoFilter(): LiveData<MedicationSchedule>

    /**
     * REPLACE overwrites stored goals that have the same key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMedicationUserGoals(userGoals: List<MedicationUserGoals>)

    @Query("SELECT * FROM medication_user_goals")
    fun getLiveUserMedicationUserGoals(): LiveData<List<MedicationUserGoals>>

    /**
     * Returns the goal of this type with the latest start_date on or before date, i.e. the goal in
     * effect then.
     */
    @Query("SELECT * FROM medication_user_goals WHERE goal_type = :type AND start_date <= :date ORDER BY start_date DESC LIMIT 1")
    fun getLastUserMedicationUserGoalsSync(type: Int, date: String): MedicationUserGoals?

    @Query("SELECT * FROM medication_user_goals WHERE goal_type = :type AND start_date <= :date ORDER BY start_date DESC LIMIT 1")
    fun getLastUserMedicationUserGoalsLive(type: Int, date: String): LiveData<MedicationUserGoals>

    /**
     * Uses date <= :date, so it falls back to the latest earlier achievement. The two Specific
     * queries below need an exact date match and return null otherwise.
     */
    @Query("SELECT * FROM medication_achieved_goals WHERE goal_type = :type AND date <= :date ORDER BY date DESC LIMIT 1")
    fun getLastUserMedicationAchievedGoalsSync(type: Int, date: String): MedicationAchievedGoals?

    @Query("SELECT * FROM medication_achieved_goals WHERE goal_type = :type AND date = :date ORDER BY date DESC LIMIT 1")
    fun getSpecificUserMedicationAchievedGoalsSync(type: Int, date: String): MedicationAchievedGoals?

    @Query("SELECT * FROM medication_achieved_goals WHERE goal_type = :type AND date = :date ORDER BY date DESC LIMIT 1")
    fun getSpecificUserMedicationAchievedGoalsLive(type: Int, date: String): LiveData<MedicationAchievedGoals>

    /**
     * REPLACE overwrites stored achievements that have the same key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMedicationAchievedGoals(achievedGoals: List<MedicationAchievedGoals>)

    @Query("SELECT * FROM medication_achieved_goals")
    fun getLiveUserMedicationAchievedGoals(): LiveData<List<MedicationAchievedGoals>>

}
