package com.draranor;

import android.app.Application;

/**
 * The app's Application, named in the manifest.
 */
public class ApplicationClass extends Application {
}
