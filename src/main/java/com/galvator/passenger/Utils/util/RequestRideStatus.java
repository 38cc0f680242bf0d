package com.galvator.passenger.Utils.util;

/**
 * The step of the ride request on the home screen.
 */
public enum RequestRideStatus {
    GET_START_LOCATION,
    GET_END_LOCATION
}
