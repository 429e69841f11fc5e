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
}
