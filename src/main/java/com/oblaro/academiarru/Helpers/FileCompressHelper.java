package com.oblaro.academiarru.Helpers;

import java.text.DecimalFormat;

/** Sizes of the documents the user uploads. */
public class FileCompressHelper {
    private static final String[] UNITS = {"B", "KB", "MB", "GB"};

    /** A size as people read it: "512 B", "1.5 KB", "2 MB". */
    public static String getReadableFileSize(long size) {
        if (size <= 0) {
            return "0 B";
        }
        int unit = Math.min((int) (Math.log10(size) / Math.log10(1024)), UNITS.length - 1);
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, unit)) + " " + UNITS[unit];
    }
}
