package com.daldavik.chat.model.Dao;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The chat database. Room's annotation processor is not run, so AppDatabase_Impl is written by hand.
 */
public abstract class AppDatabase extends RoomDatabase {
    private static AppDatabase instance;

    public abstract ChatDao chatDao();

    public abstract ChatterDao chatterDao();

    public abstract MessageDao messageDao();

    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null)
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "chat_database").build();
        return instance;
    }
}
