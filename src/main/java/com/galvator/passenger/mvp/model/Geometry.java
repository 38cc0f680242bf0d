/*
 * Declares an empty package-private class with no members.
 */
package com.galvator.passenger.mvp.model;

class Geometry {
}
