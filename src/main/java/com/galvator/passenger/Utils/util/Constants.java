package com.galvator.passenger.Utils.util;

import com.google.android.gms.maps.model.LatLng;

public class Constants {
    /** Boxed: callers call ZOOM.floatValue() as well as pass it as a float. */
    public static final Float ZOOM = 15f;
    public static final float ZOOM2 = 17f;
    /** Damascus, where the map opens. */
    public static final LatLng DAMASCUSE = new LatLng(33.5138, 36.2765);
}
