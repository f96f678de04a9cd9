/*
 * Stand-in for Google Maps' UiSettings (play-services-maps): which controls the map shows.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    private final GoogleMap map;
    boolean zoomControls, myLocationButton;

    UiSettings(GoogleMap map) {
        this.map = map;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
        map.changed();
    }

    /** Shown only with the my-location layer, which the stand-in has not. */
    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }
}
