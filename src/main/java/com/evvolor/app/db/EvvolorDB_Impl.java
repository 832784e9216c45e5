/*
 * Defines a Room database with two tables: one_time_night, with an integer id and nullable text
 * time, and vds, with an integer id and a non-null integer extended. createOpenHelper wires a
 * RoomOpenHelper delegate that creates or drops both tables, checks on open that the on-disk
 * columns match what the entities expect, and starts change tracking once the database is open.
 * clearAllTables empties both tables in one transaction and must run off the main thread. The
 * single DAO is created lazily, once, behind a volatile field with a double-checked lock.
 */
package com.evvolor.app.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.evvolor.app.db.dao.OneTimeMeasurementDao;
import com.evvolor.app.db.dao.OneTimeMeasurementDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The Room implementation of EvvolorDB (what Room's compiler writes): schema version 2, tables one_time_night and vds. */
@SuppressWarnings({"unchecked", "deprecation"})
public final class EvvolorDB_Impl extends EvvolorDB {
  // Null until the first oneTimeMeasurementDao call; volatile so a thread that sees it non-null
  // also sees the fully built DAO.
  private volatile OneTimeMeasurementDao _oneTimeMeasurementDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The first hash given after the delegate is the same string createAllTables writes into
    // room_master_table, so the two must change together; RoomOpenHelper compares the stored value
    // against these when it opens the database.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // time has no NOT NULL, which matches notNull false for it in onValidateSchema below.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `one_time_night` (`id` INTEGER NOT NULL, `time` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `vds` (`id` INTEGER NOT NULL, `extended` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // The master table holds the identity hash; INSERT OR REPLACE on its primary key means
        // running this again overwrites the same row instead of adding one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b1e0c7f3a9d24e5f8c6a2d1e0f9b8a72')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the two entity tables; room_master_table stays and is refreshed by
        // createAllTables.
        _db.execSQL("DROP TABLE IF EXISTS `one_time_night`");
        _db.execSQL("DROP TABLE IF EXISTS `vds`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Keeps the open connection on the database object before starting invalidation tracking
        // on it.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Capacity 2 for the two columns of one_time_night.
        final HashMap<String, TableInfo.Column> _columnsNight = new HashMap<String, TableInfo.Column>(2);
        // The arguments are name, type, notNull, primary-key position and default value: id is
        // non-null and first in the key, while time at position 0 is not part of the key.
        _columnsNight.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNight.put("time", new TableInfo.Column("time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoNight = new TableInfo("one_time_night", _columnsNight, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        // Reads the table as it exists on disk; equals then compares columns, foreign keys and
        // indices with the expected ones.
        final TableInfo _existingNight = TableInfo.read(_db, "one_time_night");
        // The first mismatch returns a failure naming the entity with both descriptions, so vds is
        // not checked when one_time_night already differs.
        if (!_infoNight.equals(_existingNight)) {
          return new RoomOpenHelper.ValidationResult(false, "one_time_night(com.evvolor.app.db.entity.OneTimeMeasurement).\n"
                  + " Expected:\n" + _infoNight + "\n Found:\n" + _existingNight);
        }
        final HashMap<String, TableInfo.Column> _columnsVds = new HashMap<String, TableInfo.Column>(2);
        _columnsVds.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // Unlike time above, extended is declared non-null, matching its NOT NULL column.
        _columnsVds.put("extended", new TableInfo.Column("extended", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoVds = new TableInfo("vds", _columnsVds, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingVds = TableInfo.read(_db, "vds");
        if (!_infoVds.equals(_existingVds)) {
          return new RoomOpenHelper.ValidationResult(false, "vds(com.evvolor.app.db.entity.Vds).\n"
                  + " Expected:\n" + _infoVds + "\n Found:\n" + _existingVds);
        }
        // Reached only when both tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "b1e0c7f3a9d24e5f8c6a2d1e0f9b8a72", "5d0e4c2b7a9f1e3d6c8b0a2f4e6d8c1a");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // Builds the helper through the factory given in the configuration; opening happens later,
    // when a database is first requested.
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The two empty maps mean no shadow tables and no view dependencies; only the two named tables
    // are watched for changes.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "one_time_night", "vds");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the database was configured to allow main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction: if either throws, setTransactionSuccessful is skipped
      // and endTransaction rolls both back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `one_time_night`");
      _db.execSQL("DELETE FROM `vds`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Only the one DAO is registered, with whatever converter list its implementation reports.
    _typeConvertersMap.put(OneTimeMeasurementDao.class, OneTimeMeasurementDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs are needed, so the set is empty.
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // An empty list: no auto-migrations are declared.
    return Arrays.asList();
  }

  @Override
  public OneTimeMeasurementDao oneTimeMeasurementDao() {
    // Fast path with no lock once the DAO exists.
    if (_oneTimeMeasurementDao != null) {
      return _oneTimeMeasurementDao;
    }
    synchronized (this) {
      // Checked again under the lock, so two threads that both saw null outside still build only
      // one instance.
      if (_oneTimeMeasurementDao == null) {
        _oneTimeMeasurementDao = new OneTimeMeasurementDao_Impl(this);
      }
      return _oneTimeMeasurementDao;
    }
  }
}
