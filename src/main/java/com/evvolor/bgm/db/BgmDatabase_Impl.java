/*
 * Opens and maintains a one-table SQLite store of blood glucose measurements at schema version 2.
 * createOpenHelper hands a RoomOpenHelper delegate to the configured factory. The delegate
 * creates, drops and checks the bgm_measurements table and passes lifecycle events to any
 * registered callbacks. onOpen stores the database and starts the invalidation tracker that
 * watches bgm_measurements. clearAllTables deletes every row, then compacts the file. One DAO
 * instance is created lazily and shared by all callers.
 */
package com.evvolor.bgm.db;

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
public final class BgmDatabase_Impl extends BgmDatabase {
  // volatile so the unlocked read in bgmMeasurements sees a fully constructed DAO published by
  // another thread.
  private volatile BgmDao _bgmDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 2 is the schema version. The two hash strings passed after the delegate are what
    // RoomOpenHelper compares with the hash stored in room_master_table when the file is opened.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // client_id, not id, is the autoincrement primary key; id is a plain NOT NULL integer.
        // Types, nullability and key position here must match onValidateSchema, or validation
        // fails on the next open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bgm_measurements` (`id` INTEGER NOT NULL, `client_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `bgm_measure` TEXT NOT NULL, `measure_time` TEXT NOT NULL, `measure_type` INTEGER NOT NULL, `external_id` INTEGER, `paired_device` TEXT, `is_manual` INTEGER NOT NULL, `created_at` TEXT, `updated_at` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 stores the identity hash that later opens read back. It must equal the first hash
        // string given to RoomOpenHelper.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd93bfa1ab2ca1760a9065665e5026a8f')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `bgm_measurements`");
        // mCallbacks is null when none were registered, hence the guard. Each listener learns that
        // all data was dropped.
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
        // The database is stored and change tracking is started before user callbacks run, so a
        // callback's onOpen can already query and be observed.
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
        // Runs before any migration step and drops FTS sync triggers, so they do not fire while
        // the schema changes.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsBgmMeasurements = new HashMap<String, TableInfo.Column>(10);
        // Arguments are name, type, notNull, primary-key position (1 only for client_id, 0 meaning
        // not a key) and default (none). TableInfo equality compares each of these, so a
        // difference in any column fails the check.
        _columnsBgmMeasurements.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBgmMeasurements.put("client_id", new TableInfo.Column("client_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBgmMeasurements.put("bgm_measure", new TableInfo.Column("bgm_measure", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBgmMeasurements.put("measure_time", new TableInfo.Column("measure_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBgmMeasurements.put("measure_type", new TableInfo.Column("measure_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBgmMeasurements.put("external_id", new TableInfo.Column("external_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBgmMeasurements.put("paired_device", new TableInfo.Column("paired_device", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBgmMeasurements.put("is_manual", new TableInfo.Column("is_manual", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBgmMeasurements.put("created_at", new TableInfo.Column("created_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBgmMeasurements.put("updated_at", new TableInfo.Column("updated_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBgmMeasurements = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBgmMeasurements = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBgmMeasurements = new TableInfo("bgm_measurements", _columnsBgmMeasurements, _foreignKeysBgmMeasurements, _indicesBgmMeasurements);
        // Reads the schema the file actually has, so it can be compared with the expected one
        // built above.
        final TableInfo _existingBgmMeasurements = TableInfo.read(_db, "bgm_measurements");
        if (! _infoBgmMeasurements.equals(_existingBgmMeasurements)) {
          // A false result makes the open helper fail with this message, which names the entity
          // class and prints the expected and found schemas.
          return new RoomOpenHelper.ValidationResult(false, "bgm_measurements(com.evvolor.bgm.models.BgmMeasurement).\n"
                  + " Expected:\n" + _infoBgmMeasurements + "\n"
                  + " Found:\n" + _existingBgmMeasurements);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "d93bfa1ab2ca1760a9065665e5026a8f", "832344731f6c375d159365fd84188156");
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
    // Only bgm_measurements is observed; the empty maps mean there are no FTS shadow tables and no
    // views to follow.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "bgm_measurements");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the delete and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `bgm_measurements`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes the deletions into the main file,
      // then VACUUM shrinks it. VACUUM cannot run inside a transaction, so it is skipped while the
      // caller still holds an outer one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Lists the converter classes BgmDao_Impl needs, so the base class can check that each was
    // supplied when the database was built.
    _typeConvertersMap.put(BgmDao.class, BgmDao_Impl.getRequiredConverters());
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
    // No automatic migrations exist, so an empty list is returned whatever specs are passed in.
    return Arrays.asList();
  }

  @Override
  public BgmDao bgmMeasurements() {
    // This is a fast path with no lock. The second null check inside synchronized stops two
    // threads that both saw null from each creating a DAO.
    if (_bgmDao != null) {
      return _bgmDao;
    } else {
      synchronized(this) {
        if(_bgmDao == null) {
          _bgmDao = new BgmDao_Impl(this);
        }
        return _bgmDao;
      }
    }
  }
}
