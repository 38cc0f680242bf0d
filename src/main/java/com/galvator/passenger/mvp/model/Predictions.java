package com.galvator.passenger.mvp.model;

/**
 * Declares no members, like GeoService; nothing reads the autocomplete result.
 */
public class Predictions {
}
