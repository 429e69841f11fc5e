package com.oblaro.academiarru.Manager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Packs documents into one zip before they are uploaded. */
public class ZipManager {
    /** Writes the files at the given paths, each under its own name, into a new zip at zipPath. */
    public static void zip(String[] paths, String zipPath) {
        // Try-with-resources closes the zip even when a file fails. An empty paths array gives an
        // empty zip.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
            byte[] buffer = new byte[8192];
            for (String path : paths) {
                File file = new File(path);
                // Only the file name is stored. Two paths with the same name make putNextEntry
                // throw, and the loop stops there.
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    for (int read; (read = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, read);
                    }
                }
                out.closeEntry();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
