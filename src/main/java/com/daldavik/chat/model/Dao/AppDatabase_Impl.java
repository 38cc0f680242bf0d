/*
 * Creates the chat database's schema, open callback and invalidation tracker, and hands out one
 * lazily created DAO per table. createOpenHelper wraps a RoomOpenHelper delegate for schema
 * version 1 in the configured helper factory. The delegate creates or drops the three tables
 * `Chat`, `Chatter` and `messages`, and its onOpen stores the database and starts the invalidation
 * tracker. The three DAO getters share this instance's monitor for their double-checked creation.
 */
package com.daldavik.chat.model.Dao;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * Written by hand in the form of Room's generated code; Room.databaseBuilder finds it by name.
 * Table `Chat` has the columns ChatDao_Impl uses; `messages` stores Message without its id, which
 * is the rowid.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile so that the unsynchronised first read in chatDao sees a fully built DAO written by
   * another thread.
   */
  private volatile ChatDao _chatDao;

  private volatile ChatterDao _chatterDao;

  private volatile MessageDao _messageDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        // The two chatters and the last message are flattened into prefixed columns of the chat
        // row, keyed by the chat id.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Chat` (`id` INTEGER, `chatter1_id` INTEGER, `chatter2_id` INTEGER, `flaggedUp` INTEGER, `flaggedDown` INTEGER, `remainingMessages` INTEGER, `lastUpdate` INTEGER, `chatter1_idid` INTEGER, `chatter1_idspelling` TEXT, `chatter1_identityType` TEXT, `chatter1_idprofileImageUrl` TEXT, `chatter2_idid` INTEGER, `chatter2_idspelling` TEXT, `chatter2_identityType` TEXT, `chatter2_idprofileImageUrl` TEXT, `last_messageid` INTEGER, `last_messageonlineId` TEXT, `last_messagemessageBody` TEXT, `last_messagemessageType` TEXT, `last_messagedateTime` INTEGER, `last_messagestatus` TEXT, `last_messageonBehalfChatterId` INTEGER, `last_messageactualChatterId` INTEGER, `last_messagechat` INTEGER, `last_messageflagged_down` INTEGER, PRIMARY KEY(`id`))");
        // The id primary key is what lets ChatterDao_Impl's INSERT OR REPLACE overwrite a chatter
        // already stored under that id.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Chatter` (`id` INTEGER, `spelling` TEXT, `entityType` TEXT, `profileImageUrl` TEXT, PRIMARY KEY(`id`))");
        // onlineId may be NULL: an outgoing message is stored before the server gives it one.
        db.execSQL("CREATE TABLE IF NOT EXISTS `messages` (`onlineId` TEXT, `actualChatterId` INTEGER, `client_identifier` INTEGER, `created_at` TEXT, `messageBody` TEXT, `messageType` TEXT, `status` TEXT, `chat_id` INTEGER, `dateTime` INTEGER NOT NULL, `flagged_down` INTEGER NOT NULL, PRIMARY KEY(`onlineId`))");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        // Each drop uses IF EXISTS, so a schema that is only partly present does not make the drop
        // fail.
        db.execSQL("DROP TABLE IF EXISTS `Chat`");
        db.execSQL("DROP TABLE IF EXISTS `Chatter`");
        db.execSQL("DROP TABLE IF EXISTS `messages`");
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        // Keeps the opened database for RoomDatabase, then lets the invalidation tracker set up
        // its tracking on that same database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
      }
    }, "8d1c0e5a3f7b4c2e9a6d1f0b5c3e7a91");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These names must match the tables createAllTables makes, because observers are only told
    // about changes to tables listed here.
    return new InvalidationTracker(this, "Chat", "Chatter", "messages");
  }

  @Override
  public void clearAllTables() {
    // The three deletes share one transaction, so either every table is emptied or, if any delete
    // throws, none is.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Chat`");
      _db.execSQL("DELETE FROM `Chatter`");
      _db.execSQL("DELETE FROM `messages`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public ChatDao chatDao() {
    if (_chatDao == null) {
      synchronized (this) {
        // The second null check inside the lock stops two threads that both saw null from each
        // building a DAO.
        if (_chatDao == null) _chatDao = new ChatDao_Impl(this);
      }
    }
    return _chatDao;
  }

  @Override
  public ChatterDao chatterDao() {
    if (_chatterDao == null) {
      synchronized (this) {
        if (_chatterDao == null) _chatterDao = new ChatterDao_Impl(this);
      }
    }
    return _chatterDao;
  }

  @Override
  public MessageDao messageDao() {
    if (_messageDao == null) {
      synchronized (this) {
        if (_messageDao == null) _messageDao = new MessageDao_Impl(this);
      }
    }
    return _messageDao;
  }
}
