/*
 * A full-screen dialog that shows one chat's messages, pages its history through a presenter, and
 * sends and receives live messages and status events over an AMQP broker. onCreate runs
 * getChatData, which stores the chat and its two chatters locally on an IO thread and then, on the
 * UI thread, sets the toolbar title, builds the adapter, requests the first older page and
 * re-queues pending messages. onViewCreated binds the views and starts a background thread that
 * connects, binds a consumer to the incoming exchange and starts two publisher threads. Each
 * publisher thread drains its own blocking deque with broker confirms. Outgoing text or voice
 * messages enter through the voice recorder callbacks. onDestroy interrupts both publishers and
 * closes the channel and connection.
 */
package com.daldavik.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;
import com.daldavik.chat.adapter.ChatMessagesRecyclerViewAdapter;
import com.daldavik.chat.model.Chat;
import com.daldavik.chat.model.Chatter;
import com.daldavik.chat.model.Dao.AppDatabase;
import com.daldavik.chat.model.Message;
import com.daldavik.chat.model.MessageQueue;
import com.daldavik.chat.model.MessageQueue.RequestType;
import com.daldavik.chat.model.MessageRequestParameter;
import com.daldavik.chat.model.User;
import com.daldavik.chat.presenter.GetMessagesPresenterImp;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

import javax.net.ssl.SSLContext;

public class ChatMessagesList extends DialogFragment implements VoiceRecorder.VoiceRecorderListener, GetMessagesPresenterImp.Listener {

    /**
     * Backs the adapter in time order: index 0 is the oldest loaded message. Upward pages are
     * prepended, while downward pages and live messages are appended.
     */
    private ArrayList<Message> messages = new ArrayList<>();
    private ChatMessagesRecyclerViewAdapter adapter;
    private WrapContentLinearLayoutManager mLayoutManager;
    /**
     * Starts false, so downward paging is only possible after a downward response reports that
     * more messages remain.
     */
    private boolean canDownLoading = false;
    private Date nowDate = Calendar.getInstance().getTime();
    /**
     * Cursor for the first upward request while the list is still empty: the moment the fragment
     * was built.
     */
    private long firstDate = nowDate.getTime();
    private long lastDate = 0;
    /**
     * Starts true so the first upward request from getChatData and the scroll listener can run. It
     * is cleared before each request and set again from the response's noMore flag.
     */
    private boolean canUpLoading = true;
    private RecyclerView messagesRecyclerView;
    /**
     * Scratch values written by the scroll listener on every scroll event.
     */
    private int pastVisiblesItems, visibleItemCount, totalItemCount;
    private View contentLoadingProgressBar;
    private Toolbar toolbar;
    private EditText text;
    private GetMessagesPresenterImp getMessagesPresenterImp;
    /**
     * Exchange names are built from the messaging user id in the constructor: outgoing carries
     * sent messages, incoming feeds the consumer and the event exchange carries status updates.
     */
    private static String EXCHANGE_NAME_OUTGOING;
    private static String EXCHANGE_NAME_INCOMING;
    private final String EXCHANGE_NAME_EVENT;
    private Chatter chatter1;
    private AppCompatActivity activity;
    private Context context;
    private Thread publishThread, publishEventThread;
    private Connection connection;
    /**
     * Direction tokens passed to the presenter and handed back in getMessagesResponse to decide
     * where a page goes.
     */
    public static final String FIRST_GET = "FIRST";
    public static final String DOWN_SCROLL = "DOWN";
    public static final String UP_SCROLL = "UP";
    private String token;
    private User user;
    private String baseImageURL;
    private View rootView;

    private VoiceRecorder voiceRecorder;
    private String recordPath;

    boolean flaggedDown = false;

    /**
     * Messages waiting for publishThread. A message whose publish fails is pushed back onto the
     * head, so the send order is kept across retries.
     */
    private BlockingDeque<Message> queue = new LinkedBlockingDeque<>();
    /**
     * Status events waiting for publishEventThread, with the same push-back-on-failure rule as
     * queue.
     */
    private BlockingDeque<Message> eventQueue = new LinkedBlockingDeque<>();
    /**
     * channel both consumes the incoming queue and publishes messages; eventChannel only publishes
     * events. Each channel runs in its own confirm mode.
     */
    private Channel channel, eventChannel;
    private Chatter chatter2;
    private Chat chat;

    public ChatMessagesList(long actualUserId, long chatterId, String token, String imgUrl, String actualUserName, String onBehalfUserName
            , String onBehalfUserPhone, AppCompatActivity activity, String baseImageURL, Chat chat) {
        // Exchange names follow the messaging user id; for id 42 they are messaging-42-outgoing,
        // messaging-42-ingoing and events-42.
        user = new User(actualUserId, chatterId, token, imgUrl, actualUserName, onBehalfUserName, onBehalfUserPhone);
        EXCHANGE_NAME_OUTGOING = "messaging-" + user.getMessagingUserId() + "-outgoing";
        EXCHANGE_NAME_INCOMING = "messaging-" + user.getMessagingUserId() + "-ingoing";
        EXCHANGE_NAME_EVENT = "events-" + user.getMessagingUserId();
        this.token = token;
        this.activity = activity;
        this.baseImageURL = baseImageURL;
        this.chat = chat;
        getMessagesPresenterImp = new GetMessagesPresenterImp(activity, this, chat);

    }

    /**
     * Used when the system recreates the fragment. chat stays null, so onCreate dismisses the
     * dialog right away.
     */
    public ChatMessagesList() {
        EXCHANGE_NAME_EVENT = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored by the system without the chat it was shown for: there is nothing to show.
        if (chat == null) {
            dismissAllowingStateLoss();
            return;
        }
        //noinspection ConstantConditions
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);

        getChatData();
    }

    /**
     * this funtion called to instantiate the VoiceRecorder
     */
    private void initVoiceChat() {
        // The recorder is a child fragment declared in this fragment's layout. It limits
        // recordings to 30000 ms, sends them without a preview and reports sends and finished
        // recordings back to this class.
        voiceRecorder = (VoiceRecorder) getChildFragmentManager().findFragmentById(R.id.input_fragment);
        if (voiceRecorder != null) {
            voiceRecorder.setRecordLimitMills(30000);
            voiceRecorder.setHint("اكتب رسالة..");
            voiceRecorder.setSendMessageListener(this);
            voiceRecorder.setSendRecordWithoutPreview(true);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.chat_messages_list, container, false);
        return rootView;
    }

    /**
     * Asks the presenter's sendToServer for a downward page starting at datetime. It is called
     * once, when the first online page arrives into an empty list.
     */
    private void getLastMessagesOnline(long datetime) {
        try {
            MessageRequestParameter parameter = new MessageRequestParameter(token, DOWN_SCROLL, datetime);
            getMessagesPresenterImp.sendToServer(parameter);

        } catch (Exception exception) {
            exception.printStackTrace();
            UtilFunction.showToast(context, "error getMessages " + exception.getMessage());

        }
    }

    private void getMessages(String scroll) {
        showProgressBar();
        long dateTime = 0;

        // Cursor choice: with an empty list, UP uses firstDate and DOWN uses lastDate. With a
        // non-empty list, UP uses the first message's timestamp and DOWN the last one's. Any other
        // token gives 0 on an empty list.
        if (scroll.equals(UP_SCROLL)) {
            dateTime = firstDate;
        } else if (scroll.equals(DOWN_SCROLL)) {
            dateTime = lastDate;
        }

        if (!messages.isEmpty()) {
            if (scroll.equals(UP_SCROLL)) {
                dateTime = messages.get(0).getTimeStamp();
            } else if (scroll.equals(DOWN_SCROLL)) {
                dateTime = messages.get(messages.size() - 1).getTimeStamp();
            }
        }

        try {
            MessageRequestParameter parameter = new MessageRequestParameter(token, scroll, dateTime);
            getMessagesPresenterImp.getMessages(parameter, dateTime);

        } catch (Exception exception) {
            exception.printStackTrace();
            UtilFunction.showToast(context, "error getMessages " + exception.getMessage());

        }
    }

    private void getChatData() {

        // On the first call both chatters are still null, so the block runs once per fragment
        // creation.
        if (chat == null || chatter1 == null || chatter2 == null) {
            Observable.just(AppDatabase.getInstance(context))
                    .subscribeOn(Schedulers.io())
                    .subscribe(db -> {
                        Chat tempChat = db.chatDao().getChatById(chat.getId());
                        // The chat and both chatters are inserted only when no chat with this id
                        // is stored yet, so reopening a known chat does not insert them again.
                        if (tempChat == null) {
                            //Insert chat to local database
                            db.chatDao().insert(chat);

                            //Insert chatter1
                            db.chatterDao().insert(chat.getChatter1());

                            //Insert chatter2
                            db.chatterDao().insert(chat.getChatter2());
                        }

                        chatter1 = chat.getChatter1();
                        chatter2 = chat.getChatter2();

                        getActivity().runOnUiThread(() -> {
                            // The title shows the other party. If chatter1's id equals the user's
                            // chatter id, chatter2's spelling is shown; otherwise chatter1's.
                            Chatter toolbarChatter = chatter1.getId().equals(user.getChatterId()) ? chatter2 : chatter1;
                            toolbar.setTitle(toolbarChatter.getSpelling());

                            // The adapter and layout manager must exist before getMessages,
                            // because getMessagesResponse writes through both. This step also uses
                            // the toolbar and RecyclerView bound in onViewCreated.
                            createAdapter();
                            getMessages(UP_SCROLL);
                            sendOldPendingMessages();
                        });
                    });
        }
    }

    private void sendOldPendingMessages() {
        Observable.just(AppDatabase.getInstance(context))
                .subscribeOn(Schedulers.io())
                .subscribe(db -> {

                    // Reads this chat's pending messages from the database on the IO thread and
                    // queues each for publishing, so messages stored but not sent earlier are sent
                    // again.
                    List<Message> oldPendingMessages = AppDatabase.getInstance(activity).messageDao().getPendingChatMessages(chat.getId());
                    if (oldPendingMessages.size() > 0) {
                        for (Message message : oldPendingMessages) {
                            publishMessage(message);
                        }
                    }
                });
    }

    @Override
    public void onMessageSent(String msgBody) {

        try {
            // Sends only if the input has text or a voice message is ready. The body is trimmed
            // before it is stored.
            if (validateFields()) {
                sendMessage(msgBody.trim());
            }
        } catch (IOException e) {
            UtilFunction.showToast(activity, "error sending message");
            e.printStackTrace();
        }
    }

    /**
     * @param recordPath Voice record path if enabled.
     */
    @Override
    public void onFinishRecording(String recordPath) {
        // Kept until sendMessage reads it as the file to encode; sendMessage clears it after each
        // send.
        this.recordPath = recordPath;
    }


    @Override
    public void getMessagesResponse(List<Message> messages, String scroll, boolean noMore, boolean isOnlineRegular) {
        // Responses can arrive after the fragment is detached; views and adapter are then not
        // touched.
        if (!isAdded()) return;

        hideProgressBar();

        if (!messages.isEmpty()) {

            // The first online page into an empty list starts a catch-up request from the newest
            // date in that page.
            if (this.messages.isEmpty() && isOnlineRegular)
                getLastMessagesOnline(messages.get(messages.size() - 1).getDateTime());

            // Insert position for the adapter: 0 for prepended pages, otherwise the old size. With
            // 10 messages and 3 new ones downward, lastPosition is 10 and the range 10..12 is
            // announced.
            int lastPosition = 0;
            if (scroll.equals(UP_SCROLL)) {
                this.messages.addAll(0, messages);
            } else {
                lastPosition = this.messages.size();
                this.messages.addAll(messages);

                int lastVisiblePosition = mLayoutManager.findLastVisibleItemPosition();
                // Auto-scrolls only when the user is near the bottom. With 13 messages and last
                // visible position 11, 13 - 11 = 2, so it scrolls; from position 5 it stays put.
                if (this.messages.size() - lastVisiblePosition <= 2)
                    messagesRecyclerView.smoothScrollToPosition(this.messages.size() - 1);

                if (!isOnlineRegular) {
                    // For pages that are not regular online pages, the newest message's date
                    // becomes the chat's last update.
                    long newChatDateTime = messages.get(messages.size() - 1).getDateTime();
                    chat.setLastUpdate(newChatDateTime);
                    chat.updateChat(context, null);
                }

            }

            if (!isOnlineRegular) {
                // The first message of a non-online batch records the batch size, and the newest
                // message written by the other party is marked DELIVERED and queued as a status
                // event.
                messages.get(0).setNewMessage(messages.size());
                Chat.setLastUpdate(activity, messages.get(messages.size() - 1).getDateTime());
                Message otherLatestMessage = getLastMessageFromOther(messages);
                if (otherLatestMessage != null) {
                    otherLatestMessage.setStatus("DELIVERED");
                    publishEvent(otherLatestMessage);
                }
            }
            adapter.notifyItemRangeInserted(lastPosition, messages.size());
            // Lowers the chat's unread count by the batch size, clamped at zero; for example, 5
            // remaining minus 8 received gives -3, which is stored as 0.
            if (isOnlineRegular && chat.getRemainingMessages() != 0) {
                chat.setRemainingMessages(chat.getRemainingMessages() - messages.size());
                if (chat.getRemainingMessages() < 0) chat.setRemainingMessages(0);
                chat.updateChat(activity, null);
            }

            // Each direction is re-enabled only if the server reported more messages in that
            // direction.
            if (scroll.equals(UP_SCROLL))
                canUpLoading = !noMore;
            else
                canDownLoading = !noMore;

            try {
                // Paging cursors move to the outermost loaded message's date in the direction just
                // fetched.
                if (!this.messages.isEmpty()) {
                    if (scroll.equals(UP_SCROLL))
                        firstDate = this.messages.get(0).getDateTime();
                    else
                        lastDate = this.messages.get(this.messages.size() - 1).getDateTime();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scans from newest to oldest and returns the first message sent on behalf of this user's
     * chatter, or null if there is none.
     */
    private Message getLastMessageFromMe(List<Message> messages) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).getOnBehalfChatterId().equals(user.getChatterId()))
                return messages.get(i);
        }

        return null;
    }

    /**
     * Mirror of getLastMessageFromMe: returns the newest message whose on-behalf chatter is not
     * the user, or null.
     */
    private Message getLastMessageFromOther(List<Message> messages) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (!messages.get(i).getOnBehalfChatterId().equals(user.getChatterId()))
                return messages.get(i);
        }

        return null;
    }

    private void createAdapter() {
        adapter = new ChatMessagesRecyclerViewAdapter(activity, this.messages, chatter1, chatter2, user, baseImageURL);
        messagesRecyclerView.setAdapter(adapter);
        // use a linear layout manager
        mLayoutManager = new WrapContentLinearLayoutManager(context);
        // Stacking from the end anchors the list to the bottom, so the newest messages show first.
        mLayoutManager.setStackFromEnd(true);
        messagesRecyclerView.setLayoutManager(mLayoutManager);
        messagesRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Scrolling up
                if (dy <= 0) {
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                    if (canUpLoading && pastVisiblesItems == 0) {
                        // The flag is cleared before requesting, so repeated scroll events do not
                        // send duplicate requests until the response sets it again.
                        canUpLoading = false;
                        getMessages(UP_SCROLL);
                    }

                } else {
                    // Scrolling down
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                    if (canDownLoading) {
                        // Fires when the last visible item reaches the end; for example, 5 visible
                        // items from position 15 out of 20 gives 20 >= 20.
                        if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                            canDownLoading = false;
                            getMessages(DOWN_SCROLL);
                            // Do pagination.. i.e. fetch new data
                        }
                    }
                }

            }
        });
    }


    private void showProgressBar() {
        // The isAdded check keeps late responses from touching a view that is no longer attached.
        if (isAdded())
            contentLoadingProgressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        if (isAdded())
            contentLoadingProgressBar.setVisibility(View.GONE);
    }

    private boolean validateFields() {

        boolean isValid = true;
        // The input is invalid only when the text is blank and no voice message is ready.
        if (text.getText().toString().trim().isEmpty() && !voiceRecorder.isVoiceMessage) {
            isValid = false;
        }
        return isValid;
    }

    //Dialog
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (null != dialog) {
            // Stretches the dialog window to full screen each time the dialog starts.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Window window = getDialog().getWindow();
        window.getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before text is read, because the input field belongs to the voice recorder.
        initVoiceChat();
        messagesRecyclerView = view.findViewById(R.id.messages);
        contentLoadingProgressBar = view.findViewById(R.id.progress);
        text = voiceRecorder.getEditText();

        toolbar = view.findViewById(R.id.toolbar);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The navigation icon cancels the dialog, which runs onCancel. On older versions
                // the icon is hidden, and failures here are only logged.
                toolbar.setNavigationOnClickListener(v -> getDialog().cancel());
            } else {
                toolbar.getNavigationIcon().setVisible(false, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Started last, once the views are bound, since the consumer and the publishers update
        // them.
        setAMQP();
    }

    private void sendMessage(String msgBody) throws IOException {
        Date now = Calendar.getInstance().getTime();
        Message message = new Message();
        // New messages start as PENDING, with both the actual and the on-behalf chatter set to the
        // user's id.
        message.setChat(chat.getId());
        message.setDateTimeObj(now);
        message.setActualChatterId(user.getId());
        message.setOnBehalfChatterId(user.getId());
        message.setStatus("PENDING");
        // A voice message is sent as the base64 text of the recorded file with type FILE;
        // otherwise the trimmed text is sent with type TEXT.
        message.setMessageBody(voiceRecorder.isVoiceMessage ? UtilFunction.encodeFileToBase64Binary(recordPath) : msgBody);
        message.setMessageType(voiceRecorder.isVoiceMessage ? "FILE" : "TEXT");
        // The message is shown before the database insert finishes; it is queued for publishing
        // only after the insert returns its generated id.
        messages.add(message);
        adapter.notifyItemInserted(messages.size() - 1);
        message.insertMessage(activity, new Message.OnInsertionListener() {
            @Override
            public void messageInserted(Message messageInst) {
                message.setId(messageInst.getId());
                // The insert callback may run off the main thread, so the row refresh is posted to
                // the UI thread.
                activity.runOnUiThread(() -> adapter.notifyItemChanged(messages.indexOf(message)));
                publishMessage(message);
            }

            @Override
            public void onException(Exception e) {
                UtilFunction.showToast(context, "error in message insertion");
            }
        });

        messagesRecyclerView.smoothScrollToPosition(messages.size() - 1);
        text.setText("");
        recordPath = null;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        FragmentManager fragmentManager = getChildFragmentManager();
        // Removes the recorder child fragment before the dialog is cancelled.
        fragmentManager.beginTransaction().remove(voiceRecorder).commit();
        super.onCancel(dialog);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for database, toast and layout-manager calls that run before or outside the view
        // lifecycle.
        this.context = context;
    }

    // Start of User Create Session Messaging Subscribe

    private void setAMQP() {
        // Network calls cannot run on the main thread. The connection must exist before the
        // consumer and the publishers use its channels, hence this order on one thread.
        new Thread(() -> {
            Looper.prepare();
            setupConnectionFactory();
            setupConsumer();
            publishToAMQP();
            publishEventToAMQP();
        }).start();
    }

    private void setupConsumer() {
        try {
            // queueDeclare without arguments creates a server-named, exclusive, auto-delete queue,
            // so each open dialog gets its own copy of the incoming exchange's messages.
            String queue = channel.queueDeclare().getQueue();
            channel.queueBind(queue, EXCHANGE_NAME_INCOMING, "");
            // Auto-acknowledge is off; a delivery is acknowledged only after it has been handled
            // without an exception.
            channel.basicConsume(queue, false, "myConsumerTag", new DefaultConsumer(channel) {
                @Override
                public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body) throws IOException {
                    long deliveryTag = envelope.getDeliveryTag();
                    try {
                        String message = new String(body, StandardCharsets.UTF_8);
                        MessageQueue messageQueue = new Gson().fromJson(message, MessageQueue.class);
                        Message msg = messageQueue.getData().getMessage();
                        // createdAt becomes the local date time, which drives ordering and paging
                        // cursors.
                        msg.setDateTime(msg.getCreatedAt());

                        if (messageQueue.getType().equals(RequestType.NEW_MESSAGE)) {

                            // Deliveries arrive on the client's consumer thread, so list and
                            // adapter changes are posted to the UI thread.
                            getActivity().runOnUiThread(() -> {
                                messages.add(msg);
                                adapter.notifyItemInserted(messages.size() - 1);
                                int lastVisiblePosition = mLayoutManager.findLastVisibleItemPosition();
                                if (messages.size() - lastVisiblePosition <= 2)
                                    messagesRecyclerView.smoothScrollToPosition(messages.size() - 1);


                            });

                            msg.insertMessage(activity, null);

                            // Every new incoming message is answered with a DELIVERED status
                            // event.
                            msg.setStatus("DELIVERED");
                            publishEvent(msg);

                        } else if (messageQueue.getType().equals(RequestType.MESSAGE_STATUS_UPDATED)) {

                            if (msg.getStatus().equals("SENT")) {


                                msg.updateMessage(activity, new Message.OnInsertionListener() {
                                    @Override
                                    public void messageInserted(Message message) {
                                        // Finds the local copy by Message equality and copies the
                                        // SENT status onto it.
                                        int index = messages.indexOf(msg);
                                        messages.get(index).setStatus(msg.getStatus());
                                        activity.runOnUiThread(() -> adapter.notifyItemChanged(messages.indexOf(msg)));
                                    }

                                    @Override
                                    public void onException(Exception e) {

                                    }
                                });
                            } else {
                                msg.updateMessageBefore(activity, new Message.OnInsertionListener() {
                                    @Override
                                    public void messageInserted(Message message) {
                                        activity.runOnUiThread(() -> {
                                            // A DELIVERED update marks every loaded message
                                            // DELIVERED and redraws the whole list; any other
                                            // status is copied only onto the matching message.
                                            if (msg.getStatus().equals("DELIVERED")) {
                                                for (Message message1 : messages) {
                                                    int index = messages.indexOf(message1);
                                                    messages.get(index).setStatus("DELIVERED");
                                                }
                                                adapter.notifyDataSetChanged();
                                            } else
                                                messages.get(messages.indexOf(msg)).setStatus(msg.getStatus());
                                            activity.runOnUiThread(() -> adapter.notifyItemChanged(messages.indexOf(msg)));
                                        });
                                    }

                                    @Override
                                    public void onException(Exception e) {

                                    }
                                });
                            }
                        }
                        // Reached only when handling succeeded; a delivery that throws stays
                        // unacknowledged.
                        channel.basicAck(deliveryTag, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            UtilFunction.showToast(getActivity(), "setup consumer " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            PlayerHelper.stopAllPlayers(activity);
            // Interrupting wakes the publishers from takeFirst or their retry sleep, and both
            // loops exit on InterruptedException. Any failure during teardown is only logged.
            publishThread.interrupt();
            publishEventThread.interrupt();
            channel.close();
            connection.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void publishMessage(Message message) {
//Adds a message to internal blocking queue
        try {
            Log.d("", "[q] " + message);
            // The deque is unbounded, so putLast returns at once and callers on any thread are not
            // held up.
            queue.putLast(message);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void publishEvent(Message event) {
//Adds a event to internal blocking queue
        try {
            Log.d("", "[q] " + event);
            eventQueue.putLast(event);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void setupConnectionFactory() {
        ConnectionFactory factory = new ConnectionFactory();
        // The host comes from the amqp.host system property when set, otherwise from the default.
        // The port is the standard AMQP-over-TLS port, 5671.
        factory.setHost(System.getProperty("amqp.host", "203.0.113.10"));
        factory.setPort(ConnectionFactory.DEFAULT_AMQP_OVER_SSL_PORT);
        factory.setUsername(token);
        try {
            // The token is the user name, so it goes only over TLS to a broker whose name is checked.
            factory.useSslProtocol(SSLContext.getDefault());
            factory.enableHostnameVerification();
            connection = factory.newConnection();
            channel = connection.createChannel();
            // If connecting fails, both channels stay null and the error is shown as a toast.
            eventChannel = connection.createChannel();
        } catch (Exception exception) {
            exception.printStackTrace();
            UtilFunction.showToast(activity, exception.getMessage());
        }
    }

    private void publishToAMQP() {
        publishThread = new Thread(() -> {
            // The outer loop is the retry loop: after a failure it waits 5 seconds and turns
            // confirm mode on again.
            for (;;) {
                Message message;
                try {


                    channel.confirmSelect();
                    for (;;) {

                        // Blocks until a message is queued; the message is then wrapped as a
                        // SEND_MESSAGE request and published to the outgoing exchange as UTF-8
                        // JSON.
                        message = queue.takeFirst();
                        try {
                            MessageQueue.DataMessage dataMessage = new MessageQueue.DataMessage(message);
                            MessageQueue messageQueue = new MessageQueue(RequestType.SEND_MESSAGE, dataMessage);
                            String msg = new Gson().toJson(messageQueue);
                            channel.basicPublish(EXCHANGE_NAME_OUTGOING, "", null, msg.getBytes(StandardCharsets.UTF_8));
                            Log.d("message","[message] " + msg);
                            // Blocks until the broker confirms the publish, and throws if it is
                            // nacked.
                            channel.waitForConfirmsOrDie();


                            // Only a confirmed message is marked SENT, restamped with the current
                            // time and updated in the database.
                            message.setStatus("SENT");
                            message.setDateTimeObj(Calendar.getInstance().getTime());
                            message.updateMessage(context, null);

                        } catch (Exception e) {
                            Log.d("", "[f] " + message);
                            UtilFunction.showToast(activity, e.getMessage());
                            // The failed message goes back to the head and the exception reaches
                            // the outer catch. Interruption ends the thread; any other error leads
                            // to a 5-second pause and a retry.
                            queue.putFirst(message);
                            throw e;
                        }
                    }
                } catch (InterruptedException e) {
                    break;
                } catch (Exception e) {
                    Log.d("", "Connection broken: " + e.getClass().getName());
                    try {
                        Thread.sleep(5000); //sleep and then try again
                    } catch (InterruptedException e1) {
                        break;
                    }
                }
            }
        });
        publishThread.start();
    }

    private void publishEventToAMQP() {
        // Same confirm-and-retry loop as publishToAMQP, publishing status events as
        // UPDATE_MESSAGE_STATUS requests to the event exchange. It makes no database update after
        // confirmation.
        publishEventThread = new Thread(() -> {
            for (;;) {
                Message event;
                try {


                    eventChannel.confirmSelect();
                    for (;;) {

                        event = eventQueue.takeFirst();
                        try {
                            MessageQueue.DataMessage dataEvent = new MessageQueue.DataMessage(event);
                            MessageQueue messageQueue = new MessageQueue(RequestType.UPDATE_MESSAGE_STATUS, dataEvent);
                            String msg = new Gson().toJson(messageQueue);
                            eventChannel.basicPublish(EXCHANGE_NAME_EVENT, "", null, msg.getBytes(StandardCharsets.UTF_8));
                            Log.d("message","[message] " + msg);
                            eventChannel.waitForConfirmsOrDie();

                        } catch (Exception e) {
                            Log.d("", "[f] " + event);
                            UtilFunction.showToast(activity, e.getMessage());
                            // The failed event goes back to the head, so it is retried before any
                            // newer event.
                            eventQueue.putFirst(event);
                            throw e;
                        }
                    }
                } catch (InterruptedException e) {
                    break;
                } catch (Exception e) {
                    Log.d("", "Connection broken: " + e.getClass().getName());
                    try {
                        Thread.sleep(5000); //sleep and then try again
                    } catch (InterruptedException e1) {
                        break;
                    }
                }
            }
        });
        publishEventThread.start();
    }

    @Override
    public void onDeleteRecord(String deletedRecordFilePath) {

    }

    /**
     * Layout manager that logs and skips any layout pass that throws IndexOutOfBoundsException,
     * instead of letting it crash the app.
     */
    public static class WrapContentLinearLayoutManager extends LinearLayoutManager {
        WrapContentLinearLayoutManager (Context context){
            super(context);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                Log.e("Error", "IndexOutOfBoundsException in RecyclerView happens");
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter lets the RecyclerView release its views while the view hierarchy
        // is torn down.
        messagesRecyclerView.setAdapter(null);
        super.onDestroyView();
    }

// End of User Create Session Messaging
}
