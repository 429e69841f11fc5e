package com.oblaro.academiarru.Modules.Dashboard

/**
 * The academy's events (the Events tile).
 */
class EventMainActivity : ModuleScreenActivity() {
    override fun screenTitle(): String = translationManager.EVENT_KEY
}
