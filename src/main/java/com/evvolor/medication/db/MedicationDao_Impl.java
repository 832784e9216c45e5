/*
 * Maps the medication tables of a Room database to Java objects. Writes go through prepared
 * insert, update and delete statements, each inside its own transaction, so a batch either commits
 * as a whole or rolls back. Reads return results either synchronously or as LiveData that re-runs
 * its query when the table changes. Dosage and unit columns pass through FieldEncryption when
 * written and when read, and list or map columns pass through RoomTypeConverters. The search-item
 * join loads its schedules and dosages in a second pass, using batched IN queries.
 */
package com.evvolor.medication.db;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evvolor.core.db.converters.RoomTypeConverters;
import com.evvolor.core.utils.encryption.EncryptionFloatField;
import com.evvolor.core.utils.encryption.EncryptionIntField;
import com.evvolor.core.utils.encryption.FieldEncryption;
import com.evvolor.medication.goals.models.MedicationAchievedGoals;
import com.evvolor.medication.goals.models.MedicationUserGoals;
import com.evvolor.medication.models.Medication;
import com.evvolor.medication.models.MedicationDosage;
import com.evvolor.medication.models.MedicationMeasurement;
import com.evvolor.medication.models.MedicationSchedule;
import com.evvolor.medication.models.MedicationScheduleJoin;
import com.evvolor.medication.models.MedicationSearchItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements MedicationDao on top of one RoomDatabase. The constructor builds all adapters and
 * shared statements once, and later calls reuse them. Unchecked and deprecation warnings are
 * silenced for the whole class.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MedicationDao_Impl implements MedicationDao {
  // Database that every statement, cursor and transaction here runs against. The LiveData queries
  // also use its invalidation tracker to learn when one of their tables was written.
  private final RoomDatabase __db;

  // Writes measurement rows with INSERT OR REPLACE. A row that collides on a primary or unique key
  // is deleted and the new values are written in its place. insertMeasurement and
  // insertMeasurements both use it.
  private final EntityInsertionAdapter<MedicationMeasurement> __insertionAdapterOfMedicationMeasurement;

  // Writes catalogue medications with INSERT OR IGNORE. A row that would collide on a key is
  // skipped without error, and the stored row keeps its old values.
  // insertAvailableMedicationsIgnore uses it.
  private final EntityInsertionAdapter<Medication> __insertionAdapterOfMedication;

  // Uses the same column mapping as the adapter above but with INSERT OR REPLACE, so a colliding
  // row is overwritten instead of kept.
  private final EntityInsertionAdapter<Medication> __insertionAdapterOfMedication_1;

  // Search-item insert with INSERT OR REPLACE: an incoming row with a colliding key replaces the
  // stored one.
  private final EntityInsertionAdapter<MedicationSearchItem> __insertionAdapterOfMedicationSearchItem;

  // Search-item insert with INSERT OR IGNORE, used by insertMedicationSearchItemsIgnore. A stored
  // row with the same key is left as it is.
  private final EntityInsertionAdapter<MedicationSearchItem> __insertionAdapterOfMedicationSearchItem_1;

  // Writes dosage rows with INSERT OR REPLACE. The amount, the list of all amounts and the unit
  // are encoded by FieldEncryption before they are bound.
  private final EntityInsertionAdapter<MedicationDosage> __insertionAdapterOfMedicationDosage;

  // Writes schedule rows with INSERT OR REPLACE. Week days, tiers and times are flattened to
  // strings by RoomTypeConverters.
  private final EntityInsertionAdapter<MedicationSchedule> __insertionAdapterOfMedicationSchedule;

  // Writes user goal rows with INSERT OR REPLACE. The active flag is stored as 1 or 0.
  private final EntityInsertionAdapter<MedicationUserGoals> __insertionAdapterOfMedicationUserGoals;

  // Writes achieved-goal rows with INSERT OR REPLACE. The achieved flag is stored as 1 or 0.
  private final EntityInsertionAdapter<MedicationAchievedGoals> __insertionAdapterOfMedicationAchievedGoals;

  // Deletes a schedule row matched on medication id and updated_at_local together. That is the
  // same pair the schedule queries filter and sort on.
  private final EntityDeletionOrUpdateAdapter<MedicationSchedule> __deletionAdapterOfMedicationSchedule;

  // Deletes search items by medication_id alone.
  private final EntityDeletionOrUpdateAdapter<MedicationSearchItem> __deletionAdapterOfMedicationSearchItem;

  // Deletes a dosage row matched on medication id and updated_at_local together.
  private final EntityDeletionOrUpdateAdapter<MedicationDosage> __deletionAdapterOfMedicationDosage;

  // Rewrites a stored measurement found by its medication id and reported_for.
  // updateMeasurementByPrimaryKey uses it.
  private final EntityDeletionOrUpdateAdapter<MedicationMeasurement> __updateAdapterOfMedicationMeasurement;

  // Shared statement: it is compiled once and handed out through acquire and release. Any method
  // that uses it binds its own arguments on each call.
  private final SharedSQLiteStatement __preparedStmtOfUpdateMedicationDosage;

  // Shared statement behind updateMeasurementByServerID. It matches rows by server id and
  // medication id instead of by reported_for.
  private final SharedSQLiteStatement __preparedStmtOfUpdateMeasurementByServerID;

  // Shared statement that clears the whole measurement table.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllMeasurements;

  // Shared statement that deletes the measurements of one medication.
  private final SharedSQLiteStatement __preparedStmtOfDeleteMeasurements;

  // Shared statement that clears every user goal row.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllUserGoals;

  // Shared statement that clears every achieved-goal row.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllAchievedGoals;

  // Shared statement that deletes the schedule rows of one medication id.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllSchedules;

  // Shared statement that deletes the dosage rows of one medication id.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllDosages;

  // Builds every adapter and shared statement up front. No SQL runs here: each statement's text is
  // compiled only when it is first acquired.
  public MedicationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMedicationMeasurement = new EntityInsertionAdapter<MedicationMeasurement>(__db) {
      @Override
      public String createQuery() {
        // The column order in this INSERT fixes the bind indexes in bind below, from 1 for
        // medication_id to 13 for server_id. Adding or moving a column means changing both places
        // together.
        return "INSERT OR REPLACE INTO `medication_measurement_v2` (`medication_id`,`dosage_amount`,`dosage_unit_id`,`last_dosage_change`,`tier_id`,`time`,`reported_for`,`reported_at`,`taken_at`,`status_id`,`one_time_schedule_update`,`one_time_schedule_date_update`,`server_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MedicationMeasurement value) {
        // The medication id is a primitive, so it is bound directly and has no null case.
        stmt.bindLong(1, value.getMedicationId());
        final String _tmp;
        // FieldEncryption turns the dosage amount into a string that is stored as text. A null
        // result is stored as SQL NULL, and the read methods pass that null on to floatDecryption.
        _tmp = FieldEncryption.INSTANCE.floatEncryption(value.get_dosageAmount());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        final String _tmp_1;
        // The unit id is stored the same way, as the text that intEncryption returns.
        _tmp_1 = FieldEncryption.INSTANCE.intEncryption(value.get_dosageUnitId());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_1);
        }
        // Nullable text fields bind SQL NULL rather than an empty string, so the isNull checks on
        // read give the same null back.
        if (value.getLastDosageChange() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLastDosageChange());
        }
        // tierId and status (index 10) are primitive ints and are bound as integers without a null
        // check.
        stmt.bindLong(5, value.getTierId());
        if (value.getTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTime());
        }
        if (value.getReportedFor() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getReportedFor());
        }
        if (value.getReportedAt() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getReportedAt());
        }
        if (value.getTakenAt() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getTakenAt());
        }
        stmt.bindLong(10, value.getStatus());
        if (value.getOneTimeScheduleUpdate() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getOneTimeScheduleUpdate());
        }
        if (value.getOneTimeScheduleDateUpdate() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getOneTimeScheduleDateUpdate());
        }
        // server_id is a nullable Integer. Null binds SQL NULL; any other value is widened to a
        // long.
        if (value.getServerId() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getServerId());
        }
      }
    };
    this.__insertionAdapterOfMedication = new EntityInsertionAdapter<Medication>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores NULL in _id when the bound id is 0. For an integer primary key,
        // SQLite then assigns the next key itself, so an object whose id is 0 gets a
        // database-chosen key instead of the literal 0.
        return "INSERT OR IGNORE INTO `available_medications_v2` (`_id`,`medication_id`,`available_units`,`form_id`,`block_future_reporting`,`default_dosage`,`show_dosage_update`,`available_dosages`,`default_schedule_type`,`default_interval_value`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Medication value) {
        // The id is bound unchanged; the nullif in the SQL is what handles the value 0.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getMedicationId());
        final String _tmp;
        // RoomTypeConverters flattens the list of available units into one string.
        // getAvailableMedications and getMedicationSync reverse this with stringToIntList.
        _tmp = RoomTypeConverters.INSTANCE.intListToString(value.getAvailableUnits());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        stmt.bindLong(4, value.getFormId());
        final int _tmp_1;
        // The primitive boolean is stored as 1 or 0. Reads treat any non-zero value as true.
        _tmp_1 = value.getBlockFutureReporting() ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
        if (value.getDefaultDosage() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getDefaultDosage());
        }
        // showDosageUpdate is a nullable Boolean, so the column has three stored states: NULL, 0
        // and 1. The Integer in between keeps a null from being unboxed.
        final Integer _tmp_2;
        if (value.getShowDosageUpdate() == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = value.getShowDosageUpdate() ? 1 : 0;
        }
        if (_tmp_2 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_2);
        }
        final String _tmp_3;
        // The map of float lists is stored as a single string from mapListFloatToString. Reads
        // rebuild it with stringToListFloatMap.
        _tmp_3 = RoomTypeConverters.INSTANCE.mapListFloatToString(value.getAvailableDosage());
        if (_tmp_3 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_3);
        }
        // The default schedule type and interval are nullable Integers: null binds SQL NULL,
        // anything else is bound as a long.
        if (value.getDefaultScheduleType() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getDefaultScheduleType());
        }
        if (value.getDefaultIntervalValue() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getDefaultIntervalValue());
        }
      }
    };
    // Same bind logic as the OR IGNORE adapter above. Only the conflict clause differs: a key
    // collision replaces the stored row instead of skipping the new one.
    this.__insertionAdapterOfMedication_1 = new EntityInsertionAdapter<Medication>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `available_medications_v2` (`_id`,`medication_id`,`available_units`,`form_id`,`block_future_reporting`,`default_dosage`,`show_dosage_update`,`available_dosages`,`default_schedule_type`,`default_interval_value`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Medication value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getMedicationId());
        final String _tmp;
        _tmp = RoomTypeConverters.INSTANCE.intListToString(value.getAvailableUnits());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        stmt.bindLong(4, value.getFormId());
        final int _tmp_1;
        _tmp_1 = value.getBlockFutureReporting() ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
        if (value.getDefaultDosage() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getDefaultDosage());
        }
        final Integer _tmp_2;
        if (value.getShowDosageUpdate() == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = value.getShowDosageUpdate() ? 1 : 0;
        }
        if (_tmp_2 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = RoomTypeConverters.INSTANCE.mapListFloatToString(value.getAvailableDosage());
        if (_tmp_3 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_3);
        }
        if (value.getDefaultScheduleType() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getDefaultScheduleType());
        }
        if (value.getDefaultIntervalValue() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getDefaultIntervalValue());
        }
      }
    };
    this.__insertionAdapterOfMedicationSearchItem = new EntityInsertionAdapter<MedicationSearchItem>(__db) {
      @Override
      public String createQuery() {
        // medication_id is bound first. It is also the only column the search-item delete adapter
        // matches on.
        return "INSERT OR REPLACE INTO `search_medications_v2` (`medication_id`,`ingredients`,`brand_name`,`name`,`unit_id`,`type`,`available_dosages`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MedicationSearchItem value) {
        stmt.bindLong(1, value.getMedicationId());
        if (value.getIngredients() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getIngredients());
        }
        if (value.getBrandName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBrandName());
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        final String _tmp;
        // The unit id and the available-dosage list are stored as FieldEncryption strings. The
        // join query decodes them with intDecryption and listDoubleDecryption.
        _tmp = FieldEncryption.INSTANCE.intEncryption(value.get_unitId());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        // type is a primitive int, bound without a null case.
        stmt.bindLong(6, value.getType());
        final String _tmp_1;
        _tmp_1 = FieldEncryption.INSTANCE.listDoubleEncryption(value.getAvailableDosages());
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_1);
        }
      }
    };
    this.__insertionAdapterOfMedicationSearchItem_1 = new EntityInsertionAdapter<MedicationSearchItem>(__db) {
      @Override
      public String createQuery() {
        // Binds the same way as the adapter above, but with OR IGNORE, so a stored row with the
        // same key is left untouched.
        return "INSERT OR IGNORE INTO `search_medications_v2` (`medication_id`,`ingredients`,`brand_name`,`name`,`unit_id`,`type`,`available_dosages`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MedicationSearchItem value) {
        stmt.bindLong(1, value.getMedicationId());
        if (value.getIngredients() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getIngredients());
        }
        if (value.getBrandName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBrandName());
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        final String _tmp;
        _tmp = FieldEncryption.INSTANCE.intEncryption(value.get_unitId());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        stmt.bindLong(6, value.getType());
        final String _tmp_1;
        _tmp_1 = FieldEncryption.INSTANCE.listDoubleEncryption(value.getAvailableDosages());
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_1);
        }
      }
    };
    this.__insertionAdapterOfMedicationDosage = new EntityInsertionAdapter<MedicationDosage>(__db) {
      @Override
      public String createQuery() {
        // One medication can have several dosage rows, told apart by updated_at_local. The dosage
        // queries sort on that column to pick the newest row, or the newest one up to a given
        // date.
        return "INSERT OR REPLACE INTO `medication_dosage_v2` (`medication_id`,`updated_at_local`,`amount`,`all_dosage_amounts`,`unit_id`,`is_maintenance_dosage`,`medication_start_date`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MedicationDosage value) {
        stmt.bindLong(1, value.getMedicationId());
        if (value.getUpdatedAtLocal() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUpdatedAtLocal());
        }
        final String _tmp;
        // The amount is encoded with floatEncryption and the full amount list with
        // listDoubleEncryption; both are stored as text.
        _tmp = FieldEncryption.INSTANCE.floatEncryption(value.get_amount());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = FieldEncryption.INSTANCE.listDoubleEncryption(value.getAllAmounts());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_1);
        }
        final String _tmp_2;
        // The unit id is encoded with intEncryption. On read it becomes an EncryptionIntField
        // again.
        _tmp_2 = FieldEncryption.INSTANCE.intEncryption(value.get_unitId());
        if (_tmp_2 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_2);
        }
        // isMaintenanceDosage is an int rather than a boolean, so whatever integer the object
        // holds is stored unchanged.
        stmt.bindLong(6, value.isMaintenanceDosage());
        if (value.getMedicationStartDate() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMedicationStartDate());
        }
      }
    };
    this.__insertionAdapterOfMedicationSchedule = new EntityInsertionAdapter<MedicationSchedule>(__db) {
      @Override
      public String createQuery() {
        // A medication can have several schedule rows, each stamped with updated_at_local. The
        // queries pick the earliest, the latest, or the latest up to a date.
        return "INSERT OR REPLACE INTO `medication_schedule_v2` (`medication_id`,`schedule_type`,`updated_at_local`,`week_days`,`tiers`,`times`,`frequency`,`interval_start_date`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MedicationSchedule value) {
        // The medication_id column is filled from getMedicationType. Reads put that column back as
        // the first constructor argument of MedicationSchedule.
        stmt.bindLong(1, value.getMedicationType());
        stmt.bindLong(2, value.getScheduleType());
        if (value.getUpdatedAtLocal() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUpdatedAtLocal());
        }
        final String _tmp;
        // Week days, tiers and times are each flattened to one string. Reads reverse them with
        // stringToIntList and stringToStringList.
        _tmp = RoomTypeConverters.INSTANCE.intListToString(value.getWeekDays());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = RoomTypeConverters.INSTANCE.stringListToString(value.getTiers());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = RoomTypeConverters.INSTANCE.stringListToString(value.getTimes());
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_2);
        }
        // frequency is a primitive int, bound without a null case.
        stmt.bindLong(7, value.getFrequency());
        if (value.getIntervalStartDate() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getIntervalStartDate());
        }
      }
    };
    this.__insertionAdapterOfMedicationUserGoals = new EntityInsertionAdapter<MedicationUserGoals>(__db) {
      @Override
      public String createQuery() {
        // User goal rows. The goal queries select by goal_type and order by start_date, which is
        // stored as text.
        return "INSERT OR REPLACE INTO `medication_user_goals` (`goal_type`,`threshold`,`start_date`,`active`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MedicationUserGoals value) {
        stmt.bindLong(1, value.getGoalType());
        stmt.bindLong(2, value.getThreshold());
        if (value.getStartDate() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getStartDate());
        }
        final int _tmp;
        // The active flag is stored as 1 or 0 and read back as non-zero means true.
        _tmp = value.getActive() ? 1 : 0;
        stmt.bindLong(4, _tmp);
      }
    };
    this.__insertionAdapterOfMedicationAchievedGoals = new EntityInsertionAdapter<MedicationAchievedGoals>(__db) {
      @Override
      public String createQuery() {
        // Achieved-goal rows. The queries select by goal_type and either compare or match the date
        // column as text.
        return "INSERT OR REPLACE INTO `medication_achieved_goals` (`date`,`achieved`,`goal_type`,`date_achieved`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MedicationAchievedGoals value) {
        if (value.getDate() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDate());
        }
        final int _tmp;
        // The achieved flag is stored as 1 or 0.
        _tmp = value.getAchieved() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        stmt.bindLong(3, value.getGoalType());
        if (value.getDateAchieved() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDateAchieved());
        }
      }
    };
    this.__deletionAdapterOfMedicationSchedule = new EntityDeletionOrUpdateAdapter<MedicationSchedule>(__db) {
      @Override
      public String createQuery() {
        // Matches a schedule by medication id plus updated_at_local. A null updated_at_local binds
        // NULL, and `= NULL` is not true for any row in SQL, so such an object deletes nothing.
        return "DELETE FROM `medication_schedule_v2` WHERE `medication_id` = ? AND `updated_at_local` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MedicationSchedule value) {
        stmt.bindLong(1, value.getMedicationType());
        if (value.getUpdatedAtLocal() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUpdatedAtLocal());
        }
      }
    };
    this.__deletionAdapterOfMedicationSearchItem = new EntityDeletionOrUpdateAdapter<MedicationSearchItem>(__db) {
      @Override
      public String createQuery() {
        // The delete matches on medication_id only, so bind needs just that one value.
        return "DELETE FROM `search_medications_v2` WHERE `medication_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MedicationSearchItem value) {
        stmt.bindLong(1, value.getMedicationId());
      }
    };
    this.__deletionAdapterOfMedicationDosage = new EntityDeletionOrUpdateAdapter<MedicationDosage>(__db) {
      @Override
      public String createQuery() {
        // Matches a dosage row by medication id plus updated_at_local. As with schedules, a null
        // updated_at_local deletes no row.
        return "DELETE FROM `medication_dosage_v2` WHERE `medication_id` = ? AND `updated_at_local` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MedicationDosage value) {
        stmt.bindLong(1, value.getMedicationId());
        if (value.getUpdatedAtLocal() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUpdatedAtLocal());
        }
      }
    };
    this.__updateAdapterOfMedicationMeasurement = new EntityDeletionOrUpdateAdapter<MedicationMeasurement>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR IGNORE rewrites all thirteen columns of the row whose medication_id and
        // reported_for equal the object's. If the new values would break a constraint, that row is
        // skipped and the update reports 0 changed rows instead of throwing.
        return "UPDATE OR IGNORE `medication_measurement_v2` SET `medication_id` = ?,`dosage_amount` = ?,`dosage_unit_id` = ?,`last_dosage_change` = ?,`tier_id` = ?,`time` = ?,`reported_for` = ?,`reported_at` = ?,`taken_at` = ?,`status_id` = ?,`one_time_schedule_update` = ?,`one_time_schedule_date_update` = ?,`server_id` = ? WHERE `medication_id` = ? AND `reported_for` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MedicationMeasurement value) {
        // Indexes 1 to 13 are the SET values, in the same order as the insert adapter. The same
        // encoding is applied, so the update and the insert store identical text.
        stmt.bindLong(1, value.getMedicationId());
        final String _tmp;
        _tmp = FieldEncryption.INSTANCE.floatEncryption(value.get_dosageAmount());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = FieldEncryption.INSTANCE.intEncryption(value.get_dosageUnitId());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_1);
        }
        if (value.getLastDosageChange() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLastDosageChange());
        }
        stmt.bindLong(5, value.getTierId());
        if (value.getTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTime());
        }
        if (value.getReportedFor() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getReportedFor());
        }
        if (value.getReportedAt() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getReportedAt());
        }
        if (value.getTakenAt() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getTakenAt());
        }
        stmt.bindLong(10, value.getStatus());
        if (value.getOneTimeScheduleUpdate() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getOneTimeScheduleUpdate());
        }
        if (value.getOneTimeScheduleDateUpdate() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getOneTimeScheduleDateUpdate());
        }
        if (value.getServerId() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getServerId());
        }
        // Indexes 14 and 15 bind the WHERE clause from the same object. The key columns are
        // therefore set to the values they already matched. A null reportedFor binds NULL and
        // matches no row.
        stmt.bindLong(14, value.getMedicationId());
        if (value.getReportedFor() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getReportedFor());
        }
      }
    };
    this.__preparedStmtOfUpdateMedicationDosage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Sets amount and medication_start_date on every dosage row of one medication, not only
        // the newest, because the WHERE clause holds only medication_id.
        final String _query = "UPDATE medication_dosage_v2 SET amount = ?, medication_start_date = ? WHERE medication_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateMeasurementByServerID = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Rewrites every column of the measurement rows that match both the given server_id and
        // the given medication_id.
        final String _query = "UPDATE medication_measurement_v2 SET medication_id = ?, dosage_amount = ?, dosage_unit_id = ?, last_dosage_change = ?, tier_id = ?, time = ?, reported_for = ?, reported_at = ?, taken_at = ?, status_id = ?, one_time_schedule_update = ?, one_time_schedule_date_update = ?, server_id = ? WHERE server_id = ? and medication_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllMeasurements = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every measurement row of every medication.
        final String _query = "DELETE FROM medication_measurement_v2";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteMeasurements = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes the measurements of one medication only.
        final String _query = "DELETE FROM medication_measurement_v2 WHERE medication_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllUserGoals = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every user goal row.
        final String _query = "DELETE FROM medication_user_goals";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllAchievedGoals = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every achieved-goal row.
        final String _query = "DELETE FROM medication_achieved_goals";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllSchedules = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every schedule row that has the given medication id; rows of other medications
        // stay.
        final String _query = "DELETE FROM medication_schedule_v2 WHERE medication_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllDosages = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every dosage row that has the given medication id; rows of other medications
        // stay.
        final String _query = "DELETE FROM medication_dosage_v2 WHERE medication_id = ?";
        return _query;
      }
    };
  }

  // Inserts or replaces one measurement and returns the SQLite rowid of the row written. The
  // insert runs in its own transaction, so an exception before it is marked successful makes
  // endTransaction roll it back.
  @Override
  public long insertMeasurement(final MedicationMeasurement insertion) {
    // Throws if the calling thread is inside a suspending, coroutine-based Room transaction, where
    // this blocking call must not run.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfMedicationMeasurement.insertAndReturnId(insertion);
      // Marks the work to be committed. Without this call, endTransaction would roll back the
      // insert even though it succeeded.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on every path: it commits if the transaction was marked successful and rolls back
      // otherwise. It must be paired with beginTransaction, or the connection stays inside a
      // transaction.
      __db.endTransaction();
    }
  }

  // Writes the whole list in one transaction. An empty list writes nothing. An exception on any
  // element also rolls back the elements this call had already written.
  @Override
  public void insertMeasurements(final List<MedicationMeasurement> insertion) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMedicationMeasurement.insert(insertion);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts catalogue medications with OR IGNORE, so rows whose key already exists keep their
  // stored values. The list is committed as one transaction.
  @Override
  public void insertAvailableMedicationsIgnore(final List<Medication> insertion) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMedication.insert(insertion);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts search items with OR IGNORE in one transaction. Items whose medication_id key is
  // already stored are skipped and keep their old values.
  @Override
  public void insertMedicationSearchItemsIgnore(final List<MedicationSearchItem> insertion) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMedicationSearchItem_1.insert(insertion);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts or replaces the given dosage rows in one transaction. A row whose key matches a stored
  // dosage replaces it.
  @Override
  public void insertDosage(final List<MedicationDosage> medicationsProfile) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMedicationDosage.insert(medicationsProfile);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts or replaces the given schedule rows in one transaction. A failure on any row rolls
  // back the whole list.
  @Override
  public void insertSchedules(final List<MedicationSchedule> medicationSchedules) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMedicationSchedule.insert(medicationSchedules);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts or replaces user goal rows in one transaction.
  @Override
  public void insertMedicationUserGoals(final List<MedicationUserGoals> medicationsProfile) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMedicationUserGoals.insert(medicationsProfile);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts or replaces achieved-goal rows in one transaction.
  @Override
  public void insertMedicationAchievedGoals(
      final List<MedicationAchievedGoals> medicationsProfile) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMedicationAchievedGoals.insert(medicationsProfile);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns how many rows the update changed. That is 1 when a row with the object's medication id
  // and reported_for exists and the update breaks no constraint, and 0 otherwise.
  @Override
  public int updateMeasurementByPrimaryKey(final MedicationMeasurement measurement) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle binds the object, executes the UPDATE and returns the changed-row count, which is
      // added to the total.
      _total +=__updateAdapterOfMedicationMeasurement.handle(measurement);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Runs MedicationDao's default upsertMeasurement logic inside a transaction owned here. The
  // calls it makes on this DAO, which it receives as this instance, commit together or not at all.
  // The methods it calls begin their own transactions, which nest inside this one; if any nested
  // one ends without being marked successful, the whole outer transaction rolls back.
  @Override
  public void upsertMeasurement(final MedicationMeasurement measurement) {
    __db.beginTransaction();
    try {
      // Passes this instance, so the default logic calls back into the methods of this class, and
      // those run inside the transaction opened above.
      MedicationDao.DefaultImpls.upsertMeasurement(MedicationDao_Impl.this, measurement);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Runs MedicationDao's default deleteMedication logic inside one transaction, so the deletes it
  // performs through this instance are committed together or rolled back together.
  @Override
  public void deleteMedication(final int medicationId) {
    __db.beginTransaction();
    try {
      // The medication id is handed on unchanged. The tables cleared, and in what order, are
      // decided by the default logic and not here.
      MedicationDao.DefaultImpls.deleteMedication(MedicationDao_Impl.this, medicationId);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Overwrites all thirteen columns of the measurements matching serverId and medicationId, and
  // returns the number of rows changed. The strings are bound as given and nothing here runs them
  // through FieldEncryption, so reads later pass whatever text was supplied to floatDecryption and
  // intDecryption.
  @Override
  public int updateMeasurementByServerID(final int medicationId, final String dosageAmount,
      final String dosageUnitId, final String lastDosageChange, final int tierId,
      final String time, final String reportedFor, final String reportedAt, final String takenAt,
      final int status, final String oneTimeScheduleUpdate, final String oneTimeScheduleDateUpdate,
      final Integer serverId) {
    __db.assertNotSuspendingTransaction();
    // Takes the shared compiled statement. It must be released in the finally block below, after
    // the transaction has ended.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMeasurementByServerID.acquire();
    // Arguments are bound by their position in the SQL: 1 to 13 are the SET values, 14 is the
    // server_id and 15 is the medication_id of the WHERE clause.
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, medicationId);
    _argIndex = 2;
    if (dosageAmount == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, dosageAmount);
    }
    _argIndex = 3;
    if (dosageUnitId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, dosageUnitId);
    }
    _argIndex = 4;
    if (lastDosageChange == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, lastDosageChange);
    }
    // tierId and status are primitive ints and bind without a null check.
    _argIndex = 5;
    _stmt.bindLong(_argIndex, tierId);
    _argIndex = 6;
    if (time == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, time);
    }
    _argIndex = 7;
    if (reportedFor == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, reportedFor);
    }
    _argIndex = 8;
    if (reportedAt == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, reportedAt);
    }
    _argIndex = 9;
    if (takenAt == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, takenAt);
    }
    _argIndex = 10;
    _stmt.bindLong(_argIndex, status);
    _argIndex = 11;
    if (oneTimeScheduleUpdate == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, oneTimeScheduleUpdate);
    }
    _argIndex = 12;
    if (oneTimeScheduleDateUpdate == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, oneTimeScheduleDateUpdate);
    }
    // The new server_id value. It may be null, which clears the column in the matched rows.
    _argIndex = 13;
    if (serverId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, serverId);
    }
    // serverId is bound a second time for the WHERE clause. When it is null, both slots bind NULL,
    // and `server_id = NULL` is not true for any row, so the call changes nothing and returns 0.
    _argIndex = 14;
    if (serverId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, serverId);
    }
    _argIndex = 15;
    // medicationId is bound again as the last WHERE argument. Together with index 14, it limits
    // the match to rows with this server id within this one medication.
    _stmt.bindLong(_argIndex, medicationId);
    // The transaction starts only after binding, so an exception while binding leaves no
    // transaction open.
    __db.beginTransaction();
    try {
      // Returns the number of rows the UPDATE changed, for example 0 when no row has this server
      // id.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Hands the statement back so later calls can reuse the compiled SQL. It runs in finally, so
      // the release also happens when the update throws.
      __preparedStmtOfUpdateMeasurementByServerID.release(_stmt);
    }
  }

  // Empties the measurement table in one transaction. After the commit, LiveData queries on
  // medication_measurement_v2 are told to re-run.
  @Override
  public void deleteAllMeasurements() {
    __db.assertNotSuspendingTransaction();
    // This delete binds no arguments, so the acquired statement is executed as it is.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllMeasurements.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllMeasurements.release(_stmt);
    }
  }

  // Deletes the measurements of one medication in one transaction. An id with no rows deletes
  // nothing and raises no error.
  @Override
  public void deleteMeasurements(final int medicationId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMeasurements.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, medicationId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteMeasurements.release(_stmt);
    }
  }

  // Empties medication_user_goals in one transaction. Observers of getLiveUserMedicationUserGoals
  // then receive an empty list.
  @Override
  public void deleteAllUserGoals() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllUserGoals.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllUserGoals.release(_stmt);
    }
  }

  // Empties medication_achieved_goals in one transaction. The goal LiveData queries re-run
  // afterwards and find no rows.
  @Override
  public void deleteAllAchievedGoals() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllAchievedGoals.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllAchievedGoals.release(_stmt);
    }
  }

  // Deletes only the schedule rows of the given medication id, in one transaction.
  @Override
  public void deleteAllSchedules(final int medicationId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllSchedules.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, medicationId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllSchedules.release(_stmt);
    }
  }

  // Deletes only the dosage rows of the given medication id, in one transaction.
  @Override
  public void deleteAllDosages(final int medicationId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllDosages.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, medicationId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllDosages.release(_stmt);
    }
  }

  // Returns LiveData over all catalogue medications. The query does not run here: it runs on
  // Room's query executor whenever the LiveData is active and available_medications_v2 has
  // changed.
  @Override
  public LiveData<List<Medication>> getAvailableMedications() {
    final String _sql = "SELECT * FROM available_medications_v2";
    // The pooled query object must outlive this method, because the callable below re-runs it on
    // each refresh. It is therefore released only in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false means the query is not wrapped in a transaction. The table list tells the invalidation
    // tracker which writes trigger a re-query.
    return __db.getInvalidationTracker().createLiveData(new String[]{"available_medications_v2"},false,new Callable<List<Medication>>() {
      @Override
      public List<Medication> call() throws Exception {
        // No cancellation signal is passed. The cursor is closed in finally on every path,
        // including an exception while mapping.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run. A missing column throws
          // IllegalArgumentException instead of reading the wrong column.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfMedicationId = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_id");
          final int _cursorIndexOfAvailableUnits = CursorUtil.getColumnIndexOrThrow(_cursor, "available_units");
          final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "form_id");
          final int _cursorIndexOfBlockFutureReporting = CursorUtil.getColumnIndexOrThrow(_cursor, "block_future_reporting");
          final int _cursorIndexOfDefaultDosage = CursorUtil.getColumnIndexOrThrow(_cursor, "default_dosage");
          final int _cursorIndexOfShowDosageUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "show_dosage_update");
          final int _cursorIndexOfAvailableDosage = CursorUtil.getColumnIndexOrThrow(_cursor, "available_dosages");
          final int _cursorIndexOfDefaultScheduleType = CursorUtil.getColumnIndexOrThrow(_cursor, "default_schedule_type");
          final int _cursorIndexOfDefaultIntervalValue = CursorUtil.getColumnIndexOrThrow(_cursor, "default_interval_value");
          // The list is sized to the row count. An empty table gives an empty list, not null.
          final List<Medication> _result = new ArrayList<Medication>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Medication _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpMedicationId;
            _tmpMedicationId = _cursor.getInt(_cursorIndexOfMedicationId);
            final List<Integer> _tmpAvailableUnits;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfAvailableUnits)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfAvailableUnits);
            }
            // A NULL column reaches the converter as null; RoomTypeConverters decides what it
            // returns for null.
            _tmpAvailableUnits = RoomTypeConverters.INSTANCE.stringToIntList(_tmp);
            final int _tmpFormId;
            _tmpFormId = _cursor.getInt(_cursorIndexOfFormId);
            final boolean _tmpBlockFutureReporting;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfBlockFutureReporting);
            // Any non-zero integer reads as true, so both 1 and 2 give true.
            _tmpBlockFutureReporting = _tmp_1 != 0;
            final Integer _tmpDefaultDosage;
            if (_cursor.isNull(_cursorIndexOfDefaultDosage)) {
              _tmpDefaultDosage = null;
            } else {
              _tmpDefaultDosage = _cursor.getInt(_cursorIndexOfDefaultDosage);
            }
            final Boolean _tmpShowDosageUpdate;
            final Integer _tmp_2;
            // NULL stays null. Otherwise 0 maps to false and any other value to true, which
            // restores the three states written by the insert adapters.
            if (_cursor.isNull(_cursorIndexOfShowDosageUpdate)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfShowDosageUpdate);
            }
            if (_tmp_2 == null) {
              _tmpShowDosageUpdate = null;
            } else {
              _tmpShowDosageUpdate = _tmp_2 != 0;
            }
            final HashMap<String, List<Float>> _tmpAvailableDosage;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfAvailableDosage)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfAvailableDosage);
            }
            // Rebuilds the map of float lists from the string that mapListFloatToString stored.
            _tmpAvailableDosage = RoomTypeConverters.INSTANCE.stringToListFloatMap(_tmp_3);
            final Integer _tmpDefaultScheduleType;
            if (_cursor.isNull(_cursorIndexOfDefaultScheduleType)) {
              _tmpDefaultScheduleType = null;
            } else {
              _tmpDefaultScheduleType = _cursor.getInt(_cursorIndexOfDefaultScheduleType);
            }
            final Integer _tmpDefaultIntervalValue;
            if (_cursor.isNull(_cursorIndexOfDefaultIntervalValue)) {
              _tmpDefaultIntervalValue = null;
            } else {
              _tmpDefaultIntervalValue = _cursor.getInt(_cursorIndexOfDefaultIntervalValue);
            }
            // The argument order must follow Medication's constructor. The index lookups above
            // keep that order independent of the table's column order.
            _item = new Medication(_tmpId,_tmpMedicationId,_tmpAvailableUnits,_tmpFormId,_tmpBlockFutureReporting,_tmpDefaultDosage,_tmpShowDosageUpdate,_tmpAvailableDosage,_tmpDefaultScheduleType,_tmpDefaultIntervalValue);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the pooled query when the callable is garbage collected, because the LiveData may
      // re-run the query until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Reads one schedule of a medication synchronously on the calling thread, and returns null if
  // the medication has none. The SQL has no ORDER BY, so when a medication has several schedule
  // rows, the one returned is whichever row SQLite yields first.
  @Override
  public MedicationSchedule getMedicationScheduleById(final int medicationId) {
    final String _sql = "SELECT * FROM medication_schedule_v2 WHERE medication_id = ?";
    // 1 is the number of bind arguments the pooled query has to hold.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, medicationId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMedicationId = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_id");
      final int _cursorIndexOfScheduleType = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_type");
      final int _cursorIndexOfUpdatedAtLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at_local");
      final int _cursorIndexOfWeekDays = CursorUtil.getColumnIndexOrThrow(_cursor, "week_days");
      final int _cursorIndexOfTiers = CursorUtil.getColumnIndexOrThrow(_cursor, "tiers");
      final int _cursorIndexOfTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "times");
      final int _cursorIndexOfFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency");
      final int _cursorIndexOfIntervalStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "interval_start_date");
      final MedicationSchedule _result;
      // moveToFirst is false on an empty result, so the method returns null instead of throwing.
      if(_cursor.moveToFirst()) {
        final int _tmpMedicationId;
        _tmpMedicationId = _cursor.getInt(_cursorIndexOfMedicationId);
        final int _tmpScheduleType;
        _tmpScheduleType = _cursor.getInt(_cursorIndexOfScheduleType);
        final String _tmpUpdatedAtLocal;
        if (_cursor.isNull(_cursorIndexOfUpdatedAtLocal)) {
          _tmpUpdatedAtLocal = null;
        } else {
          _tmpUpdatedAtLocal = _cursor.getString(_cursorIndexOfUpdatedAtLocal);
        }
        final List<Integer> _tmpWeekDays;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfWeekDays)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfWeekDays);
        }
        // Week days come back through stringToIntList, the reverse of intListToString in the
        // schedule insert adapter.
        _tmpWeekDays = RoomTypeConverters.INSTANCE.stringToIntList(_tmp);
        final List<String> _tmpTiers;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfTiers)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfTiers);
        }
        // Tiers and times are both rebuilt with stringToStringList.
        _tmpTiers = RoomTypeConverters.INSTANCE.stringToStringList(_tmp_1);
        final List<String> _tmpTimes;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfTimes)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfTimes);
        }
        _tmpTimes = RoomTypeConverters.INSTANCE.stringToStringList(_tmp_2);
        final int _tmpFrequency;
        _tmpFrequency = _cursor.getInt(_cursorIndexOfFrequency);
        final String _tmpIntervalStartDate;
        if (_cursor.isNull(_cursorIndexOfIntervalStartDate)) {
          _tmpIntervalStartDate = null;
        } else {
          _tmpIntervalStartDate = _cursor.getString(_cursorIndexOfIntervalStartDate);
        }
        // The medication_id column becomes the first constructor argument, the same value that
        // getMedicationType wrote.
        _result = new MedicationSchedule(_tmpMedicationId,_tmpScheduleType,_tmpUpdatedAtLocal,_tmpWeekDays,_tmpTiers,_tmpTimes,_tmpFrequency,_tmpIntervalStartDate);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Returns the pooled query object right away. Unlike the LiveData queries, this method
      // finishes all its work before returning.
      _statement.release();
    }
  }

  // Returns the medication's dosage row with the greatest updated_at_local, or null if it has
  // none. Sorting is on the stored text, so it follows time only when every value uses one
  // fixed-width format with the largest unit first. The SQL is the same as in
  // getLastMedicationDosage.
  @Override
  public MedicationDosage getMedicationDosageById(final int medicationId) {
    final String _sql = "SELECT * FROM medication_dosage_v2 WHERE medication_id = ? ORDER BY updated_at_local DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, medicationId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMedicationId = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_id");
      final int _cursorIndexOfUpdatedAtLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at_local");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfAllAmounts = CursorUtil.getColumnIndexOrThrow(_cursor, "all_dosage_amounts");
      final int _cursorIndexOfUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_id");
      final int _cursorIndexOfIsMaintenanceDosage = CursorUtil.getColumnIndexOrThrow(_cursor, "is_maintenance_dosage");
      final int _cursorIndexOfMedicationStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_start_date");
      final MedicationDosage _result;
      // With LIMIT 1, the cursor holds at most one row, so a single moveToFirst is enough.
      if(_cursor.moveToFirst()) {
        final int _tmpMedicationId;
        _tmpMedicationId = _cursor.getInt(_cursorIndexOfMedicationId);
        final String _tmpUpdatedAtLocal;
        if (_cursor.isNull(_cursorIndexOfUpdatedAtLocal)) {
          _tmpUpdatedAtLocal = null;
        } else {
          _tmpUpdatedAtLocal = _cursor.getString(_cursorIndexOfUpdatedAtLocal);
        }
        final EncryptionFloatField _tmpAmount;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfAmount)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfAmount);
        }
        // floatDecryption rebuilds the EncryptionFloatField from the stored string. The
        // all-amounts list and the unit use the matching list and int decoders.
        _tmpAmount = FieldEncryption.INSTANCE.floatDecryption(_tmp);
        final ArrayList<Double> _tmpAllAmounts;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfAllAmounts)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfAllAmounts);
        }
        _tmpAllAmounts = FieldEncryption.INSTANCE.listDoubleDecryption(_tmp_1);
        final EncryptionIntField _tmpUnitId;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfUnitId)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfUnitId);
        }
        _tmpUnitId = FieldEncryption.INSTANCE.intDecryption(_tmp_2);
        final int _tmpIsMaintenanceDosage;
        // Read as a plain int and passed on unchanged, matching how the insert stored it.
        _tmpIsMaintenanceDosage = _cursor.getInt(_cursorIndexOfIsMaintenanceDosage);
        final String _tmpMedicationStartDate;
        if (_cursor.isNull(_cursorIndexOfMedicationStartDate)) {
          _tmpMedicationStartDate = null;
        } else {
          _tmpMedicationStartDate = _cursor.getString(_cursorIndexOfMedicationStartDate);
        }
        // The argument order follows MedicationDosage's constructor, not the order of the table's
        // columns.
        _result = new MedicationDosage(_tmpMedicationId,_tmpUpdatedAtLocal,_tmpAmount,_tmpAllAmounts,_tmpUnitId,_tmpIsMaintenanceDosage,_tmpMedicationStartDate);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reads every dosage row of every medication, with no ORDER BY, and decodes each encoded column.
  // An empty table yields an empty list.
  @Override
  public List<MedicationDosage> getAllDosagesSync() {
    final String _sql = "SELECT * FROM medication_dosage_v2";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMedicationId = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_id");
      final int _cursorIndexOfUpdatedAtLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at_local");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfAllAmounts = CursorUtil.getColumnIndexOrThrow(_cursor, "all_dosage_amounts");
      final int _cursorIndexOfUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_id");
      final int _cursorIndexOfIsMaintenanceDosage = CursorUtil.getColumnIndexOrThrow(_cursor, "is_maintenance_dosage");
      final int _cursorIndexOfMedicationStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_start_date");
      // Capacity is taken from the cursor's row count, so the list grows no further while it is
      // filled.
      final List<MedicationDosage> _result = new ArrayList<MedicationDosage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MedicationDosage _item;
        final int _tmpMedicationId;
        _tmpMedicationId = _cursor.getInt(_cursorIndexOfMedicationId);
        final String _tmpUpdatedAtLocal;
        if (_cursor.isNull(_cursorIndexOfUpdatedAtLocal)) {
          _tmpUpdatedAtLocal = null;
        } else {
          _tmpUpdatedAtLocal = _cursor.getString(_cursorIndexOfUpdatedAtLocal);
        }
        final EncryptionFloatField _tmpAmount;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfAmount)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfAmount);
        }
        // Each row decodes its own amount, list and unit, so one undecodable value affects the row
        // it sits in.
        _tmpAmount = FieldEncryption.INSTANCE.floatDecryption(_tmp);
        final ArrayList<Double> _tmpAllAmounts;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfAllAmounts)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfAllAmounts);
        }
        _tmpAllAmounts = FieldEncryption.INSTANCE.listDoubleDecryption(_tmp_1);
        final EncryptionIntField _tmpUnitId;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfUnitId)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfUnitId);
        }
        _tmpUnitId = FieldEncryption.INSTANCE.intDecryption(_tmp_2);
        final int _tmpIsMaintenanceDosage;
        _tmpIsMaintenanceDosage = _cursor.getInt(_cursorIndexOfIsMaintenanceDosage);
        final String _tmpMedicationStartDate;
        if (_cursor.isNull(_cursorIndexOfMedicationStartDate)) {
          _tmpMedicationStartDate = null;
        } else {
          _tmpMedicationStartDate = _cursor.getString(_cursorIndexOfMedicationStartDate);
        }
        _item = new MedicationDosage(_tmpMedicationId,_tmpUpdatedAtLocal,_tmpAmount,_tmpAllAmounts,_tmpUnitId,_tmpIsMaintenanceDosage,_tmpMedicationStartDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up a catalogue medication by medication_id, not by _id. LIMIT 1 keeps the first match,
  // and null is returned when there is none.
  @Override
  public Medication getMedicationSync(final int medicationId) {
    final String _sql = "SELECT * FROM available_medications_v2 WHERE medication_id = ? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, medicationId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfMedicationId = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_id");
      final int _cursorIndexOfAvailableUnits = CursorUtil.getColumnIndexOrThrow(_cursor, "available_units");
      final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "form_id");
      final int _cursorIndexOfBlockFutureReporting = CursorUtil.getColumnIndexOrThrow(_cursor, "block_future_reporting");
      final int _cursorIndexOfDefaultDosage = CursorUtil.getColumnIndexOrThrow(_cursor, "default_dosage");
      final int _cursorIndexOfShowDosageUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "show_dosage_update");
      final int _cursorIndexOfAvailableDosage = CursorUtil.getColumnIndexOrThrow(_cursor, "available_dosages");
      final int _cursorIndexOfDefaultScheduleType = CursorUtil.getColumnIndexOrThrow(_cursor, "default_schedule_type");
      final int _cursorIndexOfDefaultIntervalValue = CursorUtil.getColumnIndexOrThrow(_cursor, "default_interval_value");
      final Medication _result;
      // An empty cursor makes the method return null rather than a Medication with default values.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpMedicationId;
        _tmpMedicationId = _cursor.getInt(_cursorIndexOfMedicationId);
        final List<Integer> _tmpAvailableUnits;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfAvailableUnits)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfAvailableUnits);
        }
        // The available units are rebuilt from text by stringToIntList.
        _tmpAvailableUnits = RoomTypeConverters.INSTANCE.stringToIntList(_tmp);
        final int _tmpFormId;
        _tmpFormId = _cursor.getInt(_cursorIndexOfFormId);
        final boolean _tmpBlockFutureReporting;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfBlockFutureReporting);
        // Non-zero means true, the reverse of the 1 or 0 written on insert.
        _tmpBlockFutureReporting = _tmp_1 != 0;
        final Integer _tmpDefaultDosage;
        if (_cursor.isNull(_cursorIndexOfDefaultDosage)) {
          _tmpDefaultDosage = null;
        } else {
          _tmpDefaultDosage = _cursor.getInt(_cursorIndexOfDefaultDosage);
        }
        final Boolean _tmpShowDosageUpdate;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfShowDosageUpdate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfShowDosageUpdate);
        }
        if (_tmp_2 == null) {
          _tmpShowDosageUpdate = null;
        } else {
          // A stored NULL stays a null Boolean, so callers can tell an unset flag from false.
          _tmpShowDosageUpdate = _tmp_2 != 0;
        }
        final HashMap<String, List<Float>> _tmpAvailableDosage;
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfAvailableDosage)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfAvailableDosage);
        }
        _tmpAvailableDosage = RoomTypeConverters.INSTANCE.stringToListFloatMap(_tmp_3);
        final Integer _tmpDefaultScheduleType;
        if (_cursor.isNull(_cursorIndexOfDefaultScheduleType)) {
          _tmpDefaultScheduleType = null;
        } else {
          _tmpDefaultScheduleType = _cursor.getInt(_cursorIndexOfDefaultScheduleType);
        }
        final Integer _tmpDefaultIntervalValue;
        if (_cursor.isNull(_cursorIndexOfDefaultIntervalValue)) {
          _tmpDefaultIntervalValue = null;
        } else {
          _tmpDefaultIntervalValue = _cursor.getInt(_cursorIndexOfDefaultIntervalValue);
        }
        _result = new Medication(_tmpId,_tmpMedicationId,_tmpAvailableUnits,_tmpFormId,_tmpBlockFutureReporting,_tmpDefaultDosage,_tmpShowDosageUpdate,_tmpAvailableDosage,_tmpDefaultScheduleType,_tmpDefaultIntervalValue);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Builds one MedicationScheduleJoin per search_medications_v2 row, each carrying every schedule
  // and dosage row with the item's medication_id. The cursor is walked twice: first to collect the
  // ids, then, after two batched IN queries have filled a list per id, to build the items.
  // Example: search rows for ids 5 and 7, schedules (5, t1) and (5, t2), and no dosages give item
  // 5 two schedules and an empty dosage list, and item 7 two empty lists.
  @Override
  public List<MedicationScheduleJoin> getMedicationsScheduleJoinSync() {
    final String _sql = "SELECT * FROM search_medications_v2";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // true lets DBUtil copy the result into memory when it does not fit one cursor window, because
    // the rows are walked twice and other queries run between the two passes.
    final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
    try {
      final int _cursorIndexOfMedicationId = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_id");
      final int _cursorIndexOfIngredients = CursorUtil.getColumnIndexOrThrow(_cursor, "ingredients");
      final int _cursorIndexOfBrandName = CursorUtil.getColumnIndexOrThrow(_cursor, "brand_name");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfAvailableDosages = CursorUtil.getColumnIndexOrThrow(_cursor, "available_dosages");
      // Keyed by medication id. Each list is created empty here and filled by the relation fetch,
      // and the same list object is later handed to every row with that id.
      final LongSparseArray<ArrayList<MedicationSchedule>> _collectionMedicationSchedule = new LongSparseArray<ArrayList<MedicationSchedule>>();
      final LongSparseArray<ArrayList<MedicationDosage>> _collectionDosage = new LongSparseArray<ArrayList<MedicationDosage>>();
      while (_cursor.moveToNext()) {
        // A row with a NULL medication_id gets no entry here, so it ends up with empty lists.
        if (!_cursor.isNull(_cursorIndexOfMedicationId)) {
          final long _tmpKey;
          _tmpKey = _cursor.getLong(_cursorIndexOfMedicationId);
          ArrayList<MedicationSchedule> _tmpMedicationScheduleCollection = _collectionMedicationSchedule.get(_tmpKey);
          // A repeated id reuses the first list, so each id appears only once in the IN query.
          if (_tmpMedicationScheduleCollection == null) {
            _tmpMedicationScheduleCollection = new ArrayList<MedicationSchedule>();
            _collectionMedicationSchedule.put(_tmpKey, _tmpMedicationScheduleCollection);
          }
        }
        // The dosage map is filled from the same id column in the same way, so both maps end up
        // with the same key set.
        if (!_cursor.isNull(_cursorIndexOfMedicationId)) {
          final long _tmpKey_1;
          _tmpKey_1 = _cursor.getLong(_cursorIndexOfMedicationId);
          ArrayList<MedicationDosage> _tmpDosageCollection = _collectionDosage.get(_tmpKey_1);
          if (_tmpDosageCollection == null) {
            _tmpDosageCollection = new ArrayList<MedicationDosage>();
            _collectionDosage.put(_tmpKey_1, _tmpDosageCollection);
          }
        }
      }
      // Rewinds to before the first row, so that the second moveToNext loop starts again at row 0.
      _cursor.moveToPosition(-1);
      // Both fetches must run before the second pass. They fill the lists in place, and the second
      // pass only looks those lists up.
      __fetchRelationshipmedicationScheduleV2AscomEvvolorMedicationModelsMedicationSchedule(_collectionMedicationSchedule);
      __fetchRelationshipmedicationDosageV2AscomEvvolorMedicationModelsMedicationDosage(_collectionDosage);
      // One join item is added per cursor row, so the result has exactly as many entries as the
      // table has rows.
      final List<MedicationScheduleJoin> _result = new ArrayList<MedicationScheduleJoin>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MedicationScheduleJoin _item;
        final MedicationSearchItem _tmpMedication;
        // The item is null only when every column of the row is NULL. A row with any non-null
        // value gets a MedicationSearchItem.
        if (!(_cursor.isNull(_cursorIndexOfMedicationId) && _cursor.isNull(_cursorIndexOfIngredients) && _cursor.isNull(_cursorIndexOfBrandName) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfUnitId) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfAvailableDosages))) {
          final int _tmpMedicationId;
          _tmpMedicationId = _cursor.getInt(_cursorIndexOfMedicationId);
          final String _tmpIngredients;
          if (_cursor.isNull(_cursorIndexOfIngredients)) {
            _tmpIngredients = null;
          } else {
            _tmpIngredients = _cursor.getString(_cursorIndexOfIngredients);
          }
          final String _tmpBrandName;
          if (_cursor.isNull(_cursorIndexOfBrandName)) {
            _tmpBrandName = null;
          } else {
            _tmpBrandName = _cursor.getString(_cursorIndexOfBrandName);
          }
          final String _tmpName;
          if (_cursor.isNull(_cursorIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _cursor.getString(_cursorIndexOfName);
          }
          final EncryptionIntField _tmpUnitId;
          final String _tmp;
          if (_cursor.isNull(_cursorIndexOfUnitId)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getString(_cursorIndexOfUnitId);
          }
          // The unit id and the available dosages are decoded from their FieldEncryption strings,
          // the reverse of the search-item insert adapters.
          _tmpUnitId = FieldEncryption.INSTANCE.intDecryption(_tmp);
          final int _tmpType;
          _tmpType = _cursor.getInt(_cursorIndexOfType);
          final ArrayList<Double> _tmpAvailableDosages;
          final String _tmp_1;
          if (_cursor.isNull(_cursorIndexOfAvailableDosages)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _cursor.getString(_cursorIndexOfAvailableDosages);
          }
          _tmpAvailableDosages = FieldEncryption.INSTANCE.listDoubleDecryption(_tmp_1);
          _tmpMedication = new MedicationSearchItem(_tmpMedicationId,_tmpIngredients,_tmpBrandName,_tmpName,_tmpUnitId,_tmpType,_tmpAvailableDosages);
        }  else  {
          _tmpMedication = null;
        }
        // Looks up the list for this row's id. Rows that share an id receive the same list object,
        // not copies.
        ArrayList<MedicationSchedule> _tmpSchedulesCollection = null;
        if (!_cursor.isNull(_cursorIndexOfMedicationId)) {
          final long _tmpKey_2;
          _tmpKey_2 = _cursor.getLong(_cursorIndexOfMedicationId);
          _tmpSchedulesCollection = _collectionMedicationSchedule.get(_tmpKey_2);
        }
        // A list missing because of a NULL id is replaced by a fresh empty one, so callers get an
        // empty list instead of null.
        if (_tmpSchedulesCollection == null) {
          _tmpSchedulesCollection = new ArrayList<MedicationSchedule>();
        }
        ArrayList<MedicationDosage> _tmpDosagesCollection = null;
        if (!_cursor.isNull(_cursorIndexOfMedicationId)) {
          final long _tmpKey_3;
          _tmpKey_3 = _cursor.getLong(_cursorIndexOfMedicationId);
          _tmpDosagesCollection = _collectionDosage.get(_tmpKey_3);
        }
        if (_tmpDosagesCollection == null) {
          _tmpDosagesCollection = new ArrayList<MedicationDosage>();
        }
        // The join is filled through setters. Its medication may be null, following the all-NULL
        // check above.
        _item = new MedicationScheduleJoin();
        _item.setMedication(_tmpMedication);
        _item.setSchedules(_tmpSchedulesCollection);
        _item.setDosages(_tmpDosagesCollection);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // LiveData of every measurement, with the greatest reported_for first in text order. It re-runs
  // whenever medication_measurement_v2 is written, for example after insertMeasurement or
  // deleteAllMeasurements.
  @Override
  public LiveData<List<MedicationMeasurement>> getMedicationMeasurements() {
    final String _sql = "SELECT * FROM medication_measurement_v2 ORDER BY reported_for DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"medication_measurement_v2"},false,new Callable<List<MedicationMeasurement>>() {
      @Override
      public List<MedicationMeasurement> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfMedicationId = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_id");
          final int _cursorIndexOf_dosageAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "dosage_amount");
          final int _cursorIndexOf_dosageUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "dosage_unit_id");
          final int _cursorIndexOfLastDosageChange = CursorUtil.getColumnIndexOrThrow(_cursor, "last_dosage_change");
          final int _cursorIndexOfTierId = CursorUtil.getColumnIndexOrThrow(_cursor, "tier_id");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfReportedFor = CursorUtil.getColumnIndexOrThrow(_cursor, "reported_for");
          final int _cursorIndexOfReportedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "reported_at");
          final int _cursorIndexOfTakenAt = CursorUtil.getColumnIndexOrThrow(_cursor, "taken_at");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status_id");
          final int _cursorIndexOfOneTimeScheduleUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "one_time_schedule_update");
          final int _cursorIndexOfOneTimeScheduleDateUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "one_time_schedule_date_update");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
          final List<MedicationMeasurement> _result = new ArrayList<MedicationMeasurement>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MedicationMeasurement _item;
            // MedicationMeasurement starts empty and is filled column by column through setters,
            // unlike the entities built with constructors.
            _item = new MedicationMeasurement();
            final int _tmpMedicationId;
            _tmpMedicationId = _cursor.getInt(_cursorIndexOfMedicationId);
            _item.setMedicationId(_tmpMedicationId);
            final EncryptionFloatField _tmp_dosageAmount;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOf_dosageAmount)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOf_dosageAmount);
            }
            // The dosage amount and unit come back through floatDecryption and intDecryption,
            // matching the encoders in the measurement adapters.
            _tmp_dosageAmount = FieldEncryption.INSTANCE.floatDecryption(_tmp);
            _item.set_dosageAmount(_tmp_dosageAmount);
            final EncryptionIntField _tmp_dosageUnitId;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOf_dosageUnitId)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOf_dosageUnitId);
            }
            _tmp_dosageUnitId = FieldEncryption.INSTANCE.intDecryption(_tmp_1);
            _item.set_dosageUnitId(_tmp_dosageUnitId);
            final String _tmpLastDosageChange;
            if (_cursor.isNull(_cursorIndexOfLastDosageChange)) {
              _tmpLastDosageChange = null;
            } else {
              _tmpLastDosageChange = _cursor.getString(_cursorIndexOfLastDosageChange);
            }
            _item.setLastDosageChange(_tmpLastDosageChange);
            final int _tmpTierId;
            // tier_id and status_id are read with getInt, with no null branch, matching their
            // primitive fields.
            _tmpTierId = _cursor.getInt(_cursorIndexOfTierId);
            _item.setTierId(_tmpTierId);
            final String _tmpTime;
            if (_cursor.isNull(_cursorIndexOfTime)) {
              _tmpTime = null;
            } else {
              _tmpTime = _cursor.getString(_cursorIndexOfTime);
            }
            _item.setTime(_tmpTime);
            final String _tmpReportedFor;
            if (_cursor.isNull(_cursorIndexOfReportedFor)) {
              _tmpReportedFor = null;
            } else {
              _tmpReportedFor = _cursor.getString(_cursorIndexOfReportedFor);
            }
            _item.setReportedFor(_tmpReportedFor);
            final String _tmpReportedAt;
            if (_cursor.isNull(_cursorIndexOfReportedAt)) {
              _tmpReportedAt = null;
            } else {
              _tmpReportedAt = _cursor.getString(_cursorIndexOfReportedAt);
            }
            _item.setReportedAt(_tmpReportedAt);
            final String _tmpTakenAt;
            if (_cursor.isNull(_cursorIndexOfTakenAt)) {
              _tmpTakenAt = null;
            } else {
              _tmpTakenAt = _cursor.getString(_cursorIndexOfTakenAt);
            }
            _item.setTakenAt(_tmpTakenAt);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            _item.setStatus(_tmpStatus);
            final String _tmpOneTimeScheduleUpdate;
            if (_cursor.isNull(_cursorIndexOfOneTimeScheduleUpdate)) {
              _tmpOneTimeScheduleUpdate = null;
            } else {
              _tmpOneTimeScheduleUpdate = _cursor.getString(_cursorIndexOfOneTimeScheduleUpdate);
            }
            _item.setOneTimeScheduleUpdate(_tmpOneTimeScheduleUpdate);
            final String _tmpOneTimeScheduleDateUpdate;
            if (_cursor.isNull(_cursorIndexOfOneTimeScheduleDateUpdate)) {
              _tmpOneTimeScheduleDateUpdate = null;
            } else {
              _tmpOneTimeScheduleDateUpdate = _cursor.getString(_cursorIndexOfOneTimeScheduleDateUpdate);
            }
            _item.setOneTimeScheduleDateUpdate(_tmpOneTimeScheduleDateUpdate);
            // A NULL server_id stays null rather than becoming 0.
            final Integer _tmpServerId;
            if (_cursor.isNull(_cursorIndexOfServerId)) {
              _tmpServerId = null;
            } else {
              _tmpServerId = _cursor.getInt(_cursorIndexOfServerId);
            }
            _item.setServerId(_tmpServerId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released only when the callable is collected, because every refresh of the LiveData
        // re-uses this query.
        _statement.release();
      }
    });
  }

  // LiveData of the measurements whose reported_for lies between startDate and endDate, both ends
  // included, compared as text. A null bound binds NULL; a comparison with NULL is not true for
  // any row, so the list comes back empty. There is no ORDER BY, so the rows arrive in whatever
  // order SQLite returns them.
  @Override
  public LiveData<List<MedicationMeasurement>> getMedicationMeasurements(final String startDate,
      final String endDate) {
    final String _sql = "SELECT * FROM medication_measurement_v2 WHERE reported_for >= ? AND reported_for <= ?";
    // 2 matches the two placeholders, for the start and end of the range.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (startDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, startDate);
    }
    _argIndex = 2;
    if (endDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, endDate);
    }
    // Only writes to medication_measurement_v2 trigger a refresh. The range arguments are fixed
    // when the LiveData is created.
    return __db.getInvalidationTracker().createLiveData(new String[]{"medication_measurement_v2"},false,new Callable<List<MedicationMeasurement>>() {
      @Override
      public List<MedicationMeasurement> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfMedicationId = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_id");
          final int _cursorIndexOf_dosageAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "dosage_amount");
          final int _cursorIndexOf_dosageUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "dosage_unit_id");
          final int _cursorIndexOfLastDosageChange = CursorUtil.getColumnIndexOrThrow(_cursor, "last_dosage_change");
          final int _cursorIndexOfTierId = CursorUtil.getColumnIndexOrThrow(_cursor, "tier_id");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfReportedFor = CursorUtil.getColumnIndexOrThrow(_cursor, "reported_for");
          final int _cursorIndexOfReportedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "reported_at");
          final int _cursorIndexOfTakenAt = CursorUtil.getColumnIndexOrThrow(_cursor, "taken_at");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status_id");
          final int _cursorIndexOfOneTimeScheduleUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "one_time_schedule_update");
          final int _cursorIndexOfOneTimeScheduleDateUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "one_time_schedule_date_update");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
          final List<MedicationMeasurement> _result = new ArrayList<MedicationMeasurement>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MedicationMeasurement _item;
            _item = new MedicationMeasurement();
            final int _tmpMedicationId;
            _tmpMedicationId = _cursor.getInt(_cursorIndexOfMedicationId);
            _item.setMedicationId(_tmpMedicationId);
            final EncryptionFloatField _tmp_dosageAmount;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOf_dosageAmount)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOf_dosageAmount);
            }
            _tmp_dosageAmount = FieldEncryption.INSTANCE.floatDecryption(_tmp);
            _item.set_dosageAmount(_tmp_dosageAmount);
            final EncryptionIntField _tmp_dosageUnitId;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOf_dosageUnitId)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOf_dosageUnitId);
            }
            _tmp_dosageUnitId = FieldEncryption.INSTANCE.intDecryption(_tmp_1);
            _item.set_dosageUnitId(_tmp_dosageUnitId);
            final String _tmpLastDosageChange;
            if (_cursor.isNull(_cursorIndexOfLastDosageChange)) {
              _tmpLastDosageChange = null;
            } else {
              _tmpLastDosageChange = _cursor.getString(_cursorIndexOfLastDosageChange);
            }
            _item.setLastDosageChange(_tmpLastDosageChange);
            final int _tmpTierId;
            _tmpTierId = _cursor.getInt(_cursorIndexOfTierId);
            _item.setTierId(_tmpTierId);
            final String _tmpTime;
            if (_cursor.isNull(_cursorIndexOfTime)) {
              _tmpTime = null;
            } else {
              _tmpTime = _cursor.getString(_cursorIndexOfTime);
            }
            _item.setTime(_tmpTime);
            final String _tmpReportedFor;
            if (_cursor.isNull(_cursorIndexOfReportedFor)) {
              _tmpReportedFor = null;
            } else {
              _tmpReportedFor = _cursor.getString(_cursorIndexOfReportedFor);
            }
            _item.setReportedFor(_tmpReportedFor);
            final String _tmpReportedAt;
            if (_cursor.isNull(_cursorIndexOfReportedAt)) {
              _tmpReportedAt = null;
            } else {
              _tmpReportedAt = _cursor.getString(_cursorIndexOfReportedAt);
            }
            _item.setReportedAt(_tmpReportedAt);
            final String _tmpTakenAt;
            if (_cursor.isNull(_cursorIndexOfTakenAt)) {
              _tmpTakenAt = null;
            } else {
              _tmpTakenAt = _cursor.getString(_cursorIndexOfTakenAt);
            }
            _item.setTakenAt(_tmpTakenAt);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            _item.setStatus(_tmpStatus);
            final String _tmpOneTimeScheduleUpdate;
            if (_cursor.isNull(_cursorIndexOfOneTimeScheduleUpdate)) {
              _tmpOneTimeScheduleUpdate = null;
            } else {
              _tmpOneTimeScheduleUpdate = _cursor.getString(_cursorIndexOfOneTimeScheduleUpdate);
            }
            _item.setOneTimeScheduleUpdate(_tmpOneTimeScheduleUpdate);
            final String _tmpOneTimeScheduleDateUpdate;
            if (_cursor.isNull(_cursorIndexOfOneTimeScheduleDateUpdate)) {
              _tmpOneTimeScheduleDateUpdate = null;
            } else {
              _tmpOneTimeScheduleDateUpdate = _cursor.getString(_cursorIndexOfOneTimeScheduleDateUpdate);
            }
            _item.setOneTimeScheduleDateUpdate(_tmpOneTimeScheduleDateUpdate);
            final Integer _tmpServerId;
            if (_cursor.isNull(_cursorIndexOfServerId)) {
              _tmpServerId = null;
            } else {
              _tmpServerId = _cursor.getInt(_cursorIndexOfServerId);
            }
            _item.setServerId(_tmpServerId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Blocking counterpart of the unfiltered LiveData query, with the same ordering by reported_for,
  // greatest first. It returns an empty list when the table is empty.
  @Override
  public List<MedicationMeasurement> getMedicationMeasurementsSync() {
    final String _sql = "SELECT * FROM medication_measurement_v2 ORDER BY reported_for DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Must not be called on a thread inside a suspending transaction; the check throws if it is.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMedicationId = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_id");
      final int _cursorIndexOf_dosageAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "dosage_amount");
      final int _cursorIndexOf_dosageUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "dosage_unit_id");
      final int _cursorIndexOfLastDosageChange = CursorUtil.getColumnIndexOrThrow(_cursor, "last_dosage_change");
      final int _cursorIndexOfTierId = CursorUtil.getColumnIndexOrThrow(_cursor, "tier_id");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfReportedFor = CursorUtil.getColumnIndexOrThrow(_cursor, "reported_for");
      final int _cursorIndexOfReportedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "reported_at");
      final int _cursorIndexOfTakenAt = CursorUtil.getColumnIndexOrThrow(_cursor, "taken_at");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status_id");
      final int _cursorIndexOfOneTimeScheduleUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "one_time_schedule_update");
      final int _cursorIndexOfOneTimeScheduleDateUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "one_time_schedule_date_update");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      // The list is sized to the row count before the loop.
      final List<MedicationMeasurement> _result = new ArrayList<MedicationMeasurement>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MedicationMeasurement _item;
        _item = new MedicationMeasurement();
        final int _tmpMedicationId;
        _tmpMedicationId = _cursor.getInt(_cursorIndexOfMedicationId);
        _item.setMedicationId(_tmpMedicationId);
        final EncryptionFloatField _tmp_dosageAmount;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOf_dosageAmount)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOf_dosageAmount);
        }
        _tmp_dosageAmount = FieldEncryption.INSTANCE.floatDecryption(_tmp);
        _item.set_dosageAmount(_tmp_dosageAmount);
        final EncryptionIntField _tmp_dosageUnitId;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOf_dosageUnitId)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOf_dosageUnitId);
        }
        _tmp_dosageUnitId = FieldEncryption.INSTANCE.intDecryption(_tmp_1);
        _item.set_dosageUnitId(_tmp_dosageUnitId);
        final String _tmpLastDosageChange;
        if (_cursor.isNull(_cursorIndexOfLastDosageChange)) {
          _tmpLastDosageChange = null;
        } else {
          _tmpLastDosageChange = _cursor.getString(_cursorIndexOfLastDosageChange);
        }
        _item.setLastDosageChange(_tmpLastDosageChange);
        final int _tmpTierId;
        _tmpTierId = _cursor.getInt(_cursorIndexOfTierId);
        _item.setTierId(_tmpTierId);
        final String _tmpTime;
        if (_cursor.isNull(_cursorIndexOfTime)) {
          _tmpTime = null;
        } else {
          _tmpTime = _cursor.getString(_cursorIndexOfTime);
        }
        _item.setTime(_tmpTime);
        final String _tmpReportedFor;
        if (_cursor.isNull(_cursorIndexOfReportedFor)) {
          _tmpReportedFor = null;
        } else {
          _tmpReportedFor = _cursor.getString(_cursorIndexOfReportedFor);
        }
        _item.setReportedFor(_tmpReportedFor);
        final String _tmpReportedAt;
        if (_cursor.isNull(_cursorIndexOfReportedAt)) {
          _tmpReportedAt = null;
        } else {
          _tmpReportedAt = _cursor.getString(_cursorIndexOfReportedAt);
        }
        _item.setReportedAt(_tmpReportedAt);
        final String _tmpTakenAt;
        if (_cursor.isNull(_cursorIndexOfTakenAt)) {
          _tmpTakenAt = null;
        } else {
          _tmpTakenAt = _cursor.getString(_cursorIndexOfTakenAt);
        }
        _item.setTakenAt(_tmpTakenAt);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final String _tmpOneTimeScheduleUpdate;
        if (_cursor.isNull(_cursorIndexOfOneTimeScheduleUpdate)) {
          _tmpOneTimeScheduleUpdate = null;
        } else {
          _tmpOneTimeScheduleUpdate = _cursor.getString(_cursorIndexOfOneTimeScheduleUpdate);
        }
        _item.setOneTimeScheduleUpdate(_tmpOneTimeScheduleUpdate);
        final String _tmpOneTimeScheduleDateUpdate;
        if (_cursor.isNull(_cursorIndexOfOneTimeScheduleDateUpdate)) {
          _tmpOneTimeScheduleDateUpdate = null;
        } else {
          _tmpOneTimeScheduleDateUpdate = _cursor.getString(_cursorIndexOfOneTimeScheduleDateUpdate);
        }
        _item.setOneTimeScheduleDateUpdate(_tmpOneTimeScheduleDateUpdate);
        final Integer _tmpServerId;
        if (_cursor.isNull(_cursorIndexOfServerId)) {
          _tmpServerId = null;
        } else {
          _tmpServerId = _cursor.getInt(_cursorIndexOfServerId);
        }
        _item.setServerId(_tmpServerId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Blocking counterpart of the range query: both bounds are inclusive text comparisons, a null
  // bound gives an empty list, and the order is whatever SQLite returns.
  @Override
  public List<MedicationMeasurement> getMedicationMeasurementsSync(final String startDate,
      final String endDate) {
    final String _sql = "SELECT * FROM medication_measurement_v2 WHERE reported_for >= ? AND reported_for <= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (startDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, startDate);
    }
    _argIndex = 2;
    if (endDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, endDate);
    }
    // The binding happens before this check, so only the cursor work and the result depend on it.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMedicationId = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_id");
      final int _cursorIndexOf_dosageAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "dosage_amount");
      final int _cursorIndexOf_dosageUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "dosage_unit_id");
      final int _cursorIndexOfLastDosageChange = CursorUtil.getColumnIndexOrThrow(_cursor, "last_dosage_change");
      final int _cursorIndexOfTierId = CursorUtil.getColumnIndexOrThrow(_cursor, "tier_id");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfReportedFor = CursorUtil.getColumnIndexOrThrow(_cursor, "reported_for");
      final int _cursorIndexOfReportedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "reported_at");
      final int _cursorIndexOfTakenAt = CursorUtil.getColumnIndexOrThrow(_cursor, "taken_at");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status_id");
      final int _cursorIndexOfOneTimeScheduleUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "one_time_schedule_update");
      final int _cursorIndexOfOneTimeScheduleDateUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "one_time_schedule_date_update");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final List<MedicationMeasurement> _result = new ArrayList<MedicationMeasurement>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MedicationMeasurement _item;
        _item = new MedicationMeasurement();
        final int _tmpMedicationId;
        _tmpMedicationId = _cursor.getInt(_cursorIndexOfMedicationId);
        _item.setMedicationId(_tmpMedicationId);
        final EncryptionFloatField _tmp_dosageAmount;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOf_dosageAmount)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOf_dosageAmount);
        }
        _tmp_dosageAmount = FieldEncryption.INSTANCE.floatDecryption(_tmp);
        _item.set_dosageAmount(_tmp_dosageAmount);
        final EncryptionIntField _tmp_dosageUnitId;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOf_dosageUnitId)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOf_dosageUnitId);
        }
        _tmp_dosageUnitId = FieldEncryption.INSTANCE.intDecryption(_tmp_1);
        _item.set_dosageUnitId(_tmp_dosageUnitId);
        final String _tmpLastDosageChange;
        if (_cursor.isNull(_cursorIndexOfLastDosageChange)) {
          _tmpLastDosageChange = null;
        } else {
          _tmpLastDosageChange = _cursor.getString(_cursorIndexOfLastDosageChange);
        }
        _item.setLastDosageChange(_tmpLastDosageChange);
        final int _tmpTierId;
        _tmpTierId = _cursor.getInt(_cursorIndexOfTierId);
        _item.setTierId(_tmpTierId);
        final String _tmpTime;
        if (_cursor.isNull(_cursorIndexOfTime)) {
          _tmpTime = null;
        } else {
          _tmpTime = _cursor.getString(_cursorIndexOfTime);
        }
        _item.setTime(_tmpTime);
        final String _tmpReportedFor;
        if (_cursor.isNull(_cursorIndexOfReportedFor)) {
          _tmpReportedFor = null;
        } else {
          _tmpReportedFor = _cursor.getString(_cursorIndexOfReportedFor);
        }
        _item.setReportedFor(_tmpReportedFor);
        final String _tmpReportedAt;
        if (_cursor.isNull(_cursorIndexOfReportedAt)) {
          _tmpReportedAt = null;
        } else {
          _tmpReportedAt = _cursor.getString(_cursorIndexOfReportedAt);
        }
        _item.setReportedAt(_tmpReportedAt);
        final String _tmpTakenAt;
        if (_cursor.isNull(_cursorIndexOfTakenAt)) {
          _tmpTakenAt = null;
        } else {
          _tmpTakenAt = _cursor.getString(_cursorIndexOfTakenAt);
        }
        _item.setTakenAt(_tmpTakenAt);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final String _tmpOneTimeScheduleUpdate;
        if (_cursor.isNull(_cursorIndexOfOneTimeScheduleUpdate)) {
          _tmpOneTimeScheduleUpdate = null;
        } else {
          _tmpOneTimeScheduleUpdate = _cursor.getString(_cursorIndexOfOneTimeScheduleUpdate);
        }
        _item.setOneTimeScheduleUpdate(_tmpOneTimeScheduleUpdate);
        final String _tmpOneTimeScheduleDateUpdate;
        if (_cursor.isNull(_cursorIndexOfOneTimeScheduleDateUpdate)) {
          _tmpOneTimeScheduleDateUpdate = null;
        } else {
          _tmpOneTimeScheduleDateUpdate = _cursor.getString(_cursorIndexOfOneTimeScheduleDateUpdate);
        }
        _item.setOneTimeScheduleDateUpdate(_tmpOneTimeScheduleDateUpdate);
        final Integer _tmpServerId;
        if (_cursor.isNull(_cursorIndexOfServerId)) {
          _tmpServerId = null;
        } else {
          _tmpServerId = _cursor.getInt(_cursorIndexOfServerId);
        }
        _item.setServerId(_tmpServerId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // LiveData of one medication's schedule row with the smallest updated_at_local. SQLite sorts
  // NULL before any value in ascending order, so a row with a NULL updated_at_local would come
  // first. It emits null while the medication has no schedule.
  @Override
  public LiveData<MedicationSchedule> getFirstSchedule(final int medicationId) {
    final String _sql = "SELECT * FROM medication_schedule_v2 WHERE medication_id = ? ORDER BY updated_at_local LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, medicationId);
    // Re-runs after every write to medication_schedule_v2, including writes for other medications,
    // and re-emits the row it finds.
    return __db.getInvalidationTracker().createLiveData(new String[]{"medication_schedule_v2"},false,new Callable<MedicationSchedule>() {
      @Override
      public MedicationSchedule call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfMedicationId = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_id");
          final int _cursorIndexOfScheduleType = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_type");
          final int _cursorIndexOfUpdatedAtLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at_local");
          final int _cursorIndexOfWeekDays = CursorUtil.getColumnIndexOrThrow(_cursor, "week_days");
          final int _cursorIndexOfTiers = CursorUtil.getColumnIndexOrThrow(_cursor, "tiers");
          final int _cursorIndexOfTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "times");
          final int _cursorIndexOfFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency");
          final int _cursorIndexOfIntervalStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "interval_start_date");
          final MedicationSchedule _result;
          // An empty result leaves _result null, which the LiveData then emits.
          if(_cursor.moveToFirst()) {
            final int _tmpMedicationId;
            _tmpMedicationId = _cursor.getInt(_cursorIndexOfMedicationId);
            final int _tmpScheduleType;
            _tmpScheduleType = _cursor.getInt(_cursorIndexOfScheduleType);
            final String _tmpUpdatedAtLocal;
            if (_cursor.isNull(_cursorIndexOfUpdatedAtLocal)) {
              _tmpUpdatedAtLocal = null;
            } else {
              _tmpUpdatedAtLocal = _cursor.getString(_cursorIndexOfUpdatedAtLocal);
            }
            final List<Integer> _tmpWeekDays;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfWeekDays)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfWeekDays);
            }
            _tmpWeekDays = RoomTypeConverters.INSTANCE.stringToIntList(_tmp);
            final List<String> _tmpTiers;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfTiers)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfTiers);
            }
            _tmpTiers = RoomTypeConverters.INSTANCE.stringToStringList(_tmp_1);
            final List<String> _tmpTimes;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfTimes)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfTimes);
            }
            _tmpTimes = RoomTypeConverters.INSTANCE.stringToStringList(_tmp_2);
            final int _tmpFrequency;
            _tmpFrequency = _cursor.getInt(_cursorIndexOfFrequency);
            final String _tmpIntervalStartDate;
            if (_cursor.isNull(_cursorIndexOfIntervalStartDate)) {
              _tmpIntervalStartDate = null;
            } else {
              _tmpIntervalStartDate = _cursor.getString(_cursorIndexOfIntervalStartDate);
            }
            _result = new MedicationSchedule(_tmpMedicationId,_tmpScheduleType,_tmpUpdatedAtLocal,_tmpWeekDays,_tmpTiers,_tmpTimes,_tmpFrequency,_tmpIntervalStartDate);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // LiveData of the schedule with the smallest updated_at_local across all medications, not only
  // one. It emits null when the table is empty.
  @Override
  public LiveData<MedicationSchedule> getFirstScheduleNoFilter() {
    final String _sql = "SELECT * FROM medication_schedule_v2 ORDER BY updated_at_local ASC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"medication_schedule_v2"},false,new Callable<MedicationSchedule>() {
      @Override
      public MedicationSchedule call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfMedicationId = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_id");
          final int _cursorIndexOfScheduleType = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_type");
          final int _cursorIndexOfUpdatedAtLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at_local");
          final int _cursorIndexOfWeekDays = CursorUtil.getColumnIndexOrThrow(_cursor, "week_days");
          final int _cursorIndexOfTiers = CursorUtil.getColumnIndexOrThrow(_cursor, "tiers");
          final int _cursorIndexOfTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "times");
          final int _cursorIndexOfFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency");
          final int _cursorIndexOfIntervalStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "interval_start_date");
          final MedicationSchedule _result;
          if(_cursor.moveToFirst()) {
            final int _tmpMedicationId;
            _tmpMedicationId = _cursor.getInt(_cursorIndexOfMedicationId);
            final int _tmpScheduleType;
            _tmpScheduleType = _cursor.getInt(_cursorIndexOfScheduleType);
            final String _tmpUpdatedAtLocal;
            if (_cursor.isNull(_cursorIndexOfUpdatedAtLocal)) {
              _tmpUpdatedAtLocal = null;
            } else {
              _tmpUpdatedAtLocal = _cursor.getString(_cursorIndexOfUpdatedAtLocal);
            }
            final List<Integer> _tmpWeekDays;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfWeekDays)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfWeekDays);
            }
            _tmpWeekDays = RoomTypeConverters.INSTANCE.stringToIntList(_tmp);
            final List<String> _tmpTiers;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfTiers)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfTiers);
            }
            _tmpTiers = RoomTypeConverters.INSTANCE.stringToStringList(_tmp_1);
            final List<String> _tmpTimes;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfTimes)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfTimes);
            }
            _tmpTimes = RoomTypeConverters.INSTANCE.stringToStringList(_tmp_2);
            final int _tmpFrequency;
            _tmpFrequency = _cursor.getInt(_cursorIndexOfFrequency);
            final String _tmpIntervalStartDate;
            if (_cursor.isNull(_cursorIndexOfIntervalStartDate)) {
              _tmpIntervalStartDate = null;
            } else {
              _tmpIntervalStartDate = _cursor.getString(_cursorIndexOfIntervalStartDate);
            }
            _result = new MedicationSchedule(_tmpMedicationId,_tmpScheduleType,_tmpUpdatedAtLocal,_tmpWeekDays,_tmpTiers,_tmpTimes,_tmpFrequency,_tmpIntervalStartDate);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns the schedule in force on the given date: among the medication's rows with
  // updated_at_local at or before that date, the latest one. Example: with rows at t1 < t2 < t3
  // and a date between t2 and t3, the t2 row is returned. A date before t1 gives null, and so does
  // a null date, because the comparison with NULL matches no row.
  @Override
  public MedicationSchedule getMedicationSchedule(final int medicationId, final String date) {
    final String _sql = "SELECT * FROM medication_schedule_v2 WHERE medication_id = ? AND updated_at_local <= ? ORDER BY updated_at_local DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, medicationId);
    _argIndex = 2;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    // The check follows the binding and comes before the cursor is opened.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMedicationId = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_id");
      final int _cursorIndexOfScheduleType = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_type");
      final int _cursorIndexOfUpdatedAtLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at_local");
      final int _cursorIndexOfWeekDays = CursorUtil.getColumnIndexOrThrow(_cursor, "week_days");
      final int _cursorIndexOfTiers = CursorUtil.getColumnIndexOrThrow(_cursor, "tiers");
      final int _cursorIndexOfTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "times");
      final int _cursorIndexOfFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency");
      final int _cursorIndexOfIntervalStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "interval_start_date");
      final MedicationSchedule _result;
      if(_cursor.moveToFirst()) {
        final int _tmpMedicationId;
        _tmpMedicationId = _cursor.getInt(_cursorIndexOfMedicationId);
        final int _tmpScheduleType;
        _tmpScheduleType = _cursor.getInt(_cursorIndexOfScheduleType);
        final String _tmpUpdatedAtLocal;
        if (_cursor.isNull(_cursorIndexOfUpdatedAtLocal)) {
          _tmpUpdatedAtLocal = null;
        } else {
          _tmpUpdatedAtLocal = _cursor.getString(_cursorIndexOfUpdatedAtLocal);
        }
        final List<Integer> _tmpWeekDays;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfWeekDays)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfWeekDays);
        }
        _tmpWeekDays = RoomTypeConverters.INSTANCE.stringToIntList(_tmp);
        final List<String> _tmpTiers;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfTiers)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfTiers);
        }
        _tmpTiers = RoomTypeConverters.INSTANCE.stringToStringList(_tmp_1);
        final List<String> _tmpTimes;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfTimes)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfTimes);
        }
        _tmpTimes = RoomTypeConverters.INSTANCE.stringToStringList(_tmp_2);
        final int _tmpFrequency;
        _tmpFrequency = _cursor.getInt(_cursorIndexOfFrequency);
        final String _tmpIntervalStartDate;
        if (_cursor.isNull(_cursorIndexOfIntervalStartDate)) {
          _tmpIntervalStartDate = null;
        } else {
          _tmpIntervalStartDate = _cursor.getString(_cursorIndexOfIntervalStartDate);
        }
        _result = new MedicationSchedule(_tmpMedicationId,_tmpScheduleType,_tmpUpdatedAtLocal,_tmpWeekDays,_tmpTiers,_tmpTimes,_tmpFrequency,_tmpIntervalStartDate);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the medication's schedule with the greatest updated_at_local, with no date limit, or
  // null if it has none.
  @Override
  public MedicationSchedule getLastMedicationSchedule(final int medicationId) {
    final String _sql = "SELECT * FROM medication_schedule_v2 WHERE medication_id = ? ORDER BY updated_at_local DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, medicationId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMedicationId = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_id");
      final int _cursorIndexOfScheduleType = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_type");
      final int _cursorIndexOfUpdatedAtLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at_local");
      final int _cursorIndexOfWeekDays = CursorUtil.getColumnIndexOrThrow(_cursor, "week_days");
      final int _cursorIndexOfTiers = CursorUtil.getColumnIndexOrThrow(_cursor, "tiers");
      final int _cursorIndexOfTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "times");
      final int _cursorIndexOfFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency");
      final int _cursorIndexOfIntervalStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "interval_start_date");
      final MedicationSchedule _result;
      if(_cursor.moveToFirst()) {
        final int _tmpMedicationId;
        _tmpMedicationId = _cursor.getInt(_cursorIndexOfMedicationId);
        final int _tmpScheduleType;
        _tmpScheduleType = _cursor.getInt(_cursorIndexOfScheduleType);
        final String _tmpUpdatedAtLocal;
        if (_cursor.isNull(_cursorIndexOfUpdatedAtLocal)) {
          _tmpUpdatedAtLocal = null;
        } else {
          _tmpUpdatedAtLocal = _cursor.getString(_cursorIndexOfUpdatedAtLocal);
        }
        final List<Integer> _tmpWeekDays;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfWeekDays)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfWeekDays);
        }
        _tmpWeekDays = RoomTypeConverters.INSTANCE.stringToIntList(_tmp);
        final List<String> _tmpTiers;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfTiers)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfTiers);
        }
        _tmpTiers = RoomTypeConverters.INSTANCE.stringToStringList(_tmp_1);
        final List<String> _tmpTimes;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfTimes)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfTimes);
        }
        _tmpTimes = RoomTypeConverters.INSTANCE.stringToStringList(_tmp_2);
        final int _tmpFrequency;
        _tmpFrequency = _cursor.getInt(_cursorIndexOfFrequency);
        final String _tmpIntervalStartDate;
        if (_cursor.isNull(_cursorIndexOfIntervalStartDate)) {
          _tmpIntervalStartDate = null;
        } else {
          _tmpIntervalStartDate = _cursor.getString(_cursorIndexOfIntervalStartDate);
        }
        _result = new MedicationSchedule(_tmpMedicationId,_tmpScheduleType,_tmpUpdatedAtLocal,_tmpWeekDays,_tmpTiers,_tmpTimes,_tmpFrequency,_tmpIntervalStartDate);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // LiveData form of getMedicationSchedule. The medication id and date are bound once, so every
  // refresh answers for that same date, and a null date emits null.
  @Override
  public LiveData<MedicationSchedule> getLiveMedicationSchedule(final int medicationId,
      final String date) {
    final String _sql = "SELECT * FROM medication_schedule_v2 WHERE medication_id = ? AND updated_at_local <= ? ORDER BY updated_at_local DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, medicationId);
    _argIndex = 2;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"medication_schedule_v2"},false,new Callable<MedicationSchedule>() {
      @Override
      public MedicationSchedule call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfMedicationId = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_id");
          final int _cursorIndexOfScheduleType = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_type");
          final int _cursorIndexOfUpdatedAtLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at_local");
          final int _cursorIndexOfWeekDays = CursorUtil.getColumnIndexOrThrow(_cursor, "week_days");
          final int _cursorIndexOfTiers = CursorUtil.getColumnIndexOrThrow(_cursor, "tiers");
          final int _cursorIndexOfTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "times");
          final int _cursorIndexOfFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency");
          final int _cursorIndexOfIntervalStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "interval_start_date");
          final MedicationSchedule _result;
          if(_cursor.moveToFirst()) {
            final int _tmpMedicationId;
            _tmpMedicationId = _cursor.getInt(_cursorIndexOfMedicationId);
            final int _tmpScheduleType;
            _tmpScheduleType = _cursor.getInt(_cursorIndexOfScheduleType);
            final String _tmpUpdatedAtLocal;
            if (_cursor.isNull(_cursorIndexOfUpdatedAtLocal)) {
              _tmpUpdatedAtLocal = null;
            } else {
              _tmpUpdatedAtLocal = _cursor.getString(_cursorIndexOfUpdatedAtLocal);
            }
            final List<Integer> _tmpWeekDays;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfWeekDays)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfWeekDays);
            }
            _tmpWeekDays = RoomTypeConverters.INSTANCE.stringToIntList(_tmp);
            final List<String> _tmpTiers;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfTiers)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfTiers);
            }
            _tmpTiers = RoomTypeConverters.INSTANCE.stringToStringList(_tmp_1);
            final List<String> _tmpTimes;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfTimes)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfTimes);
            }
            _tmpTimes = RoomTypeConverters.INSTANCE.stringToStringList(_tmp_2);
            final int _tmpFrequency;
            _tmpFrequency = _cursor.getInt(_cursorIndexOfFrequency);
            final String _tmpIntervalStartDate;
            if (_cursor.isNull(_cursorIndexOfIntervalStartDate)) {
              _tmpIntervalStartDate = null;
            } else {
              _tmpIntervalStartDate = _cursor.getString(_cursorIndexOfIntervalStartDate);
            }
            _result = new MedicationSchedule(_tmpMedicationId,_tmpScheduleType,_tmpUpdatedAtLocal,_tmpWeekDays,_tmpTiers,_tmpTimes,_tmpFrequency,_tmpIntervalStartDate);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Finds the measurement of one medication whose time and reported_for equal the given strings
  // exactly. A null time or date binds NULL and matches nothing, so the result is null. LIMIT 1
  // keeps only the first match.
  @Override
  public MedicationMeasurement getMedicationMeasurement(final int medicationId, final String time,
      final String date) {
    final String _sql = "SELECT * FROM medication_measurement_v2 WHERE medication_id = ? AND time = ? AND reported_for = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, medicationId);
    _argIndex = 2;
    if (time == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, time);
    }
    _argIndex = 3;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMedicationId = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_id");
      final int _cursorIndexOf_dosageAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "dosage_amount");
      final int _cursorIndexOf_dosageUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "dosage_unit_id");
      final int _cursorIndexOfLastDosageChange = CursorUtil.getColumnIndexOrThrow(_cursor, "last_dosage_change");
      final int _cursorIndexOfTierId = CursorUtil.getColumnIndexOrThrow(_cursor, "tier_id");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfReportedFor = CursorUtil.getColumnIndexOrThrow(_cursor, "reported_for");
      final int _cursorIndexOfReportedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "reported_at");
      final int _cursorIndexOfTakenAt = CursorUtil.getColumnIndexOrThrow(_cursor, "taken_at");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status_id");
      final int _cursorIndexOfOneTimeScheduleUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "one_time_schedule_update");
      final int _cursorIndexOfOneTimeScheduleDateUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "one_time_schedule_date_update");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final MedicationMeasurement _result;
      if(_cursor.moveToFirst()) {
        // The result object is created only after moveToFirst succeeds, so an empty cursor leaves
        // it null.
        _result = new MedicationMeasurement();
        final int _tmpMedicationId;
        _tmpMedicationId = _cursor.getInt(_cursorIndexOfMedicationId);
        _result.setMedicationId(_tmpMedicationId);
        final EncryptionFloatField _tmp_dosageAmount;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOf_dosageAmount)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOf_dosageAmount);
        }
        // Same decoding as the list queries, so a measurement read here equals the corresponding
        // item in getMedicationMeasurementsSync.
        _tmp_dosageAmount = FieldEncryption.INSTANCE.floatDecryption(_tmp);
        _result.set_dosageAmount(_tmp_dosageAmount);
        final EncryptionIntField _tmp_dosageUnitId;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOf_dosageUnitId)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOf_dosageUnitId);
        }
        _tmp_dosageUnitId = FieldEncryption.INSTANCE.intDecryption(_tmp_1);
        _result.set_dosageUnitId(_tmp_dosageUnitId);
        final String _tmpLastDosageChange;
        if (_cursor.isNull(_cursorIndexOfLastDosageChange)) {
          _tmpLastDosageChange = null;
        } else {
          _tmpLastDosageChange = _cursor.getString(_cursorIndexOfLastDosageChange);
        }
        _result.setLastDosageChange(_tmpLastDosageChange);
        final int _tmpTierId;
        _tmpTierId = _cursor.getInt(_cursorIndexOfTierId);
        _result.setTierId(_tmpTierId);
        final String _tmpTime;
        if (_cursor.isNull(_cursorIndexOfTime)) {
          _tmpTime = null;
        } else {
          _tmpTime = _cursor.getString(_cursorIndexOfTime);
        }
        _result.setTime(_tmpTime);
        final String _tmpReportedFor;
        if (_cursor.isNull(_cursorIndexOfReportedFor)) {
          _tmpReportedFor = null;
        } else {
          _tmpReportedFor = _cursor.getString(_cursorIndexOfReportedFor);
        }
        _result.setReportedFor(_tmpReportedFor);
        final String _tmpReportedAt;
        if (_cursor.isNull(_cursorIndexOfReportedAt)) {
          _tmpReportedAt = null;
        } else {
          _tmpReportedAt = _cursor.getString(_cursorIndexOfReportedAt);
        }
        _result.setReportedAt(_tmpReportedAt);
        final String _tmpTakenAt;
        if (_cursor.isNull(_cursorIndexOfTakenAt)) {
          _tmpTakenAt = null;
        } else {
          _tmpTakenAt = _cursor.getString(_cursorIndexOfTakenAt);
        }
        _result.setTakenAt(_tmpTakenAt);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _result.setStatus(_tmpStatus);
        final String _tmpOneTimeScheduleUpdate;
        if (_cursor.isNull(_cursorIndexOfOneTimeScheduleUpdate)) {
          _tmpOneTimeScheduleUpdate = null;
        } else {
          _tmpOneTimeScheduleUpdate = _cursor.getString(_cursorIndexOfOneTimeScheduleUpdate);
        }
        _result.setOneTimeScheduleUpdate(_tmpOneTimeScheduleUpdate);
        final String _tmpOneTimeScheduleDateUpdate;
        if (_cursor.isNull(_cursorIndexOfOneTimeScheduleDateUpdate)) {
          _tmpOneTimeScheduleDateUpdate = null;
        } else {
          _tmpOneTimeScheduleDateUpdate = _cursor.getString(_cursorIndexOfOneTimeScheduleDateUpdate);
        }
        _result.setOneTimeScheduleDateUpdate(_tmpOneTimeScheduleDateUpdate);
        final Integer _tmpServerId;
        if (_cursor.isNull(_cursorIndexOfServerId)) {
          _tmpServerId = null;
        } else {
          _tmpServerId = _cursor.getInt(_cursorIndexOfServerId);
        }
        _result.setServerId(_tmpServerId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the dosage in force on the given date: the medication's latest dosage row with
  // updated_at_local at or before that date. A date before the first row, or a null date, gives
  // null.
  @Override
  public MedicationDosage getMedicationDosage(final int medicationId, final String date) {
    final String _sql = "SELECT * FROM medication_dosage_v2 WHERE medication_id = ? AND updated_at_local <= ? ORDER BY updated_at_local DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, medicationId);
    _argIndex = 2;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMedicationId = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_id");
      final int _cursorIndexOfUpdatedAtLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at_local");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfAllAmounts = CursorUtil.getColumnIndexOrThrow(_cursor, "all_dosage_amounts");
      final int _cursorIndexOfUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_id");
      final int _cursorIndexOfIsMaintenanceDosage = CursorUtil.getColumnIndexOrThrow(_cursor, "is_maintenance_dosage");
      final int _cursorIndexOfMedicationStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_start_date");
      final MedicationDosage _result;
      // The row is decoded only when one exists. Otherwise null comes back, and callers must
      // handle it.
      if(_cursor.moveToFirst()) {
        final int _tmpMedicationId;
        _tmpMedicationId = _cursor.getInt(_cursorIndexOfMedicationId);
        final String _tmpUpdatedAtLocal;
        if (_cursor.isNull(_cursorIndexOfUpdatedAtLocal)) {
          _tmpUpdatedAtLocal = null;
        } else {
          _tmpUpdatedAtLocal = _cursor.getString(_cursorIndexOfUpdatedAtLocal);
        }
        final EncryptionFloatField _tmpAmount;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfAmount)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfAmount);
        }
        _tmpAmount = FieldEncryption.INSTANCE.floatDecryption(_tmp);
        final ArrayList<Double> _tmpAllAmounts;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfAllAmounts)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfAllAmounts);
        }
        _tmpAllAmounts = FieldEncryption.INSTANCE.listDoubleDecryption(_tmp_1);
        final EncryptionIntField _tmpUnitId;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfUnitId)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfUnitId);
        }
        _tmpUnitId = FieldEncryption.INSTANCE.intDecryption(_tmp_2);
        final int _tmpIsMaintenanceDosage;
        _tmpIsMaintenanceDosage = _cursor.getInt(_cursorIndexOfIsMaintenanceDosage);
        final String _tmpMedicationStartDate;
        if (_cursor.isNull(_cursorIndexOfMedicationStartDate)) {
          _tmpMedicationStartDate = null;
        } else {
          _tmpMedicationStartDate = _cursor.getString(_cursorIndexOfMedicationStartDate);
        }
        _result = new MedicationDosage(_tmpMedicationId,_tmpUpdatedAtLocal,_tmpAmount,_tmpAllAmounts,_tmpUnitId,_tmpIsMaintenanceDosage,_tmpMedicationStartDate);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // LiveData form of getMedicationDosage. The date is bound once, and the query re-runs whenever
  // medication_dosage_v2 changes.
  @Override
  public LiveData<MedicationDosage> getLiveMedicationDosage(final int medicationId,
      final String date) {
    final String _sql = "SELECT * FROM medication_dosage_v2 WHERE medication_id = ? AND updated_at_local <= ? ORDER BY updated_at_local DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, medicationId);
    _argIndex = 2;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"medication_dosage_v2"},false,new Callable<MedicationDosage>() {
      @Override
      public MedicationDosage call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfMedicationId = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_id");
          final int _cursorIndexOfUpdatedAtLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at_local");
          final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
          final int _cursorIndexOfAllAmounts = CursorUtil.getColumnIndexOrThrow(_cursor, "all_dosage_amounts");
          final int _cursorIndexOfUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_id");
          final int _cursorIndexOfIsMaintenanceDosage = CursorUtil.getColumnIndexOrThrow(_cursor, "is_maintenance_dosage");
          final int _cursorIndexOfMedicationStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_start_date");
          final MedicationDosage _result;
          if(_cursor.moveToFirst()) {
            final int _tmpMedicationId;
            _tmpMedicationId = _cursor.getInt(_cursorIndexOfMedicationId);
            final String _tmpUpdatedAtLocal;
            if (_cursor.isNull(_cursorIndexOfUpdatedAtLocal)) {
              _tmpUpdatedAtLocal = null;
            } else {
              _tmpUpdatedAtLocal = _cursor.getString(_cursorIndexOfUpdatedAtLocal);
            }
            final EncryptionFloatField _tmpAmount;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfAmount)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfAmount);
            }
            _tmpAmount = FieldEncryption.INSTANCE.floatDecryption(_tmp);
            final ArrayList<Double> _tmpAllAmounts;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfAllAmounts)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfAllAmounts);
            }
            _tmpAllAmounts = FieldEncryption.INSTANCE.listDoubleDecryption(_tmp_1);
            final EncryptionIntField _tmpUnitId;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfUnitId)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfUnitId);
            }
            _tmpUnitId = FieldEncryption.INSTANCE.intDecryption(_tmp_2);
            final int _tmpIsMaintenanceDosage;
            _tmpIsMaintenanceDosage = _cursor.getInt(_cursorIndexOfIsMaintenanceDosage);
            final String _tmpMedicationStartDate;
            if (_cursor.isNull(_cursorIndexOfMedicationStartDate)) {
              _tmpMedicationStartDate = null;
            } else {
              _tmpMedicationStartDate = _cursor.getString(_cursorIndexOfMedicationStartDate);
            }
            _result = new MedicationDosage(_tmpMedicationId,_tmpUpdatedAtLocal,_tmpAmount,_tmpAllAmounts,_tmpUnitId,_tmpIsMaintenanceDosage,_tmpMedicationStartDate);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns the medication's dosage row with the greatest updated_at_local, with no date limit, or
  // null if it has none.
  @Override
  public MedicationDosage getLastMedicationDosage(final int medicationId) {
    final String _sql = "SELECT * FROM medication_dosage_v2 WHERE medication_id = ? ORDER BY updated_at_local DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, medicationId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMedicationId = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_id");
      final int _cursorIndexOfUpdatedAtLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at_local");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfAllAmounts = CursorUtil.getColumnIndexOrThrow(_cursor, "all_dosage_amounts");
      final int _cursorIndexOfUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_id");
      final int _cursorIndexOfIsMaintenanceDosage = CursorUtil.getColumnIndexOrThrow(_cursor, "is_maintenance_dosage");
      final int _cursorIndexOfMedicationStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_start_date");
      final MedicationDosage _result;
      if(_cursor.moveToFirst()) {
        final int _tmpMedicationId;
        _tmpMedicationId = _cursor.getInt(_cursorIndexOfMedicationId);
        final String _tmpUpdatedAtLocal;
        if (_cursor.isNull(_cursorIndexOfUpdatedAtLocal)) {
          _tmpUpdatedAtLocal = null;
        } else {
          _tmpUpdatedAtLocal = _cursor.getString(_cursorIndexOfUpdatedAtLocal);
        }
        final EncryptionFloatField _tmpAmount;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfAmount)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfAmount);
        }
        _tmpAmount = FieldEncryption.INSTANCE.floatDecryption(_tmp);
        final ArrayList<Double> _tmpAllAmounts;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfAllAmounts)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfAllAmounts);
        }
        _tmpAllAmounts = FieldEncryption.INSTANCE.listDoubleDecryption(_tmp_1);
        final EncryptionIntField _tmpUnitId;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfUnitId)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfUnitId);
        }
        _tmpUnitId = FieldEncryption.INSTANCE.intDecryption(_tmp_2);
        final int _tmpIsMaintenanceDosage;
        _tmpIsMaintenanceDosage = _cursor.getInt(_cursorIndexOfIsMaintenanceDosage);
        final String _tmpMedicationStartDate;
        if (_cursor.isNull(_cursorIndexOfMedicationStartDate)) {
          _tmpMedicationStartDate = null;
        } else {
          _tmpMedicationStartDate = _cursor.getString(_cursorIndexOfMedicationStartDate);
        }
        _result = new MedicationDosage(_tmpMedicationId,_tmpUpdatedAtLocal,_tmpAmount,_tmpAllAmounts,_tmpUnitId,_tmpIsMaintenanceDosage,_tmpMedicationStartDate);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // LiveData of the latest schedule per medication. The subquery finds each medication's greatest
  // updated_at_local, and the join keeps the rows equal to it. Example: medication 3 with rows at
  // t1 < t2 and medication 4 with one row at t5 give the (3, t2) and (4, t5) rows. A medication
  // whose rows all have a NULL updated_at_local drops out, because MAX ignores NULLs and the
  // join's equality is not true for NULL.
  @Override
  public LiveData<List<MedicationSchedule>> getAllLastMedicationSchedules() {
    final String _sql = "SELECT ms.* FROM medication_schedule_v2 ms inner join (SELECT medication_id , max(updated_at_local) AS max_updated_at_local FROM medication_schedule_v2 GROUP BY medication_id) sub ON ms.medication_id = sub.medication_id and ms.updated_at_local = sub.max_updated_at_local";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"medication_schedule_v2"},false,new Callable<List<MedicationSchedule>>() {
      @Override
      public List<MedicationSchedule> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfMedicationId = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_id");
          final int _cursorIndexOfScheduleType = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_type");
          final int _cursorIndexOfUpdatedAtLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at_local");
          final int _cursorIndexOfWeekDays = CursorUtil.getColumnIndexOrThrow(_cursor, "week_days");
          final int _cursorIndexOfTiers = CursorUtil.getColumnIndexOrThrow(_cursor, "tiers");
          final int _cursorIndexOfTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "times");
          final int _cursorIndexOfFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency");
          final int _cursorIndexOfIntervalStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "interval_start_date");
          // The list holds one entry per joined row. An empty schedule table emits an empty list.
          final List<MedicationSchedule> _result = new ArrayList<MedicationSchedule>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MedicationSchedule _item;
            final int _tmpMedicationId;
            _tmpMedicationId = _cursor.getInt(_cursorIndexOfMedicationId);
            final int _tmpScheduleType;
            _tmpScheduleType = _cursor.getInt(_cursorIndexOfScheduleType);
            final String _tmpUpdatedAtLocal;
            if (_cursor.isNull(_cursorIndexOfUpdatedAtLocal)) {
              _tmpUpdatedAtLocal = null;
            } else {
              _tmpUpdatedAtLocal = _cursor.getString(_cursorIndexOfUpdatedAtLocal);
            }
            final List<Integer> _tmpWeekDays;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfWeekDays)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfWeekDays);
            }
            _tmpWeekDays = RoomTypeConverters.INSTANCE.stringToIntList(_tmp);
            final List<String> _tmpTiers;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfTiers)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfTiers);
            }
            _tmpTiers = RoomTypeConverters.INSTANCE.stringToStringList(_tmp_1);
            final List<String> _tmpTimes;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfTimes)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfTimes);
            }
            _tmpTimes = RoomTypeConverters.INSTANCE.stringToStringList(_tmp_2);
            final int _tmpFrequency;
            _tmpFrequency = _cursor.getInt(_cursorIndexOfFrequency);
            final String _tmpIntervalStartDate;
            if (_cursor.isNull(_cursorIndexOfIntervalStartDate)) {
              _tmpIntervalStartDate = null;
            } else {
              _tmpIntervalStartDate = _cursor.getString(_cursorIndexOfIntervalStartDate);
            }
            _item = new MedicationSchedule(_tmpMedicationId,_tmpScheduleType,_tmpUpdatedAtLocal,_tmpWeekDays,_tmpTiers,_tmpTimes,_tmpFrequency,_tmpIntervalStartDate);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // LiveData of every user goal row, in the order SQLite returns them. It re-runs after any write
  // to medication_user_goals.
  @Override
  public LiveData<List<MedicationUserGoals>> getLiveUserMedicationUserGoals() {
    final String _sql = "SELECT * FROM medication_user_goals";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"medication_user_goals"},false,new Callable<List<MedicationUserGoals>>() {
      @Override
      public List<MedicationUserGoals> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfGoalType = CursorUtil.getColumnIndexOrThrow(_cursor, "goal_type");
          final int _cursorIndexOfThreshold = CursorUtil.getColumnIndexOrThrow(_cursor, "threshold");
          final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "start_date");
          final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
          final List<MedicationUserGoals> _result = new ArrayList<MedicationUserGoals>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MedicationUserGoals _item;
            final int _tmpGoalType;
            _tmpGoalType = _cursor.getInt(_cursorIndexOfGoalType);
            final int _tmpThreshold;
            _tmpThreshold = _cursor.getInt(_cursorIndexOfThreshold);
            final String _tmpStartDate;
            if (_cursor.isNull(_cursorIndexOfStartDate)) {
              _tmpStartDate = null;
            } else {
              _tmpStartDate = _cursor.getString(_cursorIndexOfStartDate);
            }
            final boolean _tmpActive;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfActive);
            // The stored 1 or 0 becomes the active boolean, with any non-zero value counting as
            // true.
            _tmpActive = _tmp != 0;
            _item = new MedicationUserGoals(_tmpGoalType,_tmpThreshold,_tmpStartDate,_tmpActive);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // LiveData of the goal of one type with the latest start_date at or before the given date,
  // compared as text. It emits null when no goal of that type had started by then, or when the
  // date is null.
  @Override
  public LiveData<MedicationUserGoals> getLastUserMedicationUserGoalsLive(final int type,
      final String date) {
    final String _sql = "SELECT * FROM medication_user_goals WHERE goal_type = ? AND start_date <= ? ORDER BY start_date DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, type);
    _argIndex = 2;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"medication_user_goals"},false,new Callable<MedicationUserGoals>() {
      @Override
      public MedicationUserGoals call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfGoalType = CursorUtil.getColumnIndexOrThrow(_cursor, "goal_type");
          final int _cursorIndexOfThreshold = CursorUtil.getColumnIndexOrThrow(_cursor, "threshold");
          final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "start_date");
          final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
          final MedicationUserGoals _result;
          if(_cursor.moveToFirst()) {
            final int _tmpGoalType;
            _tmpGoalType = _cursor.getInt(_cursorIndexOfGoalType);
            final int _tmpThreshold;
            _tmpThreshold = _cursor.getInt(_cursorIndexOfThreshold);
            final String _tmpStartDate;
            if (_cursor.isNull(_cursorIndexOfStartDate)) {
              _tmpStartDate = null;
            } else {
              _tmpStartDate = _cursor.getString(_cursorIndexOfStartDate);
            }
            final boolean _tmpActive;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfActive);
            _tmpActive = _tmp != 0;
            _result = new MedicationUserGoals(_tmpGoalType,_tmpThreshold,_tmpStartDate,_tmpActive);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Blocking form of the query above. It returns the latest goal of the type that started on or
  // before the date, or null.
  @Override
  public MedicationUserGoals getLastUserMedicationUserGoalsSync(final int type,
      final String date) {
    final String _sql = "SELECT * FROM medication_user_goals WHERE goal_type = ? AND start_date <= ? ORDER BY start_date DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, type);
    _argIndex = 2;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfGoalType = CursorUtil.getColumnIndexOrThrow(_cursor, "goal_type");
      final int _cursorIndexOfThreshold = CursorUtil.getColumnIndexOrThrow(_cursor, "threshold");
      final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "start_date");
      final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
      final MedicationUserGoals _result;
      if(_cursor.moveToFirst()) {
        final int _tmpGoalType;
        _tmpGoalType = _cursor.getInt(_cursorIndexOfGoalType);
        final int _tmpThreshold;
        _tmpThreshold = _cursor.getInt(_cursorIndexOfThreshold);
        final String _tmpStartDate;
        if (_cursor.isNull(_cursorIndexOfStartDate)) {
          _tmpStartDate = null;
        } else {
          _tmpStartDate = _cursor.getString(_cursorIndexOfStartDate);
        }
        final boolean _tmpActive;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfActive);
        _tmpActive = _tmp != 0;
        _result = new MedicationUserGoals(_tmpGoalType,_tmpThreshold,_tmpStartDate,_tmpActive);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // LiveData of every achieved-goal row, in the order SQLite returns them. It refreshes after any
  // write to medication_achieved_goals.
  @Override
  public LiveData<List<MedicationAchievedGoals>> getLiveUserMedicationAchievedGoals() {
    final String _sql = "SELECT * FROM medication_achieved_goals";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"medication_achieved_goals"},false,new Callable<List<MedicationAchievedGoals>>() {
      @Override
      public List<MedicationAchievedGoals> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfAchieved = CursorUtil.getColumnIndexOrThrow(_cursor, "achieved");
          final int _cursorIndexOfGoalType = CursorUtil.getColumnIndexOrThrow(_cursor, "goal_type");
          final int _cursorIndexOfDateAchieved = CursorUtil.getColumnIndexOrThrow(_cursor, "date_achieved");
          final List<MedicationAchievedGoals> _result = new ArrayList<MedicationAchievedGoals>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MedicationAchievedGoals _item;
            final String _tmpDate;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmpDate = null;
            } else {
              _tmpDate = _cursor.getString(_cursorIndexOfDate);
            }
            final boolean _tmpAchieved;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAchieved);
            // achieved is read back as true for any non-zero stored value.
            _tmpAchieved = _tmp != 0;
            final int _tmpGoalType;
            _tmpGoalType = _cursor.getInt(_cursorIndexOfGoalType);
            final String _tmpDateAchieved;
            if (_cursor.isNull(_cursorIndexOfDateAchieved)) {
              _tmpDateAchieved = null;
            } else {
              _tmpDateAchieved = _cursor.getString(_cursorIndexOfDateAchieved);
            }
            _item = new MedicationAchievedGoals(_tmpDate,_tmpAchieved,_tmpGoalType,_tmpDateAchieved);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns the achieved-goal row of one type with the greatest date at or before the given date,
  // or null. The comparison and the sort are on the stored text.
  @Override
  public MedicationAchievedGoals getLastUserMedicationAchievedGoalsSync(final int type,
      final String date) {
    final String _sql = "SELECT * FROM medication_achieved_goals WHERE goal_type = ? AND date <= ? ORDER BY date DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, type);
    _argIndex = 2;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfAchieved = CursorUtil.getColumnIndexOrThrow(_cursor, "achieved");
      final int _cursorIndexOfGoalType = CursorUtil.getColumnIndexOrThrow(_cursor, "goal_type");
      final int _cursorIndexOfDateAchieved = CursorUtil.getColumnIndexOrThrow(_cursor, "date_achieved");
      final MedicationAchievedGoals _result;
      if(_cursor.moveToFirst()) {
        final String _tmpDate;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmpDate = null;
        } else {
          _tmpDate = _cursor.getString(_cursorIndexOfDate);
        }
        final boolean _tmpAchieved;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAchieved);
        _tmpAchieved = _tmp != 0;
        final int _tmpGoalType;
        _tmpGoalType = _cursor.getInt(_cursorIndexOfGoalType);
        final String _tmpDateAchieved;
        if (_cursor.isNull(_cursorIndexOfDateAchieved)) {
          _tmpDateAchieved = null;
        } else {
          _tmpDateAchieved = _cursor.getString(_cursorIndexOfDateAchieved);
        }
        _result = new MedicationAchievedGoals(_tmpDate,_tmpAchieved,_tmpGoalType,_tmpDateAchieved);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // LiveData of the achieved-goal row of one type whose date equals the given string exactly. It
  // emits null when there is none or when the date is null.
  @Override
  public LiveData<MedicationAchievedGoals> getSpecificUserMedicationAchievedGoalsLive(
      final int type, final String date) {
    final String _sql = "SELECT * FROM medication_achieved_goals WHERE goal_type = ? AND date = ? ORDER BY date DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, type);
    _argIndex = 2;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"medication_achieved_goals"},false,new Callable<MedicationAchievedGoals>() {
      @Override
      public MedicationAchievedGoals call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfAchieved = CursorUtil.getColumnIndexOrThrow(_cursor, "achieved");
          final int _cursorIndexOfGoalType = CursorUtil.getColumnIndexOrThrow(_cursor, "goal_type");
          final int _cursorIndexOfDateAchieved = CursorUtil.getColumnIndexOrThrow(_cursor, "date_achieved");
          final MedicationAchievedGoals _result;
          if(_cursor.moveToFirst()) {
            final String _tmpDate;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmpDate = null;
            } else {
              _tmpDate = _cursor.getString(_cursorIndexOfDate);
            }
            final boolean _tmpAchieved;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAchieved);
            _tmpAchieved = _tmp != 0;
            final int _tmpGoalType;
            _tmpGoalType = _cursor.getInt(_cursorIndexOfGoalType);
            final String _tmpDateAchieved;
            if (_cursor.isNull(_cursorIndexOfDateAchieved)) {
              _tmpDateAchieved = null;
            } else {
              _tmpDateAchieved = _cursor.getString(_cursorIndexOfDateAchieved);
            }
            _result = new MedicationAchievedGoals(_tmpDate,_tmpAchieved,_tmpGoalType,_tmpDateAchieved);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Blocking form of the query above. It returns the first row of the type with exactly that date,
  // or null.
  @Override
  public MedicationAchievedGoals getSpecificUserMedicationAchievedGoalsSync(final int type,
      final String date) {
    final String _sql = "SELECT * FROM medication_achieved_goals WHERE goal_type = ? AND date = ? ORDER BY date DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, type);
    _argIndex = 2;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfAchieved = CursorUtil.getColumnIndexOrThrow(_cursor, "achieved");
      final int _cursorIndexOfGoalType = CursorUtil.getColumnIndexOrThrow(_cursor, "goal_type");
      final int _cursorIndexOfDateAchieved = CursorUtil.getColumnIndexOrThrow(_cursor, "date_achieved");
      final MedicationAchievedGoals _result;
      if(_cursor.moveToFirst()) {
        final String _tmpDate;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmpDate = null;
        } else {
          _tmpDate = _cursor.getString(_cursorIndexOfDate);
        }
        final boolean _tmpAchieved;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAchieved);
        _tmpAchieved = _tmp != 0;
        final int _tmpGoalType;
        _tmpGoalType = _cursor.getInt(_cursorIndexOfGoalType);
        final String _tmpDateAchieved;
        if (_cursor.isNull(_cursorIndexOfDateAchieved)) {
          _tmpDateAchieved = null;
        } else {
          _tmpDateAchieved = _cursor.getString(_cursorIndexOfDateAchieved);
        }
        _result = new MedicationAchievedGoals(_tmpDate,_tmpAchieved,_tmpGoalType,_tmpDateAchieved);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reports no converter classes that must be supplied when the database is built. The converters
  // used here are reached through their INSTANCE singletons.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Fills each list in _map with the dosage rows whose medication_id equals that list's key. If
  // there are more keys than the bind-parameter limit allows, they are split into chunks and this
  // method recurses on each chunk. The inner maps share the caller's list objects, so rows added
  // during the recursion appear in _map. With a limit of 999, for example, 2100 keys run as
  // queries of 999, 999 and 102 keys.
  private void __fetchRelationshipmedicationDosageV2AscomEvvolorMedicationModelsMedicationDosage(
      final LongSparseArray<ArrayList<MedicationDosage>> _map) {
    // No keys means no query, which avoids an IN list with zero placeholders.
    if (_map.isEmpty()) {
      return;
    }
    // Only the top-level call can exceed the limit. Each chunk passed down holds at most the
    // limit, so the recursion goes one level deep.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<ArrayList<MedicationDosage>> _tmpInnerMap = new LongSparseArray<ArrayList<MedicationDosage>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // Copies the key together with the caller's list object, not a new list, so results found
        // for the chunk reach the original map.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // A full chunk is queried at once, and a new map is started for the following keys.
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipmedicationDosageV2AscomEvvolorMedicationModelsMedicationDosage(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<MedicationDosage>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Flushes the last, partly filled chunk. Without it, the keys after the last full chunk
      // would get no rows.
      if (_tmpIndex > 0) {
        __fetchRelationshipmedicationDosageV2AscomEvvolorMedicationModelsMedicationDosage(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `medication_id`,`updated_at_local`,`amount`,`all_dosage_amounts`,`unit_id`,`is_maintenance_dosage`,`medication_start_date` FROM `medication_dosage_v2` WHERE `medication_id` IN (");
    final int _inputSize = _map.size();
    // Appends one ? per key, so the IN list and the bind loop below have the same length.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the key count, because this query has no other placeholders.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds the keys in the map's index order, one per placeholder, starting at 1.
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // Uses getColumnIndex instead of the throwing lookup. If the key column is absent, the lists
      // stay empty.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "medication_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      // The fixed indexes follow the explicit SELECT column list above. They stay correct only as
      // long as that list keeps its order.
      final int _cursorIndexOfMedicationId_1 = 0;
      final int _cursorIndexOfUpdatedAtLocal = 1;
      final int _cursorIndexOfAmount = 2;
      final int _cursorIndexOfAllAmounts = 3;
      final int _cursorIndexOfUnitId = 4;
      final int _cursorIndexOfIsMaintenanceDosage = 5;
      final int _cursorIndexOfMedicationStartDate = 6;
      while(_cursor.moveToNext()) {
        // Rows with a NULL key cannot belong to any list and are skipped.
        if (!_cursor.isNull(_itemKeyIndex)) {
          final long _tmpKey;
          _tmpKey = _cursor.getLong(_itemKeyIndex);
          // Finds the destination list. A row whose id is not in this map is skipped.
          final ArrayList<MedicationDosage> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final MedicationDosage _item_1;
            final int _tmpMedicationId;
            _tmpMedicationId = _cursor.getInt(_cursorIndexOfMedicationId_1);
            final String _tmpUpdatedAtLocal;
            if (_cursor.isNull(_cursorIndexOfUpdatedAtLocal)) {
              _tmpUpdatedAtLocal = null;
            } else {
              _tmpUpdatedAtLocal = _cursor.getString(_cursorIndexOfUpdatedAtLocal);
            }
            final EncryptionFloatField _tmpAmount;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfAmount)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfAmount);
            }
            // Decodes the amount, the amount list and the unit exactly as the single-row dosage
            // queries do.
            _tmpAmount = FieldEncryption.INSTANCE.floatDecryption(_tmp);
            final ArrayList<Double> _tmpAllAmounts;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfAllAmounts)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfAllAmounts);
            }
            _tmpAllAmounts = FieldEncryption.INSTANCE.listDoubleDecryption(_tmp_1);
            final EncryptionIntField _tmpUnitId;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfUnitId)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfUnitId);
            }
            _tmpUnitId = FieldEncryption.INSTANCE.intDecryption(_tmp_2);
            final int _tmpIsMaintenanceDosage;
            _tmpIsMaintenanceDosage = _cursor.getInt(_cursorIndexOfIsMaintenanceDosage);
            final String _tmpMedicationStartDate;
            if (_cursor.isNull(_cursorIndexOfMedicationStartDate)) {
              _tmpMedicationStartDate = null;
            } else {
              _tmpMedicationStartDate = _cursor.getString(_cursorIndexOfMedicationStartDate);
            }
            _item_1 = new MedicationDosage(_tmpMedicationId,_tmpUpdatedAtLocal,_tmpAmount,_tmpAllAmounts,_tmpUnitId,_tmpIsMaintenanceDosage,_tmpMedicationStartDate);
            // Appending to the shared list is what makes the row visible in the caller's join
            // item. The rows arrive in whatever order SQLite returns them.
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      _cursor.close();
    }
  }

  // Same batching and fill-in-place scheme as the dosage fetch, applied to schedule rows. Each
  // list receives every schedule row whose medication_id equals its key, in the order SQLite
  // returns them.
  private void __fetchRelationshipmedicationScheduleV2AscomEvvolorMedicationModelsMedicationSchedule(
      final LongSparseArray<ArrayList<MedicationSchedule>> _map) {
    // An empty map returns before any SQL is built.
    if (_map.isEmpty()) {
      return;
    }
    // Keys above the bind-parameter limit are split into chunks no larger than the limit, and each
    // chunk is fetched by a recursive call.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<ArrayList<MedicationSchedule>> _tmpInnerMap = new LongSparseArray<ArrayList<MedicationSchedule>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipmedicationScheduleV2AscomEvvolorMedicationModelsMedicationSchedule(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<MedicationSchedule>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Sends the remaining keys of the last, incomplete chunk.
      if (_tmpIndex > 0) {
        __fetchRelationshipmedicationScheduleV2AscomEvvolorMedicationModelsMedicationSchedule(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `medication_id`,`schedule_type`,`updated_at_local`,`week_days`,`tiers`,`times`,`frequency`,`interval_start_date` FROM `medication_schedule_v2` WHERE `medication_id` IN (");
    final int _inputSize = _map.size();
    // One placeholder per key, bound in the loop below.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // If the key column is missing from the result, the method returns and the lists stay empty.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "medication_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      // The fixed positions mirror the SELECT list: medication_id is at 0 and interval_start_date
      // at 7.
      final int _cursorIndexOfMedicationId_1 = 0;
      final int _cursorIndexOfScheduleType = 1;
      final int _cursorIndexOfUpdatedAtLocal = 2;
      final int _cursorIndexOfWeekDays = 3;
      final int _cursorIndexOfTiers = 4;
      final int _cursorIndexOfTimes = 5;
      final int _cursorIndexOfFrequency = 6;
      final int _cursorIndexOfIntervalStartDate = 7;
      while(_cursor.moveToNext()) {
        if (!_cursor.isNull(_itemKeyIndex)) {
          final long _tmpKey;
          _tmpKey = _cursor.getLong(_itemKeyIndex);
          // Only ids present in this chunk's map receive rows.
          final ArrayList<MedicationSchedule> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final MedicationSchedule _item_1;
            final int _tmpMedicationId;
            _tmpMedicationId = _cursor.getInt(_cursorIndexOfMedicationId_1);
            final int _tmpScheduleType;
            _tmpScheduleType = _cursor.getInt(_cursorIndexOfScheduleType);
            final String _tmpUpdatedAtLocal;
            if (_cursor.isNull(_cursorIndexOfUpdatedAtLocal)) {
              _tmpUpdatedAtLocal = null;
            } else {
              _tmpUpdatedAtLocal = _cursor.getString(_cursorIndexOfUpdatedAtLocal);
            }
            final List<Integer> _tmpWeekDays;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfWeekDays)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfWeekDays);
            }
            // Week days, tiers and times are rebuilt with the same converters the direct schedule
            // queries use.
            _tmpWeekDays = RoomTypeConverters.INSTANCE.stringToIntList(_tmp);
            final List<String> _tmpTiers;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfTiers)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfTiers);
            }
            _tmpTiers = RoomTypeConverters.INSTANCE.stringToStringList(_tmp_1);
            final List<String> _tmpTimes;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfTimes)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfTimes);
            }
            _tmpTimes = RoomTypeConverters.INSTANCE.stringToStringList(_tmp_2);
            final int _tmpFrequency;
            _tmpFrequency = _cursor.getInt(_cursorIndexOfFrequency);
            final String _tmpIntervalStartDate;
            if (_cursor.isNull(_cursorIndexOfIntervalStartDate)) {
              _tmpIntervalStartDate = null;
            } else {
              _tmpIntervalStartDate = _cursor.getString(_cursorIndexOfIntervalStartDate);
            }
            _item_1 = new MedicationSchedule(_tmpMedicationId,_tmpScheduleType,_tmpUpdatedAtLocal,_tmpWeekDays,_tmpTiers,_tmpTimes,_tmpFrequency,_tmpIntervalStartDate);
            // Adds the schedule to the list shared with the join item for this medication id.
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
