package com.galvator.passenger.network.socket;

import com.galvator.passenger.Utils.util.UserUtil;
import com.galvator.passenger.network.RetorfitSingelton;

import java.util.Collections;

import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * The one socket.io connection, to the host of the REST API. It is made on first use and sends the
 * user's token (as stored, "Bearer ...") in the Authorization header.
 */
public class SocketSingelton {
    private static Socket socket;

    private SocketSingelton() {
    }

    public static Socket getInstance() {
        if (socket == null) {
            IO.Options options = new IO.Options();
            options.extraHeaders = Collections.singletonMap("Authorization",
                    Collections.singletonList(UserUtil.getUserInstance().getAccessToken()));
            socket = IO.socket(RetorfitSingelton.getRetrofitInstance().baseUrl().resolve("/").uri(), options);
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
