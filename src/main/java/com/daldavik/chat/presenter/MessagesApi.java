package com.daldavik.chat.presenter;

import com.daldavik.chat.model.MessageResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Chat history: a page of the chat's messages before (UP) or after (DOWN) last_update (epoch ms),
 * oldest first; last_page is true when no further page exists.
 */
public interface MessagesApi {
    @Headers({"Accept: application/json"})
    @GET("chat/{chat_id}/messages")
    Call<MessageResponse> getMessages(
            @Header("Authorization") String token,
            @Path("chat_id") Long chatId,
            @Query("scroll_type") String scrollType,
            @Query("last_update") long lastUpdate);
}
