/*
 * Reads meal_schedule rows into MealSchedule objects, and this DAO only reads. The three query
 * methods each bind their own parameters, then hand the statement to __query, which maps the rows
 * and releases the statement. getNextSchedules runs the interface's default body inside a database
 * transaction.
 */
package com.evvolor.mealslibrary.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.evvolor.mealslibrary.models.MealSchedule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MealsScheduleDao_Impl implements MealsScheduleDao {
  private final RoomDatabase __db;

  public MealsScheduleDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public List<MealSchedule> getNextSchedules(final Integer[] types, final int day, final String time) {
    __db.beginTransaction();
    try {
      // The default body gets this instance, so any query it makes through the DAO runs inside the
      // transaction opened above.
      List<MealSchedule> _result = MealsScheduleDao.DefaultImpls.getNextSchedules(MealsScheduleDao_Impl.this, types, day, time);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<MealSchedule> getAllSchedulesSync() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM meal_schedule ORDER BY day, time", 0);
    return __query(_statement);
  }

  @Override
  public List<MealSchedule> getMealSchedulesSync(final int type) {
    // Sorted by day and then by time within each day.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM meal_schedule WHERE type = ? ORDER By day, time", 1);
    _statement.bindLong(1, type);
    return __query(_statement);
  }

  @Override
  public MealSchedule getNextScheduleForDayForType(final int type, final int day, final String time) {
    // time is compared as text, so "09:30" is later than "08:00" only because both have the same
    // width. A null time binds NULL, which no comparison matches.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM meal_schedule WHERE type = ? AND day = ? AND time > ? ORDER BY time LIMIT 1", 3);
    _statement.bindLong(1, type);
    _statement.bindLong(2, day);
    if (time == null) {
      _statement.bindNull(3);
    } else {
      _statement.bindString(3, time);
    }
    final List<MealSchedule> _result = __query(_statement);
    // Returns null when this type has no slot later than the given time on that day.
    return _result.isEmpty() ? null : _result.get(0);
  }

  // Unlike a read helper that leaves the statement to its caller, this one releases the statement
  // in finally, so each statement can be passed here only once.
  private List<MealSchedule> __query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMealType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfDay = CursorUtil.getColumnIndexOrThrow(_cursor, "day");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfUpdatedAtLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at_local");
      final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
      final List<MealSchedule> _result = new ArrayList<MealSchedule>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MealSchedule _item;
        // time and updated_at_local are read with getString with no isNull check, unlike the
        // nullable columns in the goal table.
        _item = new MealSchedule(_cursor.getInt(_cursorIndexOfMealType),_cursor.getInt(_cursorIndexOfDay),_cursor.getString(_cursorIndexOfTime),_cursor.getString(_cursorIndexOfUpdatedAtLocal),_cursor.getInt(_cursorIndexOfActive) != 0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
