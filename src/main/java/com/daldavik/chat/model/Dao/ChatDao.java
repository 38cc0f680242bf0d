package com.daldavik.chat.model.Dao;

import com.daldavik.chat.model.Chat;

import java.util.List;

/**
 * The Chat table; ChatDao_Impl holds the SQL.
 */
public interface ChatDao {
    void insert(Chat... chats);

    void delete(Chat chat);

    void update(Chat... chats);

    void deleteAllUsers();

    List<Chat> getAll();

    Chat getChatById(Long id);
}
