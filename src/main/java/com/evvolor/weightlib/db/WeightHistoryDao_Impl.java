/*
 * Persists and queries body-weight measurements in the measured_weight table through Room. The
 * constructor prepares an insertion adapter and a delete-by-date statement bound to the shared
 * RoomDatabase. insert and deleteWeight change rows inside transactions, and getAllWeightSync
 * reads on the calling thread. The other queries return LiveData whose Callable reruns after each
 * change to measured_weight. Every read maps the weight, bmi, measure_date and scale_type columns
 * into a MeasureWeight the same way, and all date filters and ordering work on measure_date as
 * stored.
 */
package com.evvolor.weightlib.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evvolor.weightlib.model.MeasureWeight;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * All queries and writes go through __db, so a change made by insert or deleteWeight triggers
 * reruns of the LiveData queries on this table.
 */
public final class WeightHistoryDao_Impl implements WeightHistoryDao {
  private final RoomDatabase __db;

  /**
   * Compiled once and rebound for each MeasureWeight in a batch.
   */
  private final EntityInsertionAdapter<MeasureWeight> __insertionAdapterOfMeasureWeight;

  /**
   * Shared statement for deleting by date; each use acquires it, binds, executes and releases it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteWeight;

  public WeightHistoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMeasureWeight = new EntityInsertionAdapter<MeasureWeight>(__db) {
      @Override
      public String createQuery() {
        // A row that clashes on a primary key or unique constraint is replaced rather than
        // rejected, so a colliding measurement overwrites the stored one.
        return "INSERT OR REPLACE INTO `measured_weight` (`weight`,`bmi`,`measure_date`,`scale_type`) VALUES (?,?,?,?)";
      }

      // Only measure_date can bind NULL; weight, bmi and scale_type come from primitives and
      // always bind a value, with scale_type widened to a long.
      @Override
      public void bind(SupportSQLiteStatement stmt, MeasureWeight value) {
        stmt.bindDouble(1, value.getWeight());
        stmt.bindDouble(2, value.getBmi());
        if (value.getMeasureDate() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMeasureDate());
        }
        stmt.bindLong(4, value.getScaleType());
      }
    };
    this.__preparedStmtOfDeleteWeight = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM measured_weight WHERE measure_date = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final List<MeasureWeight> weights) {
    // Room's check that this blocking call is not made from inside a suspending transaction on
    // this thread.
    __db.assertNotSuspendingTransaction();
    // One transaction per batch: if any row fails, setTransactionSuccessful is never reached and
    // endTransaction rolls back the whole list. An empty list commits nothing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMeasureWeight.insert(weights);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteWeight(final String date) {
    __db.assertNotSuspendingTransaction();
    // This takes the shared compiled statement, which must be released in the finally below so
    // later calls can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteWeight.acquire();
    int _argIndex = 1;
    // A null date binds NULL, and measure_date = NULL is never true in SQL, so deleteWeight(null)
    // removes no rows, not even rows whose date is NULL.
    if (date == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, date);
    }
    __db.beginTransaction();
    try {
      // Removes every row with exactly that date, so several measurements on one date are all
      // deleted.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction, so the statement is returned only once the transaction has
      // closed, whether it committed or rolled back.
      __preparedStmtOfDeleteWeight.release(_stmt);
    }
  }

  @Override
  public LiveData<List<MeasureWeight>> getWeightRange(final String startDate,
      final String endDate) {
    // Both bounds are inclusive and compared as stored values, character by character for text. A
    // start after the end, or a null bound, returns an empty list. Rows come back oldest first.
    final String _sql = "SELECT * FROM measured_weight WHERE measure_date >= ? AND measure_date <= ? order by measure_date";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (startDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, startDate);
    }
    // Argument slots are 1-based: slot 1 holds the lower bound and slot 2 the upper.
    _argIndex = 2;
    if (endDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, endDate);
    }
    // false means the callable is not wrapped in a transaction. It first runs when the LiveData
    // becomes active, then again after any write to measured_weight.
    return __db.getInvalidationTracker().createLiveData(new String[]{"measured_weight"}, false, new Callable<List<MeasureWeight>>() {
      @Override
      public List<MeasureWeight> call() throws Exception {
        // Reruns reuse the arguments bound above, so the range stays fixed for the lifetime of
        // this LiveData.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Looked up by name because SELECT * gives no fixed column order; a missing column
          // throws IllegalArgumentException.
          final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
          final int _cursorIndexOfBmi = CursorUtil.getColumnIndexOrThrow(_cursor, "bmi");
          final int _cursorIndexOfMeasureDate = CursorUtil.getColumnIndexOrThrow(_cursor, "measure_date");
          final int _cursorIndexOfScaleType = CursorUtil.getColumnIndexOrThrow(_cursor, "scale_type");
          final List<MeasureWeight> _result = new ArrayList<MeasureWeight>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MeasureWeight _item;
            final float _tmpWeight;
            _tmpWeight = _cursor.getFloat(_cursorIndexOfWeight);
            final float _tmpBmi;
            _tmpBmi = _cursor.getFloat(_cursorIndexOfBmi);
            final String _tmpMeasureDate;
            // Only measure_date is null-checked; the numeric columns are read straight into
            // primitives.
            if (_cursor.isNull(_cursorIndexOfMeasureDate)) {
              _tmpMeasureDate = null;
            } else {
              _tmpMeasureDate = _cursor.getString(_cursorIndexOfMeasureDate);
            }
            final int _tmpScaleType;
            _tmpScaleType = _cursor.getInt(_cursorIndexOfScaleType);
            // Arguments must follow the MeasureWeight constructor's order. weight and bmi are both
            // floats, so swapping them would compile but put each value in the other's field.
            _item = new MeasureWeight(_tmpWeight,_tmpBmi,_tmpMeasureDate,_tmpScaleType);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query goes back to Room's pool only when this callable is garbage-collected,
      // because the LiveData may rerun it until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<MeasureWeight> lastWeightMeasurementBeforeCurrentWeek(
      final String startWeekDate) {
    // Returns at most one row, the newest one strictly before the given date. For dates d1 < d2 <
    // d3 and startWeekDate d3, the row dated d2 is returned.
    final String _sql = "SELECT * FROM measured_weight WHERE measure_date < ? order by measure_date desc limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (startWeekDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, startWeekDate);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"measured_weight"}, false, new Callable<MeasureWeight>() {
      @Override
      public MeasureWeight call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
          final int _cursorIndexOfBmi = CursorUtil.getColumnIndexOrThrow(_cursor, "bmi");
          final int _cursorIndexOfMeasureDate = CursorUtil.getColumnIndexOrThrow(_cursor, "measure_date");
          final int _cursorIndexOfScaleType = CursorUtil.getColumnIndexOrThrow(_cursor, "scale_type");
          final MeasureWeight _result;
          // moveToFirst returns false on an empty result, so the LiveData emits null when no
          // measurement comes before the date, or when startWeekDate is null.
          if(_cursor.moveToFirst()) {
            final float _tmpWeight;
            _tmpWeight = _cursor.getFloat(_cursorIndexOfWeight);
            final float _tmpBmi;
            _tmpBmi = _cursor.getFloat(_cursorIndexOfBmi);
            final String _tmpMeasureDate;
            if (_cursor.isNull(_cursorIndexOfMeasureDate)) {
              _tmpMeasureDate = null;
            } else {
              _tmpMeasureDate = _cursor.getString(_cursorIndexOfMeasureDate);
            }
            final int _tmpScaleType;
            _tmpScaleType = _cursor.getInt(_cursorIndexOfScaleType);
            _result = new MeasureWeight(_tmpWeight,_tmpBmi,_tmpMeasureDate,_tmpScaleType);
          } else {
            _result = null;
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
  public List<MeasureWeight> getAllWeightSync() {
    // There is no ORDER BY, so callers cannot rely on date order.
    final String _sql = "SELECT * FROM measured_weight";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Unlike the LiveData queries, this blocks the calling thread and returns a snapshot that
    // never updates.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
      final int _cursorIndexOfBmi = CursorUtil.getColumnIndexOrThrow(_cursor, "bmi");
      final int _cursorIndexOfMeasureDate = CursorUtil.getColumnIndexOrThrow(_cursor, "measure_date");
      final int _cursorIndexOfScaleType = CursorUtil.getColumnIndexOrThrow(_cursor, "scale_type");
      final List<MeasureWeight> _result = new ArrayList<MeasureWeight>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MeasureWeight _item;
        final float _tmpWeight;
        _tmpWeight = _cursor.getFloat(_cursorIndexOfWeight);
        final float _tmpBmi;
        _tmpBmi = _cursor.getFloat(_cursorIndexOfBmi);
        final String _tmpMeasureDate;
        if (_cursor.isNull(_cursorIndexOfMeasureDate)) {
          _tmpMeasureDate = null;
        } else {
          _tmpMeasureDate = _cursor.getString(_cursorIndexOfMeasureDate);
        }
        final int _tmpScaleType;
        _tmpScaleType = _cursor.getInt(_cursorIndexOfScaleType);
        _item = new MeasureWeight(_tmpWeight,_tmpBmi,_tmpMeasureDate,_tmpScaleType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Released right after use because nothing reruns it, unlike the LiveData queries, which
      // release on finalize.
      _statement.release();
    }
  }

  @Override
  public LiveData<List<MeasureWeight>> getLast(final int limit) {
    // Newest measure_date comes first. A limit of 0 gives an empty list, and in SQLite a negative
    // limit means no limit.
    final String _sql = "SELECT * FROM measured_weight order by measure_date desc limit ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bound once, so every later refresh keeps this limit.
    _statement.bindLong(_argIndex, limit);
    return __db.getInvalidationTracker().createLiveData(new String[]{"measured_weight"}, false, new Callable<List<MeasureWeight>>() {
      @Override
      public List<MeasureWeight> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
          final int _cursorIndexOfBmi = CursorUtil.getColumnIndexOrThrow(_cursor, "bmi");
          final int _cursorIndexOfMeasureDate = CursorUtil.getColumnIndexOrThrow(_cursor, "measure_date");
          final int _cursorIndexOfScaleType = CursorUtil.getColumnIndexOrThrow(_cursor, "scale_type");
          final List<MeasureWeight> _result = new ArrayList<MeasureWeight>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MeasureWeight _item;
            final float _tmpWeight;
            _tmpWeight = _cursor.getFloat(_cursorIndexOfWeight);
            final float _tmpBmi;
            _tmpBmi = _cursor.getFloat(_cursorIndexOfBmi);
            final String _tmpMeasureDate;
            if (_cursor.isNull(_cursorIndexOfMeasureDate)) {
              _tmpMeasureDate = null;
            } else {
              _tmpMeasureDate = _cursor.getString(_cursorIndexOfMeasureDate);
            }
            final int _tmpScaleType;
            _tmpScaleType = _cursor.getInt(_cursorIndexOfScaleType);
            _item = new MeasureWeight(_tmpWeight,_tmpBmi,_tmpMeasureDate,_tmpScaleType);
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
  public LiveData<List<MeasureWeight>> getLatest(final String date, final int limit) {
    // Combines a cut-off date with a count. For dates d1 < d2 < d3, date d2 and limit 5 give [d2,
    // d1], and limit 1 gives [d2]. A null date matches no rows.
    final String _sql = "SELECT * FROM measured_weight WHERE measure_date <= ? order by measure_date desc limit ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    _argIndex = 2;
    // The limit goes in slot 2, after the date in slot 1, matching the placeholder order in the
    // SQL.
    _statement.bindLong(_argIndex, limit);
    return __db.getInvalidationTracker().createLiveData(new String[]{"measured_weight"}, false, new Callable<List<MeasureWeight>>() {
      @Override
      public List<MeasureWeight> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
          final int _cursorIndexOfBmi = CursorUtil.getColumnIndexOrThrow(_cursor, "bmi");
          final int _cursorIndexOfMeasureDate = CursorUtil.getColumnIndexOrThrow(_cursor, "measure_date");
          final int _cursorIndexOfScaleType = CursorUtil.getColumnIndexOrThrow(_cursor, "scale_type");
          final List<MeasureWeight> _result = new ArrayList<MeasureWeight>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MeasureWeight _item;
            final float _tmpWeight;
            _tmpWeight = _cursor.getFloat(_cursorIndexOfWeight);
            final float _tmpBmi;
            _tmpBmi = _cursor.getFloat(_cursorIndexOfBmi);
            final String _tmpMeasureDate;
            if (_cursor.isNull(_cursorIndexOfMeasureDate)) {
              _tmpMeasureDate = null;
            } else {
              _tmpMeasureDate = _cursor.getString(_cursorIndexOfMeasureDate);
            }
            final int _tmpScaleType;
            _tmpScaleType = _cursor.getInt(_cursorIndexOfScaleType);
            _item = new MeasureWeight(_tmpWeight,_tmpBmi,_tmpMeasureDate,_tmpScaleType);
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

  /**
   * Returns an empty list because every column maps directly to a float, int or String, so no type
   * converters are needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
