/*
 * Loads pages of one chat's messages off the main thread and hands them to a Listener on the UI
 * thread. getMessages reads a page from the local database and asks the server only when that page
 * is empty, while sendToServer always asks the server. Every server page passes through fetch,
 * which stores it with insertAll before it is reported. Failures reach onError, which shows a
 * toast and still answers the listener with an empty page.
 */
package com.daldavik.chat.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.daldavik.chat.ChatMessagesList;
import com.daldavik.chat.UtilFunction;
import com.daldavik.chat.model.Chat;
import com.daldavik.chat.model.Message;
import com.daldavik.chat.model.MessageRequestParameter;
import com.daldavik.chat.model.MessageResponse;
import com.daldavik.chat.model.Dao.AppDatabase;
import com.daldavik.chat.model.Dao.MessageDao;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Loads message pages on the io scheduler, from the local database or the server (whose pages are
 * stored locally), and answers on the UI thread.
 */
public class GetMessagesPresenterImp {
    /**
     * Row limit for each local page query.
     */
    private static final int PAGE_SIZE = 20;
    private final AppCompatActivity activity;
    private final Listener listener;
    private final Chat chat;
    private final MessagesApi api;

    public GetMessagesPresenterImp(AppCompatActivity activity, Listener listener, Chat chat) {
        this.activity = activity;
        this.listener = listener;
        this.chat = chat;
        // The base URL comes from the server.url system property when it is set, with /api/
        // appended; the service is built once per presenter.
        api = new Retrofit.Builder()
                .baseUrl(System.getProperty("server.url", "https://www.rides.example") + "/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(MessagesApi.class);
    }

    /**
     * New messages after parameter's lastUpdate, from the server; reported with isOnlineRegular false.
     */
    public void sendToServer(MessageRequestParameter parameter) {
        // getInstance runs on the caller's thread when just is evaluated, while the subscribe body
        // runs on the io scheduler.
        Observable.just(AppDatabase.getInstance(activity))
                .subscribeOn(Schedulers.io())
                .subscribe(db -> {
                    MessageResponse response = fetch(db, parameter);
                    respond(response.getData(), parameter.getScrollType(), response.isLastPage(), false);
                }, e -> onError(e, parameter.getScrollType()));
    }

    /**
     * A page before (UP) or after (DOWN) dateTime: the stored messages, or the server's page when
     * none are stored.
     */
    public void getMessages(MessageRequestParameter parameter, long dateTime) {
        String scroll = parameter.getScrollType();
        Observable.just(AppDatabase.getInstance(activity))
                .subscribeOn(Schedulers.io())
                .subscribe(db -> {
                    MessageDao dao = db.messageDao();
                    // Any scroll value other than DOWN_SCROLL, null included, reads the page
                    // before dateTime.
                    List<Message> messages = ChatMessagesList.DOWN_SCROLL.equals(scroll)
                            ? dao.getMessagesAfter(chat.getId(), dateTime, PAGE_SIZE)
                            : dao.getMessagesBefore(chat.getId(), dateTime, PAGE_SIZE);
                    if (!messages.isEmpty()) {
                        // A local page is reported with noMore false, since only the server's
                        // reply can say that a page is the last.
                        respond(messages, scroll, false, true);
                    } else {
                        MessageResponse response = fetch(db, parameter);
                        respond(response.getData(), scroll, response.isLastPage(), true);
                    }
                }, e -> onError(e, scroll));
    }

    private MessageResponse fetch(AppDatabase db, MessageRequestParameter parameter) throws IOException {
        Response<MessageResponse> response = api.getMessages(parameter.getToken(), chat.getId(),
                parameter.getScrollType(), parameter.getLastUpdate()).execute();
        MessageResponse body = response.body();
        // A null body, as on an error status, becomes an IOException that the subscribe error path
        // hands to onError.
        if (body == null) throw new IOException("HTTP " + response.code());
        // A null list is replaced with an empty one, so the loop, the insert and the listener
        // never see null.
        if (body.getData() == null) body.setData(new ArrayList<>());
        // The local page queries filter and order on dateTime, so it is set from the server's
        // createdAt before the page is stored.
        for (Message message : body.getData()) message.setDateTime(message.getCreatedAt());
        // Messages are stored before being reported, and any onlineId already saved is skipped.
        db.messageDao().insertAll(body.getData());
        return body;
    }

    private void respond(List<Message> messages, String scroll, boolean noMore, boolean isOnlineRegular) {
        activity.runOnUiThread(() -> listener.getMessagesResponse(messages, scroll, noMore, isOnlineRegular));
    }

    private void onError(Throwable e, String scroll) {
        e.printStackTrace();
        activity.runOnUiThread(() -> {
            UtilFunction.showToast(activity, "error getMessages " + e.getMessage());
            // Whichever method failed, the listener gets an empty list with noMore false and
            // isOnlineRegular true.
            listener.getMessagesResponse(new ArrayList<>(), scroll, false, true);
        });
    }

    public interface Listener {
        void getMessagesResponse(List<Message> messages, String scroll, boolean noMore, boolean isOnlineRegular);
    }
}
