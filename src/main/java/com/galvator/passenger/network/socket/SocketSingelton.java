package com.galvator.passenger.network.socket;

import com.galvator.passenger.Utils.util.UserUtil;
import com.galvator.passenger.network.RetorfitSingelton;

import java.net.URI;
import java.util.Collections;
import java.util.Objects;

import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * The one socket.io connection, to the setting socket.url or else the host of the REST API. It is
 * made on first use, and again when the user's token changes, and sends the token (as stored,
 * "Bearer ...") in the Authorization header.
 */
public class SocketSingelton {
    private static Socket socket;
    private static String token;

    private SocketSingelton() {
    }

    public static Socket getInstance() {
        String t = UserUtil.getUserInstance().getAccessToken();
        if (socket == null || !Objects.equals(t, token)) {
            disconnect();
            token = t;
            IO.Options options = new IO.Options();
            options.forceNew = true;
            options.extraHeaders = Collections.singletonMap("Authorization", Collections.singletonList(t));
            String url = System.getProperty("socket.url");
            socket = IO.socket(url != null ? URI.create(url) : RetorfitSingelton.getRetrofitInstance().baseUrl().resolve("/").uri(), options);
        }
        return socket;
    }

    public static void connect() {
        getInstance().connect();
    }

    public static void disconnect() {
        if (socket != null)
            socket.disconnect();
    }
}
