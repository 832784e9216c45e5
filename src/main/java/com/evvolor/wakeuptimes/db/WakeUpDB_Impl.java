/*
 * Builds and opens the SQLite store behind WakeUpDB. A schema-version-1 open helper creates or
 * checks the single wake_up_times table, an invalidation tracker watches that table, and one
 * lazily made WakeUpDao_Impl serves reads. On each open the callback first records the database
 * and starts the tracker, and only then passes the event to registered callbacks. clearAllTables
 * empties the table in a transaction and then compacts the file, and is meant to run off the main
 * thread.
 */
package com.evvolor.wakeuptimes.db;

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
public final class WakeUpDB_Impl extends WakeUpDB {
  // Volatile so that a DAO published under the lock in wakeUpDao is seen fully built by threads
  // that read it without locking.
  private volatile WakeUpDao _wakeUpDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The Delegate argument is the schema version, and RoomOpenHelper chooses from the file's
    // state which of the delegate methods below to call.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // IF NOT EXISTS lets this run on a file that already has the table. id is the only primary
        // key, and day and updated_at_local must be non-null, matching the checks in
        // onValidateSchema.
        db.execSQL("CREATE TABLE IF NOT EXISTS `wake_up_times` (`id` INTEGER NOT NULL, `day` INTEGER NOT NULL, `updated_at_local` TEXT NOT NULL, `wakeUpTime` TEXT, `sleepTime` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This single row holds the identity string. When an existing file opens, the stored value
        // is compared with the two strings passed at the end of the RoomOpenHelper call, which are
        // equal here, and a mismatch stops the open.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4966a34a7e5b9af435e3688d8f89a188')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Runs during a destructive migration. Only the data table is dropped, and afterwards each
        // callback learns of the loss through onDestructiveMigration.
        db.execSQL("DROP TABLE IF EXISTS `wake_up_times`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // The database and tracker are set before user callbacks run, so a callback's queries or
        // observers find a ready database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Removes any FTS sync triggers before migrating; this schema declares no FTS table.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Expected shape, built column by column. The third Column argument is the NOT NULL flag
        // and the fourth is the primary-key position, which is 1 for id and 0 for the rest.
        final HashMap<String, TableInfo.Column> _columnsWakeUpTimes = new HashMap<String, TableInfo.Column>(5);
        _columnsWakeUpTimes.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWakeUpTimes.put("day", new TableInfo.Column("day", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWakeUpTimes.put("updated_at_local", new TableInfo.Column("updated_at_local", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWakeUpTimes.put("wakeUpTime", new TableInfo.Column("wakeUpTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWakeUpTimes.put("sleepTime", new TableInfo.Column("sleepTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWakeUpTimes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWakeUpTimes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWakeUpTimes = new TableInfo("wake_up_times", _columnsWakeUpTimes, _foreignKeysWakeUpTimes, _indicesWakeUpTimes);
        final TableInfo _existingWakeUpTimes = TableInfo.read(db, "wake_up_times");
        // Any difference fails validation. For example, a file whose wakeUpTime column is NOT NULL
        // differs in that flag and yields a result carrying both the expected and the found table
        // description.
        if (!_infoWakeUpTimes.equals(_existingWakeUpTimes)) {
          return new RoomOpenHelper.ValidationResult(false, "wake_up_times(com.evvolor.wakeuptimes.db.WakeUpTimes).\n"
                  + " Expected:\n" + _infoWakeUpTimes + "\n"
                  + " Found:\n" + _existingWakeUpTimes);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "4966a34a7e5b9af435e3688d8f89a188", "4966a34a7e5b9af435e3688d8f89a188");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Writes to wake_up_times notify observers registered for that table name; no views or shadow
    // tables are mapped.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "wake_up_times");
  }

  @Override
  public void clearAllTables() {
    // Guards against running this blocking delete and VACUUM on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `wake_up_times`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint moves logged pages into the main file.
      // VACUUM then rebuilds the file, but only when no outer transaction is still open, because
      // SQLite refuses VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(WakeUpDao.class, WakeUpDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No auto-migrations are declared, so the list is empty.
    final List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }

  @Override
  public WakeUpDao wakeUpDao() {
    // Double-checked creation: the unlocked read serves the common case, and the second null check
    // under the lock ensures that only one WakeUpDao_Impl is built even if two threads miss at
    // once.
    if (_wakeUpDao != null) {
      return _wakeUpDao;
    } else {
      synchronized(this) {
        if(_wakeUpDao == null) {
          _wakeUpDao = new WakeUpDao_Impl(this);
        }
        return _wakeUpDao;
      }
    }
  }
}
