// The start: Robolectric stands in for the Android device. It launches the manifest's launcher activity in a
// fresh app, follows each activity the app starts, prints each screen (class and visible texts) and saves a PNG
// of the last one as target/last-screen.png, against the stand-in server started here.
// Run: mvn -q test -Dtest=AppStart (see README).
package standin.host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvator.passenger.mvp.view.Activities.SplashActivity;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        System.setProperty("java.vm.name", "Dalvik"); // as on a device: Retrofit answers on the main looper
        StandInServer server = StandInServer.start();
        String url = server.getBaseUrl();
        System.setProperty("socket.url", server.getSocketUrl());
        System.setProperty("server.url", url);
        System.setProperty("server.staging.url", url);
        System.out.println("stand-in server: " + url);
        Robolectric.setupContentProvider(PicassoProvider.class); // a device creates the manifest's providers at start
        Activity last = follow(Robolectric.buildActivity(SplashActivity.class, new Intent()).setup().get());
        View root = last.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/last-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("last screen saved as target/last-screen.png");
    }

    /** Prints the screen, then opens each activity it starts, until none is started; returns the last one. */
    static Activity follow(Activity activity) {
        for (Activity shown = null; ; ) {
            ShadowLooper.idleMainLooper();
            if (activity != shown && !activity.isFinishing()) System.out.println(describe(shown = activity));
            Intent next = shadowOf(activity.getApplication()).getNextStartedActivity();
            if (next == null) return activity;
            if (next.getComponent() == null || !next.getComponent().getClassName().startsWith("com.galvator")) {
                System.out.println("(the app asked the host for " + next + ")");
                continue;
            }
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, next).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The activity's class and the texts of its visible views. */
    static String describe(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return "== " + activity.getClass().getSimpleName() + ": " + String.join(" | ", texts);
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
