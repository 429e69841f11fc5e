package com.oblaro.academiarru.Modules.Dashboard

/**
 * The student's courses (the My Courses tile).
 */
class MycoursesMainActivity : ModuleScreenActivity() {
    /**
     * The academy's translation of My Courses, shown as it is, not uppercased.
     */
    override fun screenTitle(): String = translationManager.MYCOURSE_KEY
}
