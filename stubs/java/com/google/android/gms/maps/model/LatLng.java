/*
 * Stand-in for Google Maps' LatLng (play-services-maps): a position in degrees.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90, Math.min(90, latitude));
        // Kept as given; real LatLng wraps longitude into -180 to 180.
        this.longitude = longitude;
    }
}
