package com.oblaro.academiarru.Modules.Dashboard

/**
 * Reset of the user's password (the drawer's Reset Password item).
 */
class ResetPassword : ModuleScreenActivity() {
    /**
     * The academy's translation of Reset Password, read each time onCreate runs.
     */
    override fun screenTitle(): String = translationManager.RESET_PASSWORD_KEY
}
