package com.oblaro.academiarru.Helpers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

/** Where the file behind a Uri lives, for naming what is uploaded. */
public class FileUtils {

    /**
     * A "file:" Uri gives its path; a content Uri the path its provider reports, else its display
     * name, else its last segment; no Uri gives "".
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath() != null ? uri.getPath() : "";
        }
        // Without a context, only the last segment can be given.
        if (context != null && "content".equalsIgnoreCase(uri.getScheme())) {
            // The _data column gives a real path where the provider has one. The display name is
            // only a file name, not a path.
            String path = column(context, uri, MediaStore.MediaColumns.DATA);
            if (path == null || path.isEmpty()) {
                path = column(context, uri, OpenableColumns.DISPLAY_NAME);
            }
            if (path != null && !path.isEmpty()) {
                return path;
            }
        }
        return uri.getLastPathSegment() != null ? uri.getLastPathSegment() : "";
    }

    private static String column(Context context, Uri uri, String column) {
        // The query may return null or no rows; the cursor is closed either way.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                // getColumnIndex gives -1 for a column the cursor lacks.
                return index < 0 ? null : cursor.getString(index);
            }
        } catch (RuntimeException e) {
            // A provider that does not know the column (FileProvider has no _data).
        }
        return null;
    }
}
