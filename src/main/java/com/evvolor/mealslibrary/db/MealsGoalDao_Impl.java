/*
 * Implements MealsGoalDao for the user_meal_goal table on a Room database. Writes go through one
 * insert-or-replace adapter inside a transaction. Reads come back as a single id, a single goal,
 * or LiveData that re-runs its query whenever that table changes. The goal-reading paths share
 * __read to turn rows into MealGoal objects. Every acquired query must be released: synchronous
 * methods release it in finally, while each LiveData callable releases it in finalize because it
 * reuses the statement on every re-run.
 */
package com.evvolor.mealslibrary.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evvolor.mealslibrary.models.MealGoal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MealsGoalDao_Impl implements MealsGoalDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<MealGoal> __insertionAdapterOfMealGoal;

  public MealsGoalDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Built once per DAO and reused by both insert methods, so the SQL text and the binding order
    // live in one place.
    this.__insertionAdapterOfMealGoal = new EntityInsertionAdapter<MealGoal>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a goal with a zero id is not written with 0
        // as its id. Any other id is written as given, and OR REPLACE overwrites a row it
        // conflicts with instead of failing.
        return "INSERT OR REPLACE INTO `user_meal_goal` (`id`,`meal_goal_id`,`meal_key`,`icon`,`achieved`,`current_goal`,`final_goal`,`snooze_date`,`destination_goal_date`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MealGoal value) {
        // Bind positions 1 to 9 follow the column list in createQuery, so a column added or moved
        // there must be matched here and in __read.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getMealGoalId());
        if (value.getMealKey() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMealKey());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getIcon());
        }
        final int _tmp;
        // The boolean is stored as 1 or 0, and __read maps it back by testing for non-zero.
        _tmp = value.getAchieved() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        stmt.bindLong(6, value.getCurrentGoal());
        stmt.bindLong(7, value.getFinalGoal());
        if (value.getSnoozeDate() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getSnoozeDate());
        }
        if (value.getDestinationGoalDate() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDestinationGoalDate());
        }
      }
    };
  }

  @Override
  public void insertMealGoal(final MealGoal mealGoal) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
      // write back.
      __insertionAdapterOfMealGoal.insert(mealGoal);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertMealGoals(final List<MealGoal> mealGoals) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list shares one transaction, so a throw partway through commits none of its
      // rows.
      __insertionAdapterOfMealGoal.insert(mealGoals);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Integer getIdByDestination(final String destination) {
    // Returns the highest id among rows with this destination_goal_date. A null destination binds
    // NULL, and "= NULL" matches no row in SQL, so that call returns null.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT id FROM user_meal_goal WHERE destination_goal_date = ? ORDER BY id DESC LIMIT 1", 1);
    if (destination == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, destination);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Integer _result;
      // Null is returned both when no row matches and when the id column itself is NULL.
      if(_cursor.moveToFirst() && !_cursor.isNull(0)) {
        _result = _cursor.getInt(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<MealGoal>> getAllMealGoals() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM user_meal_goal ORDER BY id", 0);
    // The tracker re-runs call whenever user_meal_goal is invalidated, and each run re-executes
    // the same statement.
    return __db.getInvalidationTracker().createLiveData(new String[]{"user_meal_goal"}, false, new Callable<List<MealGoal>>() {
      @Override
      public List<MealGoal> call() throws Exception {
        return __read(_statement);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<MealGoal> getLatestMealGoal() {
    // destination_goal_date is sorted as stored, and ties go to the higher id: two rows sharing
    // that value with ids 3 and 7 yield id 7.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM user_meal_goal ORDER BY destination_goal_date DESC, id DESC LIMIT 1", 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"user_meal_goal"}, false, new Callable<MealGoal>() {
      @Override
      public MealGoal call() throws Exception {
        final List<MealGoal> _result = __read(_statement);
        // An empty table yields null rather than an empty list.
        return _result.isEmpty() ? null : _result.get(0);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public MealGoal getLatestMealGoalSync() {
    // Same query as getLatestMealGoal, but it runs once on the calling thread and releases its
    // statement before returning.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM user_meal_goal ORDER BY destination_goal_date DESC, id DESC LIMIT 1", 0);
    __db.assertNotSuspendingTransaction();
    try {
      final List<MealGoal> _result = __read(_statement);
      return _result.isEmpty() ? null : _result.get(0);
    } finally {
      _statement.release();
    }
  }

  // This closes the cursor but not the statement; the caller owns the statement and decides when
  // to release it.
  private List<MealGoal> __read(final RoomSQLiteQuery _statement) {
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up by name once per query, and a missing column throws before any row
      // is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMealGoalId = CursorUtil.getColumnIndexOrThrow(_cursor, "meal_goal_id");
      final int _cursorIndexOfMealKey = CursorUtil.getColumnIndexOrThrow(_cursor, "meal_key");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfAchieved = CursorUtil.getColumnIndexOrThrow(_cursor, "achieved");
      final int _cursorIndexOfCurrentGoal = CursorUtil.getColumnIndexOrThrow(_cursor, "current_goal");
      final int _cursorIndexOfFinalGoal = CursorUtil.getColumnIndexOrThrow(_cursor, "final_goal");
      final int _cursorIndexOfSnoozeDate = CursorUtil.getColumnIndexOrThrow(_cursor, "snooze_date");
      final int _cursorIndexOfDestinationGoalDate = CursorUtil.getColumnIndexOrThrow(_cursor, "destination_goal_date");
      final List<MealGoal> _result = new ArrayList<MealGoal>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MealGoal _item;
        // The nullable text columns are checked with isNull first, while the int and boolean
        // columns are read directly.
        _item = new MealGoal(_cursor.getInt(_cursorIndexOfId),
            _cursor.getInt(_cursorIndexOfMealGoalId),
            _cursor.isNull(_cursorIndexOfMealKey) ? null : _cursor.getString(_cursorIndexOfMealKey),
            _cursor.isNull(_cursorIndexOfIcon) ? null : _cursor.getString(_cursorIndexOfIcon),
            _cursor.getInt(_cursorIndexOfAchieved) != 0,
            _cursor.getInt(_cursorIndexOfCurrentGoal),
            _cursor.getInt(_cursorIndexOfFinalGoal),
            _cursor.isNull(_cursorIndexOfSnoozeDate) ? null : _cursor.getString(_cursorIndexOfSnoozeDate),
            _cursor.isNull(_cursorIndexOfDestinationGoalDate) ? null : _cursor.getString(_cursorIndexOfDestinationGoalDate));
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
}
