/*
 * Reads and writes waist measurements in measured_waist. insert replaces rows that share a
 * measure_time, all within one transaction. getWaistRange and getLast return LiveData that the
 * invalidation tracker refreshes whenever measured_waist changes, while getAllWaistSync reads once
 * on the calling thread. All three readers map rows the same way: circumference as a float and
 * measure_time as a possibly null string.
 */
package com.evvolor.weightlib.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evvolor.weightlib.model.MeasureWaist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class WaistHistoryDao_Impl implements WaistHistoryDao {
  private final RoomDatabase __db;

  /**
   * Holds the insert statement and its binder; it is built once per DAO and reused by every insert
   * call.
   */
  private final EntityInsertionAdapter<MeasureWaist> __insertionAdapterOfMeasureWaist;

  public WaistHistoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMeasureWaist = new EntityInsertionAdapter<MeasureWaist>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a measure whose measure_time already exists overwrite that row instead
        // of failing. For example, inserting circumference 80 and then 82 for the same time leaves
        // one row holding 82.
        return "INSERT OR REPLACE INTO `measured_waist` (`circumference`,`measure_time`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MeasureWaist value) {
        // Placeholder 1 gets the circumference widened to double. Placeholder 2 gets the date
        // string, or SQL NULL when the date is null.
        stmt.bindDouble(1, value.getCircumference());
        if (value.getMeasureDate() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMeasureDate());
        }
      }
    };
  }

  @Override
  public void insert(final List<MeasureWaist> measures) {
    // The whole list is written in one transaction. If any row throws, setTransactionSuccessful is
    // skipped and endTransaction rolls every row back; duplicates within the list resolve to the
    // last one.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMeasureWaist.insert(measures);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<MeasureWaist>> getWaistRange(final String startDate, final String endDate) {
    final String _sql = "SELECT * FROM measured_waist WHERE measure_time >= ? AND measure_time <= ? order by measure_time";
    // Both bounds are inclusive and compared as text, so matching and order follow string
    // ordering. For example, bounds "b" and "d" match "b" and "c1" but not "d1". A null bound
    // binds NULL, which no comparison matches, so the list comes back empty.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (startDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, startDate);
    }
    _argIndex = 2;
    if (endDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, endDate);
    }
    // The LiveData re-runs call whenever measured_waist is invalidated, so the statement must
    // outlive this method. The false argument means the query does not run inside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"measured_waist"}, false, new Callable<List<MeasureWaist>>() {
      @Override
      public List<MeasureWaist> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // getColumnIndexOrThrow throws if a column is absent, which SELECT * on this table
          // cannot cause.
          final int _cursorIndexOfCircumference = CursorUtil.getColumnIndexOrThrow(_cursor, "circumference");
          final int _cursorIndexOfMeasureDate = CursorUtil.getColumnIndexOrThrow(_cursor, "measure_time");
          final List<MeasureWaist> _result = new ArrayList<MeasureWaist>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MeasureWaist _item;
            final float _tmpCircumference;
            // The REAL value is narrowed to float here, so any precision beyond a float's is
            // dropped.
            _tmpCircumference = _cursor.getFloat(_cursorIndexOfCircumference);
            final String _tmpMeasureDate;
            if (_cursor.isNull(_cursorIndexOfMeasureDate)) {
              _tmpMeasureDate = null;
            } else {
              _tmpMeasureDate = _cursor.getString(_cursorIndexOfMeasureDate);
            }
            _item = new MeasureWaist(_tmpCircumference,_tmpMeasureDate);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the pooled statement only when the callable is garbage-collected, because each
      // refresh reuses it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<MeasureWaist>> getLast(final int limit) {
    // Descending text order puts the greatest measure_time strings first; for example, limit 3
    // returns the three greatest. SQLite treats a negative limit as no limit.
    final String _sql = "SELECT * FROM measured_waist order by measure_time desc limit ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    return __db.getInvalidationTracker().createLiveData(new String[]{"measured_waist"}, false, new Callable<List<MeasureWaist>>() {
      @Override
      public List<MeasureWaist> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfCircumference = CursorUtil.getColumnIndexOrThrow(_cursor, "circumference");
          final int _cursorIndexOfMeasureDate = CursorUtil.getColumnIndexOrThrow(_cursor, "measure_time");
          final List<MeasureWaist> _result = new ArrayList<MeasureWaist>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MeasureWaist _item;
            final float _tmpCircumference;
            _tmpCircumference = _cursor.getFloat(_cursorIndexOfCircumference);
            final String _tmpMeasureDate;
            if (_cursor.isNull(_cursorIndexOfMeasureDate)) {
              _tmpMeasureDate = null;
            } else {
              _tmpMeasureDate = _cursor.getString(_cursorIndexOfMeasureDate);
            }
            _item = new MeasureWaist(_tmpCircumference,_tmpMeasureDate);
            _result.add(_item);
          }
          return _result;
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

  @Override
  public List<MeasureWaist> getAllWaistSync() {
    final String _sql = "SELECT * FROM measured_waist";
    // The query has no placeholders and no ORDER BY, so rows come in whatever order SQLite returns
    // them.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCircumference = CursorUtil.getColumnIndexOrThrow(_cursor, "circumference");
      final int _cursorIndexOfMeasureDate = CursorUtil.getColumnIndexOrThrow(_cursor, "measure_time");
      final List<MeasureWaist> _result = new ArrayList<MeasureWaist>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MeasureWaist _item;
        final float _tmpCircumference;
        _tmpCircumference = _cursor.getFloat(_cursorIndexOfCircumference);
        final String _tmpMeasureDate;
        if (_cursor.isNull(_cursorIndexOfMeasureDate)) {
          _tmpMeasureDate = null;
        } else {
          _tmpMeasureDate = _cursor.getString(_cursorIndexOfMeasureDate);
        }
        _item = new MeasureWaist(_tmpCircumference,_tmpMeasureDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Released right after the cursor closes, because this statement is used only once, unlike
      // those held by the LiveData queries.
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
