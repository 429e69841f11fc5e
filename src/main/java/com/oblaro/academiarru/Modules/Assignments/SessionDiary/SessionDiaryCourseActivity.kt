package com.oblaro.academiarru.Modules.Assignments.SessionDiary

import com.oblaro.academiarru.Modules.Dashboard.ModuleScreenActivity
import com.oblaro.academiarru.R

/**
 * The session diary (the assignment tile's second sub-module).
 */
class SessionDiaryCourseActivity : ModuleScreenActivity() {
    /**
     * Only the title is given here; the screen itself comes from ModuleScreenActivity.
     */
    override fun screenTitle(): String = getString(R.string.session_diary)
}
