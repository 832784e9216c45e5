/*
 * Opens the SQLite file behind WeightDatabase, which holds two tables: measured_weight keyed by
 * measure_date and user_weight_goal keyed by updated_at. The version-1 open helper creates both
 * together or validates them in turn, and the tracker watches both. weightHistory and weightGoal
 * each hand out one lazily built DAO. The open callback stores the database and starts the tracker
 * before any registered callback runs, and clearAllTables empties both tables in one transaction
 * before checkpointing and compacting the file.
 */
package com.evvolor.weightlib.db;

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

@SuppressWarnings({"unchecked", "deprecation"})
public final class WeightDatabase_Impl extends WeightDatabase {
  // Both DAO fields are volatile, so instances published under the lock are seen complete by
  // readers that skip the lock.
  private volatile WeightHistoryDao _weightHistoryDao;
  private volatile WeightGoalDao _weightGoalDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // One row per measure_date string; weight, bmi and scale_type are all required.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `measured_weight` (`weight` REAL NOT NULL, `bmi` REAL NOT NULL, `measure_date` TEXT NOT NULL, `scale_type` INTEGER NOT NULL, PRIMARY KEY(`measure_date`))");
        // One goal row per updated_at string. weight_goal, snooze_date and goal_date are the only
        // nullable columns, while maintenance, enabled and achieved are INTEGER NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user_weight_goal` (`weight_goal` REAL, `start_weight` REAL NOT NULL, `snooze_date` TEXT, `weekly_weight_goal` REAL NOT NULL, `maintenance` INTEGER NOT NULL, `enabled` INTEGER NOT NULL, `goal_date` TEXT, `achieved` INTEGER NOT NULL, `created_at` TEXT NOT NULL, `updated_at` TEXT NOT NULL, PRIMARY KEY(`updated_at`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Records the identity string in room_master_table. On later opens it must match one of
        // the two strings passed at the end of the RoomOpenHelper call.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6084bfd88f4e77eda2ed24a30cddf5e2')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Both data tables are dropped before callbacks hear of the destructive migration;
        // room_master_table stays in place.
        _db.execSQL("DROP TABLE IF EXISTS `measured_weight`");
        _db.execSQL("DROP TABLE IF EXISTS `user_weight_goal`");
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
        // Assigned first, so callbacks see an open database and a started tracker.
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
        // Clears FTS sync triggers before migrating; neither table is an FTS table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected shape of measured_weight: measure_date has primary-key position 1, the other
        // columns 0, and all four are NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsMeasuredWeight = new HashMap<String, TableInfo.Column>(4);
        _columnsMeasuredWeight.put("weight", new TableInfo.Column("weight", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeasuredWeight.put("bmi", new TableInfo.Column("bmi", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeasuredWeight.put("measure_date", new TableInfo.Column("measure_date", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeasuredWeight.put("scale_type", new TableInfo.Column("scale_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMeasuredWeight = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMeasuredWeight = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMeasuredWeight = new TableInfo("measured_weight", _columnsMeasuredWeight, _foreignKeysMeasuredWeight, _indicesMeasuredWeight);
        final TableInfo _existingMeasuredWeight = TableInfo.read(_db, "measured_weight");
        // measured_weight is checked first, and a mismatch returns at once, so user_weight_goal is
        // not examined in that case.
        if (! _infoMeasuredWeight.equals(_existingMeasuredWeight)) {
          return new RoomOpenHelper.ValidationResult(false, "measured_weight(com.evvolor.weightlib.model.MeasureWeight).\n"
                  + " Expected:\n" + _infoMeasuredWeight + "\n"
                  + " Found:\n" + _existingMeasuredWeight);
        }
        // Expected shape of user_weight_goal. The third argument is false exactly for weight_goal,
        // snooze_date and goal_date, matching the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsUserWeightGoal = new HashMap<String, TableInfo.Column>(10);
        _columnsUserWeightGoal.put("weight_goal", new TableInfo.Column("weight_goal", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserWeightGoal.put("start_weight", new TableInfo.Column("start_weight", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserWeightGoal.put("snooze_date", new TableInfo.Column("snooze_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserWeightGoal.put("weekly_weight_goal", new TableInfo.Column("weekly_weight_goal", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserWeightGoal.put("maintenance", new TableInfo.Column("maintenance", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserWeightGoal.put("enabled", new TableInfo.Column("enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserWeightGoal.put("goal_date", new TableInfo.Column("goal_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserWeightGoal.put("achieved", new TableInfo.Column("achieved", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserWeightGoal.put("created_at", new TableInfo.Column("created_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserWeightGoal.put("updated_at", new TableInfo.Column("updated_at", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserWeightGoal = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserWeightGoal = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserWeightGoal = new TableInfo("user_weight_goal", _columnsUserWeightGoal, _foreignKeysUserWeightGoal, _indicesUserWeightGoal);
        final TableInfo _existingUserWeightGoal = TableInfo.read(_db, "user_weight_goal");
        // For example, a file where goal_date is NOT NULL fails here, and the result text shows
        // the expected and found table info.
        if (! _infoUserWeightGoal.equals(_existingUserWeightGoal)) {
          return new RoomOpenHelper.ValidationResult(false, "user_weight_goal(com.evvolor.weightlib.model.WeightGoal).\n"
                  + " Expected:\n" + _infoUserWeightGoal + "\n"
                  + " Found:\n" + _existingUserWeightGoal);
        }
        // Reached only when both tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "6084bfd88f4e77eda2ed24a30cddf5e2", "f82c5d855db6b87390cd35b6cf97aedc");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Writes to either table notify the observers registered for that table's name.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "measured_weight","user_weight_goal");
  }

  @Override
  public void clearAllTables() {
    // Guards against running this blocking work on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Both deletes share one transaction, so either both tables are emptied or, if one delete
      // throws, neither is.
      _db.execSQL("DELETE FROM `measured_weight`");
      _db.execSQL("DELETE FROM `user_weight_goal`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM follow endTransaction. VACUUM is skipped if an outer transaction
      // is still open, since SQLite does not allow it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // One entry per DAO class; both DAOs report no converters.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(WeightHistoryDao.class, WeightHistoryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(WeightGoalDao.class, WeightGoalDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No auto-migrations are declared.
    return Arrays.asList();
  }

  @Override
  public WeightHistoryDao weightHistory() {
    // Double-checked lazy creation. Both getters lock the same database monitor, so creating one
    // DAO briefly blocks creating the other.
    if (_weightHistoryDao != null) {
      return _weightHistoryDao;
    } else {
      synchronized(this) {
        if(_weightHistoryDao == null) {
          _weightHistoryDao = new WeightHistoryDao_Impl(this);
        }
        return _weightHistoryDao;
      }
    }
  }

  @Override
  public WeightGoalDao weightGoal() {
    // Same pattern as weightHistory, applied to the goal DAO.
    if (_weightGoalDao != null) {
      return _weightGoalDao;
    } else {
      synchronized(this) {
        if(_weightGoalDao == null) {
          _weightGoalDao = new WeightGoalDao_Impl(this);
        }
        return _weightGoalDao;
      }
    }
  }
}
