/*
 * Shows the timetable entry screen, offering a course-wise and a day-wise view. Initialize sets
 * the translated toolbar title and labels, and attaches click listeners that each open the
 * matching list activity with a slide animation and log an analytics event. Server results arrive
 * through onTaskComplete, where only the two notification replies are handled. The home and
 * dashboard menu items both just finish this screen, and the back button adds a reverse slide.
 */
package com.oblaro.academiarru.Modules.TimeTable

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.oblaro.academiarru.Modules.TimeTable.CourseWise.TimeTableCourseWiseListActivity
import com.oblaro.academiarru.Modules.TimeTable.DayWise.TimeTableDayWiseListActivity
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.Utils.Flags
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.databinding.TimeTableViewTypeActivityBinding
import java.util.HashMap

class TimeTableViewTypeActivity : BaseActivity() {

    /**
     * Assigned in onCreate before Initialize, which dereferences it with !! for every view.
     */
    private var binding: TimeTableViewTypeActivityBinding? = null
    private val TAG = "TimeTableViewTypeActivity"
    private var mContext: Context? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = TimeTableViewTypeActivityBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        ProjectUtils.showLog(TAG, "onCreate")

        mContext = this
        Initialize()


        // Firebase Analytics
        firebaseEventLog("TIMETABLE")

    }

    private fun Initialize() {

        binding!!.includeTB.groupToolbar.setTitle(translationManager.TIMETABLE_KEY.uppercase())
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        if (supportActionBar != null) supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // Colour is applied only when the global colour flag is set.
        if (Flags.COLOR_FLAG) setScreenThemeColor(R.color.colorTimetable, binding!!.includeTB.groupToolbar)

        // overridePendingTransition comes right after startActivity so the slide applies to that
        // opening transition.
        binding!!.llCourseWise.setOnClickListener {
            startActivity(Intent(this, TimeTableCourseWiseListActivity::class.java))
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            // The analytics event is logged after the new screen is started, once per tap.
            firebaseEventLog("TIMETABLE_COURSE_WISE")
        }

        binding!!.llDayWise.setOnClickListener {
            startActivity(Intent(this, TimeTableDayWiseListActivity::class.java))
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            firebaseEventLog("TIMETABLE_DAY_WISE")
        }

        // Labels come from the translation manager; the course label uses the same key as the
        // course detail screen's title.
        binding!!.tvCourseWise.text = translationManager.COURSE_WISE_KEY1
        binding!!.tvDayWise.text = translationManager.DAY_WISE_KEY

    }


    // This method is used to get a response from the server
    override fun onTaskComplete(result: HashMap<String?, String?>?) {
        // The result map must not be null; unlike the detail screen, this override does not call
        // the base class first.
        val callFor = result!!["callFor"]
        val returnResponse = result["returnResponse"]
        // Only notification replies are routed here; any other callFor value is ignored.
        when (callFor) {
            "notifications2" -> {
                populateNotificationsList(returnResponse) }
            "notificationsCount" -> {
                showNotificationCount(returnResponse)
            } else -> { } }
    }


    /** Bar menu items */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // The refresh item is hidden, so the refresh branch below is normally not reached from
        // this menu.
        menu.findItem(R.id.refresh).isVisible = false
        return true
    }


    /**
     * Action bar menu item click
     * Sub menu items click
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // finish() is called directly here, so the custom back slide from onBackPressed is
                // not applied.
                finish()
                return true
            }
            R.id.refresh -> {
                firebaseEventLog("REFRESH")
                getNotifications()
                return true
            }
            R.id.dashboardMenu -> {
                // The dashboard item only closes this screen, returning to whichever activity lies
                // beneath it in the task.
                finish()
                return true
            } else -> return super.onOptionsItemSelected(item)
        }
    }


    /**
     * Device Back button work
     */
    override fun onBackPressed() {
        super.onBackPressed()
        // Reverse slide, mirroring the right-to-left slide used when the list screens open.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }
}
