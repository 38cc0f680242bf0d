// Stand-in for the unserved FancyShowCaseView library: show() lays a dimmed overlay with the title
// over the activity, closed by a tap; with showOnce(id) it appears only the first time for that id.
package me.toptas.fancyshowcase;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class FancyShowCaseView {
    private final Builder b;

    private FancyShowCaseView(Builder b) { this.b = b; }

    public void show() {
        Activity a = b.activity;
        SharedPreferences p = a.getSharedPreferences("FancyShowCaseView", 0);
        if (b.onceId != null) {
            if (p.getBoolean(b.onceId, false)) return;
            p.edit().putBoolean(b.onceId, true).apply();
        }
        ViewGroup root = (ViewGroup) a.getWindow().getDecorView();
        FrameLayout overlay = new FrameLayout(a);
        overlay.setBackgroundColor(0xB3000000);
        TextView t = new TextView(a);
        t.setText(b.title);
        t.setTextColor(Color.WHITE);
        t.setGravity(Gravity.CENTER);
        overlay.addView(t, new FrameLayout.LayoutParams(-1, -2, b.gravity));
        overlay.setOnClickListener(v -> root.removeView(overlay));
        root.addView(overlay, new ViewGroup.LayoutParams(-1, -1));
    }

    public static class Builder {
        private final Activity activity;
        private String title, onceId;
        private int gravity = Gravity.CENTER;

        public Builder(Activity activity) { this.activity = activity; }
        /**
         * Ignored here; the library cuts a highlighted hole around this view in the overlay.
         */
        public Builder focusOn(View v) { return this; }
        /**
         * Ignored here, so the title keeps its gravity; the library moves it clear of the focused
         * area.
         */
        public Builder enableAutoTextPosition() { return this; }
        public Builder fitSystemWindows(boolean b) { return this; }
        public Builder showOnce(String id) { onceId = id; return this; }
        public Builder title(String t) { title = t; return this; }
        public Builder titleGravity(int g) { gravity = g; return this; }
        public FancyShowCaseView build() { return new FancyShowCaseView(this); }
    }
}
