// Stand-in for the Google Maps SDK (renders nothing under Robolectric): an empty view whose map
// is handed to getMapAsync callers on the main looper.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap();

    public MapView(Context c) { super(c); }
    public MapView(Context c, AttributeSet a) { super(c, a); }

    public void onCreate(Bundle state) { }

    public void getMapAsync(OnMapReadyCallback callback) {
        post(() -> callback.onMapReady(map));
    }
}
