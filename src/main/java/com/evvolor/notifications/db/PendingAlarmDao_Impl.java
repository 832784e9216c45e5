/*
 * Reads and writes pending_alarm rows as PendingAlarm objects. Inserts replace any row with the
 * same (name, schedule_time) key, and entity deletes match on that key. Two reusable statements
 * delete by alarm_id or by alarm_type. Every write runs in its own transaction. Each method first
 * asserts it is not inside a suspending transaction. All reads go through __query, which maps rows
 * by column name and then releases the cursor and the query.
 */
package com.evvolor.notifications.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evvolor.notifications.model.PendingAlarm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PendingAlarmDao_Impl implements PendingAlarmDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PendingAlarm> __insertionAdapterOfPendingAlarm;

  private final EntityDeletionOrUpdateAdapter<PendingAlarm> __deletionAdapterOfPendingAlarm;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAlarmById;

  private final SharedSQLiteStatement __preparedStmtOfDeletePendingAlarmsByType;

  public PendingAlarmDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Because of OR REPLACE, inserting an alarm whose name and schedule_time already exist
    // overwrites that row instead of failing.
    this.__insertionAdapterOfPendingAlarm = new EntityInsertionAdapter<PendingAlarm>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `pending_alarm` (`alarm_id`,`alarm_type`,`schedule_time`,`name`,`notification_info`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PendingAlarm value) {
        stmt.bindLong(1, value.getAlarmId());
        // bindString is called without null checks, so alarm type, name and notification info must
        // be non-null, matching the NOT NULL columns.
        stmt.bindString(2, value.getAlarmType());
        stmt.bindLong(3, value.getScheduleTime());
        stmt.bindString(4, value.getName());
        stmt.bindString(5, value.getNotificationInfo());
      }
    };
    this.__deletionAdapterOfPendingAlarm = new EntityDeletionOrUpdateAdapter<PendingAlarm>(__db) {
      @Override
      public String createQuery() {
        // Matches on the key only; alarm_id, alarm_type and notification_info of the given object
        // play no part.
        return "DELETE FROM `pending_alarm` WHERE `name` = ? AND `schedule_time` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PendingAlarm value) {
        stmt.bindString(1, value.getName());
        stmt.bindLong(2, value.getScheduleTime());
      }
    };
    // Each shared statement is reused across calls, so every acquire must be paired with a
    // release, as in deleteAlarmById.
    this.__preparedStmtOfDeleteAlarmById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from pending_alarm WHERE alarm_id =?";
        return _query;
      }
    };
    this.__preparedStmtOfDeletePendingAlarmsByType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from pending_alarm WHERE alarm_type =?";
        return _query;
      }
    };
  }

  @Override
  public List<Long> insertPendingAlarms(final List<PendingAlarm> schedules) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns one row id per input alarm, in input order. All inserts commit together or none
      // do.
      List<Long> _result = __insertionAdapterOfPendingAlarm.insertAndReturnIdsList(schedules);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAlarms(final List<PendingAlarm> allPendingAlarms) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All given alarms are deleted in one transaction. An alarm with no matching row simply
      // removes nothing.
      __deletionAdapterOfPendingAlarm.handleMultiple(allPendingAlarms);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAlarmById(final int alarmId) {
    __db.assertNotSuspendingTransaction();
    // The statement is bound before the transaction opens and released in finally, so it returns
    // to reuse even after a failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAlarmById.acquire();
    int _argIndex = 1;
    // alarm_id is not a key, so this removes every row that carries this id.
    _stmt.bindLong(_argIndex, alarmId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAlarmById.release(_stmt);
    }
  }

  @Override
  public void deletePendingAlarmsByType(final String type) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePendingAlarmsByType.acquire();
    int _argIndex = 1;
    // A null type binds SQL NULL. Because = NULL never matches and the column is NOT NULL, nothing
    // is deleted.
    if (type == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, type);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletePendingAlarmsByType.release(_stmt);
    }
  }

  @Override
  public List<PendingAlarm> getPendingAlarms() {
    final String _sql = "SELECT * FROM pending_alarm";
    // 0 is the number of arguments to bind.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __query(_statement);
  }

  @Override
  public List<PendingAlarm> getPendingAlarmsByName(final String name) {
    final String _sql = "SELECT * FROM pending_alarm WHERE name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name binds NULL, which matches no row, so the result is an empty list.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    return __query(_statement);
  }

  @Override
  public List<PendingAlarm> getPendingAlarmsByType(final String type) {
    final String _sql = "SELECT * FROM pending_alarm WHERE alarm_type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    return __query(_statement);
  }

  private List<PendingAlarm> __query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so the column order of SELECT * does not matter, and a missing
      // column throws.
      final int _cursorIndexOfAlarmId = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_id");
      final int _cursorIndexOfAlarmType = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_type");
      final int _cursorIndexOfScheduleTime = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_time");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfNotificationInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_info");
      // The list is sized to the row count. An empty table gives an empty list, never null.
      final List<PendingAlarm> _result = new ArrayList<PendingAlarm>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PendingAlarm _item;
        _item = new PendingAlarm(_cursor.getInt(_cursorIndexOfAlarmId),_cursor.getString(_cursorIndexOfAlarmType),_cursor.getLong(_cursorIndexOfScheduleTime),_cursor.getString(_cursorIndexOfName),_cursor.getString(_cursorIndexOfNotificationInfo));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Every column maps directly to an int, long or String, so no type converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
