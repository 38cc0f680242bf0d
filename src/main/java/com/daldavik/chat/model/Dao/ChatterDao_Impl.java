/*
 * Stores Chatter rows in table `Chatter` through one insertion adapter whose statement replaces
 * any row with the same id. Values are bound with MessageDao_Impl.__bind, which writes NULL for a
 * null field and a long for a number.
 */
package com.daldavik.chat.model.Dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.daldavik.chat.model.Chatter;

/**
 * Written by hand in the form of Room's generated code, for table `Chatter`.
 */
public final class ChatterDao_Impl implements ChatterDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Chatter> __insertionAdapterOfChatter;

  public ChatterDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChatter = new EntityInsertionAdapter<Chatter>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `Chatter` (`id`,`spelling`,`entityType`,`profileImageUrl`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Chatter value) {
        // Indexes 1 to 4 follow the column list in createQuery, so both must change together.
        MessageDao_Impl.__bind(stmt, 1, value.getId());
        MessageDao_Impl.__bind(stmt, 2, value.getSpelling());
        MessageDao_Impl.__bind(stmt, 3, value.getEntityType());
        MessageDao_Impl.__bind(stmt, 4, value.getProfileImageUrl());
      }
    };
  }

  @Override
  public void insert(final Chatter chatter) {
    __db.assertNotSuspendingTransaction();
    // The insert is committed only when the adapter returns without throwing; otherwise
    // endTransaction rolls it back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfChatter.insert(chatter);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
