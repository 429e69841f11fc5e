package com.oblaro.academiarru.Modules.Dashboard

/**
 * The student's fees (the Fees tile; extra "show": "1" or "0").
 */
class FeesMainActivity : ModuleScreenActivity() {
    override fun screenTitle(): String = translationManager.FEES_KEY
}
