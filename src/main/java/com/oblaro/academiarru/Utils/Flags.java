package com.oblaro.academiarru.Utils;

/**
 * Build-time switches of the app.
 */
public class Flags {
    /** Ask the server for the latest app version at login and on the dashboard. */
    public static boolean CHECK_VERSION = true;
    /** The app is published: Rate and review opens its store page. */
    public static boolean IS_APP_LIVE = true;
    /** The Velocity client's build: the exam tile opens the marksheet. */
    public static boolean IS_CLIENT_VELOCITY = false;
    /** Screens paint their toolbar in their module's colour. */
    public static boolean COLOR_FLAG = true;
}
