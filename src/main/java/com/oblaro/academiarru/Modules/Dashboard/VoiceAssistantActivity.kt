/*
 * Hosts a voice assistant screen. onCreate inflates the view binding, keeps the screen on, sets up
 * the toolbar, then places an AimyboxAssistantFragment into the assistant container. The binding
 * must be assigned before Initialize runs, because Initialize dereferences it with !!. Both the
 * toolbar back arrow and the system back action end in onBackPressed, which sets a slide
 * transition and finishes the activity.
 */
package com.oblaro.academiarru.Modules.Dashboard

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import android.widget.TextView

import com.oblaro.academiarru.AimyBox.components.AimyboxAssistantFragment
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.Utils.Flags
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.databinding.ActivityVoiceAssistantBinding

class VoiceAssistantActivity : BaseActivity() {
    var binding: ActivityVoiceAssistantBinding? = null
    private var mContext: Context? = null
    private val TAG = "VoiceAssistantActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityVoiceAssistantBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        ProjectUtils.showLog(TAG, "onCreate Start")
        mContext = this

        // Keeps the display from sleeping while this window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        Initialize()

        // Runs on every onCreate, including after recreation, so a new fragment replaces whatever
        // the container held.
        supportFragmentManager.beginTransaction()
            .replace(R.id.assistant_container, AimyboxAssistantFragment())
            .commit()
    }

    private fun Initialize() {
        // Clears the default title so only the custom tvTitle text appears.
        binding!!.includeTB.groupToolbar.title = ""
        binding!!.includeTB.groupToolbar.findViewById<TextView>(R.id.tvTitle).text= "SERA"
        setSupportActionBar(binding!!.includeTB.groupToolbar)

        // To show back button in actionbar
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The theme colour is applied only when the global flag is set.
        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(
                R.color.colorAssignment,
                binding!!.includeTB.groupToolbar
            )
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The three findItem results are used without null checks, so the menu built by super must
        // contain all three ids.
        super.onCreateOptionsMenu(menu)
        // To hide menu items (actionbar icons)
        menu.findItem(R.id.refresh).setVisible(false)
        menu.findItem(R.id.dashboardMenu).setVisible(false)
        menu.findItem(R.id.notificationRL).setVisible(false)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }

        // Home is handled above, but the call still falls through to super and returns its result.
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Slides the closing screen out to the right while the previous one slides in from the
        // left.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }
}
