/*
 * Answers any query with a one-row cursor whose DATA column is the path of a file in the app's
 * cache directory, named by the URI's last segment. Inserts, deletes and updates do nothing.
 */
package com.dalbeto.esalesmustika;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/** The gallery the image picker answers from: content://gallery.example/NAME is cache/NAME. */
public class Gallery extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        // Projection, selection and order are ignored, and the file is not checked, so a missing
        // file still yields a path.
        cursor.addRow(new Object[]{new File(getContext().getCacheDir(), uri.getLastPathSegment()).getPath()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports image/jpeg, whatever the file holds.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
