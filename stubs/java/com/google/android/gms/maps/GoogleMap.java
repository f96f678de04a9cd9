/*
 * Stand-in for Google Maps' GoogleMap (play-services-maps): keeps the markers, the camera and the
 * settings of a map; SupportMapFragment draws them. No tiles.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMarkerClickListener {
        /** True when the click is handled; otherwise the camera centres on the marker. */
        boolean onMarkerClick(Marker marker);
    }

    final List<Marker> markers = new ArrayList<>();
    CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(2).build();
    private final UiSettings uiSettings = new UiSettings(this);
    private OnMarkerClickListener markerClickListener;
    private final Runnable onChange;

    GoogleMap(Runnable onChange) {
        this.onChange = onChange;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        changed();
        return marker;
    }

    public void clear() {
        markers.clear();
        changed();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** Moves the camera at once (the stand-in does not animate). */
    public void animateCamera(CameraUpdate update) {
        camera = update.position;
        changed();
    }

    void clickMarker(Marker marker) {
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            // Only centres the camera; the real GoogleMap's default also opens the info window.
            camera = new CameraPosition.Builder().target(marker.getPosition()).zoom(camera.zoom).bearing(camera.bearing).build();
            changed();
        }
    }

    void zoomBy(float delta) {
        camera = new CameraPosition.Builder().target(camera.target).zoom(Math.max(2, Math.min(21, camera.zoom + delta)))
                .bearing(camera.bearing).build();
        changed();
    }

    void changed() {
        onChange.run();
    }
}
