/*
 * Implements the activity database on Room at schema version 3 with four tables: day_activity,
 * manual_activity_configuration, week_plan and week_item. RoomOpenHelper drives the delegate built
 * in createOpenHelper. It calls createAllTables for a new file and onValidateSchema to compare
 * each table's expected shape with what the file holds. It calls onOpen to store the database and
 * start the invalidation tracker over those same four tables. The three DAO accessors use volatile
 * fields plus a lock on this, so each DAO is built at most once per database instance.
 * clearAllTables empties every table in one transaction and then compacts the file.
 */
package com.evvolor.activityrecognition.dailyActivity.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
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

@SuppressWarnings({"unchecked", "deprecation"})
public final class DailyActivityDatabase_Impl extends DailyActivityDatabase {
  // Cached DAO; volatile so the unlocked fast path in the accessor sees a fully constructed
  // instance.
  private volatile DailyActivityDao _dailyActivityDao;

  private volatile ManualActivityConfigurationDao _manualActivityConfigurationDao;

  private volatile WeekActivityDao _weekActivityDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's 3 is the schema version; the two strings after the delegate are the identity
    // and legacy hashes that RoomOpenHelper checks against room_master_table when opening.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // `_id` is the autoincrement primary key, but epoch_time is also kept unique by the index
        // created next, so a second row with the same epoch_time conflicts.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `day_activity` (`epoch_time` INTEGER NOT NULL, `date` TEXT NOT NULL, `value` TEXT NOT NULL, `_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // This index must match the one listed in onValidateSchema, or validation fails on every
        // open.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_day_activity_epoch_time` ON `day_activity` (`epoch_time`)");
        // The composite primary key allows one configuration per (type, effort) pair; the DAO's
        // INSERT OR REPLACE relies on it to overwrite rather than duplicate.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `manual_activity_configuration` (`activity_type_id` INTEGER NOT NULL, `activity_effort_id` INTEGER NOT NULL, `min_duration_to_consider` INTEGER NOT NULL, `steps_per_minute` INTEGER NOT NULL, PRIMARY KEY(`activity_type_id`, `activity_effort_id`))");
        // Keyed by the start text; end is the only nullable column, matching the notNull false
        // entry in onValidateSchema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `week_plan` (`start` TEXT NOT NULL, `end` TEXT, `goal` INTEGER NOT NULL, `first_week_goal` INTEGER NOT NULL, `week` INTEGER NOT NULL, `activity_type` INTEGER NOT NULL, `dailyContinuityLengthGoal` INTEGER NOT NULL, `dailyContinuityFrequencyGoal` INTEGER NOT NULL, `program` INTEGER NOT NULL, `targetDailyGoalMet` INTEGER NOT NULL, PRIMARY KEY(`start`))");
        // Same keying as week_plan: one row per start value, with a nullable end.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `week_item` (`start` TEXT NOT NULL, `end` TEXT, `firstWeekGoal` INTEGER NOT NULL, `goal` INTEGER NOT NULL, `week` INTEGER NOT NULL, `program` INTEGER NOT NULL, `continuity_goal` INTEGER NOT NULL, `continuity_frequency` INTEGER NOT NULL, `week_active_minutes` INTEGER NOT NULL, `week_days_met_goal` INTEGER NOT NULL, `targetDailyGoalMet` INTEGER NOT NULL, PRIMARY KEY(`start`))");
        // room_master_table is not among the tables dropped in dropAllTables; it holds the schema
        // identity.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id 42 with INSERT OR REPLACE keeps exactly one row, and the hash must equal
        // the one passed to RoomOpenHelper or the identity check fails.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'cfc239a17d53d839b66f5e0f74f4ce55')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the four entity tables; createAllTables recreates them afterwards.
        _db.execSQL("DROP TABLE IF EXISTS `day_activity`");
        _db.execSQL("DROP TABLE IF EXISTS `manual_activity_configuration`");
        _db.execSQL("DROP TABLE IF EXISTS `week_plan`");
        _db.execSQL("DROP TABLE IF EXISTS `week_item`");
        // Callbacks are told of the destructive migration only after the tables are gone.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the tracker and callbacks run so that both can use it.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs before any migration steps touch the schema.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // No work is needed after migrating.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The fourth Column argument is the primary-key position: 0 for ordinary columns, 1 for
        // _id here. Validation returns at the first table that differs, so later tables go
        // unchecked.
        final HashMap<String, TableInfo.Column> _columnsDayActivity = new HashMap<String, TableInfo.Column>(4);
        _columnsDayActivity.put("epoch_time", new TableInfo.Column("epoch_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDayActivity.put("date", new TableInfo.Column("date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDayActivity.put("value", new TableInfo.Column("value", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDayActivity.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDayActivity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDayActivity = new HashSet<TableInfo.Index>(1);
        // Unique, single column, ascending; it mirrors the CREATE UNIQUE INDEX in createAllTables.
        _indicesDayActivity.add(new TableInfo.Index("index_day_activity_epoch_time", true, Arrays.asList("epoch_time"), Arrays.asList("ASC")));
        final TableInfo _infoDayActivity = new TableInfo("day_activity", _columnsDayActivity, _foreignKeysDayActivity, _indicesDayActivity);
        // TableInfo.read takes the actual shape from the file, and equals compares columns,
        // foreign keys and indices.
        final TableInfo _existingDayActivity = TableInfo.read(_db, "day_activity");
        if (!_infoDayActivity.equals(_existingDayActivity)) {
          // The failure message names the table and its entity class and prints both the expected
          // and the found shapes.
          return new RoomOpenHelper.ValidationResult(false, "day_activity(com.evvolor.activityrecognition.dailyActivity.model.DayActivity).\n"
                  + " Expected:\n" + _infoDayActivity + "\n"
                  + " Found:\n" + _existingDayActivity);
        }
        final HashMap<String, TableInfo.Column> _columnsManualActivityConfiguration = new HashMap<String, TableInfo.Column>(4);
        // Positions 1 and 2 follow the PRIMARY KEY(activity_type_id, activity_effort_id) order;
        // listing them the other way round would fail validation.
        _columnsManualActivityConfiguration.put("activity_type_id", new TableInfo.Column("activity_type_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsManualActivityConfiguration.put("activity_effort_id", new TableInfo.Column("activity_effort_id", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsManualActivityConfiguration.put("min_duration_to_consider", new TableInfo.Column("min_duration_to_consider", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsManualActivityConfiguration.put("steps_per_minute", new TableInfo.Column("steps_per_minute", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysManualActivityConfiguration = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesManualActivityConfiguration = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoManualActivityConfiguration = new TableInfo("manual_activity_configuration", _columnsManualActivityConfiguration, _foreignKeysManualActivityConfiguration, _indicesManualActivityConfiguration);
        final TableInfo _existingManualActivityConfiguration = TableInfo.read(_db, "manual_activity_configuration");
        if (!_infoManualActivityConfiguration.equals(_existingManualActivityConfiguration)) {
          return new RoomOpenHelper.ValidationResult(false, "manual_activity_configuration(com.evvolor.activityrecognition.dailyActivity.model.ManualActivityConfiguration).\n"
                  + " Expected:\n" + _infoManualActivityConfiguration + "\n"
                  + " Found:\n" + _existingManualActivityConfiguration);
        }
        final HashMap<String, TableInfo.Column> _columnsWeekPlan = new HashMap<String, TableInfo.Column>(10);
        _columnsWeekPlan.put("start", new TableInfo.Column("start", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // notNull false here matches the nullable end column in the CREATE TABLE statement.
        _columnsWeekPlan.put("end", new TableInfo.Column("end", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeekPlan.put("goal", new TableInfo.Column("goal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeekPlan.put("first_week_goal", new TableInfo.Column("first_week_goal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeekPlan.put("week", new TableInfo.Column("week", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeekPlan.put("activity_type", new TableInfo.Column("activity_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeekPlan.put("dailyContinuityLengthGoal", new TableInfo.Column("dailyContinuityLengthGoal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeekPlan.put("dailyContinuityFrequencyGoal", new TableInfo.Column("dailyContinuityFrequencyGoal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeekPlan.put("program", new TableInfo.Column("program", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeekPlan.put("targetDailyGoalMet", new TableInfo.Column("targetDailyGoalMet", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWeekPlan = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWeekPlan = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWeekPlan = new TableInfo("week_plan", _columnsWeekPlan, _foreignKeysWeekPlan, _indicesWeekPlan);
        final TableInfo _existingWeekPlan = TableInfo.read(_db, "week_plan");
        if (!_infoWeekPlan.equals(_existingWeekPlan)) {
          return new RoomOpenHelper.ValidationResult(false, "week_plan(com.evvolor.activityrecognition.dailyActivity.model.WeekPlan).\n"
                  + " Expected:\n" + _infoWeekPlan + "\n"
                  + " Found:\n" + _existingWeekPlan);
        }
        final HashMap<String, TableInfo.Column> _columnsWeekItem = new HashMap<String, TableInfo.Column>(11);
        _columnsWeekItem.put("start", new TableInfo.Column("start", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeekItem.put("end", new TableInfo.Column("end", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeekItem.put("firstWeekGoal", new TableInfo.Column("firstWeekGoal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeekItem.put("goal", new TableInfo.Column("goal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeekItem.put("week", new TableInfo.Column("week", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeekItem.put("program", new TableInfo.Column("program", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeekItem.put("continuity_goal", new TableInfo.Column("continuity_goal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeekItem.put("continuity_frequency", new TableInfo.Column("continuity_frequency", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeekItem.put("week_active_minutes", new TableInfo.Column("week_active_minutes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeekItem.put("week_days_met_goal", new TableInfo.Column("week_days_met_goal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeekItem.put("targetDailyGoalMet", new TableInfo.Column("targetDailyGoalMet", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWeekItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWeekItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWeekItem = new TableInfo("week_item", _columnsWeekItem, _foreignKeysWeekItem, _indicesWeekItem);
        final TableInfo _existingWeekItem = TableInfo.read(_db, "week_item");
        if (!_infoWeekItem.equals(_existingWeekItem)) {
          return new RoomOpenHelper.ValidationResult(false, "week_item(com.evvolor.activityrecognition.dailyActivity.model.WeekItem).\n"
                  + " Expected:\n" + _infoWeekItem + "\n"
                  + " Found:\n" + _existingWeekItem);
        }
        // Reached only when all four tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "cfc239a17d53d839b66f5e0f74f4ce55", "8745f73288732780433487e901dea63a");
    // The database file name comes from the configuration, and the factory chooses the open-helper
    // implementation.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables or views, so the tracker observes only the four named tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "day_activity","manual_activity_configuration","week_plan","week_item");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes share one transaction, so either every table is emptied or none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `day_activity`");
      _db.execSQL("DELETE FROM `manual_activity_configuration`");
      _db.execSQL("DELETE FROM `week_plan`");
      _db.execSQL("DELETE FROM `week_item`");
      super.setTransactionSuccessful();
    } finally {
      // Runs even if a delete throws; setTransactionSuccessful was then skipped, so the deletes
      // roll back.
      super.endTransaction();
      // A full checkpoint moves the WAL contents into the main file; the result cursor is closed
      // at once.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO type to the converter classes its implementation reports.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(DailyActivityDao.class, DailyActivityDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ManualActivityConfigurationDao.class, ManualActivityConfigurationDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(WeekActivityDao.class, WeekActivityDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty: this database declares no auto-migration specs.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // This class supplies no automatic migrations.
    return Arrays.asList();
  }

  @Override
  public DailyActivityDao dailyActivity() {
    // Double-checked locking: the common path returns without locking once the DAO exists.
    if (_dailyActivityDao != null) {
      return _dailyActivityDao;
    } else {
      synchronized(this) {
        // Re-checked under the lock because another thread may have created the DAO between the
        // first check and acquiring the lock.
        if(_dailyActivityDao == null) {
          _dailyActivityDao = new DailyActivityDao_Impl(this);
        }
        return _dailyActivityDao;
      }
    }
  }

  @Override
  public ManualActivityConfigurationDao manualActivityConfigurations() {
    // Same double-checked pattern and the same lock (this) as dailyActivity.
    if (_manualActivityConfigurationDao != null) {
      return _manualActivityConfigurationDao;
    } else {
      synchronized(this) {
        if(_manualActivityConfigurationDao == null) {
          _manualActivityConfigurationDao = new ManualActivityConfigurationDao_Impl(this);
        }
        return _manualActivityConfigurationDao;
      }
    }
  }

  @Override
  public WeekActivityDao weekActivityDao() {
    // Same double-checked pattern; all three DAOs share the lock on this.
    if (_weekActivityDao != null) {
      return _weekActivityDao;
    } else {
      synchronized(this) {
        if(_weekActivityDao == null) {
          _weekActivityDao = new WeekActivityDao_Impl(this);
        }
        return _weekActivityDao;
      }
    }
  }
}
