/*
 * Creates and checks the SQLite schema for the pending_alarm and received_notification tables
 * through Room, and hands out one lazily built DAO for each table. createOpenHelper wires a
 * RoomOpenHelper delegate whose callbacks create, drop, open and validate the two tables. On open,
 * the database handle is stored and the invalidation tracker started before any registered
 * callback runs. The invalidation tracker watches the same two tables. clearAllTables empties both
 * in one transaction, and each DAO accessor hands its DAO this same database instance.
 */
package com.evvolor.notifications.db;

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
public final class NotificationsDatabase_Impl extends NotificationsDatabase {
  // Cached DAO. It is volatile so that the unlocked null check in pendingAlarms sees an instance
  // that another thread has fully built.
  private volatile PendingAlarmDao _pendingAlarmDao;

  // Cached the same way as _pendingAlarmDao, and read by receivedNotifications.
  private volatile ReceivedNotificationDao _receivedNotificationDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Delegate(1) declares schema version 1. The two hash strings passed at the end are the
    // identity hashes Room compares with the one stored in room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // The primary key is the pair (name, schedule_time), so alarm_id is not unique. Two rows
        // may share a name only if their times differ.
        db.execSQL("CREATE TABLE IF NOT EXISTS `pending_alarm` (`alarm_id` INTEGER NOT NULL, `alarm_type` TEXT NOT NULL, `schedule_time` INTEGER NOT NULL, `name` TEXT NOT NULL, `notification_info` TEXT NOT NULL, PRIMARY KEY(`name`, `schedule_time`))");
        // notificationType is the only nullable column, and id alone is the primary key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `received_notification` (`id` INTEGER NOT NULL, `date` INTEGER NOT NULL, `title` TEXT NOT NULL, `message` TEXT NOT NULL, `like` TEXT NOT NULL, `notificationType` TEXT, `isRead` INTEGER NOT NULL, `show_to_user` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This stored hash must equal the one passed to RoomOpenHelper below, or Room rejects the
        // database when it opens.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '67d7fa83cfeec395d4cc53b178d3f218')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Runs for a destructive migration. Every stored alarm and received notification is lost,
        // and registered callbacks are told only after both tables are gone.
        db.execSQL("DROP TABLE IF EXISTS `pending_alarm`");
        db.execSQL("DROP TABLE IF EXISTS `received_notification`");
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
        // mDatabase is set before the tracker is initialised and before callbacks run, so each
        // callback already sees an open database on this instance.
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
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Expected shape of pending_alarm. The fourth argument is the column's position in the
        // primary key: name is 1 and schedule_time is 2, matching PRIMARY KEY(name,
        // schedule_time), while 0 means the column is not in the key.
        final HashMap<String, TableInfo.Column> _columnsPendingAlarm = new HashMap<String, TableInfo.Column>(5);
        _columnsPendingAlarm.put("alarm_id", new TableInfo.Column("alarm_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingAlarm.put("alarm_type", new TableInfo.Column("alarm_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingAlarm.put("schedule_time", new TableInfo.Column("schedule_time", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingAlarm.put("name", new TableInfo.Column("name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingAlarm.put("notification_info", new TableInfo.Column("notification_info", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPendingAlarm = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPendingAlarm = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPendingAlarm = new TableInfo("pending_alarm", _columnsPendingAlarm, _foreignKeysPendingAlarm, _indicesPendingAlarm);
        final TableInfo _existingPendingAlarm = TableInfo.read(db, "pending_alarm");
        // Any difference in columns, types, nullability, key positions, foreign keys or indices
        // fails validation. The message then carries both the expected and the found table
        // description.
        if (!_infoPendingAlarm.equals(_existingPendingAlarm)) {
          return new RoomOpenHelper.ValidationResult(false, "pending_alarm(com.evvolor.notifications.model.PendingAlarm).\n"
                  + " Expected:\n" + _infoPendingAlarm + "\n"
                  + " Found:\n" + _existingPendingAlarm);
        }
        // received_notification expects eight columns. id is the only key column (position 1), and
        // notificationType is the only one marked not required (false).
        final HashMap<String, TableInfo.Column> _columnsReceivedNotification = new HashMap<String, TableInfo.Column>(8);
        _columnsReceivedNotification.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceivedNotification.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceivedNotification.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceivedNotification.put("message", new TableInfo.Column("message", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceivedNotification.put("like", new TableInfo.Column("like", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceivedNotification.put("notificationType", new TableInfo.Column("notificationType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceivedNotification.put("isRead", new TableInfo.Column("isRead", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceivedNotification.put("show_to_user", new TableInfo.Column("show_to_user", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReceivedNotification = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReceivedNotification = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReceivedNotification = new TableInfo("received_notification", _columnsReceivedNotification, _foreignKeysReceivedNotification, _indicesReceivedNotification);
        final TableInfo _existingReceivedNotification = TableInfo.read(db, "received_notification");
        if (!_infoReceivedNotification.equals(_existingReceivedNotification)) {
          return new RoomOpenHelper.ValidationResult(false, "received_notification(com.evvolor.notifications.model.ReceivedNotification).\n"
                  + " Expected:\n" + _infoReceivedNotification + "\n"
                  + " Found:\n" + _existingReceivedNotification);
        }
        // The second table is checked only after the first passes, so a failure names just the
        // first mismatching table.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "67d7fa83cfeec395d4cc53b178d3f218", "67d7fa83cfeec395d4cc53b178d3f218");
    // The helper comes from the factory in the caller's configuration and uses the configured
    // database name, so that factory decides how the file is opened.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only these two tables are observed; no shadow tables or views are registered.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "pending_alarm","received_notification");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the deletes and VACUUM can take a long time.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction: either both tables are emptied, or on failure neither
      // is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `pending_alarm`");
      _db.execSQL("DELETE FROM `received_notification`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run in finally, even when a delete failed. VACUUM is skipped
      // while an outer transaction is still open, because SQLite cannot vacuum inside a
      // transaction.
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
    // PendingAlarmDao_Impl reports an empty converter list.
    _typeConvertersMap.put(PendingAlarmDao.class, PendingAlarmDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ReceivedNotificationDao.class, ReceivedNotificationDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs are declared, and getAutoMigrations below returns an empty list, so
    // no automatic migration runs.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    final List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }

  @Override
  public PendingAlarmDao pendingAlarms() {
    // Double-checked locking. The fast path returns the cached DAO without taking a lock, and the
    // second null check inside the lock stops two threads from each building one.
    if (_pendingAlarmDao != null) {
      return _pendingAlarmDao;
    } else {
      synchronized(this) {
        if(_pendingAlarmDao == null) {
          _pendingAlarmDao = new PendingAlarmDao_Impl(this);
        }
        return _pendingAlarmDao;
      }
    }
  }

  @Override
  public ReceivedNotificationDao receivedNotifications() {
    // Same double-checked creation as pendingAlarms, locked on the same database instance.
    if (_receivedNotificationDao != null) {
      return _receivedNotificationDao;
    } else {
      synchronized(this) {
        if(_receivedNotificationDao == null) {
          _receivedNotificationDao = new ReceivedNotificationDao_Impl(this);
        }
        return _receivedNotificationDao;
      }
    }
  }
}
