/*
 * Opens the SQLite file behind WaistDatabase, which holds a single measured_waist table keyed by
 * measure_time. The version-1 open helper creates or validates that table, the tracker reports
 * writes to it, and waistHistory hands out one shared WaistHistoryDao_Impl. The open callback
 * stores the database and starts the tracker before calling registered callbacks. clearAllTables
 * empties the table, checkpoints the log and compacts the file, off the main thread.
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
public final class WaistDatabase_Impl extends WaistDatabase {
  // Volatile so that the DAO set under the lock in waistHistory is visible fully built to readers
  // that skip the lock.
  private volatile WaistHistoryDao _waistHistoryDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // measure_time is the primary key, so at most one row exists per measure_time string;
        // circumference is stored as REAL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `measured_waist` (`circumference` REAL NOT NULL, `measure_time` TEXT NOT NULL, PRIMARY KEY(`measure_time`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the identity string in room_master_table. On later opens it is checked against
        // the two strings given to RoomOpenHelper; they differ here, and a match with either one
        // is accepted.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0ba0e5ded80ca0272a19f06efd8a3ff7')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used by destructive migration: drops the data table, then notifies each callback through
        // onDestructiveMigration.
        _db.execSQL("DROP TABLE IF EXISTS `measured_waist`");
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
        // Set before callbacks run, so they can query the database and the tracker is ready for
        // observers.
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
        // Clears FTS sync triggers before a migration; this schema declares none.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // measure_time gets primary-key position 1 and circumference gets 0. Both are NOT NULL
        // (third argument true), matching the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsMeasuredWaist = new HashMap<String, TableInfo.Column>(2);
        _columnsMeasuredWaist.put("circumference", new TableInfo.Column("circumference", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeasuredWaist.put("measure_time", new TableInfo.Column("measure_time", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMeasuredWaist = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMeasuredWaist = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMeasuredWaist = new TableInfo("measured_waist", _columnsMeasuredWaist, _foreignKeysMeasuredWaist, _indicesMeasuredWaist);
        final TableInfo _existingMeasuredWaist = TableInfo.read(_db, "measured_waist");
        // A difference in column type, nullability or key position fails validation with a message
        // listing the expected and found table info. For example, a file where circumference is
        // TEXT fails here.
        if (! _infoMeasuredWaist.equals(_existingMeasuredWaist)) {
          return new RoomOpenHelper.ValidationResult(false, "measured_waist(com.evvolor.weightlib.model.MeasureWaist).\n"
                  + " Expected:\n" + _infoMeasuredWaist + "\n"
                  + " Found:\n" + _existingMeasuredWaist);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "0ba0e5ded80ca0272a19f06efd8a3ff7", "b6a62b159e7fdad16b7b2ecbd0dfc5a2");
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
    // Observers of measured_waist, such as the LiveData queries in WaistHistoryDao_Impl, are told
    // when writes touch it.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "measured_waist");
  }

  @Override
  public void clearAllTables() {
    // Guards against running this blocking delete and VACUUM on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `measured_waist`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The WAL checkpoint and VACUUM come after endTransaction. VACUUM is skipped while an outer
      // transaction is still open, because SQLite cannot vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(WaistHistoryDao.class, WaistHistoryDao_Impl.getRequiredConverters());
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
    // No auto-migrations exist, so an empty list is returned.
    return Arrays.asList();
  }

  @Override
  public WaistHistoryDao waistHistory() {
    // Double-checked lazy creation guarded by the database's monitor, so concurrent first callers
    // share one DAO.
    if (_waistHistoryDao != null) {
      return _waistHistoryDao;
    } else {
      synchronized(this) {
        if(_waistHistoryDao == null) {
          _waistHistoryDao = new WaistHistoryDao_Impl(this);
        }
        return _waistHistoryDao;
      }
    }
  }
}
