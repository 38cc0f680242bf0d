package standin.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static standin.server.Office.*;

/**
 * The socket.io side, on its own loopback port. A client is known by the token in its Authorization
 * header; twice a second each gets what its passenger's state implies: ETA_UPDATED for the pickup of
 * the last service list asked for, and for the newest active booking update_suggested_captain (no
 * captain yet: the suggested or the nearest free one) or driver_tracking (the captain's place).
 */
class Live {
    final SocketIOServer io;
    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stand-in socket");
        t.setDaemon(true);
        return t;
    });

    Live(Office o) {
        Configuration c = new Configuration();
        c.setHttpCompression(false); // compressed answers never reach the client inside Robolectric's sandbox
        c.setWebsocketCompression(false);
        c.setHostname(InetAddress.getLoopbackAddress().getHostAddress());
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) { c.setPort(s.getLocalPort()); }
        catch (IOException e) { throw new UncheckedIOException(e); }
        io = new SocketIOServer(c);
        io.start();
        timer.scheduleAtFixedRate(() -> {
            for (SocketIOClient k : io.getAllClients()) {
                String a = k.getHandshakeData().getHttpHeaders().get("Authorization");
                List<Object[]> l;
                synchronized (o) { l = events(o, o.tokens.get(a == null ? "" : a.replaceFirst("^Bearer ", ""))); }
                for (Object[] e : l) k.sendEvent((String) e[0], e[1]);
            }
        }, 0, 500, TimeUnit.MILLISECONDS);
    }

    String url() { return "http://" + io.getConfiguration().getHostname() + ":" + io.getConfiguration().getPort(); }

    static Map<String, Object> geo(double[] p) { return Map.of("type", "Point", "coordinates", List.of(p[1], p[0])); }

    /** Whole minutes (at least 1) for a captain to reach the point. */
    static int eta(JsonObject c, double[] p) { return (int) Math.max(1, Math.ceil(minutes(km(at(c), p)))); }

    static List<Object[]> events(Office o, Integer uid) {
        List<Object[]> l = new ArrayList<>();
        if (uid == null) return l;
        JsonObject u = o.users.get(uid);
        if (u.has("_pin")) {
            double[] p = G.fromJson(u.get("_pin"), double[].class);
            List<Object> s = new ArrayList<>();
            for (JsonObject v : o.services) {
                JsonObject c = o.nearest(i(v, "id"), p);
                Map<String, Object> m = new HashMap<>(Map.of("id", i(v, "id"), "eta", c == null ? -1 : eta(c, p),
                        "disable_request_now", c == null || eta(c, p) > 40));
                if (c != null) m.put("eta_captain_location", geo(at(c)));
                s.add(m);
            }
            l.add(new Object[]{"ETA_UPDATED", s});
        }
        JsonObject b = o.bookings.values().stream().filter(x -> i(x, "_user") == uid && Api.ACTIVE.contains(s(x, "status")))
                .reduce((x, y) -> y).orElse(null);
        if (b == null) return l;
        double[] p = ll(b.get("pick_up_location"));
        JsonObject c = o.captain(b), sg = b.getAsJsonObject("_suggestion");
        if (c != null) {
            boolean coming = List.of("APPROVED", "STARTED").contains(s(b, "status"));
            l.add(new Object[]{"driver_tracking", Map.of("lat", d(c, "lat"), "lng", d(c, "lng"), "eta", coming ? eta(c, p) : 0)});
            return l;
        }
        if (sg != null && !sg.get("captain").isJsonNull())
            c = o.captains.stream().filter(x -> x.get("id").equals(sg.get("captain")) && !x.has("_booking")).findFirst().orElse(null);
        if (c == null) c = o.nearest(i(b, "service_id"), p);
        if (c != null) l.add(new Object[]{"update_suggested_captain", Map.of("eta_captain_location", geo(at(c)), "eta", eta(c, p),
                "captain_id", i(c, "id"), "is_active", true)});
        return l;
    }
}
