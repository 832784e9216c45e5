/*
 * Stores and reads DayActivity rows of the day_activity table through Room. Every insert goes
 * through one insertion adapter inside a transaction. The DayActivityEntity methods hand this
 * instance to DailyActivityDao's default implementations. Each read builds a RoomSQLiteQuery,
 * binds its arguments, and passes it to __query, which runs once on the calling thread and
 * releases the statement, or to __liveQuery, which runs again after each change to day_activity.
 * Both paths turn rows into objects with __readDayActivities.
 */
package com.evvolor.activityrecognition.dailyActivity.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evvolor.activityrecognition.dailyActivity.model.DayActivity;
import com.evvolor.activityrecognition.entities.DayActivityEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DailyActivityDao_Impl implements DailyActivityDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DayActivity> __insertionAdapterOfDayActivity;

  public DailyActivityDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDayActivity = new EntityInsertionAdapter<DayActivity>(__db) {
      @Override
      public String createQuery() {
        // The fourth placeholder goes through nullif, so an _id of 0 is sent as NULL rather than
        // 0, while any other id is written as given. With OR REPLACE, a row that conflicts with an
        // existing one replaces it. For example, get_id() 0 binds NULL, and get_id() 5 binds 5.
        return "INSERT OR REPLACE INTO `day_activity` (`epoch_time`,`date`,`value`,`_id`) VALUES (?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DayActivity value) {
        // Bind indexes start at 1 and follow the column order in createQuery. A null date or value
        // is bound as SQL NULL, because bindString cannot take null.
        stmt.bindLong(1, value.getTimestamp());
        if (value.getDate() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDate());
        }
        if (value.getValue() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getValue());
        }
        stmt.bindLong(4, value.get_id());
      }
    };
  }

  @Override
  public void insert(final DayActivity activity) {
    // The insert is committed only if the adapter returns without throwing. If it throws,
    // endTransaction runs with no success mark and the write is rolled back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDayActivity.insert(activity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertWithOnConflict(final DayActivity activity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The value returned is the row id that SQLite reports for this insert, read before the
      // transaction ends.
      long _result = __insertionAdapterOfDayActivity.insertAndReturnId(activity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void addDaysActivity(final List<DayActivityEntity> days_activity) {
    // The whole list goes through the default implementation inside one transaction. Either all of
    // it is committed, or, if that call throws, none of it is.
    __db.beginTransaction();
    try {
      DailyActivityDao.DefaultImpls.addDaysActivity(DailyActivityDao_Impl.this, days_activity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<DayActivityEntity> getAllDaysActivitySync() {
    // Runs no query here; it hands this instance to the interface's default implementation, as the
    // other entity methods below do.
    return DailyActivityDao.DefaultImpls.getAllDaysActivitySync(DailyActivityDao_Impl.this);
  }

  @Override
  public List<DayActivityEntity> getDaysActivityRangeSync(final long startTime, final long endTime) {
    return DailyActivityDao.DefaultImpls.getDaysActivityRangeSync(DailyActivityDao_Impl.this, startTime, endTime);
  }

  @Override
  public List<DayActivityEntity> getLastDayActivitySync() {
    return DailyActivityDao.DefaultImpls.getLastDayActivitySync(DailyActivityDao_Impl.this);
  }

  @Override
  public LiveData<List<DayActivityEntity>> getDaysActivityRangeByDate(final String startDate, final String endDate) {
    return DailyActivityDao.DefaultImpls.getDaysActivityRangeByDate(DailyActivityDao_Impl.this, startDate, endDate);
  }

  @Override
  public List<DayActivityEntity> getDaysActivityRangeByDateSync(final String startDate, final String endDate) {
    return DailyActivityDao.DefaultImpls.getDaysActivityRangeByDateSync(DailyActivityDao_Impl.this, startDate, endDate);
  }

  @Override
  public List<DayActivity> getAllDaysSync() {
    final String _sql = "SELECT * FROM day_activity order by date DESC";
    // The second argument is the number of placeholders in _sql. Here it is 0, because nothing is
    // bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __query(_statement);
  }

  @Override
  public LiveData<List<DayActivity>> getDaysRangeByDate(final String startDate, final String endDate) {
    // Both bounds are inclusive. A null bound is bound as NULL by __bindString, and a comparison
    // with NULL matches no row, so the list is then empty.
    final String _sql = "SELECT * FROM day_activity WHERE date >= ? AND date <= ? order by date";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    __bindString(_statement, 1, startDate);
    __bindString(_statement, 2, endDate);
    return __liveQuery(_statement);
  }

  @Override
  public List<DayActivity> getDaysRangeSync(final long startTime, final long endTime) {
    // Both bounds are inclusive, and rows come newest first.
    final String _sql = "SELECT * FROM day_activity WHERE epoch_time >= ? AND epoch_time <= ? order by epoch_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, startTime);
    _statement.bindLong(2, endTime);
    return __query(_statement);
  }

  @Override
  public List<DayActivity> getDaysRangeByDateSync(final String startDate, final String endDate) {
    final String _sql = "SELECT * FROM day_activity WHERE date >= ? AND date <= ? order by date";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    __bindString(_statement, 1, startDate);
    __bindString(_statement, 2, endDate);
    return __query(_statement);
  }

  @Override
  public LiveData<List<DayActivity>> getLastDay() {
    // LIMIT 1 makes the list hold at most one row, the one with the largest epoch_time. It is
    // empty when the table is empty.
    final String _sql = "SELECT * FROM day_activity order by epoch_time DESC limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __liveQuery(_statement);
  }

  @Override
  public List<DayActivity> getLastDaySync() {
    final String _sql = "SELECT * FROM day_activity order by epoch_time DESC limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __query(_statement);
  }

  // Binds NULL for a null string, because bindString does not take null.
  private static void __bindString(final RoomSQLiteQuery _statement, final int _argIndex, final String value) {
    if (value == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, value);
    }
  }

  // The finally block closes the cursor and returns the statement to the pool even if mapping
  // throws. The statement cannot be used again after this call.
  private List<DayActivity> __query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readDayActivities(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  private LiveData<List<DayActivity>> __liveQuery(final RoomSQLiteQuery _statement) {
    // The callable runs again each time day_activity is invalidated while the LiveData is
    // observed, so it keeps the statement. That is why only the cursor is closed per run and the
    // statement is released in finalize. The false argument asks for a query outside a
    // transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"day_activity"}, false, new Callable<List<DayActivity>>() {
      @Override
      public List<DayActivity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return __readDayActivities(_cursor);
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Column indexes are looked up once by name, so SELECT * works whatever the column order. A
  // missing column throws before any row is read.
  private static List<DayActivity> __readDayActivities(final Cursor _cursor) {
    final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "epoch_time");
    final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
    final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
    // The list is presized to the row count. An empty result gives an empty list, not null.
    final List<DayActivity> _result = new ArrayList<DayActivity>(_cursor.getCount());
    while(_cursor.moveToNext()) {
      final long _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
      final String _tmpDate = _cursor.isNull(_cursorIndexOfDate) ? null : _cursor.getString(_cursorIndexOfDate);
      final String _tmpValue = _cursor.isNull(_cursorIndexOfValue) ? null : _cursor.getString(_cursorIndexOfValue);
      // _id is read as an int, matching the DayActivity constructor.
      final int _tmp_id = _cursor.getInt(_cursorIndexOfId);
      _result.add(new DayActivity(_tmpTimestamp,_tmpDate,_tmpValue,_tmp_id));
    }
    return _result;
  }

  // No type converters are needed, because every column maps to a long, int or String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
