package com.oblaro.academiarru.Modules.Dashboard

/**
 * Feedback on the app (the drawer's Feedback item).
 */
class FeedbackActivity : ModuleScreenActivity() {
    override fun screenTitle(): String = translationManager.FEEDBACK_KEY
}
