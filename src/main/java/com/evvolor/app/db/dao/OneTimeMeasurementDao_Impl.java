/*
 * Runs a caller-built SupportSQLiteQuery on the Room database and turns each cursor row into a
 * OneTimeMeasurement, filling only the id and time columns that the query returns. The constructor
 * passes the database to the abstract DAO and also keeps it for the query method. No type
 * converters are needed.
 */
package com.evvolor.app.db.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.evvolor.app.db.entity.OneTimeMeasurement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The Room implementation of OneTimeMeasurementDao (what Room's compiler writes): the raw query's rows as OneTimeMeasurement. */
@SuppressWarnings({"unchecked", "deprecation"})
public final class OneTimeMeasurementDao_Impl extends OneTimeMeasurementDao {
  private final RoomDatabase __db;

  public OneTimeMeasurementDao_Impl(RoomDatabase __db) {
    super(__db);
    this.__db = __db;
  }

  @Override
  protected List<OneTimeMeasurement> getAllSync(final SupportSQLiteQuery query) {
    // Fails fast when called from inside a suspending coroutine transaction, where a blocking
    // query is not allowed.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      // getColumnIndex gives -1 for a column the query did not select, so a projection without id
      // or time leaves that field at its default instead of throwing.
      final int _id = CursorUtil.getColumnIndex(_cursor, "id");
      final int _time = CursorUtil.getColumnIndex(_cursor, "time");
      final List<OneTimeMeasurement> _result = new ArrayList<OneTimeMeasurement>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final OneTimeMeasurement _item = new OneTimeMeasurement();
        if (_id != -1) _item.setId(_cursor.getInt(_id));
        if (_time != -1) _item.setTime(_cursor.isNull(_time) ? null : _cursor.getString(_time));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closed in finally, so the cursor is released even when mapping a row throws.
      _cursor.close();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
