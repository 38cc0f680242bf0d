package com.galvator.passenger.Utils.util;

import com.galvator.passenger.mvp.model.User;

/**
 * The signed-in passenger for the whole app, and the home screen's request step.
 */
public class UserUtil {

    private static User user;
    public static RequestRideStatus rideStatus = RequestRideStatus.GET_START_LOCATION;

    /** Never null: a blank user is made on first use. */
    public static User getUserInstance() {
        if (user == null)
            user = new User();
        return user;
    }

    public static void setUser(User u) {
        user = u;
    }
}
