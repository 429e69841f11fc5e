/*
 * Loads the student's sessions for the device's current date and shows them in a list, or shows an
 * empty state. populateContents starts one server call tagged "studentCalendarDaywise" with the
 * date as its argument. The reply comes back through onTaskComplete, keyed by "callFor". The same
 * callback also receives the notification replies that the menu's refresh asks for. Each session
 * reply puts a fresh TimelineAdapter on the list, and checkEmpty switches between the list and the
 * empty-state view.
 */
package com.oblaro.academiarru.Modules.TimeTable.DayWise

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.oblaro.academiarru.Modules.Dashboard.DashboardActivity
import com.oblaro.academiarru.Modules.TimeTable.DayWise.Adapters.TimelineAdapter
import com.oblaro.academiarru.Modules.TimeTable.DayWise.Models.TimeLineModel
import com.oblaro.academiarru.Networking.OptimizedServerCallAsyncTask
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.Utils.ConnectionDetector
import com.oblaro.academiarru.Utils.Flags
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.databinding.TimeTableDayWiseListActivityBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import org.json.JSONObject

/** Today's sessions of the student, from the server, as a timeline (TimelineAdapter). */
class TimeTableDayWiseListActivity : BaseActivity() {

    /**
     * Null only before onCreate; every later use asserts it with !!.
     */
    private var binding: TimeTableDayWiseListActivityBinding? = null
    /**
     * Tag used for every log line this screen writes.
     */
    private val TAG = "TimeTableDayWiseListActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = TimeTableDayWiseListActivityBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        ProjectUtils.showLog(TAG, "onCreate")

        binding!!.includeTB.groupToolbar.setTitle(translationManager.DAY_WISE_KEY.uppercase())
        // The toolbar must become the action bar first, because supportActionBar stays null until
        // then.
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        if (supportActionBar != null) supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The toolbar is recoloured with the timetable colour only when COLOR_FLAG is on;
        // otherwise the theme's colour stays.
        if (Flags.COLOR_FLAG) setScreenThemeColor(R.color.colorTimetable, binding!!.includeTB.groupToolbar)
        binding!!.includeRV.recyclerView.layoutManager = LinearLayoutManager(this)
        populateContents()
    }

    /** Asks for the sessions of today (the device's date, "yyyy-MM-dd"). */
    private fun populateContents() {
        // When offline, no call is made and no progress dialog appears, so the list keeps whatever
        // it showed before.
        if (ConnectionDetector.isConnectingToInternet(this)) {
            showProgressDialog(this)
            // The third argument is the tag that comes back as "callFor" and is matched in
            // onTaskComplete. A fixed English locale keeps the date string the same whatever the
            // device's language.
            OptimizedServerCallAsyncTask(this, this, "studentCalendarDaywise")
                .execute(SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date()))
        } else ProjectUtils.showLong(this, "Please Check Your Internet Connection!")
    }

    override fun onTaskComplete(result: HashMap<String?, String?>?) {
        val returnResponse = result!!["returnResponse"]
        // Replies with any other tag match no branch, and nothing here happens for them.
        when (result["callFor"]) {
            "studentCalendarDaywise" -> {
                hideProgressDialog()
                try {
                    // Each element of the "whatever" array becomes one timeline entry. The opt
                    // getters give "" or 0 for a missing field, so a session without
                    // "startTime_long" gets 0 instead of failing.
                    val whatever = JSONObject(returnResponse).getJSONArray("whatever")
                    val list = ArrayList<TimeLineModel?>()
                    for (i in 0 until whatever.length()) {
                        val session = whatever.getJSONObject(i)
                        list.add(TimeLineModel(session.optString("start"), session.optLong("startTime_long"),
                            session.optLong("endTime_long"), session.optString("courseName"),
                            session.optString("conductedBy"), session.optString("classroom")))
                    }
                    // A new adapter is made for each reply, so a refresh replaces the list rather
                    // than appending to it.
                    binding!!.includeRV.recyclerView.adapter = TimelineAdapter(this, list)
                    checkEmpty(list.isEmpty())
                } catch (e: Exception) {
                    // Any parse failure, such as a response without "whatever", shows the empty
                    // state. An adapter set by an earlier reply stays attached but is hidden.
                    checkEmpty(true)
                    ProjectUtils.showLog(TAG, "" + e.message)
                }
            }
            "notificationsCount" -> showNotificationCount(returnResponse)
            "notifications2" -> populateNotificationsList(returnResponse)
            // A missing tag means there is no usable reply, so the wait ends with the server error
            // dialog.
            null -> {
                hideProgressDialog()
                showServerErrorDialog()
            }
        }
    }

    private fun checkEmpty(empty: Boolean) {
        // INVISIBLE rather than GONE keeps each view's space in the layout while it is hidden.
        binding!!.includeRV.recyclerView.visibility = if (empty) View.INVISIBLE else View.VISIBLE
        binding!!.includeRV.superStateView.visibility = if (empty) View.VISIBLE else View.INVISIBLE
        // The title is only written for the empty state; when the list is shown, the hidden view
        // keeps its last title.
        if (empty) binding!!.includeRV.superStateView.setTitleText(translationManager.TIMETABLE_INFO_ERROR_KEY)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.refresh -> {
                // Refresh logs the event, reloads the notification count and asks for the sessions
                // again, which shows the progress dialog when online.
                firebaseEventLog("REFRESH")
                getNotifications()
                populateContents()
            }
            R.id.dashboardMenu -> {
                val intent = Intent(this, DashboardActivity::class.java)
                // NEW_TASK together with CLEAR_TASK clears the back stack, so the dashboard
                // becomes the task's only screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        // Reached only for the three handled ids; every other id returns the superclass's answer
        // above.
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Slides out to the right, the reverse of a forward open.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }
}
