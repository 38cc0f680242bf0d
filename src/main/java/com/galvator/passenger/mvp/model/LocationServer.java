package com.galvator.passenger.mvp.model;

/**
 * The area name of a point, from location/where.
 */
public class LocationServer extends Location {
}
