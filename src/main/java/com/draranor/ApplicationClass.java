package com.draranor;

import android.app.Application;

import com.google.android.gms.maps.model.BitmapDescriptor;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's Application, named in the manifest.
 */
public class ApplicationClass extends Application {

    /** Marker icons of the map, keyed by the image URL they were drawn from; kept while the app runs. */
    public static Map<String, BitmapDescriptor> drawableList = new HashMap<String, BitmapDescriptor>();
}
