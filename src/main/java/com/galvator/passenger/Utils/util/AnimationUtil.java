package com.galvator.passenger.Utils.util;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.galvator.passenger.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

public class AnimationUtil {

    /** Lifts the centre pin while the map moves. */
    public static void startAnimationPin(ImageView pin) {
        pin.animate().translationY(-pin.getHeight() / 3f).setDuration(200).start();
    }

    /** Drops the pin back when the map is idle. */
    public static void endAnimationPin(ImageView pin) {
        pin.animate().translationY(0).setDuration(200).start();
    }

    /**
     * Draws a route as a grey line with a coloured line growing along it. One route at a time: a new
     * route replaces the previous one.
     */
    public static class MapAnimator {
        private static MapAnimator instance;
        private Polyline background, foreground;
        private ValueAnimator animator;

        public static MapAnimator getInstance() {
            if (instance == null)
                instance = new MapAnimator();
            return instance;
        }

        public void animateRoute(GoogleMap map, List<LatLng> route, Context ctx) {
            if (animator != null)
                animator.cancel();
            if (background != null)
                background.remove();
            if (foreground != null)
                foreground.remove();
            background = map.addPolyline(new PolylineOptions().addAll(route).width(10).color(Color.LTGRAY));
            foreground = map.addPolyline(new PolylineOptions().add(route.get(0)).width(10)
                    .color(ContextCompat.getColor(ctx, R.color.colorPrimaryDark)));
            Polyline line = foreground;
            animator = ValueAnimator.ofInt(1, route.size());
            animator.setDuration(2000);
            animator.addUpdateListener(a -> line.setPoints(route.subList(0, (int) a.getAnimatedValue())));
            animator.start();
        }
    }
}
