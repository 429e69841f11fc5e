package com.oblaro.academiarru.Modules.Exam

import com.oblaro.academiarru.Modules.Dashboard.ModuleScreenActivity
import com.oblaro.academiarru.R

/**
 * The marksheet, which the exam tile opens in the Velocity client's build.
 */
class MarksheetActivity : ModuleScreenActivity() {
    /**
     * Title from string resources; this build's exam tile opens here.
     */
    override fun screenTitle(): String = getString(R.string.marksheet)
}
