package com.oblaro.academiarru.Modules.Exam

import com.oblaro.academiarru.Modules.Dashboard.ModuleScreenActivity
import com.oblaro.academiarru.R

/**
 * The exam documents (the exam tile's second sub-module).
 */
class ExamDocActivity : ModuleScreenActivity() {
    /**
     * Title comes from string resources, not from the academy's translations.
     */
    override fun screenTitle(): String = getString(R.string.exam_documents)
}
