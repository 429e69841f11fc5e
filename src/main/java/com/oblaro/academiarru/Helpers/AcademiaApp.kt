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
        FirebaseApp.initializeApp(this)
        AndroidNetworking.initialize(applicationContext)
    }

    companion object {
        /** Set by an edit screen for the list screen it returns to: 0 still current, 1 moved to past, -1 nothing. */
        @JvmField
        var DATA_UPDATE = -1

        /** Set by an add screen when a record was added, so the list it returns to reloads once. */
        @JvmField
        var IS_UPDATE = false
    }
}
