/*
 * Shows the faculty home as a single TextView holding the faculty-home string, built in code
 * rather than from a layout.
 */
package com.oblaro.academiarru

import android.os.Bundle
import android.widget.TextView
import com.oblaro.academiarru.Utils.BaseActivity

/**
 * Home of a faculty user after login.
 */
class FacultyMainActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val tvTitle = TextView(this)
        tvTitle.text = getString(R.string.faculty_home)
        setContentView(tvTitle)
    }
}
