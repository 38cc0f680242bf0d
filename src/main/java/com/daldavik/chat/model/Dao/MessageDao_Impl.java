/*
 * Maps Message objects to and from table `messages` with hand-written SQL. Two insertion adapters
 * share one binding and differ only in conflict handling: insert aborts on a duplicate onlineId
 * and returns the new row id, while insertAll skips duplicates. update rewrites onlineId, status
 * and dateTime by rowid. The three page queries go through __query, which binds its arguments with
 * __bind and reads rowid back as the message id.
 */
package com.daldavik.chat.model.Dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.daldavik.chat.model.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Written by hand in the form of Room's generated code. Table `messages`; Message.id is the rowid,
 * read back as column `id`.
 */
public final class MessageDao_Impl implements MessageDao {
  private final RoomDatabase __db;

  /**
   * Used by insert: OR ABORT makes a duplicate onlineId throw instead of overwriting the stored
   * row.
   */
  private final EntityInsertionAdapter<Message> __insertionAdapterOfMessage;

  /**
   * Used by insertAll: OR IGNORE skips each message whose onlineId is already stored, so
   * refetching an overlapping server page adds only the new rows.
   */
  private final EntityInsertionAdapter<Message> __insertionAdapterOfMessage_1;

  private final EntityDeletionOrUpdateAdapter<Message> __updateAdapterOfMessage;

  private final SharedSQLiteStatement __preparedStmtOfUpdateMessagesBefore;

  public MessageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMessage = __insertion(__db, "INSERT OR ABORT INTO `messages` (`onlineId`,`actualChatterId`,`client_identifier`,`created_at`,`messageBody`,`messageType`,`status`,`chat_id`,`dateTime`,`flagged_down`) VALUES (?,?,?,?,?,?,?,?,?,?)");
    this.__insertionAdapterOfMessage_1 = __insertion(__db, "INSERT OR IGNORE INTO `messages` (`onlineId`,`actualChatterId`,`client_identifier`,`created_at`,`messageBody`,`messageType`,`status`,`chat_id`,`dateTime`,`flagged_down`) VALUES (?,?,?,?,?,?,?,?,?,?)");
    this.__updateAdapterOfMessage = new EntityDeletionOrUpdateAdapter<Message>(__db) {
      @Override
      public String createQuery() {
        // COALESCE keeps the stored onlineId when the message carries none, so updating a message
        // the server has not yet acknowledged leaves its onlineId untouched.
        return "UPDATE OR ABORT `messages` SET `onlineId` = COALESCE(?,`onlineId`),`status` = ?,`dateTime` = ? WHERE rowid = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Message value) {
        __bind(stmt, 1, value.getOnlineId());
        __bind(stmt, 2, value.getStatus());
        stmt.bindLong(3, value.getDateTime());
        // Index 4 is the rowid returned by insert; a null id binds NULL, and rowid = NULL matches
        // no row.
        __bind(stmt, 4, value.getId());
      }
    };
    // A shared statement is compiled once and reused, so every acquire must be paired with a
    // release.
    this.__preparedStmtOfUpdateMessagesBefore = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no chat_id filter, so this marks messages of every chat at or before the given
        // time.
        return "UPDATE messages SET status = ? WHERE dateTime <= ?";
      }
    };
  }

  private static EntityInsertionAdapter<Message> __insertion(RoomDatabase __db, String sql) {
    return new EntityInsertionAdapter<Message>(__db) {
      @Override
      public String createQuery() {
        return sql;
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Message value) {
        __bind(stmt, 1, value.getOnlineId());
        __bind(stmt, 2, value.getActualChatterId());
        // Column client_identifier holds the on-behalf chatter id, and __query reads it back into
        // the same field.
        __bind(stmt, 3, value.getOnBehalfChatterId());
        __bind(stmt, 4, value.getCreatedAt());
        __bind(stmt, 5, value.getMessageBody());
        __bind(stmt, 6, value.getMessageType());
        __bind(stmt, 7, value.getStatus());
        __bind(stmt, 8, value.getChat());
        stmt.bindLong(9, value.getDateTime());
        // dateTime and flagged_down are bound as primitives to fit their NOT NULL columns, with
        // the flag stored as 1 or 0.
        stmt.bindLong(10, value.getFlagged_down() ? 1 : 0);
      }
    };
  }

  /** Binds NULL, a String or an integer number at index. */
  static void __bind(SupportSQLiteProgram stmt, int index, Object value) {
    // Any Number, for example an Integer limit of 20, binds as the long 20; a value that is
    // neither a String nor a Number throws ClassCastException.
    if (value == null) {
      stmt.bindNull(index);
    } else if (value instanceof String) {
      stmt.bindString(index, (String) value);
    } else {
      stmt.bindLong(index, ((Number) value).longValue());
    }
  }

  @Override
  public long insert(final Message message) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnId gives SQLite's rowid for the new row, the same value update later
      // matches against.
      long _result = __insertionAdapterOfMessage.insertAndReturnId(message);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<Message> messages) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMessage_1.insert(messages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Message message) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfMessage.handle(message);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateMessagesBefore(final long dateTimeMillis, final String status) {
    __db.assertNotSuspendingTransaction();
    // Arguments are bound before the transaction starts, and the release in finally returns the
    // statement for reuse even when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMessagesBefore.acquire();
    __bind(_stmt, 1, status);
    _stmt.bindLong(2, dateTimeMillis);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateMessagesBefore.release(_stmt);
    }
  }

  @Override
  public List<Message> getPendingChatMessages(final Long chatId) {
    return __query("SELECT rowid AS id, * FROM messages WHERE chat_id = ? AND status = ? ORDER BY dateTime", chatId, Message.Status.PENDING);
  }

  @Override
  public List<Message> getMessagesBefore(final Long chatId, final long dateTime, final int limit) {
    // The inner query takes the newest rows before dateTime by sorting descending, and the outer
    // query re-sorts them ascending. For example, rows timed 1 to 30 with dateTime 26 and limit 20
    // give rows 6 to 25 in that order.
    return __query("SELECT * FROM (SELECT rowid AS id, * FROM messages WHERE chat_id = ? AND dateTime < ? ORDER BY dateTime DESC LIMIT ?) ORDER BY dateTime", chatId, dateTime, limit);
  }

  @Override
  public List<Message> getMessagesAfter(final Long chatId, final long dateTime, final int limit) {
    // Keeps rows strictly after dateTime, oldest first, so the limit keeps the rows closest to
    // dateTime.
    return __query("SELECT rowid AS id, * FROM messages WHERE chat_id = ? AND dateTime > ? ORDER BY dateTime LIMIT ?", chatId, dateTime, limit);
  }

  private List<Message> __query(final String _sql, final Object... args) {
    // args.length sets the number of bind slots, and argument i goes to index i + 1 because SQLite
    // bind indexes start at 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, args.length);
    for (int i = 0; i < args.length; i++) {
      __bind(_statement, i + 1, args[i]);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Message> _result = new ArrayList<>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Message _item = new Message();
        // Column `id` exists only through each query's rowid AS id alias; getColumnIndexOrThrow
        // throws if a query leaves it out.
        _item.setId(__long(_cursor, "id"));
        _item.setOnlineId(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "onlineId")));
        _item.setActualChatterId(__long(_cursor, "actualChatterId"));
        _item.setOnBehalfChatterId(__long(_cursor, "client_identifier"));
        _item.setCreatedAt(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "created_at")));
        _item.setMessageBody(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "messageBody")));
        _item.setMessageType(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "messageType")));
        _item.setStatus(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "status")));
        _item.setChat(__long(_cursor, "chat_id"));
        _item.setDateTime(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "dateTime")));
        // Any nonzero stored value reads back as true.
        _item.setFlagged_down(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "flagged_down")) != 0);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both are closed in finally, so the pooled RoomSQLiteQuery is returned even when mapping a
      // row throws.
      _cursor.close();
      _statement.release();
    }
  }

  private static Long __long(Cursor cursor, String column) {
    final int _index = CursorUtil.getColumnIndexOrThrow(cursor, column);
    // Returns null for SQL NULL rather than the 0 that getLong would give.
    return cursor.isNull(_index) ? null : cursor.getLong(_index);
  }
}
