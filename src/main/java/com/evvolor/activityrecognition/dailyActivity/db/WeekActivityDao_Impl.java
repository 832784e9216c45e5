/*
 * Stores and reads weekly plan rows and week item rows in a Room SQLite database. The constructor
 * builds one insertion adapter per table, each with an INSERT OR REPLACE statement, and the two
 * insert methods run a whole list through their adapter inside a single transaction. Every read
 * turns each cursor row into a WeekPlan by finding its columns by name. The synchronous reads
 * query on the calling thread and release their statement at once. The LiveData reads bind their
 * arguments up front, hand the query to the invalidation tracker so it runs again after each
 * change to week_plan, and release the statement only on finalize.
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

import com.evvolor.activityrecognition.dailyActivity.model.WeekItem;
import com.evvolor.activityrecognition.dailyActivity.model.WeekPlan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WeekActivityDao_Impl implements WeekActivityDao {
  // Single database handle shared by every method; transactions, cursor queries and the
  // invalidation tracker all go through it.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by every insertWeekPlans call, so its compiled insert
  // statement is not rebuilt per batch.
  private final EntityInsertionAdapter<WeekPlan> __insertionAdapterOfWeekPlan;

  // Same role as the plan adapter, but for week_item rows; used only by insertWeekItems.
  private final EntityInsertionAdapter<WeekItem> __insertionAdapterOfWeekItem;

  public WeekActivityDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWeekPlan = new EntityInsertionAdapter<WeekPlan>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE makes a row whose key clashes with an existing one overwrite it
        // instead of failing. The column order here fixes the placeholder numbers 1 to 10, so
        // reordering columns means renumbering every bind call below.
        return "INSERT OR REPLACE INTO `week_plan` (`start`,`end`,`goal`,`first_week_goal`,`week`,`activity_type`,`dailyContinuityLengthGoal`,`dailyContinuityFrequencyGoal`,`program`,`targetDailyGoalMet`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WeekPlan value) {
        // start and end are the only nullable fields; a null value is bound as SQL NULL through
        // bindNull instead of being passed to bindString.
        if (value.getStart() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getStart());
        }
        if (value.getEnd() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getEnd());
        }
        // Each int property is widened to long for bindLong and stored as an SQLite integer;
        // positions 3 to 10 must follow the column list in the query.
        stmt.bindLong(3, value.getGoal());
        stmt.bindLong(4, value.getFirst_week_goal());
        stmt.bindLong(5, value.getWeek());
        stmt.bindLong(6, value.getActivity_type());
        stmt.bindLong(7, value.getDailyContinuityLengthGoal());
        stmt.bindLong(8, value.getDailyContinuityFrequencyGoal());
        stmt.bindLong(9, value.getProgram());
        stmt.bindLong(10, value.getTargetDailyGoalMet());
      }
    };
    this.__insertionAdapterOfWeekItem = new EntityInsertionAdapter<WeekItem>(__db) {
      @Override
      public String createQuery() {
        // Eleven placeholders; positions 1 and 2 are the nullable text columns and positions 3 to
        // 11 are integers, in this exact order.
        return "INSERT OR REPLACE INTO `week_item` (`start`,`end`,`firstWeekGoal`,`goal`,`week`,`program`,`continuity_goal`,`continuity_frequency`,`week_active_minutes`,`week_days_met_goal`,`targetDailyGoalMet`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WeekItem value) {
        if (value.getStart() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getStart());
        }
        if (value.getEnd() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getEnd());
        }
        stmt.bindLong(3, value.getFirstWeekGoal());
        // The goal column is filled from getOriginalGoal, so the property name and the column name
        // differ; renaming either side must keep this pairing at position 4.
        stmt.bindLong(4, value.getOriginalGoal());
        stmt.bindLong(5, value.getWeek());
        stmt.bindLong(6, value.getProgram());
        stmt.bindLong(7, value.getContinuity_goal());
        stmt.bindLong(8, value.getContinuity_frequency());
        stmt.bindLong(9, value.getWeek_active_minutes());
        stmt.bindLong(10, value.getWeek_days_met_goal());
        stmt.bindLong(11, value.getTargetDailyGoalMet());
      }
    };
  }

  @Override
  public void insertWeekPlans(final List<WeekPlan> values) {
    // Room check that this blocking call is not being made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // The whole list goes into one transaction: if any row throws, setTransactionSuccessful is
    // skipped and endTransaction rolls back every row of the batch. An empty list commits a
    // transaction that changes nothing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfWeekPlan.insert(values);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertWeekItems(final List<WeekItem> values) {
    __db.assertNotSuspendingTransaction();
    // Same all-or-nothing batch rule as insertWeekPlans, applied to week_item rows.
    __db.beginTransaction();
    try {
      __insertionAdapterOfWeekItem.insert(values);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<WeekPlan> getAllPlanSync() {
    // Runs at once on the calling thread and returns a plain list, unlike getAllLivePlanSync,
    // which queries the same rows lazily.
    final String _sql = "SELECT * from week_plan";
    // The statement comes from a shared pool with zero arguments; it must be released, which the
    // finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is used as returned rather than copied, and null means there is no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop, so SELECT * column order does
      // not matter; a missing column makes getColumnIndexOrThrow throw before any row is read.
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "end");
      final int _cursorIndexOfGoal = CursorUtil.getColumnIndexOrThrow(_cursor, "goal");
      final int _cursorIndexOfFirstWeekGoal = CursorUtil.getColumnIndexOrThrow(_cursor, "first_week_goal");
      final int _cursorIndexOfWeek = CursorUtil.getColumnIndexOrThrow(_cursor, "week");
      final int _cursorIndexOfActivityType = CursorUtil.getColumnIndexOrThrow(_cursor, "activity_type");
      final int _cursorIndexOfDailyContinuityLengthGoal = CursorUtil.getColumnIndexOrThrow(_cursor, "dailyContinuityLengthGoal");
      final int _cursorIndexOfDailyContinuityFrequencyGoal = CursorUtil.getColumnIndexOrThrow(_cursor, "dailyContinuityFrequencyGoal");
      final int _cursorIndexOfProgram = CursorUtil.getColumnIndexOrThrow(_cursor, "program");
      final int _cursorIndexOfTargetDailyGoalMet = CursorUtil.getColumnIndexOrThrow(_cursor, "targetDailyGoalMet");
      // Capacity is taken from the row count; an empty table gives an empty list, never null.
      final List<WeekPlan> _result = new ArrayList<WeekPlan>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WeekPlan _item;
        final String _tmpStart;
        // Only the text columns get a null check; the int columns are read directly with getInt.
        if (_cursor.isNull(_cursorIndexOfStart)) {
          _tmpStart = null;
        } else {
          _tmpStart = _cursor.getString(_cursorIndexOfStart);
        }
        final String _tmpEnd;
        if (_cursor.isNull(_cursorIndexOfEnd)) {
          _tmpEnd = null;
        } else {
          _tmpEnd = _cursor.getString(_cursorIndexOfEnd);
        }
        final int _tmpGoal;
        _tmpGoal = _cursor.getInt(_cursorIndexOfGoal);
        final int _tmpFirst_week_goal;
        _tmpFirst_week_goal = _cursor.getInt(_cursorIndexOfFirstWeekGoal);
        final int _tmpWeek;
        _tmpWeek = _cursor.getInt(_cursorIndexOfWeek);
        final int _tmpActivity_type;
        _tmpActivity_type = _cursor.getInt(_cursorIndexOfActivityType);
        final int _tmpDailyContinuityLengthGoal;
        _tmpDailyContinuityLengthGoal = _cursor.getInt(_cursorIndexOfDailyContinuityLengthGoal);
        final int _tmpDailyContinuityFrequencyGoal;
        _tmpDailyContinuityFrequencyGoal = _cursor.getInt(_cursorIndexOfDailyContinuityFrequencyGoal);
        final int _tmpProgram;
        _tmpProgram = _cursor.getInt(_cursorIndexOfProgram);
        final int _tmpTargetDailyGoalMet;
        _tmpTargetDailyGoalMet = _cursor.getInt(_cursorIndexOfTargetDailyGoalMet);
        // Every int argument has the same type, so a change to WeekPlan's constructor parameter
        // order would silently swap fields here rather than fail to compile.
        _item = new WeekPlan(_tmpStart,_tmpEnd,_tmpGoal,_tmpFirst_week_goal,_tmpWeek,_tmpActivity_type,_tmpDailyContinuityLengthGoal,_tmpDailyContinuityFrequencyGoal,_tmpProgram,_tmpTargetDailyGoalMet);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement returned to the pool even when mapping a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<WeekPlan>> getAllLivePlanSync() {
    // Unlike the synchronous reads, this statement is acquired once and reused for every rerun of
    // the query, so it cannot be released in a finally block.
    final String _sql = "SELECT * from week_plan";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The LiveData watches the week_plan table; after a write to it, such as insertWeekPlans, the
    // callable runs again and observers get a fresh list. false means the query is not wrapped in
    // a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"week_plan"}, false, new Callable<List<WeekPlan>>() {
      @Override
      public List<WeekPlan> call() throws Exception {
        // Runs each time the LiveData refreshes; the cursor is closed per run, but the statement
        // is kept for the next run.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
          final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "end");
          final int _cursorIndexOfGoal = CursorUtil.getColumnIndexOrThrow(_cursor, "goal");
          final int _cursorIndexOfFirstWeekGoal = CursorUtil.getColumnIndexOrThrow(_cursor, "first_week_goal");
          final int _cursorIndexOfWeek = CursorUtil.getColumnIndexOrThrow(_cursor, "week");
          final int _cursorIndexOfActivityType = CursorUtil.getColumnIndexOrThrow(_cursor, "activity_type");
          final int _cursorIndexOfDailyContinuityLengthGoal = CursorUtil.getColumnIndexOrThrow(_cursor, "dailyContinuityLengthGoal");
          final int _cursorIndexOfDailyContinuityFrequencyGoal = CursorUtil.getColumnIndexOrThrow(_cursor, "dailyContinuityFrequencyGoal");
          final int _cursorIndexOfProgram = CursorUtil.getColumnIndexOrThrow(_cursor, "program");
          final int _cursorIndexOfTargetDailyGoalMet = CursorUtil.getColumnIndexOrThrow(_cursor, "targetDailyGoalMet");
          // A new list is built on every refresh, so each result observers receive is a separate
          // list.
          final List<WeekPlan> _result = new ArrayList<WeekPlan>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final WeekPlan _item;
            final String _tmpStart;
            if (_cursor.isNull(_cursorIndexOfStart)) {
              _tmpStart = null;
            } else {
              _tmpStart = _cursor.getString(_cursorIndexOfStart);
            }
            final String _tmpEnd;
            if (_cursor.isNull(_cursorIndexOfEnd)) {
              _tmpEnd = null;
            } else {
              _tmpEnd = _cursor.getString(_cursorIndexOfEnd);
            }
            final int _tmpGoal;
            _tmpGoal = _cursor.getInt(_cursorIndexOfGoal);
            final int _tmpFirst_week_goal;
            _tmpFirst_week_goal = _cursor.getInt(_cursorIndexOfFirstWeekGoal);
            final int _tmpWeek;
            _tmpWeek = _cursor.getInt(_cursorIndexOfWeek);
            final int _tmpActivity_type;
            _tmpActivity_type = _cursor.getInt(_cursorIndexOfActivityType);
            final int _tmpDailyContinuityLengthGoal;
            _tmpDailyContinuityLengthGoal = _cursor.getInt(_cursorIndexOfDailyContinuityLengthGoal);
            final int _tmpDailyContinuityFrequencyGoal;
            _tmpDailyContinuityFrequencyGoal = _cursor.getInt(_cursorIndexOfDailyContinuityFrequencyGoal);
            final int _tmpProgram;
            _tmpProgram = _cursor.getInt(_cursorIndexOfProgram);
            final int _tmpTargetDailyGoalMet;
            _tmpTargetDailyGoalMet = _cursor.getInt(_cursorIndexOfTargetDailyGoalMet);
            _item = new WeekPlan(_tmpStart,_tmpEnd,_tmpGoal,_tmpFirst_week_goal,_tmpWeek,_tmpActivity_type,_tmpDailyContinuityLengthGoal,_tmpDailyContinuityFrequencyGoal,_tmpProgram,_tmpTargetDailyGoalMet);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The shared statement is released only when this callable is finalized, since every refresh
      // reuses it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public WeekPlan getWeekPlanSync(final String startWeek) {
    // In SQLite `==` is the same as `=`. A null startWeek is bound as NULL, and a comparison with
    // NULL is never true, so a null argument always yields a null result.
    final String _sql = "SELECT * from week_plan WHERE start == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (startWeek == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, startWeek);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "end");
      final int _cursorIndexOfGoal = CursorUtil.getColumnIndexOrThrow(_cursor, "goal");
      final int _cursorIndexOfFirstWeekGoal = CursorUtil.getColumnIndexOrThrow(_cursor, "first_week_goal");
      final int _cursorIndexOfWeek = CursorUtil.getColumnIndexOrThrow(_cursor, "week");
      final int _cursorIndexOfActivityType = CursorUtil.getColumnIndexOrThrow(_cursor, "activity_type");
      final int _cursorIndexOfDailyContinuityLengthGoal = CursorUtil.getColumnIndexOrThrow(_cursor, "dailyContinuityLengthGoal");
      final int _cursorIndexOfDailyContinuityFrequencyGoal = CursorUtil.getColumnIndexOrThrow(_cursor, "dailyContinuityFrequencyGoal");
      final int _cursorIndexOfProgram = CursorUtil.getColumnIndexOrThrow(_cursor, "program");
      final int _cursorIndexOfTargetDailyGoalMet = CursorUtil.getColumnIndexOrThrow(_cursor, "targetDailyGoalMet");
      final WeekPlan _result;
      // Only the first row is read; if several rows share the same start, which one is returned
      // depends on SQLite's scan order.
      if(_cursor.moveToFirst()) {
        final String _tmpStart;
        if (_cursor.isNull(_cursorIndexOfStart)) {
          _tmpStart = null;
        } else {
          _tmpStart = _cursor.getString(_cursorIndexOfStart);
        }
        final String _tmpEnd;
        if (_cursor.isNull(_cursorIndexOfEnd)) {
          _tmpEnd = null;
        } else {
          _tmpEnd = _cursor.getString(_cursorIndexOfEnd);
        }
        final int _tmpGoal;
        _tmpGoal = _cursor.getInt(_cursorIndexOfGoal);
        final int _tmpFirst_week_goal;
        _tmpFirst_week_goal = _cursor.getInt(_cursorIndexOfFirstWeekGoal);
        final int _tmpWeek;
        _tmpWeek = _cursor.getInt(_cursorIndexOfWeek);
        final int _tmpActivity_type;
        _tmpActivity_type = _cursor.getInt(_cursorIndexOfActivityType);
        final int _tmpDailyContinuityLengthGoal;
        _tmpDailyContinuityLengthGoal = _cursor.getInt(_cursorIndexOfDailyContinuityLengthGoal);
        final int _tmpDailyContinuityFrequencyGoal;
        _tmpDailyContinuityFrequencyGoal = _cursor.getInt(_cursorIndexOfDailyContinuityFrequencyGoal);
        final int _tmpProgram;
        _tmpProgram = _cursor.getInt(_cursorIndexOfProgram);
        final int _tmpTargetDailyGoalMet;
        _tmpTargetDailyGoalMet = _cursor.getInt(_cursorIndexOfTargetDailyGoalMet);
        _result = new WeekPlan(_tmpStart,_tmpEnd,_tmpGoal,_tmpFirst_week_goal,_tmpWeek,_tmpActivity_type,_tmpDailyContinuityLengthGoal,_tmpDailyContinuityFrequencyGoal,_tmpProgram,_tmpTargetDailyGoalMet);
      } else {
        // No matching row gives null rather than an exception, so callers must check for it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<WeekPlan>> getWeekPlanRange(final String firstWeek, final String lastWeek) {
    // Both bounds are inclusive and start is compared as text. For example, "10" sorts before "9",
    // so the range and the ordering follow string order, not numeric order.
    final String _sql = "SELECT * from week_plan WHERE start >= ? AND start <= ? order by start";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // Placeholder 1 is the lower bound; a null bound is bound as NULL and makes every comparison
    // fail, giving an empty list.
    int _argIndex = 1;
    if (firstWeek == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, firstWeek);
    }
    // Placeholder 2 is the upper bound; its arguments stay bound for the lifetime of the returned
    // LiveData, so every refresh queries the same range.
    _argIndex = 2;
    if (lastWeek == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, lastWeek);
    }
    // Reruns after each change to week_plan, including rows outside the range, and returns the
    // rows sorted by start each time.
    return __db.getInvalidationTracker().createLiveData(new String[]{"week_plan"}, false, new Callable<List<WeekPlan>>() {
      @Override
      public List<WeekPlan> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
          final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "end");
          final int _cursorIndexOfGoal = CursorUtil.getColumnIndexOrThrow(_cursor, "goal");
          final int _cursorIndexOfFirstWeekGoal = CursorUtil.getColumnIndexOrThrow(_cursor, "first_week_goal");
          final int _cursorIndexOfWeek = CursorUtil.getColumnIndexOrThrow(_cursor, "week");
          final int _cursorIndexOfActivityType = CursorUtil.getColumnIndexOrThrow(_cursor, "activity_type");
          final int _cursorIndexOfDailyContinuityLengthGoal = CursorUtil.getColumnIndexOrThrow(_cursor, "dailyContinuityLengthGoal");
          final int _cursorIndexOfDailyContinuityFrequencyGoal = CursorUtil.getColumnIndexOrThrow(_cursor, "dailyContinuityFrequencyGoal");
          final int _cursorIndexOfProgram = CursorUtil.getColumnIndexOrThrow(_cursor, "program");
          final int _cursorIndexOfTargetDailyGoalMet = CursorUtil.getColumnIndexOrThrow(_cursor, "targetDailyGoalMet");
          // An empty range, or firstWeek greater than lastWeek, gives an empty list rather than
          // null.
          final List<WeekPlan> _result = new ArrayList<WeekPlan>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final WeekPlan _item;
            final String _tmpStart;
            if (_cursor.isNull(_cursorIndexOfStart)) {
              _tmpStart = null;
            } else {
              _tmpStart = _cursor.getString(_cursorIndexOfStart);
            }
            final String _tmpEnd;
            if (_cursor.isNull(_cursorIndexOfEnd)) {
              _tmpEnd = null;
            } else {
              _tmpEnd = _cursor.getString(_cursorIndexOfEnd);
            }
            final int _tmpGoal;
            _tmpGoal = _cursor.getInt(_cursorIndexOfGoal);
            final int _tmpFirst_week_goal;
            _tmpFirst_week_goal = _cursor.getInt(_cursorIndexOfFirstWeekGoal);
            final int _tmpWeek;
            _tmpWeek = _cursor.getInt(_cursorIndexOfWeek);
            final int _tmpActivity_type;
            _tmpActivity_type = _cursor.getInt(_cursorIndexOfActivityType);
            final int _tmpDailyContinuityLengthGoal;
            _tmpDailyContinuityLengthGoal = _cursor.getInt(_cursorIndexOfDailyContinuityLengthGoal);
            final int _tmpDailyContinuityFrequencyGoal;
            _tmpDailyContinuityFrequencyGoal = _cursor.getInt(_cursorIndexOfDailyContinuityFrequencyGoal);
            final int _tmpProgram;
            _tmpProgram = _cursor.getInt(_cursorIndexOfProgram);
            final int _tmpTargetDailyGoalMet;
            _tmpTargetDailyGoalMet = _cursor.getInt(_cursorIndexOfTargetDailyGoalMet);
            _item = new WeekPlan(_tmpStart,_tmpEnd,_tmpGoal,_tmpFirst_week_goal,_tmpWeek,_tmpActivity_type,_tmpDailyContinuityLengthGoal,_tmpDailyContinuityFrequencyGoal,_tmpProgram,_tmpTargetDailyGoalMet);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Same deferred release as in getAllLivePlanSync: the range statement is held until this
      // callable is garbage collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // No type converters are needed, because every column maps directly to a String or an int.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
