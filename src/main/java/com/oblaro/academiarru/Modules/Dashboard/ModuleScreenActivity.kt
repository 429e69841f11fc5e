/*
 * Base for the module screens that show only a toolbar. A subclass supplies just screenTitle().
 * onCreate inflates the toolbar layout, puts that title in the toolbar's own text view and makes
 * the up arrow take the same back path as the system back key, which slides the screen out and
 * finishes it.
 */
package com.oblaro.academiarru.Modules.Dashboard

import android.os.Bundle
import android.view.MenuItem
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.databinding.ActivityModuleScreenBinding

/**
 * A screen the dashboard starts that shows only its toolbar, titled with the screen's name.
 */
abstract class ModuleScreenActivity : BaseActivity() {
    private lateinit var binding: ActivityModuleScreenBinding

    /**
     * Called once from onCreate, after the layout is set, so an override may read string resources
     * and translationManager.
     */
    abstract fun screenTitle(): String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityModuleScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.includeTB.tvTitle.text = screenTitle()
        setSupportActionBar(binding.includeTB.groupToolbar)
        // Blanked so the action bar's own title does not repeat the name already shown in tvTitle.
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }
}
