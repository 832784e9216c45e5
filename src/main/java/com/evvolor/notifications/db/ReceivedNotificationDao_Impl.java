/*
 * Stores received notifications in the `received_notification` table and reads them back as an
 * observable list. Inserts replace any conflicting row instead of failing. Two shared update
 * statements set `isRead` to 1, and the read query is rebuilt on each call with one placeholder
 * per requested type. Writes run inside a transaction opened and ended on the database given to
 * the constructor, and each one first asserts that it is not inside a suspending transaction.
 */
package com.evvolor.notifications.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evvolor.notifications.model.ReceivedNotification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ReceivedNotificationDao_Impl implements ReceivedNotificationDao {
  // Database that every statement is compiled against and that opens and ends each write
  // transaction.
  private final RoomDatabase __db;

  // Turns one notification into the eight placeholders of an INSERT OR REPLACE, so a row that
  // conflicts on a key is overwritten rather than raising an error.
  private final EntityInsertionAdapter<ReceivedNotification> __insertionAdapterOfReceivedNotification;

  // Reused statement. Each call acquires it and then releases it in a finally block, so the shared
  // instance goes back to the pool even when the update throws.
  private final SharedSQLiteStatement __preparedStmtOfMarkAllAsRead;

  private final SharedSQLiteStatement __preparedStmtOfMarkAsRead;

  public ReceivedNotificationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReceivedNotification = new EntityInsertionAdapter<ReceivedNotification>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `received_notification` (`id`,`date`,`title`,`message`,`like`,`notificationType`,`isRead`,`show_to_user`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReceivedNotification value) {
        // Placeholder order must match the column list in createQuery. Null strings are bound as
        // SQL NULL rather than skipped, because skipping would shift every later index.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getDate());
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getMessage() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMessage());
        }
        if (value.getLike() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLike());
        }
        if (value.getNotificationTypeStr() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getNotificationTypeStr());
        }
        // Booleans are stored as integers, e.g. isRead true becomes 1. The read query treats any
        // nonzero value as true.
        final int _tmp;
        _tmp = value.isRead() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getShowToUser() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
      }
    };
    this.__preparedStmtOfMarkAllAsRead = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The isRead == 0 filter touches only unread rows, so rows that are already read are not
        // rewritten. The affected-row count returned by executeUpdateDelete is ignored.
        final String _query = "UPDATE received_notification SET isRead = 1 WHERE isRead == 0";
        return _query;
      }
    };
    this.__preparedStmtOfMarkAsRead = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE received_notification SET isRead = 1 WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertReceivedNotifications(final List<ReceivedNotification> users) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfReceivedNotification.insert(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void addNotification(final ReceivedNotification user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfReceivedNotification.insert(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void markAllAsRead() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAllAsRead.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkAllAsRead.release(_stmt);
    }
  }

  @Override
  public void markAsRead(final int id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAsRead.acquire();
    int _argIndex = 1;
    // The id is bound again on every call because the statement instance is shared between calls.
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkAsRead.release(_stmt);
    }
  }

  @Override
  public LiveData<List<ReceivedNotification>> getReceivedNotifications(
      final List<String> notificationTypes) {
    // The SQL is built per call because the IN list length follows the argument, e.g. two types
    // give "IN(?,?)" with two bind slots.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM received_notification WHERE show_to_user = 1 AND notificationType IN(");
    final int _inputSize = notificationTypes.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY date DESC");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Types are bound in list order starting at index 1. A null entry is bound as NULL, which an
    // IN comparison never matches.
    for (String _item : notificationTypes) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // LiveData reruns the callable whenever the `received_notification` table is invalidated, for
    // example after markAsRead. The false flag runs the query outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"received_notification"}, false, new Callable<List<ReceivedNotification>>() {
      @Override
      public List<ReceivedNotification> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name once per run; a missing column throws instead of
          // reading the wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
          final int _cursorIndexOfLike = CursorUtil.getColumnIndexOrThrow(_cursor, "like");
          final int _cursorIndexOfNotificationTypeStr = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationType");
          final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
          final int _cursorIndexOfShowToUser = CursorUtil.getColumnIndexOrThrow(_cursor, "show_to_user");
          // The list is presized to the cursor's row count, and rows arrive newest first because
          // of ORDER BY date DESC.
          final List<ReceivedNotification> _result = new ArrayList<ReceivedNotification>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ReceivedNotification _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final long _tmpDate;
            _tmpDate = _cursor.getLong(_cursorIndexOfDate);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpMessage;
            if (_cursor.isNull(_cursorIndexOfMessage)) {
              _tmpMessage = null;
            } else {
              _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
            }
            final String _tmpLike;
            if (_cursor.isNull(_cursorIndexOfLike)) {
              _tmpLike = null;
            } else {
              _tmpLike = _cursor.getString(_cursorIndexOfLike);
            }
            final String _tmpNotificationTypeStr;
            if (_cursor.isNull(_cursorIndexOfNotificationTypeStr)) {
              _tmpNotificationTypeStr = null;
            } else {
              _tmpNotificationTypeStr = _cursor.getString(_cursorIndexOfNotificationTypeStr);
            }
            final boolean _tmpIsRead;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsRead);
            _tmpIsRead = _tmp != 0;
            final boolean _tmpShowToUser;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfShowToUser);
            _tmpShowToUser = _tmp_1 != 0;
            _item = new ReceivedNotification(_tmpId,_tmpDate,_tmpTitle,_tmpMessage,_tmpLike,_tmpNotificationTypeStr,_tmpIsRead,_tmpShowToUser);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The bound query is held across reruns and returned to Room's pool only when this
        // callable is finalized.
        _statement.release();
      }
    });
  }

  // No type converters are involved; every column maps to a primitive or a String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
