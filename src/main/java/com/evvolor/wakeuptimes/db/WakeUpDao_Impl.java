/*
 * Runs raw queries supplied by the caller against the database and turns each returned row into a
 * WakeUpTimes, tolerating queries that select only some columns.
 */
package com.evvolor.wakeuptimes.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WakeUpDao_Impl extends WakeUpDao {
  private final RoomDatabase __db;

  // The database is handed to the WakeUpDao base and also kept here for running queries.
  public WakeUpDao_Impl(RoomDatabase __db) {
    super(__db);
    this.__db = __db;
  }

  @Override
  protected List<WakeUpTimes> getAllSync(final SupportSQLiteQuery query) {
    final SupportSQLiteQuery _internalQuery = query;
    // Asserts that no suspending (coroutine) transaction is active before this blocking read.
    __db.assertNotSuspendingTransaction();
    // The cursor is read directly, with no copy and no cancellation signal, and is closed in the
    // finally block even if conversion throws.
    final Cursor _cursor = DBUtil.query(__db, _internalQuery, false, null);
    try {
      final List<WakeUpTimes> _result = new ArrayList<WakeUpTimes>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WakeUpTimes _item;
        _item = __entityCursorConverter_comEvvolorWakeuptimesDbWakeUpTimes(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Maps the current row by column name, resolving the indices again for every row. getColumnIndex
  // returns -1 for a column the query did not select, which becomes 0 for the ints and null for
  // the strings. For example, SELECT id, day yields objects whose updated_at_local, wakeUpTime and
  // sleepTime are null, even though the table declares updated_at_local NOT NULL.
  private WakeUpTimes __entityCursorConverter_comEvvolorWakeuptimesDbWakeUpTimes(Cursor cursor) {
    final WakeUpTimes _entity;
    final int _cursorIndexOfId = cursor.getColumnIndex("id");
    final int _cursorIndexOfDay = cursor.getColumnIndex("day");
    final int _cursorIndexOfUpdatedAtLocal = cursor.getColumnIndex("updated_at_local");
    final int _cursorIndexOfWakeUpTime = cursor.getColumnIndex("wakeUpTime");
    final int _cursorIndexOfSleepTime = cursor.getColumnIndex("sleepTime");
    final int _tmpId;
    if (_cursorIndexOfId == -1) {
      _tmpId = 0;
    } else {
      _tmpId = cursor.getInt(_cursorIndexOfId);
    }
    final int _tmpDay;
    if (_cursorIndexOfDay == -1) {
      _tmpDay = 0;
    } else {
      _tmpDay = cursor.getInt(_cursorIndexOfDay);
    }
    final String _tmpUpdatedAtLocal;
    if (_cursorIndexOfUpdatedAtLocal == -1 || cursor.isNull(_cursorIndexOfUpdatedAtLocal)) {
      _tmpUpdatedAtLocal = null;
    } else {
      _tmpUpdatedAtLocal = cursor.getString(_cursorIndexOfUpdatedAtLocal);
    }
    final String _tmpWakeUpTime;
    if (_cursorIndexOfWakeUpTime == -1 || cursor.isNull(_cursorIndexOfWakeUpTime)) {
      _tmpWakeUpTime = null;
    } else {
      _tmpWakeUpTime = cursor.getString(_cursorIndexOfWakeUpTime);
    }
    final String _tmpSleepTime;
    if (_cursorIndexOfSleepTime == -1 || cursor.isNull(_cursorIndexOfSleepTime)) {
      _tmpSleepTime = null;
    } else {
      _tmpSleepTime = cursor.getString(_cursorIndexOfSleepTime);
    }
    _entity = new WakeUpTimes(_tmpId,_tmpDay,_tmpUpdatedAtLocal,_tmpWakeUpTime,_tmpSleepTime);
    return _entity;
  }
}
