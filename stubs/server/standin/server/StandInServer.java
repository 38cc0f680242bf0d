package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the passenger app's backend: the REST routes of ApiServiceInterface under /api/ on a
 * loopback port, answered from the in-memory {@link Office}, whose public methods drive the back
 * office's and the captain's side. The app points at {@link #getBaseUrl()} (without "/api") and its
 * socket at {@link #getSocketUrl()}.
 */
public class StandInServer {
    public final Office office = new Office();
    private final Api api = new Api(office);
    private final HttpServer http;
    private final Live live = new Live(office);

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts on a free loopback port. */
    public static StandInServer start() { return start(0); }

    public static StandInServer start(int port) {
        try { return new StandInServer(port); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public String getBaseUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    /** The socket.io endpoint (its own loopback port), for the app's setting socket.url. */
    public String getSocketUrl() { return live.url(); }

    private void serve(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json";
        byte[] out;
        try {
            Api.Req r = new Api.Req(ex);
            Object o;
            synchronized (office) { o = api.handle(r); }
            if (o instanceof byte[]) { out = (byte[]) o; type = "application/octet-stream"; }
            else if (o instanceof String) { out = ((String) o).getBytes(UTF_8); type = "text/html"; }
            else out = o.toString().getBytes(UTF_8);
        } catch (Api.Fail f) {
            code = f.code;
            out = f.body.toString().getBytes(UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            out = Office.o("message", "Server Error").toString().getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type + (type.startsWith("text") || type.endsWith("json") ? "; charset=UTF-8" : ""));
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** Runs the server alone; optional argument: the port. */
    public static void main(String[] args) {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.getBaseUrl() + "\nsocket.url=" + s.getSocketUrl());
    }
}
