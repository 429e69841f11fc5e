package com.oblaro.academiarru.Helpers

/**
 * Outcome of the login chain run by LoginManager.
 */
enum class LoginResponseType {
    /**
     * A wrong portal id is reported apart from other failed logins.
     */
    TRUE, FALSE, WRONG_PORTAL_ID
}
