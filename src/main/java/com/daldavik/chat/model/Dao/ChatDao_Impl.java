/*
 * Stores Chat records in a local SQLite table through Room. Each Chat's two Chatter objects and
 * its last Message are flattened into prefixed columns of the same row. The constructor builds
 * three adapters on the shared RoomDatabase: an insert of the whole row, a delete by id and a
 * full-row update by id. It also builds a parameterless statement that empties the table. Each
 * write method wraps its work in a transaction that commits only if no exception escapes. The two
 * read methods run a SELECT, map columns by name and rebuild the nested objects, returning null
 * for any nested group whose columns are all NULL.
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
import androidx.sqlite.db.SupportSQLiteStatement;

import com.daldavik.chat.model.Chat;
import com.daldavik.chat.model.Chatter;
import com.daldavik.chat.model.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ChatDao over the single RoomDatabase passed to the constructor. Every adapter and
 * statement below compiles against that one handle, and every method blocks the calling thread
 * until the database work ends.
 */
@SuppressWarnings("unchecked")
public final class ChatDao_Impl implements ChatDao {
  /**
   * Database handle that compiles every statement and owns each transaction that the write methods
   * begin and end.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole Chat as 25 bound values. The insert method uses it.
   */
  private final EntityInsertionAdapter<Chat> __insertionAdapterOfChat;

  /**
   * Binds only the chat id, so the delete touches at most the rows carrying that id. The delete
   * method uses it.
   */
  private final EntityDeletionOrUpdateAdapter<Chat> __deletionAdapterOfChat;

  /**
   * Rewrites all 25 columns of the row whose id matches the chat's id. The update method uses it.
   */
  private final EntityDeletionOrUpdateAdapter<Chat> __updateAdapterOfChat;

  /**
   * Compiled once and reused. deleteAllUsers borrows it with acquire and hands it back with
   * release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllUsers;

  public ChatDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The bind method below must fill the parameters in exactly the column order of the query
    // string, or values land in the wrong columns.
    this.__insertionAdapterOfChat = new EntityInsertionAdapter<Chat>(__db) {
      @Override
      public String createQuery() {
        // The column order fixes the bind indexes. Indexes 1-7 are the Chat's own fields, 8-11 are
        // chatter1, 12-15 are chatter2 and 16-25 are the last message. With OR ABORT, a constraint
        // conflict stops this statement with an exception rather than replacing or skipping the
        // row.
        return "INSERT OR ABORT INTO `Chat` (`id`,`chatter1_id`,`chatter2_id`,`flaggedUp`,`flaggedDown`,`remainingMessages`,`lastUpdate`,`chatter1_idid`,`chatter1_idspelling`,`chatter1_identityType`,`chatter1_idprofileImageUrl`,`chatter2_idid`,`chatter2_idspelling`,`chatter2_identityType`,`chatter2_idprofileImageUrl`,`last_messageid`,`last_messageonlineId`,`last_messagemessageBody`,`last_messagemessageType`,`last_messagedateTime`,`last_messagestatus`,`last_messageonBehalfChatterId`,`last_messageactualChatterId`,`last_messagechat`,`last_messageflagged_down`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Chat value) {
        // A boxed id that is null binds SQL NULL instead of failing on unboxing. The same null
        // check repeats for every boxed Long, Integer and String field below.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getChatter1_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getChatter1_id());
        }
        if (value.getChatter2_id() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getChatter2_id());
        }
        // A nullable Boolean is stored as an integer with three states. Null stays NULL, true
        // becomes 1 and false becomes 0. For example, flaggedUp = Boolean.FALSE writes 0, not
        // NULL, and reads back as false.
        final Integer _tmp;
        if (value.getFlaggedUp() == null) {
          _tmp = null;
        } else {
          _tmp = value.getFlaggedUp() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        // flaggedDown follows the same three-state mapping at index 5.
        final Integer _tmp_1;
        if (value.getFlaggedDown() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getFlaggedDown() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_1);
        }
        // remainingMessages and lastUpdate are boxed numbers, so each can be stored as NULL and
        // read back as null.
        if (value.getRemainingMessages() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getRemainingMessages());
        }
        if (value.getLastUpdate() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getLastUpdate());
        }
        // A null chatter1 writes NULL into all four of its columns, while a present one writes
        // each field, with null fields as NULL. On read, an all-NULL group becomes a null Chatter.
        // So a non-null Chatter whose id, spelling, entityType and profileImageUrl are all null
        // comes back as null.
        final Chatter _tmpChatter1 = value.getChatter1();
        if (_tmpChatter1 != null) {
          if (_tmpChatter1.getId() == null) {
            stmt.bindNull(8);
          } else {
            stmt.bindLong(8, _tmpChatter1.getId());
          }
          if (_tmpChatter1.getSpelling() == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindString(9, _tmpChatter1.getSpelling());
          }
          if (_tmpChatter1.getEntityType() == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindString(10, _tmpChatter1.getEntityType());
          }
          if (_tmpChatter1.getProfileImageUrl() == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _tmpChatter1.getProfileImageUrl());
          }
        } else {
          // All four chatter1 columns must be bound even when there is no chatter, because the
          // statement expects every one of its 25 parameters to have a value for this row.
          stmt.bindNull(8);
          stmt.bindNull(9);
          stmt.bindNull(10);
          stmt.bindNull(11);
        }
        // Same layout as chatter1, shifted to indexes 12-15.
        final Chatter _tmpChatter2 = value.getChatter2();
        if (_tmpChatter2 != null) {
          if (_tmpChatter2.getId() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindLong(12, _tmpChatter2.getId());
          }
          if (_tmpChatter2.getSpelling() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmpChatter2.getSpelling());
          }
          if (_tmpChatter2.getEntityType() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmpChatter2.getEntityType());
          }
          if (_tmpChatter2.getProfileImageUrl() == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _tmpChatter2.getProfileImageUrl());
          }
        } else {
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
          stmt.bindNull(15);
        }
        // The last message occupies indexes 16-25. A null message leaves all ten columns NULL,
        // which the read methods turn back into a null Message.
        final Message _tmpLastMessage = value.getLastMessage();
        if (_tmpLastMessage != null) {
          if (_tmpLastMessage.getId() == null) {
            stmt.bindNull(16);
          } else {
            stmt.bindLong(16, _tmpLastMessage.getId());
          }
          if (_tmpLastMessage.getOnlineId() == null) {
            stmt.bindNull(17);
          } else {
            stmt.bindString(17, _tmpLastMessage.getOnlineId());
          }
          if (_tmpLastMessage.getMessageBody() == null) {
            stmt.bindNull(18);
          } else {
            stmt.bindString(18, _tmpLastMessage.getMessageBody());
          }
          if (_tmpLastMessage.getMessageType() == null) {
            stmt.bindNull(19);
          } else {
            stmt.bindString(19, _tmpLastMessage.getMessageType());
          }
          // dateTime is bound with no null check because the getter yields a primitive long. As a
          // result, a present message always stores a non-NULL dateTime, which keeps its column
          // group from reading back as all NULL.
          stmt.bindLong(20, _tmpLastMessage.getDateTime());
          if (_tmpLastMessage.getStatus() == null) {
            stmt.bindNull(21);
          } else {
            stmt.bindString(21, _tmpLastMessage.getStatus());
          }
          if (_tmpLastMessage.getOnBehalfChatterId() == null) {
            stmt.bindNull(22);
          } else {
            stmt.bindLong(22, _tmpLastMessage.getOnBehalfChatterId());
          }
          if (_tmpLastMessage.getActualChatterId() == null) {
            stmt.bindNull(23);
          } else {
            stmt.bindLong(23, _tmpLastMessage.getActualChatterId());
          }
          if (_tmpLastMessage.getChat() == null) {
            stmt.bindNull(24);
          } else {
            stmt.bindLong(24, _tmpLastMessage.getChat());
          }
          // flagged_down is a primitive boolean. It is stored as 1 or 0 and never as NULL while a
          // message is present.
          final int _tmp_2;
          _tmp_2 = _tmpLastMessage.getFlagged_down() ? 1 : 0;
          stmt.bindLong(25, _tmp_2);
        } else {
          // Indexes 20 and 25 can only be NULL on this branch, where the whole message is absent.
          stmt.bindNull(16);
          stmt.bindNull(17);
          stmt.bindNull(18);
          stmt.bindNull(19);
          stmt.bindNull(20);
          stmt.bindNull(21);
          stmt.bindNull(22);
          stmt.bindNull(23);
          stmt.bindNull(24);
          stmt.bindNull(25);
        }
      }
    };
    // The delete matches on id alone. A null id binds NULL, and id = NULL is never true in SQL, so
    // such a chat deletes nothing.
    this.__deletionAdapterOfChat = new EntityDeletionOrUpdateAdapter<Chat>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Chat` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Chat value) {
        // Only parameter 1 exists in the delete query, so only the id is bound.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
    // Binds the same 25 values in the same order as the insert adapter, then binds the id a second
    // time as parameter 26 for the WHERE clause.
    this.__updateAdapterOfChat = new EntityDeletionOrUpdateAdapter<Chat>(__db) {
      @Override
      public String createQuery() {
        // The row is found by its current id and also sets id to that same value, so the id itself
        // is unchanged. With OR ABORT, a constraint conflict throws and the statement takes no
        // effect.
        return "UPDATE OR ABORT `Chat` SET `id` = ?,`chatter1_id` = ?,`chatter2_id` = ?,`flaggedUp` = ?,`flaggedDown` = ?,`remainingMessages` = ?,`lastUpdate` = ?,`chatter1_idid` = ?,`chatter1_idspelling` = ?,`chatter1_identityType` = ?,`chatter1_idprofileImageUrl` = ?,`chatter2_idid` = ?,`chatter2_idspelling` = ?,`chatter2_identityType` = ?,`chatter2_idprofileImageUrl` = ?,`last_messageid` = ?,`last_messageonlineId` = ?,`last_messagemessageBody` = ?,`last_messagemessageType` = ?,`last_messagedateTime` = ?,`last_messagestatus` = ?,`last_messageonBehalfChatterId` = ?,`last_messageactualChatterId` = ?,`last_messagechat` = ?,`last_messageflagged_down` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Chat value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getChatter1_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getChatter1_id());
        }
        if (value.getChatter2_id() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getChatter2_id());
        }
        // Same three-state Boolean mapping as the insert: null to NULL, true to 1, false to 0.
        final Integer _tmp;
        if (value.getFlaggedUp() == null) {
          _tmp = null;
        } else {
          _tmp = value.getFlaggedUp() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        final Integer _tmp_1;
        if (value.getFlaggedDown() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getFlaggedDown() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_1);
        }
        if (value.getRemainingMessages() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getRemainingMessages());
        }
        if (value.getLastUpdate() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getLastUpdate());
        }
        // Embedded chatter and message groups are flattened exactly as in the insert, so an
        // updated row reads back the same way as a freshly inserted one.
        final Chatter _tmpChatter1 = value.getChatter1();
        if (_tmpChatter1 != null) {
          if (_tmpChatter1.getId() == null) {
            stmt.bindNull(8);
          } else {
            stmt.bindLong(8, _tmpChatter1.getId());
          }
          if (_tmpChatter1.getSpelling() == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindString(9, _tmpChatter1.getSpelling());
          }
          if (_tmpChatter1.getEntityType() == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindString(10, _tmpChatter1.getEntityType());
          }
          if (_tmpChatter1.getProfileImageUrl() == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _tmpChatter1.getProfileImageUrl());
          }
        } else {
          stmt.bindNull(8);
          stmt.bindNull(9);
          stmt.bindNull(10);
          stmt.bindNull(11);
        }
        final Chatter _tmpChatter2 = value.getChatter2();
        if (_tmpChatter2 != null) {
          if (_tmpChatter2.getId() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindLong(12, _tmpChatter2.getId());
          }
          if (_tmpChatter2.getSpelling() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmpChatter2.getSpelling());
          }
          if (_tmpChatter2.getEntityType() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmpChatter2.getEntityType());
          }
          if (_tmpChatter2.getProfileImageUrl() == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _tmpChatter2.getProfileImageUrl());
          }
        } else {
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
          stmt.bindNull(15);
        }
        final Message _tmpLastMessage = value.getLastMessage();
        if (_tmpLastMessage != null) {
          if (_tmpLastMessage.getId() == null) {
            stmt.bindNull(16);
          } else {
            stmt.bindLong(16, _tmpLastMessage.getId());
          }
          if (_tmpLastMessage.getOnlineId() == null) {
            stmt.bindNull(17);
          } else {
            stmt.bindString(17, _tmpLastMessage.getOnlineId());
          }
          if (_tmpLastMessage.getMessageBody() == null) {
            stmt.bindNull(18);
          } else {
            stmt.bindString(18, _tmpLastMessage.getMessageBody());
          }
          if (_tmpLastMessage.getMessageType() == null) {
            stmt.bindNull(19);
          } else {
            stmt.bindString(19, _tmpLastMessage.getMessageType());
          }
          // As in the insert, dateTime and flagged_down are written as plain values whenever a
          // message is present.
          stmt.bindLong(20, _tmpLastMessage.getDateTime());
          if (_tmpLastMessage.getStatus() == null) {
            stmt.bindNull(21);
          } else {
            stmt.bindString(21, _tmpLastMessage.getStatus());
          }
          if (_tmpLastMessage.getOnBehalfChatterId() == null) {
            stmt.bindNull(22);
          } else {
            stmt.bindLong(22, _tmpLastMessage.getOnBehalfChatterId());
          }
          if (_tmpLastMessage.getActualChatterId() == null) {
            stmt.bindNull(23);
          } else {
            stmt.bindLong(23, _tmpLastMessage.getActualChatterId());
          }
          if (_tmpLastMessage.getChat() == null) {
            stmt.bindNull(24);
          } else {
            stmt.bindLong(24, _tmpLastMessage.getChat());
          }
          final int _tmp_2;
          _tmp_2 = _tmpLastMessage.getFlagged_down() ? 1 : 0;
          stmt.bindLong(25, _tmp_2);
        } else {
          stmt.bindNull(16);
          stmt.bindNull(17);
          stmt.bindNull(18);
          stmt.bindNull(19);
          stmt.bindNull(20);
          stmt.bindNull(21);
          stmt.bindNull(22);
          stmt.bindNull(23);
          stmt.bindNull(24);
          stmt.bindNull(25);
        }
        // Parameter 26 selects the row to rewrite. With a null id no row matches and nothing
        // changes, and no error is raised.
        if (value.getId() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindLong(26, value.getId());
        }
      }
    };
    // A statement that takes no parameters, compiled once and shared across calls to
    // deleteAllUsers.
    this.__preparedStmtOfDeleteAllUsers = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row of the Chat table is removed whatever it holds.
        final String _query = "DELETE FROM Chat";
        return _query;
      }
    };
  }

  /**
   * Inserts every given chat inside one transaction. An empty array opens and commits a
   * transaction that writes nothing.
   */
  @Override
  public void insert(final Chat... chats) {
    // Room's guard that this blocking call is not made inside a suspending transaction. It throws
    // if it is, before any work starts.
    __db.assertNotSuspendingTransaction();
    // All chats share one transaction. If any insert throws, for example on an OR ABORT conflict,
    // setTransactionSuccessful is skipped and endTransaction rolls back the rows this call already
    // inserted.
    __db.beginTransaction();
    try {
      __insertionAdapterOfChat.insert(chats);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction sits in finally, so the transaction is closed even on an exception. It
      // commits only when it was marked successful.
      __db.endTransaction();
    }
  }

  /**
   * Deletes the row whose id equals chat's id. The affected-row count that handle returns is
   * dropped, so deleting a chat that is not stored passes silently.
   */
  @Override
  public void delete(final Chat chat) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter binds the id into its compiled DELETE and runs it once.
      __deletionAdapterOfChat.handle(chat);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * handleMultiple runs the update once per chat within one transaction. A chat whose id matches
   * no row changes nothing and raises no error, while an exception on any chat rolls back the
   * updates made earlier in the same call.
   */
  @Override
  public void update(final Chat... chats) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfChat.handleMultiple(chats);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Empties the Chat table. The shared statement is acquired before the transaction and released
   * only after endTransaction, both inside finally, so it is returned even if the delete throws.
   */
  @Override
  public void deleteAllUsers() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllUsers.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows removed, and that number is discarded here.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllUsers.release(_stmt);
    }
  }

  /**
   * Reads every Chat row outside any transaction and rebuilds each one with its nested chatters
   * and last message. The result order is whatever SQLite returns, because the query has no ORDER
   * BY.
   */
  @Override
  public List<Chat> getAll() {
    // SQLite table names are case-insensitive, so chat here names the same table as `Chat` in the
    // write statements.
    final String _sql = "SELECT * FROM chat";
    // Acquires a pooled query object declared with zero arguments. It is released in finally once
    // the cursor is done.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query with no cancellation signal. The returned cursor must be closed by this
    // method.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name once, before the loop. getColumnIndexOrThrow throws if the
      // table lacks a name, so a schema mismatch fails here before any row is mapped.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfChatter1Id = CursorUtil.getColumnIndexOrThrow(_cursor, "chatter1_id");
      final int _cursorIndexOfChatter2Id = CursorUtil.getColumnIndexOrThrow(_cursor, "chatter2_id");
      final int _cursorIndexOfFlaggedUp = CursorUtil.getColumnIndexOrThrow(_cursor, "flaggedUp");
      final int _cursorIndexOfFlaggedDown = CursorUtil.getColumnIndexOrThrow(_cursor, "flaggedDown");
      final int _cursorIndexOfRemainingMessages = CursorUtil.getColumnIndexOrThrow(_cursor, "remainingMessages");
      final int _cursorIndexOfLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdate");
      // The suffixes _1, _2 and _3 keep apart the id, spelling and other repeated field names that
      // occur in more than one column group.
      final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "chatter1_idid");
      final int _cursorIndexOfSpelling = CursorUtil.getColumnIndexOrThrow(_cursor, "chatter1_idspelling");
      final int _cursorIndexOfEntityType = CursorUtil.getColumnIndexOrThrow(_cursor, "chatter1_identityType");
      final int _cursorIndexOfProfileImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "chatter1_idprofileImageUrl");
      final int _cursorIndexOfId_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "chatter2_idid");
      final int _cursorIndexOfSpelling_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "chatter2_idspelling");
      final int _cursorIndexOfEntityType_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "chatter2_identityType");
      final int _cursorIndexOfProfileImageUrl_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "chatter2_idprofileImageUrl");
      final int _cursorIndexOfId_3 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_messageid");
      final int _cursorIndexOfOnlineId = CursorUtil.getColumnIndexOrThrow(_cursor, "last_messageonlineId");
      final int _cursorIndexOfMessageBody = CursorUtil.getColumnIndexOrThrow(_cursor, "last_messagemessageBody");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "last_messagemessageType");
      final int _cursorIndexOfDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_messagedateTime");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "last_messagestatus");
      final int _cursorIndexOfOnBehalfChatterId = CursorUtil.getColumnIndexOrThrow(_cursor, "last_messageonBehalfChatterId");
      final int _cursorIndexOfActualChatterId = CursorUtil.getColumnIndexOrThrow(_cursor, "last_messageactualChatterId");
      final int _cursorIndexOfChat = CursorUtil.getColumnIndexOrThrow(_cursor, "last_messagechat");
      final int _cursorIndexOfFlaggedDown_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_messageflagged_down");
      // The list is presized to the row count. An empty table yields an empty list, not null.
      final List<Chat> _result = new ArrayList<Chat>(_cursor.getCount());
      // Each pass maps one row. The nested objects are rebuilt first and attached to the Chat at
      // the end.
      while(_cursor.moveToNext()) {
        final Chat _item;
        final Chatter _tmpChatter1;
        // A Chatter is built unless all four of its columns are NULL. For example, a row with
        // chatter1_idid NULL but chatter1_idspelling set still yields a Chatter whose id is null.
        if (! (_cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfSpelling) && _cursor.isNull(_cursorIndexOfEntityType) && _cursor.isNull(_cursorIndexOfProfileImageUrl))) {
          final Long _tmpId;
          // The id goes through an explicit isNull check so that NULL becomes a null Long instead
          // of a number.
          if (_cursor.isNull(_cursorIndexOfId_1)) {
            _tmpId = null;
          } else {
            _tmpId = _cursor.getLong(_cursorIndexOfId_1);
          }
          final String _tmpSpelling;
          _tmpSpelling = _cursor.getString(_cursorIndexOfSpelling);
          final String _tmpEntityType;
          _tmpEntityType = _cursor.getString(_cursorIndexOfEntityType);
          final String _tmpProfileImageUrl;
          _tmpProfileImageUrl = _cursor.getString(_cursorIndexOfProfileImageUrl);
          _tmpChatter1 = new Chatter(_tmpId,_tmpSpelling,_tmpEntityType,_tmpProfileImageUrl);
        } else {
          _tmpChatter1 = null;
        }
        final Chatter _tmpChatter2;
        // Same all-NULL test for chatter2, using that group's columns.
        if (! (_cursor.isNull(_cursorIndexOfId_2) && _cursor.isNull(_cursorIndexOfSpelling_1) && _cursor.isNull(_cursorIndexOfEntityType_1) && _cursor.isNull(_cursorIndexOfProfileImageUrl_1))) {
          final Long _tmpId_1;
          if (_cursor.isNull(_cursorIndexOfId_2)) {
            _tmpId_1 = null;
          } else {
            _tmpId_1 = _cursor.getLong(_cursorIndexOfId_2);
          }
          final String _tmpSpelling_1;
          _tmpSpelling_1 = _cursor.getString(_cursorIndexOfSpelling_1);
          final String _tmpEntityType_1;
          _tmpEntityType_1 = _cursor.getString(_cursorIndexOfEntityType_1);
          final String _tmpProfileImageUrl_1;
          _tmpProfileImageUrl_1 = _cursor.getString(_cursorIndexOfProfileImageUrl_1);
          _tmpChatter2 = new Chatter(_tmpId_1,_tmpSpelling_1,_tmpEntityType_1,_tmpProfileImageUrl_1);
        } else {
          _tmpChatter2 = null;
        }
        final Message _tmpLastMessage;
        // The Message group is treated as absent only when all ten columns are NULL. A message
        // written by these adapters always stores dateTime and flagged_down, so such a row passes
        // this test.
        if (! (_cursor.isNull(_cursorIndexOfId_3) && _cursor.isNull(_cursorIndexOfOnlineId) && _cursor.isNull(_cursorIndexOfMessageBody) && _cursor.isNull(_cursorIndexOfMessageType) && _cursor.isNull(_cursorIndexOfDateTime) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfOnBehalfChatterId) && _cursor.isNull(_cursorIndexOfActualChatterId) && _cursor.isNull(_cursorIndexOfChat) && _cursor.isNull(_cursorIndexOfFlaggedDown_1))) {
          _tmpLastMessage = new Message();
          final Long _tmpId_2;
          if (_cursor.isNull(_cursorIndexOfId_3)) {
            _tmpId_2 = null;
          } else {
            _tmpId_2 = _cursor.getLong(_cursorIndexOfId_3);
          }
          _tmpLastMessage.setId(_tmpId_2);
          final String _tmpOnlineId;
          _tmpOnlineId = _cursor.getString(_cursorIndexOfOnlineId);
          _tmpLastMessage.setOnlineId(_tmpOnlineId);
          final String _tmpMessageBody;
          _tmpMessageBody = _cursor.getString(_cursorIndexOfMessageBody);
          _tmpLastMessage.setMessageBody(_tmpMessageBody);
          final String _tmpMessageType;
          _tmpMessageType = _cursor.getString(_cursorIndexOfMessageType);
          _tmpLastMessage.setMessageType(_tmpMessageType);
          final long _tmpDateTime;
          // dateTime is read straight into a primitive long, with no null check.
          _tmpDateTime = _cursor.getLong(_cursorIndexOfDateTime);
          _tmpLastMessage.setDateTime(_tmpDateTime);
          final String _tmpStatus;
          _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
          _tmpLastMessage.setStatus(_tmpStatus);
          final Long _tmpOnBehalfChatterId;
          // The chatter references and the chat link are boxed, so NULL in any of them becomes
          // null on the Message.
          if (_cursor.isNull(_cursorIndexOfOnBehalfChatterId)) {
            _tmpOnBehalfChatterId = null;
          } else {
            _tmpOnBehalfChatterId = _cursor.getLong(_cursorIndexOfOnBehalfChatterId);
          }
          _tmpLastMessage.setOnBehalfChatterId(_tmpOnBehalfChatterId);
          final Long _tmpActualChatterId;
          if (_cursor.isNull(_cursorIndexOfActualChatterId)) {
            _tmpActualChatterId = null;
          } else {
            _tmpActualChatterId = _cursor.getLong(_cursorIndexOfActualChatterId);
          }
          _tmpLastMessage.setActualChatterId(_tmpActualChatterId);
          final Long _tmpChat;
          if (_cursor.isNull(_cursorIndexOfChat)) {
            _tmpChat = null;
          } else {
            _tmpChat = _cursor.getLong(_cursorIndexOfChat);
          }
          _tmpLastMessage.setChat(_tmpChat);
          final boolean _tmpFlagged_down;
          final int _tmp;
          // flagged_down is read as an int, and any nonzero value maps to true. For example, 1
          // gives true and 0 gives false.
          _tmp = _cursor.getInt(_cursorIndexOfFlaggedDown_1);
          _tmpFlagged_down = _tmp != 0;
          _tmpLastMessage.setFlagged_down(_tmpFlagged_down);
        } else {
          _tmpLastMessage = null;
        }
        // The Chat is created empty and filled through setters, unlike Chatter, which is built
        // through its constructor.
        _item = new Chat();
        final Long _tmpId_3;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId_3 = null;
        } else {
          _tmpId_3 = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId_3);
        final Long _tmpChatter1_id;
        if (_cursor.isNull(_cursorIndexOfChatter1Id)) {
          _tmpChatter1_id = null;
        } else {
          _tmpChatter1_id = _cursor.getLong(_cursorIndexOfChatter1Id);
        }
        _item.setChatter1_id(_tmpChatter1_id);
        final Long _tmpChatter2_id;
        if (_cursor.isNull(_cursorIndexOfChatter2Id)) {
          _tmpChatter2_id = null;
        } else {
          _tmpChatter2_id = _cursor.getLong(_cursorIndexOfChatter2Id);
        }
        _item.setChatter2_id(_tmpChatter2_id);
        final Boolean _tmpFlaggedUp;
        final Integer _tmp_1;
        // A nullable Boolean is rebuilt in two steps. NULL gives null, 0 gives false and any other
        // value gives true, so a stored 1 becomes Boolean.TRUE.
        if (_cursor.isNull(_cursorIndexOfFlaggedUp)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfFlaggedUp);
        }
        if (_tmp_1 == null) {
          _tmpFlaggedUp = null;
        } else {
          _tmpFlaggedUp = _tmp_1 != 0;
        }
        _item.setFlaggedUp(_tmpFlaggedUp);
        final Boolean _tmpFlaggedDown;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfFlaggedDown)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfFlaggedDown);
        }
        if (_tmp_2 == null) {
          _tmpFlaggedDown = null;
        } else {
          _tmpFlaggedDown = _tmp_2 != 0;
        }
        _item.setFlaggedDown(_tmpFlaggedDown);
        final Integer _tmpRemainingMessages;
        // remainingMessages is read as an int and lastUpdate as a long, each staying null when its
        // column is NULL.
        if (_cursor.isNull(_cursorIndexOfRemainingMessages)) {
          _tmpRemainingMessages = null;
        } else {
          _tmpRemainingMessages = _cursor.getInt(_cursorIndexOfRemainingMessages);
        }
        _item.setRemainingMessages(_tmpRemainingMessages);
        final Long _tmpLastUpdate;
        if (_cursor.isNull(_cursorIndexOfLastUpdate)) {
          _tmpLastUpdate = null;
        } else {
          _tmpLastUpdate = _cursor.getLong(_cursorIndexOfLastUpdate);
        }
        _item.setLastUpdate(_tmpLastUpdate);
        // The nested objects built earlier in this pass are attached last. Any of the three can be
        // null.
        _item.setChatter1(_tmpChatter1);
        _item.setChatter2(_tmpChatter2);
        _item.setLastMessage(_tmpLastMessage);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query object returned to its pool in finally, even when
      // mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the chat whose id equals the argument, or null. A null argument binds NULL, and id =
   * NULL matches no row, so the result is null.
   */
  @Override
  public Chat getChatById(final Long id) {
    final String _sql = "SELECT * FROM chat WHERE id = ?";
    // A pooled query declared with one argument. It is bound at index 1 below and released in
    // finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, id);
    }
    // The same guard as in the writes, here run before the blocking read.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The same by-name column lookup as getAll, failing early if any column is missing.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfChatter1Id = CursorUtil.getColumnIndexOrThrow(_cursor, "chatter1_id");
      final int _cursorIndexOfChatter2Id = CursorUtil.getColumnIndexOrThrow(_cursor, "chatter2_id");
      final int _cursorIndexOfFlaggedUp = CursorUtil.getColumnIndexOrThrow(_cursor, "flaggedUp");
      final int _cursorIndexOfFlaggedDown = CursorUtil.getColumnIndexOrThrow(_cursor, "flaggedDown");
      final int _cursorIndexOfRemainingMessages = CursorUtil.getColumnIndexOrThrow(_cursor, "remainingMessages");
      final int _cursorIndexOfLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdate");
      final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "chatter1_idid");
      final int _cursorIndexOfSpelling = CursorUtil.getColumnIndexOrThrow(_cursor, "chatter1_idspelling");
      final int _cursorIndexOfEntityType = CursorUtil.getColumnIndexOrThrow(_cursor, "chatter1_identityType");
      final int _cursorIndexOfProfileImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "chatter1_idprofileImageUrl");
      final int _cursorIndexOfId_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "chatter2_idid");
      final int _cursorIndexOfSpelling_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "chatter2_idspelling");
      final int _cursorIndexOfEntityType_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "chatter2_identityType");
      final int _cursorIndexOfProfileImageUrl_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "chatter2_idprofileImageUrl");
      final int _cursorIndexOfId_3 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_messageid");
      final int _cursorIndexOfOnlineId = CursorUtil.getColumnIndexOrThrow(_cursor, "last_messageonlineId");
      final int _cursorIndexOfMessageBody = CursorUtil.getColumnIndexOrThrow(_cursor, "last_messagemessageBody");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "last_messagemessageType");
      final int _cursorIndexOfDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_messagedateTime");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "last_messagestatus");
      final int _cursorIndexOfOnBehalfChatterId = CursorUtil.getColumnIndexOrThrow(_cursor, "last_messageonBehalfChatterId");
      final int _cursorIndexOfActualChatterId = CursorUtil.getColumnIndexOrThrow(_cursor, "last_messageactualChatterId");
      final int _cursorIndexOfChat = CursorUtil.getColumnIndexOrThrow(_cursor, "last_messagechat");
      final int _cursorIndexOfFlaggedDown_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_messageflagged_down");
      final Chat _result;
      // Only the first row is mapped, and any further rows are ignored. When no row matches, the
      // result is null.
      if(_cursor.moveToFirst()) {
        final Chatter _tmpChatter1;
        // The same all-NULL rule as getAll decides whether chatter1 exists.
        if (! (_cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfSpelling) && _cursor.isNull(_cursorIndexOfEntityType) && _cursor.isNull(_cursorIndexOfProfileImageUrl))) {
          final Long _tmpId;
          if (_cursor.isNull(_cursorIndexOfId_1)) {
            _tmpId = null;
          } else {
            _tmpId = _cursor.getLong(_cursorIndexOfId_1);
          }
          final String _tmpSpelling;
          _tmpSpelling = _cursor.getString(_cursorIndexOfSpelling);
          final String _tmpEntityType;
          _tmpEntityType = _cursor.getString(_cursorIndexOfEntityType);
          final String _tmpProfileImageUrl;
          _tmpProfileImageUrl = _cursor.getString(_cursorIndexOfProfileImageUrl);
          _tmpChatter1 = new Chatter(_tmpId,_tmpSpelling,_tmpEntityType,_tmpProfileImageUrl);
        } else {
          _tmpChatter1 = null;
        }
        final Chatter _tmpChatter2;
        if (! (_cursor.isNull(_cursorIndexOfId_2) && _cursor.isNull(_cursorIndexOfSpelling_1) && _cursor.isNull(_cursorIndexOfEntityType_1) && _cursor.isNull(_cursorIndexOfProfileImageUrl_1))) {
          final Long _tmpId_1;
          if (_cursor.isNull(_cursorIndexOfId_2)) {
            _tmpId_1 = null;
          } else {
            _tmpId_1 = _cursor.getLong(_cursorIndexOfId_2);
          }
          final String _tmpSpelling_1;
          _tmpSpelling_1 = _cursor.getString(_cursorIndexOfSpelling_1);
          final String _tmpEntityType_1;
          _tmpEntityType_1 = _cursor.getString(_cursorIndexOfEntityType_1);
          final String _tmpProfileImageUrl_1;
          _tmpProfileImageUrl_1 = _cursor.getString(_cursorIndexOfProfileImageUrl_1);
          _tmpChatter2 = new Chatter(_tmpId_1,_tmpSpelling_1,_tmpEntityType_1,_tmpProfileImageUrl_1);
        } else {
          _tmpChatter2 = null;
        }
        final Message _tmpLastMessage;
        // The message group is rebuilt under the same ten-column test used by getAll.
        if (! (_cursor.isNull(_cursorIndexOfId_3) && _cursor.isNull(_cursorIndexOfOnlineId) && _cursor.isNull(_cursorIndexOfMessageBody) && _cursor.isNull(_cursorIndexOfMessageType) && _cursor.isNull(_cursorIndexOfDateTime) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfOnBehalfChatterId) && _cursor.isNull(_cursorIndexOfActualChatterId) && _cursor.isNull(_cursorIndexOfChat) && _cursor.isNull(_cursorIndexOfFlaggedDown_1))) {
          _tmpLastMessage = new Message();
          final Long _tmpId_2;
          if (_cursor.isNull(_cursorIndexOfId_3)) {
            _tmpId_2 = null;
          } else {
            _tmpId_2 = _cursor.getLong(_cursorIndexOfId_3);
          }
          _tmpLastMessage.setId(_tmpId_2);
          final String _tmpOnlineId;
          _tmpOnlineId = _cursor.getString(_cursorIndexOfOnlineId);
          _tmpLastMessage.setOnlineId(_tmpOnlineId);
          final String _tmpMessageBody;
          _tmpMessageBody = _cursor.getString(_cursorIndexOfMessageBody);
          _tmpLastMessage.setMessageBody(_tmpMessageBody);
          final String _tmpMessageType;
          _tmpMessageType = _cursor.getString(_cursorIndexOfMessageType);
          _tmpLastMessage.setMessageType(_tmpMessageType);
          final long _tmpDateTime;
          _tmpDateTime = _cursor.getLong(_cursorIndexOfDateTime);
          _tmpLastMessage.setDateTime(_tmpDateTime);
          final String _tmpStatus;
          _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
          _tmpLastMessage.setStatus(_tmpStatus);
          final Long _tmpOnBehalfChatterId;
          if (_cursor.isNull(_cursorIndexOfOnBehalfChatterId)) {
            _tmpOnBehalfChatterId = null;
          } else {
            _tmpOnBehalfChatterId = _cursor.getLong(_cursorIndexOfOnBehalfChatterId);
          }
          _tmpLastMessage.setOnBehalfChatterId(_tmpOnBehalfChatterId);
          final Long _tmpActualChatterId;
          if (_cursor.isNull(_cursorIndexOfActualChatterId)) {
            _tmpActualChatterId = null;
          } else {
            _tmpActualChatterId = _cursor.getLong(_cursorIndexOfActualChatterId);
          }
          _tmpLastMessage.setActualChatterId(_tmpActualChatterId);
          final Long _tmpChat;
          if (_cursor.isNull(_cursorIndexOfChat)) {
            _tmpChat = null;
          } else {
            _tmpChat = _cursor.getLong(_cursorIndexOfChat);
          }
          _tmpLastMessage.setChat(_tmpChat);
          final boolean _tmpFlagged_down;
          final int _tmp;
          // As in getAll, any nonzero stored value maps flagged_down to true.
          _tmp = _cursor.getInt(_cursorIndexOfFlaggedDown_1);
          _tmpFlagged_down = _tmp != 0;
          _tmpLastMessage.setFlagged_down(_tmpFlagged_down);
        } else {
          _tmpLastMessage = null;
        }
        // The matching row is mapped onto a new Chat through setters, exactly as getAll does per
        // row.
        _result = new Chat();
        final Long _tmpId_3;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId_3 = null;
        } else {
          _tmpId_3 = _cursor.getLong(_cursorIndexOfId);
        }
        _result.setId(_tmpId_3);
        final Long _tmpChatter1_id;
        if (_cursor.isNull(_cursorIndexOfChatter1Id)) {
          _tmpChatter1_id = null;
        } else {
          _tmpChatter1_id = _cursor.getLong(_cursorIndexOfChatter1Id);
        }
        _result.setChatter1_id(_tmpChatter1_id);
        final Long _tmpChatter2_id;
        if (_cursor.isNull(_cursorIndexOfChatter2Id)) {
          _tmpChatter2_id = null;
        } else {
          _tmpChatter2_id = _cursor.getLong(_cursorIndexOfChatter2Id);
        }
        _result.setChatter2_id(_tmpChatter2_id);
        final Boolean _tmpFlaggedUp;
        final Integer _tmp_1;
        // The same three-state read as getAll: NULL gives null, 0 gives false and any other value
        // gives true.
        if (_cursor.isNull(_cursorIndexOfFlaggedUp)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfFlaggedUp);
        }
        if (_tmp_1 == null) {
          _tmpFlaggedUp = null;
        } else {
          _tmpFlaggedUp = _tmp_1 != 0;
        }
        _result.setFlaggedUp(_tmpFlaggedUp);
        final Boolean _tmpFlaggedDown;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfFlaggedDown)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfFlaggedDown);
        }
        if (_tmp_2 == null) {
          _tmpFlaggedDown = null;
        } else {
          _tmpFlaggedDown = _tmp_2 != 0;
        }
        _result.setFlaggedDown(_tmpFlaggedDown);
        final Integer _tmpRemainingMessages;
        if (_cursor.isNull(_cursorIndexOfRemainingMessages)) {
          _tmpRemainingMessages = null;
        } else {
          _tmpRemainingMessages = _cursor.getInt(_cursorIndexOfRemainingMessages);
        }
        _result.setRemainingMessages(_tmpRemainingMessages);
        final Long _tmpLastUpdate;
        if (_cursor.isNull(_cursorIndexOfLastUpdate)) {
          _tmpLastUpdate = null;
        } else {
          _tmpLastUpdate = _cursor.getLong(_cursorIndexOfLastUpdate);
        }
        _result.setLastUpdate(_tmpLastUpdate);
        // The nested chatters and last message are attached after the scalar fields. Each of them
        // may be null.
        _result.setChatter1(_tmpChatter1);
        _result.setChatter2(_tmpChatter2);
        _result.setLastMessage(_tmpLastMessage);
      } else {
        // Reached when the cursor is empty, that is, when no row has the given id.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query released before the method returns or rethrows.
      _cursor.close();
      _statement.release();
    }
  }
}
