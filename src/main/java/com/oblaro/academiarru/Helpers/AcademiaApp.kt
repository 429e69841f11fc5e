package com.oblaro.academiarru.Helpers

import android.app.Application
import com.androidnetworking.AndroidNetworking
import com.google.firebase.FirebaseApp

/**
 * The application: sets up Firebase and the networking library once, at start.
 */
class AcademiaApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // Set up here, before any activity runs, so screens and requests can use Firebase and the
        // networking library from their first line.
        FirebaseApp.initializeApp(this)
        AndroidNetworking.initialize(applicationContext)
        // A new process has nothing to reload.
        DATA_UPDATE = -1
        IS_UPDATE = false
    }

    /**
     * These flags are shared by every screen and last only as long as the process.
     */
    companion object {
        /** Set by an edit screen for the list it came from: 0 the item stays current, 1 it moved to past, -1 nothing to reload. */
        @JvmField
        var DATA_UPDATE: Int = -1

        /** Set by an add screen when it stored a new item, for the list screen to reload. */
        @JvmField
        var IS_UPDATE: Boolean = false
    }
}
