/*
 * Reads and writes the meals table for MealsDao. Writes go through an insertion adapter, a
 * deletion adapter and one shared update statement, each run inside a transaction. Every read
 * passes through __read, which maps SELECT * rows to Meal. One-off reads use __queryNow, which
 * releases the pooled query afterwards, while LiveData reads use the invalidation tracker to rerun
 * the query whenever the meals table changes.
 */
package com.evvolor.mealslibrary.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evvolor.mealslibrary.models.Meal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MealsDao_Impl implements MealsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Meal> __insertionAdapterOfMeal;

  private final EntityDeletionOrUpdateAdapter<Meal> __deletionAdapterOfMeal;

  private final SharedSQLiteStatement __preparedStmtOfUpdateMealServerId;

  public MealsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMeal = new EntityInsertionAdapter<Meal>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE overwrites a row with the same _id. nullif binds an id of 0 as NULL, so a
        // meal with id 0 does not replace row 0 and instead gets its _id filled by SQLite.
        return "INSERT OR REPLACE INTO `meals` (`_id`,`food_items`,`server_id`,`date`,`reported_at`,`reported_for`,`foodie_image`,`type`,`latitude`,`longitude`,`synced`,`food_library_source`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Meal value) {
        // Bind indexes follow the column list above: 1 is _id, 2 is food_items as text from
        // ExtraDataConverter, and so on through 12, food_library_source. Reordering one side
        // without the other writes values into the wrong columns.
        stmt.bindLong(1, value.getId());
        final String _tmp = Meal.ExtraDataConverter.fromObject(value.getFoodItems());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        if (value.getServerId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getServerId());
        }
        bindNullable(stmt, 4, value.getDate());
        bindNullable(stmt, 5, value.getReportedAt());
        bindNullable(stmt, 6, value.getReportedFor());
        bindNullable(stmt, 7, value.getImage());
        stmt.bindLong(8, value.getType());
        bindNullable(stmt, 9, value.getEncryptLatitude());
        bindNullable(stmt, 10, value.getEncryptLongitude());
        stmt.bindLong(11, value.getSynced());
        stmt.bindLong(12, value.getFood_library_source());
      }
    };
    this.__deletionAdapterOfMeal = new EntityDeletionOrUpdateAdapter<Meal>(__db) {
      @Override
      public String createQuery() {
        // Deletes by _id alone, so the other fields of the passed meal are not compared, and an id
        // with no row deletes nothing.
        return "DELETE FROM `meals` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Meal value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__preparedStmtOfUpdateMealServerId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Marks every row with this reported_at as synced, so duplicates of one timestamp all get
        // the same server id.
        final String _query = "UPDATE meals SET synced = 1, server_id = ? WHERE reported_at = ?";
        return _query;
      }
    };
  }

  // Takes SupportSQLiteProgram so that one helper binds arguments for both SupportSQLiteStatement
  // and RoomSQLiteQuery.
  private static void bindNullable(SupportSQLiteProgram stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public void insertMeals(final List<Meal> localMeal) {
    // Room's guard against running this blocking call inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in one transaction, so if any row throws, none of them are kept.
      __insertionAdapterOfMeal.insert(localMeal);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteMeal(final Meal meal) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfMeal.handle(meal);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateMealsServerIds(final List<Meal> notSyncedMeals) {
    __db.beginTransaction();
    try {
      // Runs the interface's default body inside this transaction, so every write it makes through
      // this DAO commits or rolls back together.
      MealsDao.DefaultImpls.updateMealsServerIds(MealsDao_Impl.this, notSyncedMeals);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateMealServerId(final Integer serverId, final String reportedAt) {
    __db.assertNotSuspendingTransaction();
    // The compiled statement is shared. It is bound here and handed back by release in finally,
    // even if the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMealServerId.acquire();
    if (serverId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindLong(1, serverId);
    }
    // A null reportedAt binds NULL, and reported_at = NULL is never true in SQL, so no row
    // changes.
    bindNullable(_stmt, 2, reportedAt);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateMealServerId.release(_stmt);
    }
  }

  @Override
  public List<Meal> getMealByReportedAt(final String reportedAt) {
    // LIMIT 1 makes the list hold at most one meal, and it is empty when no row matches or
    // reportedAt is null.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM meals WHERE reported_at = ? ORDER BY reported_at LIMIT 1", 1);
    bindNullable(_statement, 1, reportedAt);
    return __queryNow(_statement);
  }

  @Override
  public LiveData<List<Meal>> getMealsForRange(final String startDate, final String endDate) {
    // The bounds are compared as text, and both are inclusive.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM meals WHERE date >= ? AND date <= ? ORDER BY type", 2);
    bindNullable(_statement, 1, startDate);
    bindNullable(_statement, 2, endDate);
    return __liveList(_statement);
  }

  @Override
  public List<Meal> getNotSyncMeals() {
    // A row with a NULL server_id and synced = 1 matches neither test and is not returned.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM meals WHERE server_id = 0 OR synced = 0", 0);
    return __queryNow(_statement);
  }

  @Override
  public Meal getMealByServerIdSync(final int serverId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM meals WHERE server_id = ? LIMIT 1", 1);
    _statement.bindLong(1, serverId);
    final List<Meal> _result = __queryNow(_statement);
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public LiveData<Meal> getMealByServerId(final int serverId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM meals WHERE server_id = ? LIMIT 1", 1);
    _statement.bindLong(1, serverId);
    // false means the query is not run inside a transaction. The callable reruns whenever the
    // meals table is invalidated.
    return __db.getInvalidationTracker().createLiveData(new String[]{"meals"}, false, new Callable<Meal>() {
      @Override
      public Meal call() throws Exception {
        final List<Meal> _result = __read(_statement);
        return _result.isEmpty() ? null : _result.get(0);
      }

      @Override
      protected void finalize() {
        // Every rerun reuses the query, so it goes back to Room's pool only when the callable
        // itself is collected.
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<Meal>> getLastMeals(final int last) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM meals ORDER BY reported_at DESC LIMIT ?", 1);
    // last = 0 gives an empty list. In SQLite a negative LIMIT means no limit, so every meal comes
    // back.
    _statement.bindLong(1, last);
    return __liveList(_statement);
  }

  private LiveData<List<Meal>> __liveList(final RoomSQLiteQuery _statement) {
    return __db.getInvalidationTracker().createLiveData(new String[]{"meals"}, false, new Callable<List<Meal>>() {
      @Override
      public List<Meal> call() throws Exception {
        return __read(_statement);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  private List<Meal> __queryNow(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    try {
      return __read(_statement);
    } finally {
      // Released in finally so the pooled query is returned after this single read, even when
      // mapping throws.
      _statement.release();
    }
  }

  private List<Meal> __read(final RoomSQLiteQuery _statement) {
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once per query rather than assumed from SELECT *. A
      // missing column makes getColumnIndexOrThrow throw IllegalArgumentException.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfFoodItems = CursorUtil.getColumnIndexOrThrow(_cursor, "food_items");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfReportedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "reported_at");
      final int _cursorIndexOfReportedFor = CursorUtil.getColumnIndexOrThrow(_cursor, "reported_for");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "foodie_image");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfEncryptLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfEncryptLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
      final int _cursorIndexOfFoodLibrarySource = CursorUtil.getColumnIndexOrThrow(_cursor, "food_library_source");
      final List<Meal> _result = new ArrayList<Meal>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Meal _item;
        final Integer _tmpServerId;
        // server_id is the only integer column read as nullable, so NULL in _id, type or synced
        // comes back from getInt as 0.
        if (_cursor.isNull(_cursorIndexOfServerId)) {
          _tmpServerId = null;
        } else {
          _tmpServerId = _cursor.getInt(_cursorIndexOfServerId);
        }
        // The last three constructor arguments are not read from any column and are passed as
        // null.
        _item = new Meal(_cursor.getInt(_cursorIndexOfId),
            Meal.ExtraDataConverter.toObject(_cursor.getString(_cursorIndexOfFoodItems)),
            _tmpServerId,
            _cursor.isNull(_cursorIndexOfDate) ? null : _cursor.getString(_cursorIndexOfDate),
            _cursor.isNull(_cursorIndexOfReportedAt) ? null : _cursor.getString(_cursorIndexOfReportedAt),
            _cursor.isNull(_cursorIndexOfReportedFor) ? null : _cursor.getString(_cursorIndexOfReportedFor),
            _cursor.isNull(_cursorIndexOfImage) ? null : _cursor.getString(_cursorIndexOfImage),
            _cursor.getInt(_cursorIndexOfType),
            _cursor.isNull(_cursorIndexOfEncryptLatitude) ? null : _cursor.getString(_cursorIndexOfEncryptLatitude),
            _cursor.isNull(_cursorIndexOfEncryptLongitude) ? null : _cursor.getString(_cursorIndexOfEncryptLongitude),
            _cursor.getInt(_cursorIndexOfSynced), null, null, null);
        // food_library_source is not among the constructor arguments here, so it is set through
        // its setter.
        _item.setFood_library_source(_cursor.getInt(_cursorIndexOfFoodLibrarySource));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closed in finally so the cursor is freed even when a row fails to convert.
      _cursor.close();
    }
  }

  // No TypeConverter classes are needed, because bind and __read call ExtraDataConverter
  // statically.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
