package com.galvator.passenger;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.galvator.passenger.Utils.util.SharedPreferenceUtils;
import com.galvator.passenger.Utils.util.UserUtil;
import com.galvator.passenger.mvp.model.User;
import com.galvator.passenger.network.ApiServiceInterface;
import com.galvator.passenger.network.RetorfitSingelton;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** The stand-in server the tests share, pointed at by the app's setting, and a user signed in on it. */
public class StandIn {
    static {
        // As on a device: Retrofit then hands its answers to the main looper.
        System.setProperty("java.vm.name", "Dalvik");
    }

    public static final StandInServer server = StandInServer.start();

    /** Points the app at this sandbox's server; call before each test. */
    public static void use() {
        Robolectric.setupContentProvider(PicassoProvider.class); // a device creates it at start
        // Answers to the last test's calls land now, not in this test.
        Dispatcher calls = ((OkHttpClient) RetorfitSingelton.getRetrofitInstance().callFactory()).dispatcher();
        for (int i = 0; i < 500 && calls.runningCallsCount() > 0; i++) sleep();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowToast.reset();
        System.setProperty("server.url", server.getBaseUrl());
        System.setProperty("server.staging.url", server.getBaseUrl());
        System.setProperty("socket.url", server.getSocketUrl());
        RetorfitSingelton.resetInstance();
        UserUtil.setUser(new User());
    }

    /** Runs the main looper until the condition holds (server answers arrive on it). */
    public static void until(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            sleep();
        }
        throw new AssertionError("timed out");
    }

    /** Whether Picasso put a picture it fetched in the view; lets the clock run on, as Picasso hands its results over in batches. */
    public static boolean fetched(ImageView view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return view.getDrawable() instanceof BitmapDrawable;
    }

    private static void sleep() {
        try { Thread.sleep(10); } catch (InterruptedException e) { throw new IllegalStateException(e); }
    }

    /** Registers a new user through the app's own API, stores its token as sign-in does, and returns it. */
    public static User signIn(String phone) throws Exception {
        use();
        ApiServiceInterface api = RetorfitSingelton.getRetrofitInstance().create(ApiServiceInterface.class);
        api.requestActivationCode(phone, "passengers").execute();
        User user = api.CompleteInfo(null, null, null, 0, "", phone, "Sami", 1, "1990-01-01", "Haddad",
                server.office.lastCode(phone), "0933000000", null).execute().body().getData();
        String token = "Bearer " + user.getAccessToken();
        SharedPreferenceUtils.getEditorInstance(null).putString("auth_token", token).commit();
        user.setAccessToken(token);
        UserUtil.setUser(user);
        return user;
    }
}
