/*
 * Serves as a two-way switch. onCreate titles the toolbar, sets both labels, and wires each tile
 * to start its activity with a slide in from the right. This screen sends no request of its own,
 * so onTaskComplete handles only notification answers. The options menu hides refresh, and both
 * home and dashboard simply close the screen.
 */
package com.oblaro.academiarru.Modules.Assignments

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.oblaro.academiarru.Modules.Assignments.Assignment.AssignmentCourseActivity
import com.oblaro.academiarru.Modules.Assignments.SessionDiary.SessionDiaryCourseActivity
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.Utils.Flags
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.databinding.AssignmentMainActivityBinding
import java.util.HashMap
import java.util.Locale

/**
 * Landing screen of the assignments when both sub-modules are granted: the user picks the homework
 * list or the session diary.
 */
class AssignmentMainActivity : BaseActivity() {

    private var binding: AssignmentMainActivityBinding? = null
    private val TAG = "AssignmentMainActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AssignmentMainActivityBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        ProjectUtils.showLog(TAG, "onCreate")

        binding!!.includeTB.groupToolbar.setTitle(translationManager.ASSIGNMENT_KEY.uppercase(Locale.ROOT))
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (Flags.COLOR_FLAG) setScreenThemeColor(R.color.colorAssignment, binding!!.includeTB.groupToolbar)

        // The homework label comes from translationManager; the session diary label comes from
        // string resources.
        binding!!.tvHomework.text = translationManager.HOMEWORK_ASSIGNMENT_KEY
        binding!!.tvSessionDiary.text = getString(R.string.session_diary)
        binding!!.llHomework.setOnClickListener {
            startActivity(Intent(this, AssignmentCourseActivity::class.java))
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }
        binding!!.llSessionDiary.setOnClickListener {
            startActivity(Intent(this, SessionDiaryCourseActivity::class.java))
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }
        firebaseEventLog("ASSIGNMENTS")
    }

    override fun onTaskComplete(result: HashMap<String?, String?>?) {
        val returnResponse = result!!["returnResponse"]
        // Any other tag, null included, is ignored; no server error dialog is shown here.
        when (result["callFor"]) {
            "notifications2" -> populateNotificationsList(returnResponse)
            "notificationsCount" -> showNotificationCount(returnResponse)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The base class must add the menu holding the refresh item first, or findItem would
        // return null on the next line.
        super.onCreateOptionsMenu(menu)
        // The refresh item is hidden because this screen has no list to reload.
        menu.findItem(R.id.refresh).isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Both items close this screen and return to whatever started it; the dashboard is not
            // started afresh.
            android.R.id.home, R.id.dashboardMenu -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The reverse of the slide used when a tile opens its screen.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }
}
