/*
 * Decodes the picture behind a Uri in three passes, each over a freshly opened stream: bounds
 * only, then pixels at a sample size derived from those bounds, then the EXIF orientation tag. A
 * quarter, half or three-quarter turn is applied through a matrix, which replaces and recycles the
 * decoded bitmap; any other orientation, flips included, leaves it as decoded. A Uri that can't be
 * opened or data that doesn't decode ends in IOException.
 */
package com.oblaro.academiarru.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a camera picture for upload: sampled down by powers of two while a side stays at least 1024
 * pixels, and turned upright as its EXIF orientation says.
 */
public class ImageRotation {
    private static final int MAX_SIZE = 1024;

    public static Bitmap handleSamplingAndRotationBitmap(Context context, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = open(context, uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        // The bounds pass filled outWidth and outHeight; inJustDecodeBounds must be cleared
        // afterwards, or the second pass would return no pixels.
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap;
        try (InputStream in = open(context, uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("not an image: " + uri);
        }
        int orientation;
        try (InputStream in = open(context, uri)) {
            orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        }
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotate(bitmap, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotate(bitmap, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotate(bitmap, 270);
            default:
                return bitmap;
        }
    }

    private static InputStream open(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return in;
    }

    private static int sampleSize(int width, int height) {
        int size = 1;
        // Doubles while one more halving still keeps a side at 1024 or more: 4000x3000 stops at 2,
        // since 4000/4 is 1000, decoding about 2000x1500.
        while (width / (size * 2) >= MAX_SIZE || height / (size * 2) >= MAX_SIZE) {
            size *= 2;
        }
        return size;
    }

    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        bitmap.recycle();
        return rotated;
    }
}
