package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rabbitmq.client.BuiltinExchangeType;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.ConnectionFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import static java.nio.charset.StandardCharsets.UTF_8;
import static standin.server.Office.*;

/**
 * The chat backend's side on the AMQP broker (RabbitMQ on this machine, reached as guest over
 * loopback). For each messaging user it makes a broker user named by the user's token, with the
 * password the app sends by default ("guest"), and the exchanges messaging-<id>-outgoing,
 * messaging-<id>-ingoing and events-<id>. A message sent on a chatter's outgoing exchange is kept,
 * reported SENT to the sender and passed to the other chatter as new_message; a status the
 * receiver reports on its events exchange is passed to the sender. Both go to ingoing exchanges.
 */
class Broker {
    static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    final Office o;
    final Channel ch;

    Broker(Office o) {
        this.o = o;
        try { ch = new ConnectionFactory().newConnection().createChannel(); }
        catch (Exception e) { throw new IllegalStateException("No AMQP broker on localhost:5672; start rabbitmq-server.", e); }
    }

    /** Makes the broker users and exchanges of the chat's two chatters and listens on what they send. */
    void open(JsonObject chat) throws IOException, InterruptedException {
        JsonArray users = new JsonArray(), perms = new JsonArray();
        for (JsonObject c : pair(chat, 0)) {
            users.add(o("name", s(c, "_token"), "password", "guest", "tags", ""));
            perms.add(o("user", s(c, "_token"), "vhost", "/", "configure", ".*", "write", ".*", "read", ".*"));
        }
        Process p = new ProcessBuilder("rabbitmqctl", "-q", "import_definitions").redirectErrorStream(true).start();
        try (OutputStream in = p.getOutputStream()) { in.write(o("users", users, "permissions", perms).toString().getBytes(UTF_8)); }
        String out = new String(p.getInputStream().readAllBytes(), UTF_8);
        if (p.waitFor() != 0) throw new IllegalStateException("rabbitmqctl import_definitions: " + out);
        for (JsonObject c : pair(chat, 0)) {
            int u = i(c, "_user");
            for (String x : new String[]{"messaging-" + u + "-outgoing", "messaging-" + u + "-ingoing", "events-" + u})
                ch.exchangeDeclare(x, BuiltinExchangeType.FANOUT);
            listen("messaging-" + u + "-outgoing", u);
            listen("events-" + u, u);
        }
    }

    void listen(String exchange, int user) throws IOException {
        String q = ch.queueDeclare().getQueue();
        ch.queueBind(q, exchange, "");
        ch.basicConsume(q, true, (tag, d) -> {
            synchronized (o) {
                try { route(user, new JsonParser().parse(new String(d.getBody(), UTF_8)).getAsJsonObject()); }
                catch (RuntimeException e) { e.printStackTrace(); }
            }
        }, tag -> { });
    }

    void route(int user, JsonObject e) throws IOException {
        JsonObject data = e.getAsJsonObject("data"), in = data.getAsJsonObject("message"), m;
        if ("send_message".equals(s(e, "type"))) {
            JsonObject chat = o.chats.get(i(in, "chat_id"));
            JsonObject[] c = pair(chat, i(in, "on_behalf_chatter_id"));
            if (i(c[0], "id") != i(in, "on_behalf_chatter_id") || i(c[0], "_user") != user) return;
            Instant now = Instant.now();
            m = o("message_id", "" + o.id("message"), "_t", now.toEpochMilli(), "created_at", UTC.format(now), "status", "SENT");
            for (String k : new String[]{"client_identifier", "chat_id", "actual_chatter_id", "on_behalf_chatter_id", "message_body", "message_type"})
                m.add(k, in.get(k));
            o.messages.add(m);
            send(user, "message_status_updated", m);
            send(i(c[1], "_user"), "new_message", m);
        } else if ("update_message_status".equals(s(e, "type"))) {
            m = o.messages.stream().filter(x -> s(x, "message_id").equals(s(data, "message_id"))).findFirst().orElse(null);
            if (m == null) return;
            JsonObject[] c = pair(o.chats.get(i(m, "chat_id")), i(m, "on_behalf_chatter_id"));
            if (i(c[1], "_user") != user) return; // only the receiver reports
            m.addProperty("status", s(data, "status"));
            send(i(c[0], "_user"), "message_status_updated", m);
        }
    }

    /** The chat's chatter with this id first, then the other one. */
    static JsonObject[] pair(JsonObject chat, long chatter) {
        JsonObject a = chat.getAsJsonObject("chatter1"), b = chat.getAsJsonObject("chatter2");
        return i(b, "id") == chatter ? new JsonObject[]{b, a} : new JsonObject[]{a, b};
    }

    void send(int user, String type, JsonObject m) throws IOException {
        JsonObject data = o("message", pub(m), "status", s(m, "status"), "message_id", s(m, "message_id"));
        ch.basicPublish("messaging-" + user + "-ingoing", "", null, o("type", type, "data", data).toString().getBytes(UTF_8));
    }
}
