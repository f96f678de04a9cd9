/*
 * Stand-in for Google Maps' Marker (play-services-maps): a marker placed on a map.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public String getTitle() {
        return options.title;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public boolean isVisible() {
        return options.visible;
    }

    /** The marker's image, or null for the default pin. */
    public BitmapDescriptor getIcon() {
        return options.icon;
    }
}
