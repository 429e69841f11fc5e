package com.oblaro.academiarru.Helpers;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files under scoped storage: the permission sets the screens ask for, picked documents copied
 * into the app's cache, and the app-specific folders that downloads and zips go to.
 */
public class ScopedStorageHelper {
    /** Reading a picked document. */
    public static final String[] permission = {Manifest.permission.READ_EXTERNAL_STORAGE};
    /** The photo menu (camera or gallery) on Android 10 and later. */
    public static final String[] permission1 = {Manifest.permission.CAMERA};
    /** The photo menu on older versions, which also reads and writes shared storage. */
    public static final String[] permission2 = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /** Saving a downloaded document. */
    public static final String[] permission3 = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Copies the picked document into the app's cache under its own name and gives that path;
     * null when the Uri can't be read.
     */
    public static String getFilePath(Context context, Uri uri) {
        // A file Uri already has a path, so it is returned as is, without a copy.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Used when the provider gives no display name.
        String name = "document";
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (column >= 0 && cursor.getString(column) != null) {
                    // Only the last part of the name is kept, so the copy always lands directly in
                    // the cache folder.
                    name = new File(cursor.getString(column)).getName();
                }
            }
        }
        // A later document with the same name overwrites this copy.
        File copy = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            // Null is returned when the provider has no stream for the Uri.
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            // read gives -1 at the end of the stream.
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return copy.getAbsolutePath();
    }

    /** The app's own documents folder of that name (e.g. "Result", "Academia/Zip"), created if needed. */
    public static File getAppSpecificAlbumStorageDir(Context context, String albumName) {
        // This is an app-specific folder. No storage permission is needed to write it, and it is
        // removed along with the app.
        File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), albumName);
        // Creates nested names such as "Academia/Zip" in one go. The result is not checked.
        dir.mkdirs();
        return dir;
    }
}
