/*
 * Stores and reads weight goal records in the user_weight_goal table through Room. The constructor
 * builds one insertion adapter and one delete statement, both tied to the shared RoomDatabase.
 * insertWeightGoal writes a batch through the adapter inside one transaction. getAllWeightGoal and
 * getLatest each acquire a pooled query, bind its arguments once, and pass a Callable to the
 * invalidation tracker, so the returned LiveData reruns the query whenever user_weight_goal
 * changes. Both read paths rebuild each WeightGoal column by column, the reverse of how bind
 * writes it.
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

import com.evvolor.weightlib.model.WeightGoal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every method goes through __db, so all reads and writes share its connection, transactions and
 * invalidation tracking.
 */
public final class WeightGoalDao_Impl implements WeightGoalDao {
  private final RoomDatabase __db;

  /**
   * Holds one compiled INSERT statement that is rebound for each entity in a batch rather than
   * recompiled per row.
   */
  private final EntityInsertionAdapter<WeightGoal> __insertionAdapterOfWeightGoal;

  /**
   * Reusable statement that empties the table; a caller pairs acquire with release so the cached
   * statement can be handed out again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllWeightPlan;

  public WeightGoalDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWeightGoal = new EntityInsertionAdapter<WeightGoal>(__db) {
      @Override
      public String createQuery() {
        // With INSERT OR REPLACE, a row that collides with an existing one on a primary key or
        // unique constraint deletes that row and writes the new one, so re-inserting a goal
        // overwrites it instead of throwing. The ten placeholders are filled by bind in this
        // column order.
        return "INSERT OR REPLACE INTO `user_weight_goal` (`weight_goal`,`start_weight`,`snooze_date`,`weekly_weight_goal`,`maintenance`,`enabled`,`goal_date`,`achieved`,`created_at`,`updated_at`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      // Placeholder positions are 1-based and must match the column list in createQuery; nullable
      // object fields bind SQL NULL, and booleans are stored as 1 or 0.
      @Override
      public void bind(SupportSQLiteStatement stmt, WeightGoal value) {
        // weightGoal is boxed, so a goal with no target is stored as NULL; startWeight and
        // weeklyWeightGoal are primitives and always bind a number.
        if (value.getWeightGoal() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindDouble(1, value.getWeightGoal());
        }
        // bindDouble widens the float; the readers narrow it back with getFloat.
        stmt.bindDouble(2, value.getStartWeight());
        if (value.getSnoozeDate() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSnoozeDate());
        }
        stmt.bindDouble(4, value.getWeeklyWeightGoal());
        final int _tmp;
        // true becomes 1 and false becomes 0; the readers turn any non-zero value back into true.
        _tmp = value.getMaintenance() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getEnabled() ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
        if (value.getGoalDate() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getGoalDate());
        }
        final int _tmp_2;
        _tmp_2 = value.getAchieved() ? 1 : 0;
        stmt.bindLong(8, _tmp_2);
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
    this.__preparedStmtOfDeleteAllWeightPlan = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so executing this removes every goal row.
        final String _query = "DELETE FROM user_weight_goal";
        return _query;
      }
    };
  }

  @Override
  public void insertWeightGoal(final List<WeightGoal> weightPlans) {
    // Room's check that this blocking call is not made from inside a suspending transaction on
    // this thread.
    __db.assertNotSuspendingTransaction();
    // One transaction makes the batch all-or-nothing: if any row throws, setTransactionSuccessful
    // is skipped and endTransaction rolls back the rows already written. An empty list commits
    // with no changes.
    __db.beginTransaction();
    try {
      __insertionAdapterOfWeightGoal.insert(weightPlans);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<WeightGoal>> getAllWeightGoal() {
    // There is no ORDER BY, so row order in the list is whatever SQLite returns.
    final String _sql = "SELECT * FROM user_weight_goal";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The callable runs off the main thread when the LiveData is active, and again after each
    // write to user_weight_goal; false means it is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"user_weight_goal"}, false, new Callable<List<WeightGoal>>() {
      @Override
      public List<WeightGoal> call() throws Exception {
        // Every rerun reuses the same bound statement, so its arguments cannot change after this
        // method returns.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name because SELECT * promises no column order; a missing
          // column throws IllegalArgumentException.
          final int _cursorIndexOfWeightGoal = CursorUtil.getColumnIndexOrThrow(_cursor, "weight_goal");
          final int _cursorIndexOfStartWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "start_weight");
          final int _cursorIndexOfSnoozeDate = CursorUtil.getColumnIndexOrThrow(_cursor, "snooze_date");
          final int _cursorIndexOfWeeklyWeightGoal = CursorUtil.getColumnIndexOrThrow(_cursor, "weekly_weight_goal");
          final int _cursorIndexOfMaintenance = CursorUtil.getColumnIndexOrThrow(_cursor, "maintenance");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
          final int _cursorIndexOfGoalDate = CursorUtil.getColumnIndexOrThrow(_cursor, "goal_date");
          final int _cursorIndexOfAchieved = CursorUtil.getColumnIndexOrThrow(_cursor, "achieved");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
          // The list is sized from the row count so it does not grow while filling; an empty table
          // yields an empty list, never null.
          final List<WeightGoal> _result = new ArrayList<WeightGoal>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final WeightGoal _item;
            final Float _tmpWeightGoal;
            // isNull is checked first because getFloat has no way to report NULL, so a missing
            // goal stays null instead of turning into a number.
            if (_cursor.isNull(_cursorIndexOfWeightGoal)) {
              _tmpWeightGoal = null;
            } else {
              _tmpWeightGoal = _cursor.getFloat(_cursorIndexOfWeightGoal);
            }
            final float _tmpStartWeight;
            // start_weight is read without a null check, matching the primitive float it fills.
            _tmpStartWeight = _cursor.getFloat(_cursorIndexOfStartWeight);
            final String _tmpSnoozeDate;
            if (_cursor.isNull(_cursorIndexOfSnoozeDate)) {
              _tmpSnoozeDate = null;
            } else {
              _tmpSnoozeDate = _cursor.getString(_cursorIndexOfSnoozeDate);
            }
            final float _tmpWeeklyWeightGoal;
            _tmpWeeklyWeightGoal = _cursor.getFloat(_cursorIndexOfWeeklyWeightGoal);
            final boolean _tmpMaintenance;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfMaintenance);
            // Any non-zero stored value reads as true: 1 or 2 gives true, and 0 gives false.
            _tmpMaintenance = _tmp != 0;
            final boolean _tmpEnabled;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfEnabled);
            _tmpEnabled = _tmp_1 != 0;
            final String _tmpGoalDate;
            if (_cursor.isNull(_cursorIndexOfGoalDate)) {
              _tmpGoalDate = null;
            } else {
              _tmpGoalDate = _cursor.getString(_cursorIndexOfGoalDate);
            }
            final boolean _tmpAchieved;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfAchieved);
            _tmpAchieved = _tmp_2 != 0;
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
            // Arguments must follow the WeightGoal constructor's order. Swapping two values of the
            // same type, such as the float weights, would still compile but would mix up the
            // fields.
            _item = new WeightGoal(_tmpWeightGoal,_tmpStartWeight,_tmpSnoozeDate,_tmpWeeklyWeightGoal,_tmpMaintenance,_tmpEnabled,_tmpGoalDate,_tmpAchieved,_tmpCreatedAt,_tmpUpdatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when mapping a row throws.
          _cursor.close();
        }
      }

      // The pooled query goes back to Room's pool only when this callable is garbage-collected,
      // because the LiveData may rerun it any number of times before then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<WeightGoal>> getLatest(final int limit) {
    // updated_at is compared as stored, so for text values newest-first means descending character
    // order. In SQLite a negative limit means no limit, and a limit of 0 gives an empty list.
    final String _sql = "SELECT * FROM user_weight_goal order by updated_at DESC limit ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The limit is bound once here and every refresh reuses it, so a different limit needs a new
    // call.
    _statement.bindLong(_argIndex, limit);
    return __db.getInvalidationTracker().createLiveData(new String[]{"user_weight_goal"}, false, new Callable<List<WeightGoal>>() {
      @Override
      public List<WeightGoal> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfWeightGoal = CursorUtil.getColumnIndexOrThrow(_cursor, "weight_goal");
          final int _cursorIndexOfStartWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "start_weight");
          final int _cursorIndexOfSnoozeDate = CursorUtil.getColumnIndexOrThrow(_cursor, "snooze_date");
          final int _cursorIndexOfWeeklyWeightGoal = CursorUtil.getColumnIndexOrThrow(_cursor, "weekly_weight_goal");
          final int _cursorIndexOfMaintenance = CursorUtil.getColumnIndexOrThrow(_cursor, "maintenance");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
          final int _cursorIndexOfGoalDate = CursorUtil.getColumnIndexOrThrow(_cursor, "goal_date");
          final int _cursorIndexOfAchieved = CursorUtil.getColumnIndexOrThrow(_cursor, "achieved");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
          final List<WeightGoal> _result = new ArrayList<WeightGoal>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final WeightGoal _item;
            final Float _tmpWeightGoal;
            if (_cursor.isNull(_cursorIndexOfWeightGoal)) {
              _tmpWeightGoal = null;
            } else {
              _tmpWeightGoal = _cursor.getFloat(_cursorIndexOfWeightGoal);
            }
            final float _tmpStartWeight;
            _tmpStartWeight = _cursor.getFloat(_cursorIndexOfStartWeight);
            final String _tmpSnoozeDate;
            if (_cursor.isNull(_cursorIndexOfSnoozeDate)) {
              _tmpSnoozeDate = null;
            } else {
              _tmpSnoozeDate = _cursor.getString(_cursorIndexOfSnoozeDate);
            }
            final float _tmpWeeklyWeightGoal;
            _tmpWeeklyWeightGoal = _cursor.getFloat(_cursorIndexOfWeeklyWeightGoal);
            final boolean _tmpMaintenance;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfMaintenance);
            _tmpMaintenance = _tmp != 0;
            final boolean _tmpEnabled;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfEnabled);
            _tmpEnabled = _tmp_1 != 0;
            final String _tmpGoalDate;
            if (_cursor.isNull(_cursorIndexOfGoalDate)) {
              _tmpGoalDate = null;
            } else {
              _tmpGoalDate = _cursor.getString(_cursorIndexOfGoalDate);
            }
            final boolean _tmpAchieved;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfAchieved);
            _tmpAchieved = _tmp_2 != 0;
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
            _item = new WeightGoal(_tmpWeightGoal,_tmpStartWeight,_tmpSnoozeDate,_tmpWeeklyWeightGoal,_tmpMaintenance,_tmpEnabled,_tmpGoalDate,_tmpAchieved,_tmpCreatedAt,_tmpUpdatedAt);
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
   * Returns an empty list because every column maps straight to a float, boxed Float,
   * int-as-boolean or String, so no type converters are needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
