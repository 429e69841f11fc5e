package com.oblaro.academiarru.Utils;

/**
 * Build-time switches of the app.
 */
public class Flags {
    /** Ask the server for the latest app version at login and on the dashboard. */
    public static boolean CHECK_VERSION = true;
}
