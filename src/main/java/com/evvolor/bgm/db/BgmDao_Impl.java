/*
 * Implements BgmDao with Room against the bgm_measurements table, storing each BgmMeasurement as
 * one row of ten columns. The measurement value is never stored as a number: FieldEncryption turns
 * it into a string on insert and back into an EncryptionFloatField on read. The constructor builds
 * the reusable statements once. Write methods run them inside a transaction that commits only if
 * setTransactionSuccessful is reached. Reads map cursor columns by name into new BgmMeasurement
 * objects, either once or, for the LiveData query, again after every change to the table.
 */
package com.evvolor.bgm.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evvolor.bgm.models.BgmMeasurement;
import com.evvolor.core.utils.encryption.EncryptionFloatField;
import com.evvolor.core.utils.encryption.FieldEncryption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BgmDao_Impl implements BgmDao {
  // Every statement, query and transaction in this class goes through this one database.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<BgmMeasurement> __insertionAdapterOfBgmMeasurement;

  private final EntityDeletionOrUpdateAdapter<BgmMeasurement> __deletionAdapterOfBgmMeasurement;

  // These shared statements are acquired for a call and released back afterwards, so the compiled
  // SQL is reused rather than rebuilt each time.
  private final SharedSQLiteStatement __preparedStmtOfUpdateMeasurementType;

  private final SharedSQLiteStatement __preparedStmtOfUpdateServerId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllBgmMeasurement;

  public BgmDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBgmMeasurement = new EntityInsertionAdapter<BgmMeasurement>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row that conflicts on a unique key replace the old row instead of
        // failing the insert. nullif(?, 0) stores a client id of 0 as NULL and keeps any other
        // value as it is.
        return "INSERT OR REPLACE INTO `bgm_measurements` (`id`,`client_id`,`bgm_measure`,`measure_time`,`measure_type`,`external_id`,`paired_device`,`is_manual`,`created_at`,`updated_at`) VALUES (?,nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BgmMeasurement value) {
        // Bind indexes follow the column list in the query: 1 id, 2 client_id, 3 bgm_measure, and
        // so on up to 10 updated_at. Reordering either side breaks the mapping.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getClientId());
        final String _tmp;
        // The encrypted form is bound as text, and a null result is stored as SQL NULL.
        _tmp = FieldEncryption.INSTANCE.floatEncryption(value.get_bgmMeasure());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        if (value.getMeasureTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMeasureTime());
        }
        stmt.bindLong(5, value.getMeasureType());
        if (value.getExternalId() == null) {
          stmt.bindNull(6);
        } else {
          // A present Integer externalId is bound as a long; a null one was bound as NULL just
          // above.
          stmt.bindLong(6, value.getExternalId());
        }
        if (value.getPairedDevice() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPairedDevice());
        }
        final int _tmp_1;
        // The boolean is stored as 1 or 0; both read paths treat any nonzero value as true.
        _tmp_1 = value.isManual() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
        if (value.getCreatedAt() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCreatedAt());
        }
        if (value.getUpdatedAt() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getUpdatedAt());
        }
      }
    };
    this.__deletionAdapterOfBgmMeasurement = new EntityDeletionOrUpdateAdapter<BgmMeasurement>(__db) {
      @Override
      public String createQuery() {
        // Deletion matches only client_id, so every row whose client_id equals the entity's is
        // removed, whatever its other fields hold.
        return "DELETE FROM `bgm_measurements` WHERE `client_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BgmMeasurement value) {
        stmt.bindLong(1, value.getClientId());
      }
    };
    this.__preparedStmtOfUpdateMeasurementType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Unlike the LIKE reads, this matches measure_time exactly, and every row with that time
        // gets the new type.
        final String _query = "UPDATE bgm_measurements SET  measure_type = ? WHERE measure_time = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateServerId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Rows are chosen by client_id, and their id column is overwritten.
        final String _query = "UPDATE bgm_measurements SET  id = ? WHERE client_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllBgmMeasurement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM bgm_measurements";
        return _query;
      }
    };
  }

  @Override
  public List<Long> insertMeasurements(final List<BgmMeasurement> insertion) {
    // This is Room's guard against running this blocking call inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns one row id per entity in list order, and an empty list gives an empty result. If
      // any insert throws, endTransaction runs without the success flag and the whole batch is
      // rolled back.
      List<Long> _result = __insertionAdapterOfBgmMeasurement.insertAndReturnIdsList(insertion);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteBgmMeasurement(final BgmMeasurement bgmMeasurement) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows deleted; that count is ignored here.
      __deletionAdapterOfBgmMeasurement.handle(bgmMeasurement);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // serverId is written into id, and the id argument is matched against client_id. For example,
  // updateServerId(57, 3) sets id to 57 on the row whose client_id is 3.
  @Override
  public void updateServerId(final int serverId, final int id) {
    __db.assertNotSuspendingTransaction();
    // The statement is released in the finally block, so later calls can reuse it even after a
    // failed update.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateServerId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, serverId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateServerId.release(_stmt);
    }
  }

  @Override
  public BgmMeasurement getBgmMeasurement(final int measureType, final String date) {
    // The date is matched as a substring of measure_time, and SQLite's LIKE also treats % and _
    // inside it as wildcards and ignores ASCII case. A null date makes the pattern NULL, so no row
    // matches and the method returns null. With several matches only one comes back, and no ORDER
    // BY decides which.
    final String _sql = "SELECT * FROM bgm_measurements where measure_type = ? and measure_time LIKE '%' || ? || '%' limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, measureType);
    _argIndex = 2;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, so the column order of SELECT * does not
      // matter. A missing column makes getColumnIndexOrThrow throw IllegalArgumentException.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfClientId = CursorUtil.getColumnIndexOrThrow(_cursor, "client_id");
      final int _cursorIndexOfBgmMeasure = CursorUtil.getColumnIndexOrThrow(_cursor, "bgm_measure");
      final int _cursorIndexOfMeasureTime = CursorUtil.getColumnIndexOrThrow(_cursor, "measure_time");
      final int _cursorIndexOfMeasureType = CursorUtil.getColumnIndexOrThrow(_cursor, "measure_type");
      final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "external_id");
      final int _cursorIndexOfPairedDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "paired_device");
      final int _cursorIndexOfIsManual = CursorUtil.getColumnIndexOrThrow(_cursor, "is_manual");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      final BgmMeasurement _result;
      // When no row matches, the cursor has no first row and null is returned.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpClientId;
        _tmpClientId = _cursor.getInt(_cursorIndexOfClientId);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfBgmMeasure)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfBgmMeasure);
        }
        final EncryptionFloatField _tmpBgmMeasure;
        // floatDecryption receives the stored string, or null when the column is NULL.
        _tmpBgmMeasure = FieldEncryption.INSTANCE.floatDecryption(_tmp);
        final String _tmpMeasureTime;
        if (_cursor.isNull(_cursorIndexOfMeasureTime)) {
          _tmpMeasureTime = null;
        } else {
          _tmpMeasureTime = _cursor.getString(_cursorIndexOfMeasureTime);
        }
        final int _tmpMeasureType;
        _tmpMeasureType = _cursor.getInt(_cursorIndexOfMeasureType);
        final Integer _tmpExternalId;
        if (_cursor.isNull(_cursorIndexOfExternalId)) {
          _tmpExternalId = null;
        } else {
          _tmpExternalId = _cursor.getInt(_cursorIndexOfExternalId);
        }
        final String _tmpPairedDevice;
        if (_cursor.isNull(_cursorIndexOfPairedDevice)) {
          _tmpPairedDevice = null;
        } else {
          _tmpPairedDevice = _cursor.getString(_cursorIndexOfPairedDevice);
        }
        final boolean _tmpIsManual;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsManual);
        _tmpIsManual = _tmp_1 != 0;
        final String _tmpCreatedAt;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmpCreatedAt = null;
        } else {
          _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
        }
        final String _tmpUpdatedAt;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _tmpUpdatedAt = null;
        } else {
          _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
        }
        _result = new BgmMeasurement(_tmpId,_tmpClientId,_tmpBgmMeasure,_tmpMeasureTime,_tmpMeasureType,_tmpExternalId,_tmpPairedDevice,_tmpIsManual,_tmpCreatedAt,_tmpUpdatedAt);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and the pooled query are released in finally, even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<BgmMeasurement>> getBgmMeasurementsForDate(final String date) {
    final String _sql = "SELECT * FROM bgm_measurements where measure_time LIKE '%' || ? || '%'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    // Room re-runs the callable on its query executor whenever a write invalidates
    // bgm_measurements, and pushes each new list to observers. The false flag means the query is
    // not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"bgm_measurements"}, false, new Callable<List<BgmMeasurement>>() {
      @Override
      public List<BgmMeasurement> call() throws Exception {
        // The same bound statement is used on every re-run, so the date filter stays fixed at the
        // value given when the LiveData was created.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfClientId = CursorUtil.getColumnIndexOrThrow(_cursor, "client_id");
          final int _cursorIndexOfBgmMeasure = CursorUtil.getColumnIndexOrThrow(_cursor, "bgm_measure");
          final int _cursorIndexOfMeasureTime = CursorUtil.getColumnIndexOrThrow(_cursor, "measure_time");
          final int _cursorIndexOfMeasureType = CursorUtil.getColumnIndexOrThrow(_cursor, "measure_type");
          final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "external_id");
          final int _cursorIndexOfPairedDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "paired_device");
          final int _cursorIndexOfIsManual = CursorUtil.getColumnIndexOrThrow(_cursor, "is_manual");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
          // The list is sized from the row count. It is empty when nothing matches and is never
          // null.
          final List<BgmMeasurement> _result = new ArrayList<BgmMeasurement>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BgmMeasurement _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpClientId;
            _tmpClientId = _cursor.getInt(_cursorIndexOfClientId);
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfBgmMeasure)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfBgmMeasure);
            }
            final EncryptionFloatField _tmpBgmMeasure;
            _tmpBgmMeasure = FieldEncryption.INSTANCE.floatDecryption(_tmp);
            final String _tmpMeasureTime;
            if (_cursor.isNull(_cursorIndexOfMeasureTime)) {
              _tmpMeasureTime = null;
            } else {
              _tmpMeasureTime = _cursor.getString(_cursorIndexOfMeasureTime);
            }
            final int _tmpMeasureType;
            _tmpMeasureType = _cursor.getInt(_cursorIndexOfMeasureType);
            final Integer _tmpExternalId;
            if (_cursor.isNull(_cursorIndexOfExternalId)) {
              _tmpExternalId = null;
            } else {
              _tmpExternalId = _cursor.getInt(_cursorIndexOfExternalId);
            }
            final String _tmpPairedDevice;
            if (_cursor.isNull(_cursorIndexOfPairedDevice)) {
              _tmpPairedDevice = null;
            } else {
              _tmpPairedDevice = _cursor.getString(_cursorIndexOfPairedDevice);
            }
            final boolean _tmpIsManual;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsManual);
            _tmpIsManual = _tmp_1 != 0;
            final String _tmpCreatedAt;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmpCreatedAt = null;
            } else {
              _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            }
            final String _tmpUpdatedAt;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmpUpdatedAt = null;
            } else {
              _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
            }
            _item = new BgmMeasurement(_tmpId,_tmpClientId,_tmpBgmMeasure,_tmpMeasureTime,_tmpMeasureType,_tmpExternalId,_tmpPairedDevice,_tmpIsManual,_tmpCreatedAt,_tmpUpdatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is released only when this callable is finalized, not after each run,
        // because every re-run needs it bound.
        _statement.release();
      }
    });
  }

  // Returns an empty list because this DAO calls FieldEncryption directly and needs no Room type
  // converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
