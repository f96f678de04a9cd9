/*
 * Stand-in for Google Maps' SupportMapFragment (play-services-maps), which needs a device's Google
 * Play services. Its view shows no tiles: each visible marker is a tappable image at its place
 * (Web Mercator, around the camera's target at the camera's zoom), with the zoom buttons when the
 * settings ask for them.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap(new Runnable() {
        @Override
        public void run() {
            if (mapView != null) {
                mapView.rebuild();
            }
        }
    });
    private MapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new MapView(inflater.getContext());
        mapView.rebuild();
        return mapView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapView = null;
    }

    /** Hands the map to the callback on the main thread, once it can be used. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    private class MapView extends FrameLayout {
        private final LinearLayout zoomButtons;

        MapView(Context context) {
            super(context);
            setBackgroundColor(Color.rgb(0xE8, 0xEE, 0xE0));
            zoomButtons = new LinearLayout(context);
            zoomButtons.setOrientation(LinearLayout.VERTICAL);
            zoomButtons.addView(zoomButton("+", 1));
            zoomButtons.addView(zoomButton("\u2212", -1));
        }

        private TextView zoomButton(String label, final float delta) {
            TextView button = new TextView(getContext());
            button.setText(label);
            button.setTextSize(22);
            button.setGravity(Gravity.CENTER);
            button.setTextColor(Color.DKGRAY);
            button.setBackgroundColor(Color.WHITE);
            int size = dp(40);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.topMargin = dp(2);
            button.setLayoutParams(params);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Zooms by one level at once, with no animation, unlike the library's zoom
                    // buttons.
                    map.zoomBy(delta);
                }
            });
            return button;
        }

        private int dp(float value) {
            return Math.round(value * getResources().getDisplayMetrics().density);
        }

        /** One child per visible marker, laid out around the centre; the zoom buttons on top. */
        void rebuild() {
            removeAllViews();
            for (final Marker marker : map.markers) {
                if (!marker.isVisible()) {
                    continue;
                }
                ImageView pin = new ImageView(getContext());
                if (marker.getIcon() != null) {
                    pin.setImageBitmap(marker.getIcon().getBitmap());
                } else {
                    ShapeDrawable dot = new ShapeDrawable(new OvalShape());
                    dot.getPaint().setColor(Color.rgb(0xD3, 0x2F, 0x2F));
                    dot.setIntrinsicWidth(dp(18));
                    dot.setIntrinsicHeight(dp(18));
                    pin.setImageDrawable(dot);
                }
                pin.setTag(marker);
                pin.setContentDescription(marker.getTitle());
                pin.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // No info window with the title opens here, unlike the library, which
                        // opens one when the listener does not handle the click.
                        map.clickMarker(marker);
                    }
                });
                addView(pin, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
            // The buttons appear only after setZoomControlsEnabled(true), since the setting starts
            // false, unlike the library, where zoom controls are on by default.
            if (map.getUiSettings().zoomControls) {
                addView(zoomButtons, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM | Gravity.RIGHT));
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // The camera's bearing is not applied, so north always stays up, unlike the library,
            // which rotates the map by it.
            double scale = 256 * Math.pow(2, map.camera.zoom) * getResources().getDisplayMetrics().density;
            double[] centre = project(map.camera.target, scale);
            int cx = (right - left) / 2, cy = (bottom - top) / 2;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getTag() instanceof Marker) {
                    double[] at = project(((Marker) child.getTag()).getPosition(), scale);
                    // The pin's bottom centre stands on its position.
                    int x = cx + (int) Math.round(at[0] - centre[0]) - child.getMeasuredWidth() / 2;
                    int y = cy + (int) Math.round(at[1] - centre[1]) - child.getMeasuredHeight();
                    child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
                }
            }
        }

        private double[] project(LatLng point, double scale) {
            double sin = Math.sin(Math.toRadians(point.latitude));
            double x = (point.longitude + 180) / 360 * scale;
            double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * scale;
            return new double[]{x, y};
        }
    }
}
