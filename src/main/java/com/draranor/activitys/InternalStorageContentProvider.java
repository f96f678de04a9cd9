package com.draranor.activitys;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves one file in the app's internal storage: the profile photo the camera app writes through
 * CONTENT_URI when external storage is not mounted. The capture intent grants the camera app
 * access to it; the profile then reads the file itself.
 */
public class InternalStorageContentProvider extends ContentProvider {

    /**
     * This authority must match the provider declared in the manifest, or the URI resolves to
     * nothing.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.draranor.activitys.InternalStorageContentProvider");

    /** The file behind CONTENT_URI. */
    public static File photoFile(Context context) {
        return new File(context.getFilesDir(), "camera_photo.jpg");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Every uri opens the same file. The mode comes from the caller, so a write mode lets the
        // camera app create or overwrite the photo.
        return ParcelFileDescriptor.open(photoFile(getContext()), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // The one file served is always a JPEG.
        return "image/jpeg";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only file access is served; queries, inserts, deletes and updates do nothing.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
