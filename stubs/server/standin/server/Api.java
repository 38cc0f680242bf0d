package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static standin.server.Office.*;

/** The REST routes under /api/, answered from the Office's state. */
class Api {
    static final List<String> ACTIVE = List.of("PENDING", "ACCEPTED", "APPROVED", "STARTED", "ARRIVED", "PICKED_UP");
    final Office o;

    Api(Office o) { this.o = o; }

    /** An error answer: HTTP code and {"message": …}. */
    static class Fail extends RuntimeException {
        final int code;
        final JsonObject body;
        Fail(int code, JsonObject body) { super(body.toString()); this.code = code; this.body = body; }
    }

    static Fail fail(int code, String msg) { return new Fail(code, o("message", msg)); }
    static JsonObject ok(String msg, Object data) { return o("message", msg, "data", data); }

    static class Req {
        final String method, path;
        final Headers h;
        final byte[] body;
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = URLDecoder.decode(ex.getRequestURI().getRawPath(), UTF_8);
            h = ex.getRequestHeaders();
            body = ex.getRequestBody().readAllBytes();
            form(ex.getRequestURI().getRawQuery());
            String ct = Objects.toString(h.getFirst("Content-Type"), "");
            if (ct.startsWith("application/x-www-form-urlencoded")) form(new String(body, UTF_8));
            else if (ct.startsWith("multipart/")) {
                String all = new String(body, ISO_8859_1);
                for (String part : all.split(Pattern.quote("--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")))) {
                    int e = part.indexOf("\r\n\r\n");
                    Matcher n = Pattern.compile("(?<!file)name=\"([^\"]*)\"").matcher(part);
                    if (e < 0 || !n.find() || n.start() > e) continue;
                    String v = part.substring(e + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                    if (part.substring(0, e).contains("filename=")) files.put(n.group(1), v.getBytes(ISO_8859_1));
                    else p.put(n.group(1), new String(v.getBytes(ISO_8859_1), UTF_8));
                }
            }
        }

        private void form(String s) {
            if (s != null && !s.isEmpty()) for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
        }

        String need(String k) {
            String v = p.get(k);
            // A missing or blank field is refused with 422 and only a message here, whereas
            // Laravel's own validation answer with 422 also carries an "errors" object that lists
            // the messages per field.
            if (v == null || v.isBlank()) throw fail(422, "The " + k.replace('_', ' ') + " field is required.");
            return v.trim();
        }

        double num(String k) {
            try { return Double.parseDouble(need(k)); } catch (NumberFormatException e) { throw fail(422, "The " + k + " must be a number."); }
        }

        int page() { try { return Math.max(1, Integer.parseInt(p.get("page"))); } catch (Exception e) { return 1; } }

        JsonObject json() {
            try {
                JsonElement e = new JsonParser().parse(new String(body, UTF_8));
                return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) { throw fail(400, "The request body is not valid JSON."); }
        }
    }

    /** The key's value, or null when absent or JSON null. */
    static JsonElement g(JsonObject j, String k) { return j.has(k) && !j.get(k).isJsonNull() ? j.get(k) : null; }

    static double[] pt(String s, String field) {
        try {
            String[] x = s.split(",");
            return new double[]{Double.parseDouble(x[0].trim()), Double.parseDouble(x[1].trim())};
        } catch (RuntimeException e) { throw fail(422, "The " + field + " must look like lat,lng."); }
    }

    /** Laravel paginator over the whole list. */
    static JsonObject page(Req r, List<?> all, int per) {
        try { per = Math.max(1, Integer.parseInt(r.p.get("perPage"))); } catch (Exception ignored) { }
        int pg = r.page(), from = Math.min(all.size(), (pg - 1) * per);
        // Only current_page and data are sent, whereas the JSON of a Laravel length-aware
        // paginator also carries fields such as last_page, per_page, from, to and total.
        return o("current_page", pg, "data", all.subList(from, Math.min(all.size(), from + per)));
    }

    static <T> List<T> newestFirst(Stream<T> s) {
        List<T> l = s.collect(Collectors.toList());
        Collections.reverse(l);
        return l;
    }

    Stream<JsonObject> mine(Collection<JsonObject> c, int uid) { return c.stream().filter(x -> i(x, "_user") == uid); }

    JsonObject own(Map<Integer, JsonObject> m, int id, int uid, String what) {
        JsonObject x = m.get(id);
        if (x == null || i(x, "_user") != uid) throw fail(400, what + " not found.");
        return x;
    }

    JsonObject user(JsonObject u, String token) { JsonObject r = pub(u); r.addProperty("access_token", token); return r; }

    Object handle(Req r) {
        if (!r.path.startsWith("/api/")) { // the stored files and pictures, at the paths handed out
            byte[] f = r.method.equals("GET") ? o.files.get(r.path) : null;
            if (f == null) throw fail(404, "Not Found");
            return f;
        }
        String p = r.path.substring(5).replaceAll("/+$", "");
        if (r.method.equals("GET") && p.startsWith("data1/")) {
            byte[] f = o.files.get(p.substring(5));
            if (f == null) throw fail(400, "File not found.");
            return f;
        }
        String key = r.method + " " + p.replaceAll("/\\d+(?=/|$)", "/#");
        Matcher m = Pattern.compile("/(\\d+)(?=/|$)").matcher(p);
        int id = m.find() ? Integer.parseInt(m.group(1)) : 0;
        switch (key) {
            case "POST request/activation_code": {
                String ph = r.need("phone_number");
                if (!ph.matches("\\d{6,15}")) throw fail(422, "The phone number must have 6 to 15 digits.");
                if (!"passengers".equals(r.p.get("provider"))) throw fail(422, "The selected provider is invalid.");
                System.out.println("SMS to " + ph + ": " + o.issue(ph) + " is your activation code");
                return ok("The activation code was sent.", null);
            }
            case "POST request/verify": {
                String ph = r.need("phone_number"), code = r.need("activation_code");
                if (!o.codeOk(ph, code)) throw fail(400, "The activation code is wrong or has expired.");
                JsonObject u = o.userByPhone(ph);
                if (u == null) return ok("The code is right; complete your profile.", o("phone_number", ph, "activation_code", code));
                o.codes.remove(ph);
                return ok("Welcome back.", user(u, o.login(i(u, "id"))));
            }
            case "POST passenger": {
                String ph = r.need("username");
                if (!o.codeOk(ph, r.need("activation_code"))) throw fail(400, "The activation code is wrong or has expired.");
                for (String k : new String[]{"first_name", "last_name", "gender", "birthday"}) r.need(k);
                JsonObject u = o.userByPhone(ph);
                if (u == null) u = o("id", o.id("user"), "username", ph, "phone_number", ph, "wallet", 0, "verified", false,
                        "can_see_eta", true, "_prefs", o("use_wallet", true, "whatsapp", true, "sms", false));
                profile(u, r);
                o.users.put(i(u, "id"), u);
                o.codes.remove(ph);
                return ok("Your account is ready.", user(u, o.login(i(u, "id"))));
            }
            case "GET terms_conditions_passenger":
                return o.terms;
            case "GET chat/#/messages": { // the chat's own token, as the app sends it
                JsonObject c = o.chats.get(id);
                if (c == null || Arrays.stream(Broker.pair(c, 0)).noneMatch(h -> s(h, "_token").equals(r.h.getFirst("Authorization"))))
                    throw fail(401, "Unauthenticated.");
                boolean down = "DOWN".equals(r.p.get("scroll_type"));
                long t = (long) r.num("last_update");
                List<JsonObject> l = o.messages.stream().filter(x -> i(x, "chat_id") == id && (down ? x.get("_t").getAsLong() > t
                        : x.get("_t").getAsLong() < t)).collect(Collectors.toList()); // oldest first
                List<JsonObject> pg = down ? l.subList(0, Math.min(20, l.size())) : l.subList(Math.max(0, l.size() - 20), l.size());
                return o("last_page", pg.size() == l.size(), "data", pg.stream().map(Office::pub).collect(Collectors.toList()));
            }
        }
        String auth = r.h.getFirst("Authorization"), token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
        Integer uidBox = o.tokens.get(token);
        if (uidBox == null) throw fail(401, "Unauthenticated.");
        int uid = uidBox;
        JsonObject u = o.users.get(uid);
        switch (key) {
            case "GET check_auth":
                return ok("", user(u, token));
            case "POST notification_token":
                u.addProperty("_notification_token", r.need("notification_token"));
                return ok("The notification token was saved.", null);
            case "POST passenger/#": {
                if (id != uid) throw fail(400, "You can only change your own profile.");
                if (r.files.isEmpty() && r.p.keySet().stream().allMatch(k -> k.equals("_method"))) throw fail(422, "Nothing to update.");
                profile(u, r);
                return ok("Your profile was updated.", user(u, token));
            }
            case "PUT logout":
                o.tokens.remove(token);
                return ok("You are logged out.", null);
            case "PUT accept_terms":
                u.addProperty("_terms_accepted_at", now());
                return ok("The terms were accepted.", null);
            case "PUT debug_view":
                u.add("_debug_view", r.json());
                return ok("", null);
            case "GET preferences":
                return ok("", u.get("_prefs"));
            case "PUT preferences": {
                JsonObject j = r.json(), pr = u.getAsJsonObject("_prefs");
                for (String k : new String[]{"use_wallet", "whatsapp", "sms"}) if (g(j, k) != null) pr.addProperty(k, j.get(k).getAsBoolean());
                return ok("Your preferences were saved.", pr);
            }
            case "GET area": {
                String s = Objects.toString(r.p.get("search"), "").trim().toLowerCase();
                List<JsonObject> l = new ArrayList<>();
                mine(o.favorites.values(), uid).filter(f -> (s(f, "title") + " " + s(f, "details")).toLowerCase().contains(s)).forEach(f ->
                        l.add(o("id", "favorite_address_" + s(f, "id"), "name", s(f, "title"), "details", s(f, "details"), "centroid", geo(f))));
                o.areas.stream().filter(a -> (s(a, "name") + " " + s(a, "details")).toLowerCase().contains(s)).forEach(a -> l.add(pub(a)));
                return ok("", page(r, l, 15));
            }
            case "GET location/where": {
                JsonObject a = o.area(new double[]{r.num("lat"), r.num("lng")});
                if (a == null) throw fail(400, "This place is outside our service area.");
                return ok("", pub(a));
            }
            case "GET favorite_address":
                return ok("", page(r, mine(o.favorites.values(), uid).map(Office::pub).collect(Collectors.toList()), 15));
            case "POST favorite_address": {
                int n = o.id("favorite");
                JsonObject f = o("id", n, "_user", uid, "title", null, "details", "", "lat", null, "lng", null, "icon", "no_icon");
                favorite(f, r.json());
                o.favorites.put(n, f);
                return ok("The address was saved.", pub(f));
            }
            case "PUT favorite_address/#":
                return ok("The address was updated.", pub(favorite(own(o.favorites, id, uid, "Address"), r.json())));
            case "DELETE favorite_address/#":
                return ok("The address was deleted.", pub(o.favorites.remove(i(own(o.favorites, id, uid, "Address"), "id"))));
            case "GET service": {
                List<double[]> pts = route(r.num("pick_lat") + "," + r.num("pick_lng"), r.p.get("stop"), r.num("pull_lat") + "," + r.num("pull_lng"));
                // datetime: "_" (now), a date, or a date and HH:mm; other texts (a label) are refused
                String dt = Objects.toString(r.p.get("datetime"), "_");
                if (!dt.equals("_") && !dt.matches("\\d{4}-\\d\\d-\\d\\d( \\d\\d:\\d\\d(:\\d\\d)?)?"))
                    throw fail(422, "The datetime must be a date like 2024-01-31 14:30:00.");
                if (dt.matches("\\d{4}-\\d\\d-\\d\\d.*") && LocalDate.parse(dt.substring(0, 10)).atTime(dt.matches(".{10} \\d\\d:\\d\\d.*")
                        ? java.time.LocalTime.parse(dt.substring(11, 16)) : java.time.LocalTime.MAX).isBefore(LocalDateTime.now()))
                    throw fail(422, "The ride time must be in the future.");
                u.add("_pin", G.toJsonTree(pts.get(0))); // the socket's ETA_UPDATED follows this pickup
                double km = km(pts), min = minutes(km);
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject s : o.services) {
                    JsonObject c = s.deepCopy(), cap = o.nearest(i(s, "id"), pts.get(0));
                    int price = o.price(s, km, min);
                    double eta = cap == null ? -1 : Math.max(1, Math.ceil(minutes(km(at(cap), pts.get(0)))));
                    c.addProperty("price", price);
                    c.add("pooling_price", G.toJsonTree(o.poolPrice(s, price)));
                    c.addProperty("eta", eta);
                    c.addProperty("disable_request_now", cap == null || eta > 40);
                    if (cap != null) c.add("eta_captain_location", geo(cap));
                    l.add(c);
                }
                return ok("", page(r, l, 15));
            }
            case "GET maps/distance_matrix": {
                double[] a = pt(r.need("origins"), "origins"), b = pt(r.need("destinations"), "destinations");
                double km = km(a, b);
                return o("rows", List.of(o("elements", List.of(o("distance", o("value", Math.round(km * 1000)),
                        "duration_in_traffic", o("value", Math.round(minutes(km) * 60)))))));
            }
            case "GET maps/directions/open_route": {
                List<double[]> pts = route(r.need("origins"), r.p.get("stop"), r.need("destinations"));
                List<List<Double>> legs = new ArrayList<>();
                for (int k = 1; k < pts.size(); k++) {
                    double[] a = pts.get(k - 1), b = pts.get(k);
                    int n = (int) Math.max(1, Math.ceil(km(a, b) / 0.5));
                    List<Double> leg = new ArrayList<>();
                    for (int s = 0; s <= n; s++) { leg.add(a[0] + (b[0] - a[0]) * s / n); leg.add(a[1] + (b[1] - a[1]) * s / n); }
                    legs.add(leg);
                }
                return ok("", o("route", legs, "distance", km(pts) * 1000, "time", minutes(km(pts)) * 60));
            }
            case "POST booking":
                return ok("Your ride was booked.", o.out(book(r.json(), uid)));
            case "GET booking/#":
                return ok("", o.out(own(o.bookings, id, uid, "Booking")));
            case "DELETE booking/#": {
                JsonObject b = own(o.bookings, id, uid, "Booking"), s = o.service(i(b, "service_id"));
                String st = s(b, "status");
                if (!ACTIVE.contains(st) || st.equals("PICKED_UP")) throw fail(422, "This ride can no longer be cancelled.");
                boolean penalty = !st.equals("PENDING") && LocalDateTime.parse(s(b, "fulldate"), TS).isBefore(LocalDateTime.now().plusMinutes(15));
                o.free(b);
                b.addProperty("status", "CANCELLED");
                if (penalty) o.money(uid, -i(s, "passenger_penalty"), "Cancellation penalty", id);
                return ok(penalty ? "Your ride was cancelled with a penalty of " + i(s, "passenger_penalty") + "." : "Your ride was cancelled.", null);
            }
            case "GET booking": {
                String f = Objects.toString(r.p.get("filter"), ""), bid = r.p.get("booking_id");
                Comparator<JsonObject> byDate = Comparator.comparing(b -> s(b, "fulldate"));
                List<JsonObject> l = mine(o.bookings.values(), uid).filter(b -> bid != null ? bid.equals(s(b, "id"))
                        : f.equals("UPCOMING") ? ACTIVE.contains(s(b, "status")) : !f.equals("PAST") || !ACTIVE.contains(s(b, "status")))
                        .sorted(f.equals("PAST") ? byDate.reversed() : byDate).map(o::out).collect(Collectors.toList());
                return ok("", page(r, l, 15));
            }
            case "GET booking/#/details": {
                JsonObject b = own(o.bookings, id, uid, "Booking");
                if (!b.has("_fare")) throw fail(422, "The ride has not finished yet.");
                JsonObject f = b.getAsJsonObject("_fare").deepCopy();
                f.add("tickets", G.toJsonTree(o.tickets.values().stream().filter(t -> g(t, "_booking") != null
                        && t.get("_booking").getAsInt() == id).map(Office::pub).collect(Collectors.toList())));
                return ok("", f);
            }
            case "POST booking/#/confirm_suggestion": {
                JsonObject b = own(o.bookings, id, uid, "Booking"), s = b.getAsJsonObject("_suggestion");
                if (s == null || !"PENDING".equals(s(b, "status"))) throw fail(422, "There is no suggestion for this ride.");
                b.remove("_suggestion");
                when(b, LocalDateTime.parse(s(s, "fulldate"), TS));
                JsonObject c = o.captains.stream().filter(x -> x.get("id").equals(s.get("captain"))).findFirst().orElse(null);
                o.assign(b, c == null || c.has("_booking") ? o.nearest(i(b, "service_id"), ll(b.get("pick_up_location"))) : c);
                return ok("You accepted the new time; " + s(b, "first_name") + " will pick you up.", null);
            }
            case "POST booking/#/refuse_suggestion": {
                JsonObject b = own(o.bookings, id, uid, "Booking");
                if (b.remove("_suggestion") == null) throw fail(422, "There is no suggestion for this ride.");
                return ok("You refused the new time; we keep looking for a captain.", null);
            }
            case "PUT booking/set_pickup": {
                double[] a = ll(r.json().get("pickup_location"));
                if (a == null) throw fail(422, "The pickup location is required.");
                JsonObject b = newestFirst(mine(o.bookings.values(), uid).filter(x -> ACTIVE.contains(s(x, "status"))
                        && !"PICKED_UP".equals(s(x, "status")))).stream().findFirst().orElseThrow(() -> fail(422, "You have no active ride."));
                b.add("pick_up_location", geo(a[0], a[1]));
                b.addProperty("pick_up_name", o.place(a));
                price(b);
                return ok("The pickup point was moved.", null);
            }
            case "POST booking/#/rate": {
                JsonObject b = own(o.bookings, id, uid, "Booking"), j = r.json();
                if (!b.has("_fare")) throw fail(422, "You can rate a ride after it ends.");
                if (g(b, "rating") != null) throw fail(422, "This ride was already rated.");
                int rate = g(j, "rating") == null ? 0 : j.get("rating").getAsInt(), tip = g(j, "amount") == null ? 0 : j.get("amount").getAsInt();
                if (rate < 1 || rate > 5) throw fail(422, "The rating must be between 1 and 5.");
                if (g(j, "ids") != null) for (JsonElement e : j.getAsJsonArray("ids"))
                    if (o.causes.stream().noneMatch(c -> c.get("id").equals(e))) throw fail(422, "The selected cause is invalid.");
                if (tip < 0 || tip > i(u, "wallet")) throw fail(422, "Your wallet does not hold enough money for this tip.");
                if (tip > 0) o.money(uid, -tip, "Tip for the captain", id);
                b.addProperty("rating", (double) rate);
                b.add("_rating", j);
                JsonObject c = o.captain(b);
                if (c != null) { c.addProperty("_n", i(c, "_n") + 1); c.addProperty("_sum", d(c, "_sum") + rate); }
                return ok("Thank you for your rating.", null);
            }
            case "GET passenger_rating_cause":
                return ok("", page(r, o.causes, 15));
            case "GET passenger_rating_cause/tipping_options":
                return ok("", o.tips.stream().filter(t -> t <= i(u, "wallet")).collect(Collectors.toList()));
            case "GET transactions":
                return ok("", page(r, newestFirst(mine(o.transactions, uid).map(Office::pub)), 15));
            case "GET notification":
                return ok("", page(r, newestFirst(mine(o.notifications, uid).map(Office::pub)), 15));
            case "POST ticket":
                return ok("Your ticket was filed.", pub(ticket(r.json(), uid)));
            case "GET ticket":
                return ok("", page(r, newestFirst(mine(o.tickets.values(), uid).map(Office::pub)), 15));
            case "GET ticket/#":
                return ok("", pub(own(o.tickets, id, uid, "Ticket")));
            case "GET ticket_type/#/questions": {
                if (id < 1 || id > 12) throw fail(400, "Unknown ticket type.");
                String par = r.p.get("parent_id");
                JsonObject q = o.questions.stream().filter(x -> par == null ? g(x, "_parent") == null && i(x, "_type") == id
                        : par.equals(s(x, "_parent"))).findFirst().orElse(null);
                return ok("", q == null ? null : o("id", i(q, "id"), "question", s(q, "question"), "children", o.questions.stream()
                        .filter(x -> s(q, "id").equals(s(x, "_parent"))).map(x -> o("id", i(x, "id"), "question", s(x, "question")))
                        .collect(Collectors.toList())));
            }
        }
        throw fail(404, "Not Found");
    }

    List<double[]> route(String from, String stop, String to) {
        List<double[]> l = new ArrayList<>(List.of(pt(from, "origins")));
        if (stop != null && !stop.isBlank()) l.add(pt(stop, "stop"));
        l.add(pt(to, "destinations"));
        return l;
    }

    void profile(JsonObject u, Req r) {
        if (r.p.get("birthday") != null) try { LocalDate.parse(r.p.get("birthday").trim()); }
        catch (RuntimeException e) { throw fail(422, "The birthday must be a date like 1990-01-31."); }
        if (r.p.get("gender") != null && !r.p.get("gender").trim().matches("[01]")) throw fail(422, "The gender must be 0 or 1.");
        for (String k : new String[]{"first_name", "last_name", "email", "birthday", "whatsapp_number", "id_card"})
            if (r.p.get(k) != null) u.addProperty(k, r.p.get(k).trim());
        if (r.p.get("gender") != null) u.addProperty("gender", Integer.parseInt(r.p.get("gender").trim()));
        for (String k : new String[]{"profile_image", "id_card_front", "id_card_back"}) if (r.files.containsKey(k)) {
            String path = "/storage/passengers/" + s(u, "id") + "/" + k + "-" + o.id("file") + ".jpg";
            o.files.put(path, r.files.get(k));
            u.addProperty(k, path);
        }
    }

    JsonObject favorite(JsonObject f, JsonObject j) {
        for (String k : new String[]{"title", "details", "lat", "lng", "icon"}) if (g(j, k) != null) f.add(k, j.get(k));
        if (s(f, "title") == null || s(f, "title").isBlank()) throw fail(422, "The title field is required.");
        if (g(f, "lat") == null || g(f, "lng") == null) throw fail(422, "The lat and lng fields are required.");
        return f;
    }

    void when(JsonObject b, LocalDateTime t) {
        b.addProperty("fulldate", t.format(TS));
        b.addProperty("time", t.toString().substring(11, 16));
        b.add("dates", G.toJsonTree(List.of(t.toLocalDate().toString())));
    }

    /** Estimated prices from the tariff, the route and the round-trip choice. */
    void price(JsonObject b) {
        JsonObject s = o.service(i(b, "service_id"));
        double km = km(points(b));
        int p = o.price(s, km, minutes(km)) * (b.get("round_trip").getAsBoolean() ? 2 : 1);
        b.addProperty("estimated_price", p);
        b.addProperty("price", p);
        b.add("estimated_pooling_price", G.toJsonTree(o.poolPrice(s, p)));
        JsonObject sv = pub(s);
        sv.addProperty("price", p);
        sv.add("pooling_price", b.get("estimated_pooling_price"));
        b.add("service", sv);
    }

    JsonObject book(JsonObject j, int uid) {
        JsonElement sid = g(j, "service_id");
        JsonObject s = sid == null ? null : o.service(sid.getAsInt());
        if (s == null) throw fail(422, "The selected service is invalid.");
        double[] a = ll(g(j, "pick_up_location")), b = ll(g(j, "pull_down_location"));
        if (a == null || b == null) throw fail(422, "The pickup and drop-off locations are required.");
        JsonElement dates = g(j, "dates"), time = g(j, "time");
        if (dates == null || dates.getAsJsonArray().size() == 0 || time == null) throw fail(422, "The date and time of the ride are required.");
        LocalDateTime at;
        try { at = LocalDateTime.parse(dates.getAsJsonArray().get(0).getAsString() + "T" + time.getAsString()); }
        catch (RuntimeException e) { throw fail(422, "The date must look like 2024-01-31 and the time like 14:30."); }
        boolean now = g(j, "eta") != null && j.get("eta").getAsBoolean();
        if (!now && at.isBefore(LocalDateTime.now().minusMinutes(1))) throw fail(422, "The ride time must be in the future.");
        JsonElement v = g(j, "voucher_id");
        String voucher = v == null || v.getAsString().isBlank() ? null : v.getAsString().trim();
        if (voucher != null && !o.vouchers.containsKey(voucher)) throw fail(422, "The voucher code is invalid.");
        JsonArray stops = new JsonArray();
        JsonElement st = g(j, "stops");
        if (st != null) for (JsonElement e : st.getAsJsonArray()) if (ll(e) != null) stops.add(geo(ll(e)[0], ll(e)[1]));
        int id = o.id("booking");
        JsonObject bk = o("id", id, "_user", uid, "status", "PENDING", "service_id", i(s, "id"), "pick_up_location", geo(a[0], a[1]),
                "pull_down_location", geo(b[0], b[1]), "stops", stops, "stop", stops.size() == 0 ? null : o("location", stops.get(0)),
                "pick_up_name", o.place(a), "pull_down_name", o.place(b), "pick_up_location_details", g(j, "pick_up_location_details"),
                "pull_down_location_details", g(j, "pull_down_location_details"), "dates", dates,
                "time", time.getAsString(), "fulldate", at.format(TS), "eta", now, "seats", g(j, "seats") == null ? 1 : j.get("seats").getAsInt(),
                "voucher_id", voucher, "round_trip", g(j, "round_trip") != null && j.get("round_trip").getAsBoolean(),
                "use_wallet", g(j, "use_wallet") != null && j.get("use_wallet").getAsBoolean(),
                "booking_options", g(j, "booking_options"), "to_pay", 0, "paid", 0, "rating", null, "first_name", "", "_voice", g(j, "voice_base64"));
        price(bk);
        o.bookings.put(id, bk);
        return bk;
    }

    JsonObject ticket(JsonObject j, int uid) {
        JsonElement type = g(j, "ticket_type_id"), bid = g(j, "booking_id");
        if (type == null || type.getAsInt() < 1 || type.getAsInt() > 12) throw fail(422, "The ticket type is invalid.");
        JsonObject b = bid == null ? null : own(o.bookings, bid.getAsInt(), uid, "Booking");
        int id = o.id("ticket");
        JsonObject t = o("id", id, "_user", uid, "type_id", type, "_booking", bid, "_last_question_id", g(j, "last_question_id"),
                "status", "OPEN", "subject", b == null ? null : o.out(b), "created_at", now(), "data", o("answers", g(j, "answers")));
        o.tickets.put(id, t);
        return t;
    }
}
