/*
 * Declares an empty public class with no fields or methods.
 */
package com.galvator.passenger.mvp.model;

public class GeoService {
}
