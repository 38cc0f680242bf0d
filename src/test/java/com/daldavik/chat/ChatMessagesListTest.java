/*
 * Drives ChatMessagesList end to end under Robolectric against a local AMQP broker. setUp points
 * the app at StandIn's server and makes the default TLS context accept the broker's certificate.
 * The first test has the other chatter's raw AMQP channel publish to and consume from the per-user
 * exchanges while the dialog sends text and a recorded voice file. It also checks that status
 * icons follow published events, that Room keeps the messages, and that the dialog closes on
 * recreation. The second test calls ChatDao insert, update, read and delete, and the message date
 * parsing, directly. db moves every Room call onto one background thread.
 */
package com.daldavik.chat;

import android.Manifest;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.daldavik.chat.model.Chat;
import com.daldavik.chat.model.Chatter;
import com.daldavik.chat.model.Dao.AppDatabase;
import com.daldavik.chat.model.Dao.ChatDao;
import com.daldavik.chat.model.Message;
import com.daldavik.chat.model.MessageQueue;
import com.daldavik.chat.model.MessageQueue.RequestType;
import com.galvator.passenger.StandIn;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.ConnectionFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * J24, and the chat example: a caller shows ChatMessagesList for a chat the stand-in opened; the
 * other chatter is a plain AMQP client. Needs rabbitmq-server running on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMessagesListTest {
    private final Gson gson = new Gson();

    @Before
    public void setUp() throws Exception {
        // Must run before anything reads the server settings or the signed-in user.
        StandIn.use();
        System.setProperty("amqp.host", "localhost");
        // the device trusts the broker's certificate (made by .ci/run), as it would a public one
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null) creates an empty key store, so the broker's certificate is the only entry.
        trusted.load(null);
        try (FileInputStream cert = new FileInputStream("/tmp/amqp-tls/cert.pem")) {
            trusted.setCertificateEntry("broker", CertificateFactory.getInstance("X.509").generateCertificate(cert));
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        // Replaces the process-wide default, so connections opened with default TLS settings
        // accept that one certificate.
        SSLContext.setDefault(tls);
    }

    /**
     * A single thread, so db calls run one at a time in the order they are submitted.
     */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor();

    private static <T> T db(Callable<T> query) throws Exception { // Room refuses the main thread
        // get blocks the test thread until the query finishes and rethrows its failure wrapped in
        // an ExecutionException.
        return IO.submit(query).get();
    }

    private void publish(Channel ch, String exchange, String type, Message m) throws Exception {
        // Wraps the message in the MessageQueue envelope the app parses, with an empty routing
        // key.
        ch.basicPublish(exchange, "", null, gson.toJson(new MessageQueue(type, new MessageQueue.DataMessage(m))).getBytes(UTF_8));
    }

    /**
     * Falls back to the list itself when position i has no bound holder yet, so callers inside
     * until get a retry instead of a NullPointerException.
     */
    private static View row(RecyclerView list, int i) {
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
        return h == null ? list : h.itemView;
    }

    /**
     * Returns 0 when the row has no such image view; otherwise returns the resource id the
     * drawable was made from, for comparison with R.drawable constants.
     */
    private static int icon(View row, int id) {
        ImageView v = row.findViewById(id);
        return v == null ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void historyTextAndVoiceReachTheOtherChatterAndStay() throws Exception {
        // chatter1 is the dialog's user and chatter2 the plain client; u, chatter2's user id,
        // builds his exchange names.
        JsonObject c = StandIn.server.office.chat("Sami", "Ahmad"), me = c.getAsJsonObject("chatter1"), him = c.getAsJsonObject("chatter2");
        Chat chat = gson.fromJson(c, Chat.class);
        long his = him.get("id").getAsLong();
        String u = "" + him.get("_user").getAsInt();
        // the other chatter, a plain client: writes first, then collects what comes to him
        ConnectionFactory f = new ConnectionFactory();
        // The client authenticates to the broker with his token as the username.
        f.setUsername(him.get("_token").getAsString());
        Channel other = f.newConnection().createChannel();
        List<MessageQueue> got = new CopyOnWriteArrayList<>();
        // A server-named queue declared with no arguments is exclusive and auto-deleted; binding
        // it to his ingoing exchange collects what the server sends him.
        String q = other.queueDeclare().getQueue();
        other.queueBind(q, "messaging-" + u + "-ingoing", "");
        // Deliveries come on the client library's thread, hence the copy-on-write list read from
        // the test thread.
        other.basicConsume(q, true, (t, d) -> got.add(gson.fromJson(new String(d.getBody(), UTF_8), MessageQueue.class)), t -> { });
        Message hello = new Message("Hello", his);
        hello.setOnBehalfChatterId(his);
        hello.setChat(chat.getId());
        hello.setMessageType("TEXT");
        publish(other, "messaging-" + u + "-outgoing", RequestType.SEND_MESSAGE, hello);
        StandIn.until(() -> got.size() == 1); // SENT

        // the caller's part
        ActivityController<AppCompatActivity> shown = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity activity = shown.get();
        // Identity and token come from chatter1; the server's base URL is passed in directly.
        ChatMessagesList dialog = new ChatMessagesList(me.get("_user").getAsLong(), me.get("id").getAsLong(), me.get("_token").getAsString(),
                null, "Sami", "Sami", "0933000000", activity, StandIn.server.getBaseUrl(), chat);
        dialog.show(activity.getSupportFragmentManager(), "chat");
        StandIn.until(() -> dialog.getView() != null && ((TextView) row(dialog.getView().findViewById(R.id.messages), 0)
                .findViewById(R.id.message)) != null);
        View root = dialog.getView();
        RecyclerView list = root.findViewById(R.id.messages);
        // The toolbar names the other chatter, and row 0 holds his earlier message, loaded as
        // history.
        assertEquals("Ahmad Hello", ((Toolbar) root.findViewById(R.id.toolbar)).getTitle() + " "
                + ((TextView) row(list, 0).findViewById(R.id.message)).getText());
        EditText text = root.findViewById(R.id.text);
        // Whitespace-only text is not sent: the list still holds just the history item.
        text.setText("  ");
        root.findViewById(R.id.onSubmit).performClick();
        assertEquals(1, list.getAdapter().getItemCount());

        text.setText("Hi!");
        // Moves the main looper's clock on a second, so delayed UI work from the text change runs
        // before the next edit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Deleting index 2 to 3 removes "!" from "Hi!", leaving "Hi", which is the body checked
        // below.
        text.getText().delete(2, 3); // the send button stays while text remains
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, root.findViewById(R.id.onSubmit).getVisibility());
        root.findViewById(R.id.onSubmit).performClick();
        StandIn.until(() -> got.size() == 2 && icon(row(list, 1), R.id.status) == R.drawable.ic_sent);
        Message hi = got.get(1).getData().getMessage();
        Process conns = new ProcessBuilder("rabbitmqctl", "-q", "list_connections", "user", "ssl").start(); // the app's own is TLS
        // list_connections prints tab-separated user and ssl columns, so token followed by tab and
        // true means the caller's connection uses TLS.
        assertTrue(new String(conns.getInputStream().readAllBytes(), UTF_8).contains(me.get("_token").getAsString() + "\ttrue"));
        assertEquals(RequestType.NEW_MESSAGE + " Hi", got.get(1).getType() + " " + hi.getMessageBody());
        hi.setStatus("DELIVERED");
        // Status changes go through the events exchange, not the messaging one; the row's icon
        // then turns to delivered.
        publish(other, "events-" + u, RequestType.UPDATE_MESSAGE_STATUS, hi);
        StandIn.until(() -> icon(row(list, 1), R.id.status) == R.drawable.ic_delivered);

        // a voice message; the example makes the recorder's file (0.1 s of silence), as the microphone would
        ByteBuffer wav = ByteBuffer.allocate(844).order(ByteOrder.LITTLE_ENDIAN);
        // A 44-byte header plus 800 data bytes makes 844; the RIFF size is 844 - 8 = 836. At 8000
        // Hz, mono and 8 bits, 800 samples last 0.1 s, and 128 is the 8-bit midpoint, so the data
        // is silence.
        wav.put("RIFF".getBytes(UTF_8)).putInt(836).put("WAVEfmt ".getBytes(UTF_8)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes(UTF_8)).putInt(800);
        while (wav.hasRemaining()) wav.put((byte) 128);
        // The file gets the name and directory the recorder would use; the Base64 check below
        // proves the app sends these very bytes.
        Files.write(new File(activity.getExternalCacheDir(), "booking_audiorecord.mp3").toPath(), wav.array());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View record = root.findViewById(R.id.record_button);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)); // too short: no recording starts
        record.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the 50 ms tap the text field's hint is still its resting value, so no recording
        // state was entered.
        assertEquals("اكتب رسالة..", ((TextInputLayout) root.findViewById(R.id.text_layout)).getHint());
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The button is held for two seconds of looper time and released at 2000 ms, long enough
        // to record.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        record.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 0, 0, 0));
        StandIn.until(() -> got.size() == 3 && icon(row(list, 2), R.id.status) == R.drawable.ic_sent);
        Message voice = got.get(2).getData().getMessage();
        assertEquals("FILE", voice.getMessageType());
        // The voice body is the file's bytes in Base64; equality with wav.array() shows they
        // arrive unchanged.
        assertArrayEquals(wav.array(), Base64.decode(voice.getMessageBody(), Base64.DEFAULT));
        voice.setStatus("DELIVERED");
        publish(other, "events-" + u, RequestType.UPDATE_MESSAGE_STATUS, voice);
        StandIn.until(() -> icon(row(list, 2), R.id.status) == R.drawable.ic_delivered);

        // ShadowMediaPlayer plays only sources it has info for. This registers the cache file the
        // row plays from, 100 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(activity.getCacheDir(), "chat_voice.mp4").getPath()),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        row(list, 2).findViewById(R.id.play_record_layout).performClick();
        assertEquals(R.drawable.ic_stop, icon(row(list, 2), R.id.play));
        // The second click stops playback and the third starts it again, so the stop icon must be
        // back.
        row(list, 2).findViewById(R.id.play_record_layout).performClick();
        row(list, 2).findViewById(R.id.play_record_layout).performClick(); // stopped, then played again
        assertEquals(R.drawable.ic_stop, icon(row(list, 2), R.id.play));

        // Asks for up to 9 messages before the largest possible time; exactly the three sent so
        // far come back, oldest first.
        List<Message> kept = db(() -> AppDatabase.getInstance(activity).messageDao().getMessagesBefore(chat.getId(), Long.MAX_VALUE, 9));
        assertEquals("Hello Hi FILE", kept.get(0).getMessageBody() + " " + kept.get(1).getMessageBody() + " " + kept.get(2).getMessageType());
        assertEquals(3, kept.size());

        Message bye = new Message("Bye", his); // arrives while the dialog shows
        bye.setOnBehalfChatterId(his);
        bye.setChat(chat.getId());
        bye.setMessageType("TEXT");
        publish(other, "messaging-" + u + "-outgoing", RequestType.SEND_MESSAGE, bye);
        // Waits for the count and for row 3 to be bound with the text, since delivery and binding
        // happen at different times.
        StandIn.until(() -> list.getAdapter().getItemCount() == 4 && row(list, 3) != list
                && "Bye".equals(((TextView) row(list, 3).findViewById(R.id.message)).getText().toString()));

        // a rotation: the dialog is restored without its chat and closes; the old one's publishers end
        shown.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The restored dialog has no chat, so it closes and leaves no fragment under the tag.
        assertNull(shown.get().getSupportFragmentManager().findFragmentByTag("chat"));
        // Waits until no thread runs code of ChatMessagesList, which shows the old dialog's
        // background work has stopped.
        StandIn.until(() -> Thread.getAllStackTraces().values().stream().noneMatch(t -> Arrays.stream(t)
                .anyMatch(e -> e.getClassName().equals(ChatMessagesList.class.getName()))));
    }

    @Test
    public void chatDaoKeepsTheChattersAndTheLastMessage() throws Exception {
        ChatDao dao = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).chatDao();
        Message last = new Message("Hi", 7L);
        last.setOnlineId("m1");
        Chat chat = new Chat(99L, 7, 8, 2, last);
        chat.setChatter1(new Chatter(7L, "Sami", "USER", null));
        chat.setChatter2(new Chatter(8L, "Ahmad", "USER", "/a.jpg"));
        // Insert and then update with lastUpdate 5, both on the db thread, so the read below must
        // show the updated value.
        db(() -> { dao.insert(chat); chat.setLastUpdate(5L); dao.update(chat); return 0; });
        Chat read = db(() -> dao.getChatById(99L));
        Message noon = new Message(); // the server's times are UTC, on a 24-hour clock
        noon.setDateTime("2026-12-17T12:30:00.000Z");
        // The trailing Z and milliseconds parse as UTC, giving the same epoch millis as
        // Instant.parse.
        assertEquals(Instant.parse("2026-12-17T12:30:00Z").toEpochMilli(), noon.getDateTime());
        // The chatters and the embedded last message, including its online id, come back with the
        // chat row.
        assertEquals("Ahmad /a.jpg Hi m1 5", read.getChatter2().getSpelling() + " " + read.getChatter2().getProfileImageUrl() + " "
                + read.getLastMessage().getMessageBody() + " " + read.getLastMessage().getOnlineId() + " " + read.getLastUpdate());
        db(() -> { dao.delete(read); return 0; });
        // After delete, the same id reads back as null.
        assertNull(db(() -> dao.getChatById(99L)));
    }
}
