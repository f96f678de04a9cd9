/*
 * Stand-in for Google Maps' LatLngBounds (play-services-maps): the smallest box holding the
 * positions given to its Builder.
 */
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    public static final class Builder {
        private double south = Double.NaN, west, north, east;

        public Builder include(LatLng point) {
            if (Double.isNaN(south)) {
                south = north = point.latitude;
                west = east = point.longitude;
            } else {
                south = Math.min(south, point.latitude);
                north = Math.max(north, point.latitude);
                // Plain min/max; the real Builder may wrap across 180°.
                west = Math.min(west, point.longitude);
                east = Math.max(east, point.longitude);
            }
            return this;
        }
    }
}
