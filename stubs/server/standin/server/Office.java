package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;

import javax.imageio.ImageIO;

/**
 * In-memory state of the stand-in backend. It starts with what a back office holds (services and
 * prices, areas, the captains of the fleet, rating causes, tip options, vouchers, terms, ticket
 * questions); everything else comes from the app. The public methods are the back office's and
 * the captain app's side, for tests and the start. All state is guarded by this object's monitor.
 */
public class Office {
    static final Gson G = new Gson();
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Town speed in km/h, distance in km past which the long-distance rate applies, tax rate. */
    static final double KMH = 30, LONG_KM = 10, FEE = 0.05;
    static final long CODE_TTL = 30 * 60_000;
    final Random rnd = new SecureRandom();
    final Map<String, Integer> seq = new HashMap<>();
    final Map<Integer, JsonObject> users = new LinkedHashMap<>(), bookings = new LinkedHashMap<>(),
            favorites = new LinkedHashMap<>(), tickets = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<String, Long> codeTimes = new HashMap<>();
    final List<JsonObject> notifications = new ArrayList<>(), transactions = new ArrayList<>(), services = new ArrayList<>(),
            areas = new ArrayList<>(), captains = new ArrayList<>(), causes = new ArrayList<>(), questions = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();
    /** Chats by id, with the chatters' "_user" (messaging user id) and "_token"; the chat messages, oldest first. */
    final Map<Integer, JsonObject> chats = new HashMap<>();
    final List<JsonObject> messages = new ArrayList<>();
    Broker broker;
    final List<Integer> tips = List.of(500, 1000, 2000, 5000);
    /** Voucher code to percent off the meter price. */
    final Map<String, Integer> vouchers = Map.of("WELCOME", 20);
    final String terms = "<h2>Terms and conditions</h2><p>Rides are booked through the app and priced by the "
            + "service's tariff: base fare, distance, time and waiting.</p><p>Cancelling a ride less than 15 minutes "
            + "before its time, after a captain accepted it, costs the service's cancellation penalty, taken from "
            + "the wallet.</p>";

    public Office() {
        svc("Economy", "Affordable everyday rides", false, 2000, 2000, 800, 100, 100, 5000, 600, 1, 1);
        svc("Comfort", "Newer cars with more room", false, 3000, 3000, 1200, 150, 150, 8000, 900, 1, 1);
        svc("Shared", "Share the ride and the price", true, 1500, 2000, 800, 100, 100, 4000, 600, 0.6, 0.8);
        svc("Van", "Up to seven seats", false, 4000, 5000, 1500, 200, 200, 12000, 1200, 1, 1);
        Object[][] a = {{"Old City", 33.5110, 36.3070, 1.0}, {"Bab Touma", 33.5135, 36.3160, 0.7},
                {"Al-Midan", 33.4930, 36.2990, 1.2}, {"Mazzeh", 33.5000, 36.2530, 1.8}, {"Kafr Souseh", 33.4960, 36.2750, 1.0},
                {"Al-Malki", 33.5220, 36.2790, 0.7}, {"Abu Rummaneh", 33.5170, 36.2860, 0.6}, {"Baramkeh", 33.5060, 36.2880, 0.8},
                {"Shaalan", 33.5160, 36.2930, 0.5}, {"Muhajireen", 33.5290, 36.2800, 1.0}, {"Rukn al-Din", 33.5370, 36.3010, 1.2},
                {"Qassaa", 33.5200, 36.3130, 0.8}, {"Jaramana", 33.4860, 36.3460, 1.5}, {"Dummar", 33.5400, 36.2250, 2.0},
                {"Damascus International Airport", 33.4110, 36.5150, 2.5}, {"Damascus", 33.5100, 36.2900, 12.0}};
        for (Object[] x : a) areas.add(o("id", "" + id("area"), "name", x[0], "details", x[0].equals("Damascus") ? "Syria" : "Damascus",
                "centroid", geo((double) x[1], (double) x[2]), "_r", x[3]));
        Object[][] c = {{1, "Ahmad", "Haddad", "944000101", "123456", "Kia", "Rio", "White", 33.5130, 36.2920},
                {1, "Omar", "Khatib", "944000102", "234567", "Hyundai", "Accent", "Silver", 33.4990, 36.2600},
                {2, "Khaled", "Nasser", "944000103", "345678", "Toyota", "Camry", "Black", 33.5200, 36.3000},
                {3, "Sami", "Azar", "944000104", "456789", "Kia", "Cerato", "Blue", 33.5050, 36.3050},
                {4, "Rami", "Saleh", "944000105", "567890", "Hyundai", "H1", "White", 33.5150, 36.2800}};
        for (Object[] x : c) { int i = id("captain"); captains.add(o("id", i, "service_id", x[0], "first_name", x[1], "last_name", x[2],
                "phone_number", x[3], "car_number", x[4], "car_brand", x[5], "car_model", x[6], "car_color", x[7], "lat", x[8], "lng", x[9],
                "profile_image", "/images/captains/" + i + ".jpg", "_n", 20, "_sum", 94.0));
            files.put("/images/captains/" + i + ".jpg", picture(false, i / 5f)); }
        String[] cs = {"1|Dangerous driving", "1|Rude captain", "1|Asked for more money", "2|Very late", "2|Took a long route",
                "2|Dirty car", "3|Late arrival", "3|Car not clean", "3|Loud music", "4|Could be faster", "4|Car could be cleaner",
                "5|Excellent driving", "5|Friendly captain", "5|Clean car"};
        for (String s : cs) causes.add(o("id", id("cause"), "rating_value", Integer.parseInt(s.split("\\|")[0]), "cause", s.split("\\|")[1]));
        // ticket type | node id | parent node | text: questions and their answers alternate down the tree
        String[] t = {"2|1||What went wrong with your ride?", "2|2|1|The captain's behaviour", "2|3|1|The price", "2|4|1|The route",
                "2|5|1|Something else", "2|6|2|What did the captain do?", "2|7|6|Was rude", "2|8|6|Drove dangerously",
                "2|9|6|Asked for more money", "2|10|3|Was the price higher than the estimate?", "2|11|10|Yes", "2|12|10|No",
                "2|13|4|Tell us what happened on the route", "2|14|5|Tell us what happened",
                "7|20||Is it a problem or a suggestion?", "7|21|20|A problem with the app", "7|22|20|A suggestion",
                "7|23|21|Describe the problem", "7|24|22|Tell us your suggestion"};
        for (String s : t) { String[] x = s.split("\\|"); questions.add(o("id", Integer.parseInt(x[1]), "_type", Integer.parseInt(x[0]),
                "_parent", x[2].isEmpty() ? null : Integer.parseInt(x[2]), "question", x[3])); }
        files.put("/docs/terms.html", terms.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private void svc(String name, String info, boolean pool, int penalty, double base, double km, double min, double wait,
                     double minimum, double longKm, double poolOk, double poolFail) {
        int i = id("service");
        services.add(o("id", i, "name", name, "info", info, "icon", "/images/services/" + name.toLowerCase() + ".png", "priority", i,
                "is_pooling", pool, "passenger_penalty", penalty, "disabled", false, "active_price", o("id", i, "base_fare", base,
                        "booking_cost_per_km", km, "booking_cost_per_min", min, "waiting_cost_per_min", wait, "minimum_charge", minimum,
                        "long_distance_cost_per_km", longKm, "successful_pooling_factor", poolOk, "unsuccessful_pooling_factor", poolFail)));
        files.put("/images/services/" + name.toLowerCase() + ".png", picture(true, i / 4f));
    }

    /** A placeholder picture: one solid shape (a disc for a service's PNG icon, a square for a captain's JPEG photo) on white. */
    static byte[] picture(boolean icon, float hue) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 64, 64);
        g.setColor(Color.getHSBColor(hue, 0.7f, 0.75f));
        if (icon) g.fillOval(4, 4, 56, 56);
        else g.fillRect(8, 8, 48, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(img, icon ? "png" : "jpg", out); } catch (IOException e) { throw new UncheckedIOException(e); }
        return out.toByteArray();
    }

    // ---- helpers ----

    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) j.add((String) kv[i], G.toJsonTree(kv[i + 1]));
        return j;
    }

    /** Copy without the internal "_" keys. */
    static JsonObject pub(JsonObject j) {
        JsonObject r = new JsonObject();
        for (Map.Entry<String, JsonElement> e : j.entrySet()) if (!e.getKey().startsWith("_")) r.add(e.getKey(), e.getValue());
        return r;
    }

    static String s(JsonObject j, String k) { JsonElement e = j.get(k); return e == null || e.isJsonNull() ? null : e.getAsString(); }
    static double d(JsonObject j, String k) { return j.get(k).getAsDouble(); }
    static int i(JsonObject j, String k) { return j.get(k).getAsInt(); }
    static String now() { return LocalDateTime.now().format(TS); }
    int id(String kind) { return seq.merge(kind, 1, Integer::sum); }
    static int round100(double v) { return (int) Math.round(v / 100) * 100; }
    static double minutes(double km) { return km / KMH * 60; }

    static JsonObject geo(double lat, double lng) { return o("type", "Point", "coordinates", List.of(lng, lat)); }
    static JsonObject geo(JsonObject c) { return geo(d(c, "lat"), d(c, "lng")); }

    /** {lat, lng} of a GeoJSON point, or null. */
    static double[] ll(JsonElement g) {
        if (g == null || !g.isJsonObject() || !g.getAsJsonObject().has("coordinates")) return null;
        var c = g.getAsJsonObject().getAsJsonArray("coordinates");
        return new double[]{c.get(1).getAsDouble(), c.get(0).getAsDouble()};
    }

    static double km(double[] a, double[] b) {
        double p = Math.toRadians(a[0]), q = Math.toRadians(b[0]), dl = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin((q - p) / 2), 2) + Math.cos(p) * Math.cos(q) * Math.pow(Math.sin(dl / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    static double km(List<double[]> pts) {
        double k = 0;
        for (int i = 1; i < pts.size(); i++) k += km(pts.get(i - 1), pts.get(i));
        return k;
    }

    static double[] at(JsonObject c) { return new double[]{d(c, "lat"), d(c, "lng")}; }

    /** The smallest seeded area holding the point, or null. */
    JsonObject area(double[] p) {
        JsonObject best = null;
        for (JsonObject a : areas)
            if (km(p, ll(a.get("centroid"))) <= d(a, "_r") && (best == null || d(a, "_r") < d(best, "_r"))) best = a;
        return best;
    }

    String place(double[] p) {
        JsonObject a = area(p);
        return a != null ? s(a, "name") : String.format(Locale.ENGLISH, "%.5f, %.5f", p[0], p[1]);
    }

    JsonObject service(int id) { return services.stream().filter(x -> i(x, "id") == id).findFirst().orElse(null); }

    JsonObject captain(JsonObject b) {
        return b.has("_captain") ? captains.stream().filter(c -> i(c, "id") == i(b, "_captain")).findFirst().orElse(null) : null;
    }

    /** The free captain of the service nearest to the point, or null. */
    JsonObject nearest(int service, double[] p) {
        return captains.stream().filter(c -> i(c, "service_id") == service && !c.has("_booking"))
                .min(Comparator.comparingDouble(c -> km(at(c), p))).orElse(null);
    }

    /** Tariff price of a trip. */
    int price(JsonObject svc, double km, double min) {
        JsonObject a = svc.getAsJsonObject("active_price");
        double f = d(a, "base_fare") + Math.min(km, LONG_KM) * d(a, "booking_cost_per_km")
                + Math.max(0, km - LONG_KM) * d(a, "long_distance_cost_per_km") + min * d(a, "booking_cost_per_min");
        return round100(Math.max(f, d(a, "minimum_charge")));
    }

    Integer poolPrice(JsonObject svc, int price) {
        return svc.get("is_pooling").getAsBoolean() ? round100(price * d(svc.getAsJsonObject("active_price"), "successful_pooling_factor")) : null;
    }

    /** Pickup, stops and drop-off of a booking. */
    static List<double[]> points(JsonObject b) {
        List<double[]> p = new ArrayList<>(List.of(ll(b.get("pick_up_location"))));
        for (JsonElement e : b.getAsJsonArray("stops")) p.add(ll(e));
        p.add(ll(b.get("pull_down_location")));
        return p;
    }

    String login(int uid) {
        String t = UUID.randomUUID().toString().replace("-", "") + Long.toHexString(rnd.nextLong());
        tokens.put(t, uid);
        return t;
    }

    String issue(String phone) {
        String c = String.format(Locale.ENGLISH, "%06d", rnd.nextInt(1_000_000));
        codes.put(phone, c);
        codeTimes.put(phone, System.currentTimeMillis());
        return c;
    }

    boolean codeOk(String phone, String code) {
        return code != null && code.equals(codes.get(phone)) && System.currentTimeMillis() - codeTimes.get(phone) < CODE_TTL;
    }

    /** Wallet movement with its transaction row. */
    void money(int uid, int amount, String type, Integer booking) {
        JsonObject u = users.get(uid);
        u.addProperty("wallet", i(u, "wallet") + amount);
        transactions.add(o("_user", uid, "type", type, "amount", amount, "booking_id", booking, "date_time", now()));
    }

    /** Booking as the app reads it, with the captain's live place and rating. */
    JsonObject out(JsonObject b) {
        JsonObject r = pub(b), c = captain(b);
        r.add("captain_rating", o("average", c == null ? 0.0 : Math.round(d(c, "_sum") / i(c, "_n") * 10) / 10.0));
        // no eta_captain_location: the details screen draws it before its map is ready; the socket brings it
        if (c != null) r.add("captain_location", o("lat", d(c, "lat"), "lng", d(c, "lng")));
        return r;
    }

    void assign(JsonObject b, JsonObject c) {
        check(b, "PENDING", "ACCEPTED");
        if (c == null) throw new IllegalStateException("no free captain for booking " + s(b, "id"));
        c.addProperty("_booking", i(b, "id"));
        b.addProperty("_captain", i(c, "id"));
        for (String k : new String[]{"first_name", "phone_number", "car_number", "car_brand", "car_model", "car_color"}) b.add(k, c.get(k));
        b.addProperty("name", s(c, "first_name") + " " + s(c, "last_name"));
        b.add("captain_profile_image", c.get("profile_image"));
        move(b, "APPROVED", "Your ride was accepted", s(c, "first_name") + " will pick you up in a " + s(c, "car_color") + " " + s(c, "car_brand"), "PENDING", "ACCEPTED");
    }

    void free(JsonObject b) { JsonObject c = captain(b); if (c != null) c.remove("_booking"); }

    /** Status change, checked against the allowed previous statuses, with the inbox item a push would carry. */
    JsonObject move(JsonObject b, String to, String title, String body, String... from) {
        check(b, from);
        b.addProperty("status", to);
        b.addProperty("_at_" + to, System.currentTimeMillis());
        inbox(b, to, title, body);
        return b;
    }

    static void check(JsonObject b, String... from) {
        if (!Arrays.asList(from).contains(s(b, "status"))) throw new IllegalStateException("booking " + s(b, "id") + " is not " + String.join("/", from));
    }

    void inbox(JsonObject b, String code, String title, String body) {
        boolean past = code.equals("DONE") || code.equals("PAID");
        notifications.add(o("_user", i(b, "_user"), "title", title, "body", body, "created_at", now(),
                "data", o("code", code, "booking_id", i(b, "id"), "action", past ? "PAST_BOOKINGS" : "UPCOMING_BOOKINGS", "body", body,
                        "captain_first_name", s(b, "first_name"), "captain_profile_image", s(b, "captain_profile_image"))));
    }

    JsonObject need(int id) {
        JsonObject b = bookings.get(id);
        if (b == null) throw new IllegalArgumentException("no booking " + id);
        return b;
    }

    // ---- back office and captain app ----

    /** Last SMS code issued for the phone number, or null. */
    public synchronized String lastCode(String phone) { return codes.get(phone); }

    /** The stored user (live object; fields may be set, e.g. "can_see_eta"), or null. */
    public synchronized JsonObject user(int id) { return users.get(id); }

    public synchronized JsonObject userByPhone(String phone) {
        return users.values().stream().filter(u -> phone.equals(s(u, "username"))).findFirst().orElse(null);
    }

    /** The stored booking (live object), or null. */
    public synchronized JsonObject booking(int id) { return bookings.get(id); }

    /** Newest inbox item of the user; its "data" holds what the push of that event carries. */
    public synchronized JsonObject lastNotification(int userId) {
        for (int k = notifications.size() - 1; k >= 0; k--) if (i(notifications.get(k), "_user") == userId) return notifications.get(k);
        return null;
    }

    public synchronized void topUp(int userId, int amount) { money(userId, amount, "Top up", null); }

    /**
     * Opens a chat between two new chatters, each acting for a new messaging user with a token, a
     * broker user of that name and its exchanges (see {@link Broker}). Returns the chat as the app
     * reads it; each chatter also holds its "_user" and "_token".
     */
    public synchronized JsonObject chat(String name1, String name2) throws Exception {
        if (broker == null) broker = new Broker(this);
        JsonObject c = o("_id", id("chat"), "count", 0);
        for (String n : new String[]{name1, name2}) {
            JsonObject h = o("id", id("chatter"), "spelling", n, "entityType", "USER", "_user", id("chat_user"),
                    "_token", UUID.randomUUID().toString().replace("-", ""));
            String k = c.has("chatter1") ? "chatter2" : "chatter1";
            c.add(k, h);
            c.add(k + "_id", h.get("id"));
        }
        broker.open(c);
        chats.put(i(c, "_id"), c);
        return c;
    }

    /** The nearest free captain of the booking's service accepts it (APPROVED); returns the captain. */
    public synchronized JsonObject accept(int bookingId) {
        JsonObject b = need(bookingId);
        assign(b, nearest(i(b, "service_id"), ll(b.get("pick_up_location"))));
        return captain(b);
    }

    /** The captain sets off to the pickup (STARTED). */
    public synchronized void onTheWay(int bookingId) {
        JsonObject b = need(bookingId);
        move(b, "STARTED", "Your captain is on the way", s(b, "first_name") + " is on the way to you", "APPROVED");
    }

    /** The captain is at the pickup (ARRIVED); waiting time counts from here. */
    public synchronized void arrived(int bookingId) {
        JsonObject b = need(bookingId);
        double[] p = ll(b.get("pick_up_location"));
        moveCaptain(bookingId, p[0], p[1]);
        move(b, "ARRIVED", "Your captain has arrived", s(b, "first_name") + " is waiting for you", "APPROVED", "STARTED");
    }

    /** The passenger is on board (PICKED_UP); captain moves from here on make the ride's track. */
    public synchronized void pickedUp(int bookingId) {
        JsonObject b = need(bookingId);
        move(b, "PICKED_UP", "Your ride has started", "Have a nice ride", "ARRIVED");
        b.add("_track", G.toJsonTree(List.of(at(captain(b)))));
    }

    /** The captain app reports the captain's place. */
    public synchronized void moveCaptain(int bookingId, double lat, double lng) {
        JsonObject b = need(bookingId), c = captain(b);
        if (c == null) throw new IllegalStateException("booking " + bookingId + " has no captain");
        c.addProperty("lat", lat);
        c.addProperty("lng", lng);
        if (b.has("_track") && "PICKED_UP".equals(s(b, "status"))) b.getAsJsonArray("_track").add(G.toJsonTree(new double[]{lat, lng}));
    }

    /** The ride ends (DONE): the fare is computed from the route, time and waiting, the wallet is used if asked. */
    public synchronized JsonObject finish(int bookingId) {
        JsonObject b = need(bookingId), c = captain(b);
        List<double[]> pts = points(b);
        JsonElement tr = b.get("_track");
        if (tr != null && tr.getAsJsonArray().size() > 1) {
            pts = new ArrayList<>(List.of(G.fromJson(tr, double[][].class)));
            pts.add(ll(b.get("pull_down_location")));
        }
        double km = km(pts), min = minutes(km), wait = b.has("_at_ARRIVED") && b.has("_at_PICKED_UP")
                ? (b.get("_at_PICKED_UP").getAsLong() - b.get("_at_ARRIVED").getAsLong()) / 60000.0 : 0;
        JsonObject a = service(i(b, "service_id")).getAsJsonObject("active_price");
        double dist = Math.min(km, LONG_KM) * d(a, "booking_cost_per_km") + Math.max(0, km - LONG_KM) * d(a, "long_distance_cost_per_km"),
                time = min * d(a, "booking_cost_per_min"), wc = wait * d(a, "waiting_cost_per_min");
        int meter = round100(Math.max(d(a, "minimum_charge"), d(a, "base_fare") + dist + time + wc)), fee = (int) Math.round(meter * FEE);
        String v = s(b, "voucher_id");
        Integer pct = v == null ? null : vouchers.get(v);
        int disc = pct == null ? 0 : meter * pct / 100, total = meter + fee - disc, uid = i(b, "_user"),
                wallet = i(users.get(uid), "wallet"), fromWallet = b.get("use_wallet").getAsBoolean() && wallet > 0 ? Math.min(wallet, total) : 0;
        move(b, "DONE", "You have arrived", "Your ride cost " + total, "PICKED_UP");
        if (fromWallet > 0) money(uid, -fromWallet, "Ride payment", bookingId);
        List<JsonObject> route = new ArrayList<>(), stops = new ArrayList<>();
        for (double[] p : pts) route.add(o("lat", p[0], "lng", p[1]));
        for (JsonElement e : b.getAsJsonArray("stops")) stops.add(o("location", e, "location_name", place(ll(e))));
        b.add("_fare", o("captain_first_name", s(b, "first_name"), "captain_profile_image", s(b, "captain_profile_image"), "paid", 0,
                "fee", fee, "to_pay", total - fromWallet, "remain_in_wallet", 0, "waiting_time", wait, "elapsed_time", min, "km_count", km,
                "meter_price", meter, "base_fare", d(a, "base_fare"), "distance_cost", "" + Math.round(dist), "time_cost", "" + Math.round(time),
                "waiting_cost", "" + Math.round(wc), "discount", "" + disc, "voucher", pct == null ? null : v, "extra_charges", null,
                "route", route, "stops", stops));
        b.addProperty("price", total);
        b.addProperty("to_pay", total - fromWallet);
        if (c != null) { c.addProperty("lat", pts.get(pts.size() - 1)[0]); c.addProperty("lng", pts.get(pts.size() - 1)[1]); }
        free(b);
        return b.getAsJsonObject("_fare");
    }

    /** The captain collects what is due (PAID). */
    public synchronized void pay(int bookingId) {
        JsonObject b = need(bookingId);
        move(b, "PAID", "Payment received", "Thank you for riding with us", "DONE");
        b.add("paid", b.get("to_pay"));
        b.getAsJsonObject("_fare").add("paid", b.get("to_pay"));
    }

    /** The office suggests another time ("yyyy-MM-dd HH:mm:ss") with the nearest free captain. */
    public synchronized void suggest(int bookingId, String fulldate) {
        JsonObject b = need(bookingId);
        LocalDateTime.parse(fulldate, TS);
        check(b, "PENDING");
        JsonObject c = nearest(i(b, "service_id"), ll(b.get("pick_up_location")));
        b.add("_suggestion", o("fulldate", fulldate, "captain", c == null ? null : i(c, "id")));
        inbox(b, "SUGGESTION", "A new time for your ride", "A captain can pick you up at " + fulldate.substring(0, 16));
    }
}
