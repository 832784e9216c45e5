/*
 * Implements the medications Room database by building the SQLite open helper for schema version
 * 4, which creates seven tables, drops them for destructive migrations and checks them after
 * creation or migration. RoomOpenHelper drives the delegate below: on a new file it calls
 * createAllTables, validation and onCreate; on upgrade it calls onPreMigrate, the migrations,
 * validation and onPostMigrate; onOpen runs last. The same seven table names appear in the create,
 * drop, validate, invalidation-tracker and clearAllTables code, so adding or renaming a table
 * means changing all of them. One DAO is created lazily and shared by all callers.
 */
package com.evvolor.medication.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MedicationsDatabase_Impl extends MedicationsDatabase {
   /**
    * Holds the single DAO instance; it is volatile so medications() can return it without locking
    * once it exists.
    */
   private volatile MedicationDao _medicationDao;

   @Override // androidx.room.RoomDatabase
   protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
      // The 4 is the schema version. A version change with no migration supplied to the builder
      // fails unless destructive fallback is enabled, in which case dropAllTables and
      // createAllTables run.
      SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {

         @Override // androidx.room.RoomOpenHelper.Delegate
         public void createAllTables(SupportSQLiteDatabase _db) {
            // _id is an auto-incremented surrogate key, while the unique index on the next line
            // stops two rows from sharing a medication_id.
            _db.execSQL("CREATE TABLE IF NOT EXISTS `available_medications_v2` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `medication_id` INTEGER NOT NULL, `available_units` TEXT, `form_id` INTEGER NOT NULL, `block_future_reporting` INTEGER NOT NULL, `default_dosage` INTEGER, `show_dosage_update` INTEGER, `available_dosages` TEXT, `default_schedule_type` INTEGER, `default_interval_value` INTEGER)");
            _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_available_medications_v2_medication_id` ON `available_medications_v2` (`medication_id`)");
            // One row per medication per updated_at_local, so a medication can keep a history of
            // dosages. The foreign key requires a matching search_medications_v2 row, and deleting
            // that row deletes its dosages once foreign keys are enabled in onOpen.
            _db.execSQL("CREATE TABLE IF NOT EXISTS `medication_dosage_v2` (`medication_id` INTEGER NOT NULL, `updated_at_local` TEXT NOT NULL, `amount` TEXT NOT NULL, `all_dosage_amounts` TEXT, `unit_id` TEXT NOT NULL, `is_maintenance_dosage` INTEGER NOT NULL, `medication_start_date` TEXT NOT NULL, PRIMARY KEY(`medication_id`, `updated_at_local`), FOREIGN KEY(`medication_id`) REFERENCES `search_medications_v2`(`medication_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
            _db.execSQL("CREATE TABLE IF NOT EXISTS `search_medications_v2` (`medication_id` INTEGER NOT NULL, `ingredients` TEXT, `brand_name` TEXT, `name` TEXT, `unit_id` TEXT NOT NULL, `type` INTEGER NOT NULL, `available_dosages` TEXT, PRIMARY KEY(`medication_id`))");
            // Keyed by medication_id and reported_for, so there is one report per medication per
            // reported_for value. This table has no foreign key, so its rows stay when the
            // medication is deleted from search_medications_v2.
            _db.execSQL("CREATE TABLE IF NOT EXISTS `medication_measurement_v2` (`medication_id` INTEGER NOT NULL, `dosage_amount` TEXT NOT NULL, `dosage_unit_id` TEXT NOT NULL, `last_dosage_change` TEXT, `tier_id` INTEGER NOT NULL, `time` TEXT NOT NULL, `reported_for` TEXT NOT NULL, `reported_at` TEXT NOT NULL, `taken_at` TEXT, `status_id` INTEGER NOT NULL, `one_time_schedule_update` TEXT, `one_time_schedule_date_update` TEXT, `server_id` INTEGER, PRIMARY KEY(`medication_id`, `reported_for`))");
            // Uses the same history-style key and cascading foreign key as medication_dosage_v2.
            _db.execSQL("CREATE TABLE IF NOT EXISTS `medication_schedule_v2` (`medication_id` INTEGER NOT NULL, `schedule_type` INTEGER NOT NULL, `updated_at_local` TEXT NOT NULL, `week_days` TEXT, `tiers` TEXT, `times` TEXT, `frequency` INTEGER NOT NULL, `interval_start_date` TEXT, PRIMARY KEY(`medication_id`, `updated_at_local`), FOREIGN KEY(`medication_id`) REFERENCES `search_medications_v2`(`medication_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
            // One goal row per goal_type and start_date. Neither goal table links to the
            // medication tables.
            _db.execSQL("CREATE TABLE IF NOT EXISTS `medication_user_goals` (`goal_type` INTEGER NOT NULL, `threshold` INTEGER NOT NULL, `start_date` TEXT NOT NULL, `active` INTEGER NOT NULL, PRIMARY KEY(`goal_type`, `start_date`))");
            _db.execSQL("CREATE TABLE IF NOT EXISTS `medication_achieved_goals` (`date` TEXT NOT NULL, `achieved` INTEGER NOT NULL, `goal_type` INTEGER NOT NULL, `date_achieved` TEXT, PRIMARY KEY(`goal_type`, `date`))");
            // Room's bookkeeping table. The hash stored in row 42 must equal the identity string
            // passed to RoomOpenHelper below, or opening an existing file fails instead of reading
            // tables of the wrong shape.
            _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '703b7604713662c6ccaaa2cc5e1d2fed')");
         }

         @Override // androidx.room.RoomOpenHelper.Delegate
         public void dropAllTables(SupportSQLiteDatabase _db) {
            _db.execSQL("DROP TABLE IF EXISTS `available_medications_v2`");
            _db.execSQL("DROP TABLE IF EXISTS `medication_dosage_v2`");
            _db.execSQL("DROP TABLE IF EXISTS `search_medications_v2`");
            _db.execSQL("DROP TABLE IF EXISTS `medication_measurement_v2`");
            _db.execSQL("DROP TABLE IF EXISTS `medication_schedule_v2`");
            _db.execSQL("DROP TABLE IF EXISTS `medication_user_goals`");
            _db.execSQL("DROP TABLE IF EXISTS `medication_achieved_goals`");
            // mCallbacks may be null, in which case no callback runs; the same guard is used in
            // onCreate and onOpen.
            if (MedicationsDatabase_Impl.this.mCallbacks != null) {
               int _size = MedicationsDatabase_Impl.this.mCallbacks.size();
               for (int _i = 0; _i < _size; _i++) {
                  ((RoomDatabase.Callback) MedicationsDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
               }
            }
         }

         @Override // androidx.room.RoomOpenHelper.Delegate
         public void onCreate(SupportSQLiteDatabase _db) {
            if (MedicationsDatabase_Impl.this.mCallbacks != null) {
               int _size = MedicationsDatabase_Impl.this.mCallbacks.size();
               for (int _i = 0; _i < _size; _i++) {
                  ((RoomDatabase.Callback) MedicationsDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
               }
            }
         }

         @Override // androidx.room.RoomOpenHelper.Delegate
         public void onOpen(SupportSQLiteDatabase _db) {
            // Stores the open database first so the invalidation tracker and callbacks below can
            // reach it through the RoomDatabase.
            MedicationsDatabase_Impl.this.mDatabase = _db;
            _db.execSQL("PRAGMA foreign_keys = ON");
            // Sets up change tracking on this connection so observers of the tables listed in
            // createInvalidationTracker hear about writes.
            MedicationsDatabase_Impl.this.internalInitInvalidationTracker(_db);
            if (MedicationsDatabase_Impl.this.mCallbacks != null) {
               int _size = MedicationsDatabase_Impl.this.mCallbacks.size();
               for (int _i = 0; _i < _size; _i++) {
                  ((RoomDatabase.Callback) MedicationsDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
               }
            }
         }

         @Override // androidx.room.RoomOpenHelper.Delegate
         public void onPreMigrate(SupportSQLiteDatabase _db) {
            DBUtil.dropFtsSyncTriggers(_db);
         }

         @Override // androidx.room.RoomOpenHelper.Delegate
         public void onPostMigrate(SupportSQLiteDatabase _db) {
         }

         @Override // androidx.room.RoomOpenHelper.Delegate
         public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
            HashMap<String, TableInfo.Column> _columnsAvailablemedicationsv2 = new HashMap<>(10);
            // The Column arguments are name, SQL type, not-null, position in the primary key (0
            // when not part of it) and default value. _id gets 1 as the only key column.
            _columnsAvailablemedicationsv2.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
            _columnsAvailablemedicationsv2.put("medication_id", new TableInfo.Column("medication_id", "INTEGER", true, 0, null, 1));
            _columnsAvailablemedicationsv2.put("available_units", new TableInfo.Column("available_units", "TEXT", false, 0, null, 1));
            _columnsAvailablemedicationsv2.put("form_id", new TableInfo.Column("form_id", "INTEGER", true, 0, null, 1));
            _columnsAvailablemedicationsv2.put("block_future_reporting", new TableInfo.Column("block_future_reporting", "INTEGER", true, 0, null, 1));
            _columnsAvailablemedicationsv2.put("default_dosage", new TableInfo.Column("default_dosage", "INTEGER", false, 0, null, 1));
            _columnsAvailablemedicationsv2.put("show_dosage_update", new TableInfo.Column("show_dosage_update", "INTEGER", false, 0, null, 1));
            _columnsAvailablemedicationsv2.put("available_dosages", new TableInfo.Column("available_dosages", "TEXT", false, 0, null, 1));
            _columnsAvailablemedicationsv2.put("default_schedule_type", new TableInfo.Column("default_schedule_type", "INTEGER", false, 0, null, 1));
            _columnsAvailablemedicationsv2.put("default_interval_value", new TableInfo.Column("default_interval_value", "INTEGER", false, 0, null, 1));
            HashSet<TableInfo.ForeignKey> _foreignKeysAvailablemedicationsv2 = new HashSet<>(0);
            HashSet<TableInfo.Index> _indicesAvailablemedicationsv2 = new HashSet<>(1);
            // Must match the CREATE UNIQUE INDEX statement exactly: same name, unique flag, column
            // and ASC order, or validation fails.
            _indicesAvailablemedicationsv2.add(new TableInfo.Index("index_available_medications_v2_medication_id", true, Arrays.asList("medication_id"), Arrays.asList("ASC")));
            TableInfo _infoAvailablemedicationsv2 = new TableInfo("available_medications_v2", _columnsAvailablemedicationsv2, _foreignKeysAvailablemedicationsv2, _indicesAvailablemedicationsv2);
            TableInfo _existingAvailablemedicationsv2 = TableInfo.read(_db, "available_medications_v2");
            // The Expected and Found blocks in the message show which columns, foreign keys or
            // indexes differ from the file.
            if (!_infoAvailablemedicationsv2.equals(_existingAvailablemedicationsv2)) {
               return new RoomOpenHelper.ValidationResult(false, "available_medications_v2(com.evvolor.medication.models.Medication).\n Expected:\n" + _infoAvailablemedicationsv2 + "\n Found:\n" + _existingAvailablemedicationsv2);
            }
            HashMap<String, TableInfo.Column> _columnsMedicationdosagev2 = new HashMap<>(7);
            _columnsMedicationdosagev2.put("medication_id", new TableInfo.Column("medication_id", "INTEGER", true, 1, null, 1));
            // updated_at_local has key position 2 because it is the second column of PRIMARY
            // KEY(medication_id, updated_at_local).
            _columnsMedicationdosagev2.put("updated_at_local", new TableInfo.Column("updated_at_local", "TEXT", true, 2, null, 1));
            _columnsMedicationdosagev2.put("amount", new TableInfo.Column("amount", "TEXT", true, 0, null, 1));
            _columnsMedicationdosagev2.put("all_dosage_amounts", new TableInfo.Column("all_dosage_amounts", "TEXT", false, 0, null, 1));
            _columnsMedicationdosagev2.put("unit_id", new TableInfo.Column("unit_id", "TEXT", true, 0, null, 1));
            _columnsMedicationdosagev2.put("is_maintenance_dosage", new TableInfo.Column("is_maintenance_dosage", "INTEGER", true, 0, null, 1));
            _columnsMedicationdosagev2.put("medication_start_date", new TableInfo.Column("medication_start_date", "TEXT", true, 0, null, 1));
            HashSet<TableInfo.ForeignKey> _foreignKeysMedicationdosagev2 = new HashSet<>(1);
            // The arguments are parent table, ON DELETE action, ON UPDATE action, local columns
            // and parent columns, matching the clause in createAllTables.
            _foreignKeysMedicationdosagev2.add(new TableInfo.ForeignKey("search_medications_v2", "CASCADE", "NO ACTION", Arrays.asList("medication_id"), Arrays.asList("medication_id")));
            HashSet<TableInfo.Index> _indicesMedicationdosagev2 = new HashSet<>(0);
            TableInfo _infoMedicationdosagev2 = new TableInfo("medication_dosage_v2", _columnsMedicationdosagev2, _foreignKeysMedicationdosagev2, _indicesMedicationdosagev2);
            TableInfo _existingMedicationdosagev2 = TableInfo.read(_db, "medication_dosage_v2");
            if (!_infoMedicationdosagev2.equals(_existingMedicationdosagev2)) {
               return new RoomOpenHelper.ValidationResult(false, "medication_dosage_v2(com.evvolor.medication.models.MedicationDosage).\n Expected:\n" + _infoMedicationdosagev2 + "\n Found:\n" + _existingMedicationdosagev2);
            }
            HashMap<String, TableInfo.Column> _columnsSearchmedicationsv2 = new HashMap<>(7);
            _columnsSearchmedicationsv2.put("medication_id", new TableInfo.Column("medication_id", "INTEGER", true, 1, null, 1));
            _columnsSearchmedicationsv2.put("ingredients", new TableInfo.Column("ingredients", "TEXT", false, 0, null, 1));
            _columnsSearchmedicationsv2.put("brand_name", new TableInfo.Column("brand_name", "TEXT", false, 0, null, 1));
            _columnsSearchmedicationsv2.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
            _columnsSearchmedicationsv2.put("unit_id", new TableInfo.Column("unit_id", "TEXT", true, 0, null, 1));
            _columnsSearchmedicationsv2.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
            _columnsSearchmedicationsv2.put("available_dosages", new TableInfo.Column("available_dosages", "TEXT", false, 0, null, 1));
            HashSet<TableInfo.ForeignKey> _foreignKeysSearchmedicationsv2 = new HashSet<>(0);
            HashSet<TableInfo.Index> _indicesSearchmedicationsv2 = new HashSet<>(0);
            TableInfo _infoSearchmedicationsv2 = new TableInfo("search_medications_v2", _columnsSearchmedicationsv2, _foreignKeysSearchmedicationsv2, _indicesSearchmedicationsv2);
            TableInfo _existingSearchmedicationsv2 = TableInfo.read(_db, "search_medications_v2");
            if (!_infoSearchmedicationsv2.equals(_existingSearchmedicationsv2)) {
               return new RoomOpenHelper.ValidationResult(false, "search_medications_v2(com.evvolor.medication.models.MedicationSearchItem).\n Expected:\n" + _infoSearchmedicationsv2 + "\n Found:\n" + _existingSearchmedicationsv2);
            }
            HashMap<String, TableInfo.Column> _columnsMedicationmeasurementv2 = new HashMap<>(13);
            _columnsMedicationmeasurementv2.put("medication_id", new TableInfo.Column("medication_id", "INTEGER", true, 1, null, 1));
            _columnsMedicationmeasurementv2.put("dosage_amount", new TableInfo.Column("dosage_amount", "TEXT", true, 0, null, 1));
            _columnsMedicationmeasurementv2.put("dosage_unit_id", new TableInfo.Column("dosage_unit_id", "TEXT", true, 0, null, 1));
            _columnsMedicationmeasurementv2.put("last_dosage_change", new TableInfo.Column("last_dosage_change", "TEXT", false, 0, null, 1));
            _columnsMedicationmeasurementv2.put("tier_id", new TableInfo.Column("tier_id", "INTEGER", true, 0, null, 1));
            _columnsMedicationmeasurementv2.put("time", new TableInfo.Column("time", "TEXT", true, 0, null, 1));
            // reported_for has key position 2 even though it is declared seventh, because
            // positions follow the PRIMARY KEY clause, not column order.
            _columnsMedicationmeasurementv2.put("reported_for", new TableInfo.Column("reported_for", "TEXT", true, 2, null, 1));
            _columnsMedicationmeasurementv2.put("reported_at", new TableInfo.Column("reported_at", "TEXT", true, 0, null, 1));
            _columnsMedicationmeasurementv2.put("taken_at", new TableInfo.Column("taken_at", "TEXT", false, 0, null, 1));
            _columnsMedicationmeasurementv2.put("status_id", new TableInfo.Column("status_id", "INTEGER", true, 0, null, 1));
            _columnsMedicationmeasurementv2.put("one_time_schedule_update", new TableInfo.Column("one_time_schedule_update", "TEXT", false, 0, null, 1));
            _columnsMedicationmeasurementv2.put("one_time_schedule_date_update", new TableInfo.Column("one_time_schedule_date_update", "TEXT", false, 0, null, 1));
            _columnsMedicationmeasurementv2.put("server_id", new TableInfo.Column("server_id", "INTEGER", false, 0, null, 1));
            HashSet<TableInfo.ForeignKey> _foreignKeysMedicationmeasurementv2 = new HashSet<>(0);
            HashSet<TableInfo.Index> _indicesMedicationmeasurementv2 = new HashSet<>(0);
            TableInfo _infoMedicationmeasurementv2 = new TableInfo("medication_measurement_v2", _columnsMedicationmeasurementv2, _foreignKeysMedicationmeasurementv2, _indicesMedicationmeasurementv2);
            TableInfo _existingMedicationmeasurementv2 = TableInfo.read(_db, "medication_measurement_v2");
            if (!_infoMedicationmeasurementv2.equals(_existingMedicationmeasurementv2)) {
               return new RoomOpenHelper.ValidationResult(false, "medication_measurement_v2(com.evvolor.medication.models.MedicationMeasurement).\n Expected:\n" + _infoMedicationmeasurementv2 + "\n Found:\n" + _existingMedicationmeasurementv2);
            }
            HashMap<String, TableInfo.Column> _columnsMedicationschedulev2 = new HashMap<>(8);
            _columnsMedicationschedulev2.put("medication_id", new TableInfo.Column("medication_id", "INTEGER", true, 1, null, 1));
            _columnsMedicationschedulev2.put("schedule_type", new TableInfo.Column("schedule_type", "INTEGER", true, 0, null, 1));
            _columnsMedicationschedulev2.put("updated_at_local", new TableInfo.Column("updated_at_local", "TEXT", true, 2, null, 1));
            _columnsMedicationschedulev2.put("week_days", new TableInfo.Column("week_days", "TEXT", false, 0, null, 1));
            _columnsMedicationschedulev2.put("tiers", new TableInfo.Column("tiers", "TEXT", false, 0, null, 1));
            _columnsMedicationschedulev2.put("times", new TableInfo.Column("times", "TEXT", false, 0, null, 1));
            _columnsMedicationschedulev2.put("frequency", new TableInfo.Column("frequency", "INTEGER", true, 0, null, 1));
            _columnsMedicationschedulev2.put("interval_start_date", new TableInfo.Column("interval_start_date", "TEXT", false, 0, null, 1));
            HashSet<TableInfo.ForeignKey> _foreignKeysMedicationschedulev2 = new HashSet<>(1);
            // Must stay identical to the foreign key clause on medication_schedule_v2 in
            // createAllTables.
            _foreignKeysMedicationschedulev2.add(new TableInfo.ForeignKey("search_medications_v2", "CASCADE", "NO ACTION", Arrays.asList("medication_id"), Arrays.asList("medication_id")));
            HashSet<TableInfo.Index> _indicesMedicationschedulev2 = new HashSet<>(0);
            TableInfo _infoMedicationschedulev2 = new TableInfo("medication_schedule_v2", _columnsMedicationschedulev2, _foreignKeysMedicationschedulev2, _indicesMedicationschedulev2);
            TableInfo _existingMedicationschedulev2 = TableInfo.read(_db, "medication_schedule_v2");
            if (!_infoMedicationschedulev2.equals(_existingMedicationschedulev2)) {
               return new RoomOpenHelper.ValidationResult(false, "medication_schedule_v2(com.evvolor.medication.models.MedicationSchedule).\n Expected:\n" + _infoMedicationschedulev2 + "\n Found:\n" + _existingMedicationschedulev2);
            }
            HashMap<String, TableInfo.Column> _columnsMedicationusergoals = new HashMap<>(4);
            _columnsMedicationusergoals.put("goal_type", new TableInfo.Column("goal_type", "INTEGER", true, 1, null, 1));
            _columnsMedicationusergoals.put("threshold", new TableInfo.Column("threshold", "INTEGER", true, 0, null, 1));
            _columnsMedicationusergoals.put("start_date", new TableInfo.Column("start_date", "TEXT", true, 2, null, 1));
            _columnsMedicationusergoals.put("active", new TableInfo.Column("active", "INTEGER", true, 0, null, 1));
            HashSet<TableInfo.ForeignKey> _foreignKeysMedicationusergoals = new HashSet<>(0);
            HashSet<TableInfo.Index> _indicesMedicationusergoals = new HashSet<>(0);
            TableInfo _infoMedicationusergoals = new TableInfo("medication_user_goals", _columnsMedicationusergoals, _foreignKeysMedicationusergoals, _indicesMedicationusergoals);
            TableInfo _existingMedicationusergoals = TableInfo.read(_db, "medication_user_goals");
            if (!_infoMedicationusergoals.equals(_existingMedicationusergoals)) {
               return new RoomOpenHelper.ValidationResult(false, "medication_user_goals(com.evvolor.medication.goals.models.MedicationUserGoals).\n Expected:\n" + _infoMedicationusergoals + "\n Found:\n" + _existingMedicationusergoals);
            }
            HashMap<String, TableInfo.Column> _columnsMedicationachievedgoals = new HashMap<>(4);
            // date is declared first but has key position 2, because the key is PRIMARY
            // KEY(goal_type, date); goal_type below has position 1.
            _columnsMedicationachievedgoals.put("date", new TableInfo.Column("date", "TEXT", true, 2, null, 1));
            _columnsMedicationachievedgoals.put("achieved", new TableInfo.Column("achieved", "INTEGER", true, 0, null, 1));
            _columnsMedicationachievedgoals.put("goal_type", new TableInfo.Column("goal_type", "INTEGER", true, 1, null, 1));
            _columnsMedicationachievedgoals.put("date_achieved", new TableInfo.Column("date_achieved", "TEXT", false, 0, null, 1));
            HashSet<TableInfo.ForeignKey> _foreignKeysMedicationachievedgoals = new HashSet<>(0);
            HashSet<TableInfo.Index> _indicesMedicationachievedgoals = new HashSet<>(0);
            TableInfo _infoMedicationachievedgoals = new TableInfo("medication_achieved_goals", _columnsMedicationachievedgoals, _foreignKeysMedicationachievedgoals, _indicesMedicationachievedgoals);
            TableInfo _existingMedicationachievedgoals = TableInfo.read(_db, "medication_achieved_goals");
            if (!_infoMedicationachievedgoals.equals(_existingMedicationachievedgoals)) {
               return new RoomOpenHelper.ValidationResult(false, "medication_achieved_goals(com.evvolor.medication.goals.models.MedicationAchievedGoals).\n Expected:\n" + _infoMedicationachievedgoals + "\n Found:\n" + _existingMedicationachievedgoals);
            }
            // Reached only when all seven tables matched.
            return new RoomOpenHelper.ValidationResult(true, null);
         }
      }, "703b7604713662c6ccaaa2cc5e1d2fed", "a0f5057ce65c38dc590fff85e0ee7a6c");
      // Uses the database name from the builder configuration; a null name gives an in-memory
      // database.
      SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
      return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
   }

   @Override // androidx.room.RoomDatabase
   protected InvalidationTracker createInvalidationTracker() {
      HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
      HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
      return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "available_medications_v2", "medication_dosage_v2", "search_medications_v2", "medication_measurement_v2", "medication_schedule_v2", "medication_user_goals", "medication_achieved_goals");
   }

   @Override // androidx.room.RoomDatabase
   public void clearAllTables() {
      // Throws on the main thread unless the builder allowed main-thread queries, since the
      // deletes and VACUUM can take long.
      assertNotMainThread();
      SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
      try {
         beginTransaction();
         // Defers foreign key checks to commit so the delete order can't fail partway through. By
         // commit, parent and child tables are all empty, so no violation remains.
         _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
         _db.execSQL("DELETE FROM `available_medications_v2`");
         _db.execSQL("DELETE FROM `medication_dosage_v2`");
         // Cascade actions still run immediately under deferral, so this also removes dosage and
         // schedule rows that reference these medications.
         _db.execSQL("DELETE FROM `search_medications_v2`");
         _db.execSQL("DELETE FROM `medication_measurement_v2`");
         _db.execSQL("DELETE FROM `medication_schedule_v2`");
         _db.execSQL("DELETE FROM `medication_user_goals`");
         _db.execSQL("DELETE FROM `medication_achieved_goals`");
         // Without this, the endTransaction in finally rolls back every delete.
         setTransactionSuccessful();
      } finally {
         endTransaction();
         // After the transaction ends, a full WAL checkpoint writes the committed deletes into the
         // main database file. The cursor is closed at once because only the side effect is
         // needed.
         _db.query("PRAGMA wal_checkpoint(FULL)").close();
         // VACUUM cannot run inside a transaction, so it is skipped when this call was nested in
         // an outer transaction that is still open.
         if (!_db.inTransaction()) {
            _db.execSQL("VACUUM");
         }
      }
   }

   @Override // androidx.room.RoomDatabase
   protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
      HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
      _typeConvertersMap.put(MedicationDao.class, MedicationDao_Impl.getRequiredConverters());
      return _typeConvertersMap;
   }

   @Override // androidx.room.RoomDatabase
   public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
      return new HashSet<>();
   }

   @Override // androidx.room.RoomDatabase
   public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
      return Arrays.asList(new Migration[0]);
   }

   @Override // com.evvolor.medication.db.MedicationsDatabase
   public MedicationDao medications() {
      MedicationDao medicationDao;
      if (this._medicationDao != null) {
         return this._medicationDao;
      }
      synchronized (this) {
         // Checked again under the lock because another thread may have created the DAO after the
         // first check.
         if (this._medicationDao == null) {
            this._medicationDao = new MedicationDao_Impl(this);
         }
         medicationDao = this._medicationDao;
      }
      return medicationDao;
   }
}
