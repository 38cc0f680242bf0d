package com.daldavik.chat.model.Dao;

import com.daldavik.chat.model.Message;

import java.util.List;

/**
 * The messages table. A message's id (client identifier) is its local row id.
 */
public interface MessageDao {
    /**
     * @return the new row id
     */
    long insert(Message message);

    /**
     * Server pages; messages whose onlineId is already stored are skipped.
     */
    void insertAll(List<Message> messages);

    /**
     * Writes status, dateTime and a non-null onlineId to the row with the message's id.
     */
    void update(Message message);

    void updateMessagesBefore(long dateTimeMillis, String status);

    List<Message> getPendingChatMessages(Long chatId);

    /**
     * The latest messages before dateTime, oldest first.
     */
    List<Message> getMessagesBefore(Long chatId, long dateTime, int limit);

    List<Message> getMessagesAfter(Long chatId, long dateTime, int limit);
}
