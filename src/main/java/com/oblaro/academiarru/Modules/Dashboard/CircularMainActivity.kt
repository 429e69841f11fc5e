package com.oblaro.academiarru.Modules.Dashboard

/**
 * The academy's circulars (the Circulars tile; extra "is_for_module": "1").
 */
class CircularMainActivity : ModuleScreenActivity() {
    override fun screenTitle(): String = translationManager.CIRCULAR_KEY
}
