/*
 * Reads and writes manual_activity_configuration rows through the owning RoomDatabase. insert
 * writes a whole list in one transaction through an insertion adapter whose INSERT OR REPLACE
 * overwrites any row with the same (type, effort) key. getConfigurationSync looks up one row by
 * that composite key and returns null when none exists.
 */
package com.evvolor.activityrecognition.dailyActivity.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evvolor.activityrecognition.dailyActivity.model.ManualActivityConfiguration;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ManualActivityConfigurationDao_Impl implements ManualActivityConfigurationDao {
  private final RoomDatabase __db;

  // Built once in the constructor and reused; its bind method fills the four placeholders in
  // column order.
  private final EntityInsertionAdapter<ManualActivityConfiguration> __insertionAdapterOfManualActivityConfiguration;

  public ManualActivityConfigurationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfManualActivityConfiguration = new EntityInsertionAdapter<ManualActivityConfiguration>(__db) {
      @Override
      public String createQuery() {
        // On a conflict over the (activity_type_id, activity_effort_id) key, the old row is
        // replaced.
        return "INSERT OR REPLACE INTO `manual_activity_configuration` (`activity_type_id`,`activity_effort_id`,`min_duration_to_consider`,`steps_per_minute`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ManualActivityConfiguration value) {
        // Indices 1 to 4 follow the column list in createQuery.
        stmt.bindLong(1, value.getActivityTypeId());
        stmt.bindLong(2, value.getActivityEffortId());
        stmt.bindLong(3, value.getMinDurationToConsider());
        stmt.bindLong(4, value.getStepsPerMinute());
      }
    };
  }

  @Override
  public void insert(final List<ManualActivityConfiguration> data) {
    // Guards against calling this blocking method inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list commits together, so if one row fails, every row rolls back.
      __insertionAdapterOfManualActivityConfiguration.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public ManualActivityConfiguration getConfigurationSync(final int type, final int effort) {
    final String _sql = "SELECT * FROM manual_activity_configuration WHERE activity_type_id = ? AND activity_effort_id = ?";
    // A pooled query with two arguments; it is returned to the pool in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, type);
    _argIndex ++;
    _statement.bindLong(_argIndex, effort);
    __db.assertNotSuspendingTransaction();
    // No cursor copy and no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfActivityTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "activity_type_id");
      final int _cursorIndexOfActivityEffortId = CursorUtil.getColumnIndexOrThrow(_cursor, "activity_effort_id");
      final int _cursorIndexOfMinDurationToConsider = CursorUtil.getColumnIndexOrThrow(_cursor, "min_duration_to_consider");
      final int _cursorIndexOfStepsPerMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "steps_per_minute");
      final ManualActivityConfiguration _result;
      // The two arguments form the primary key, so at most one row matches; for example, type 2
      // with effort 1 absent gives null.
      if(_cursor.moveToFirst()) {
        final int _tmpActivityTypeId;
        _tmpActivityTypeId = _cursor.getInt(_cursorIndexOfActivityTypeId);
        final int _tmpActivityEffortId;
        _tmpActivityEffortId = _cursor.getInt(_cursorIndexOfActivityEffortId);
        final int _tmpMinDurationToConsider;
        _tmpMinDurationToConsider = _cursor.getInt(_cursorIndexOfMinDurationToConsider);
        final int _tmpStepsPerMinute;
        _tmpStepsPerMinute = _cursor.getInt(_cursorIndexOfStepsPerMinute);
        _result = new ManualActivityConfiguration(_tmpActivityTypeId,_tmpActivityEffortId,_tmpMinDurationToConsider,_tmpStepsPerMinute);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement is released only after the cursor is closed.
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
