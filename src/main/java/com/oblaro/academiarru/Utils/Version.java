/*
 * Holds a dotted version string that has been checked in the constructor. Versions are ordered
 * numerically part by part, and missing trailing parts count as zero.
 */
package com.oblaro.academiarru.Utils;

/**
 * A dotted version number such as "1.2.10", compared part by part.
 */
public class Version implements Comparable<Version> {
    private final String version;

    public Version(String version) {
        // Only digit groups joined by single dots pass. Null, "", "1.", ".1" and "1..2" all throw.
        if (version == null || !version.matches("[0-9]+(\\.[0-9]+)*")) {
            throw new IllegalArgumentException("Invalid version format: " + version);
        }
        this.version = version;
    }

    public final String get() {
        return version;
    }

    @Override
    public int compareTo(Version that) {
        String[] thisParts = get().split("\\.");
        String[] thatParts = that.get().split("\\.");
        // Loops to the longer length and pads the shorter version with 0, so "1.2" equals "1.2.0".
        // Parts compare as ints, not text, so "1.10" > "1.9" and "1.01" equals "1.1".
        int length = Math.max(thisParts.length, thatParts.length);
        for (int i = 0; i < length; i++) {
            // A part too large for an int passes the regex but makes parseInt throw
            // NumberFormatException here.
            int thisPart = i < thisParts.length ? Integer.parseInt(thisParts[i]) : 0;
            int thatPart = i < thatParts.length ? Integer.parseInt(thatParts[i]) : 0;
            if (thisPart < thatPart) return -1;
            if (thisPart > thatPart) return 1;
        }
        return 0;
    }
}
