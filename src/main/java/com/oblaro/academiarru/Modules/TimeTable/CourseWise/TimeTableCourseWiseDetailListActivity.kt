/*
 * Shows the timetable entries for one course, fetched from the server by course id. onCreate reads
 * "courseName" and "courseId" from the launching intent, sets up the toolbar and a vertical list,
 * and then, if a connection exists, shows a progress dialog and starts a background call tagged
 * "studentCalendarCoursewise". The reply comes back through onTaskComplete, which switches on the
 * "callFor" value: the course call hides the dialog, parses the JSON into DTOs and binds a new
 * adapter, or shows the empty state. Notification replies are passed to inherited handlers, and
 * checkEmpty toggles between the list and the state view.
 */
package com.oblaro.academiarru.Modules.TimeTable.CourseWise

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.oblaro.academiarru.Modules.Dashboard.DashboardActivity
import com.oblaro.academiarru.Modules.TimeTable.CourseWise.Adapters.TimeTableCourseWiseDetailListAdapter
import com.oblaro.academiarru.Modules.TimeTable.CourseWise.Models.TimeTableCourseWiseDetails_Dto
import com.oblaro.academiarru.Networking.OptimizedServerCallAsyncTask
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.Utils.ConnectionDetector
import com.oblaro.academiarru.Utils.Flags
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.databinding.TimeTableCourseWiseDetailsListActivityBinding
import java.util.ArrayList
import java.util.HashMap
import org.json.JSONObject

class TimeTableCourseWiseDetailListActivity : BaseActivity() {
    /**
     * Set first thing in onCreate; every later access uses !!, so no member that touches the views
     * may run before onCreate.
     */
    private var binding: TimeTableCourseWiseDetailsListActivityBinding? = null
    private val TAG = "TimeTableCourseWiseDetailListActivity"
    var linearLayoutManager: LinearLayoutManager? = null
    private var mContext: Context? = null
    private var courseName: String? = null
    private var courseId: String? = null
    var showList: ArrayList<TimeTableCourseWiseDetails_Dto>? = null
    var timeTableCourseWiseDetailListAdapter: TimeTableCourseWiseDetailListAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = TimeTableCourseWiseDetailsListActivityBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        ProjectUtils.showLog(TAG, "onCreate")

        mContext = this
        // Missing extras give null, and a null courseId is passed to the server task unchanged.
        courseName = intent.getStringExtra("courseName")
        courseId = intent.getStringExtra("courseId")
        // Initialize runs before populateContents so the recycler already has its layout manager
        // when the adapter is attached in onTaskComplete.
        Initialize()
        populateContents()

        // Firebase Analytics
        firebaseEventLog("TIMETABLE_COURSE_VIEW")
    }

    private fun Initialize() {

        binding!!.includeTB.groupToolbar.setTitle(translationManager.COURSE_WISE_KEY1.uppercase())
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        if (supportActionBar != null) supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The toolbar is recoloured only when the global colour flag is on; otherwise it keeps its
        // layout colours.
        if (Flags.COLOR_FLAG) setScreenThemeColor(R.color.colorTimetable, binding!!.includeTB.groupToolbar)

        linearLayoutManager = LinearLayoutManager(mContext)
        binding!!.includeRV.recyclerView.layoutManager = linearLayoutManager
        binding!!.includeRV.recyclerView.itemAnimator = DefaultItemAnimator()
        // Turned off so the list does not take part in nested scrolling with an enclosing scroll
        // container.
        binding!!.includeRV.recyclerView.isNestedScrollingEnabled = false
    }

    private fun populateContents() {
        // When offline, no dialog is shown and no call is made, only a toast.
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            showProgressDialog(mContext)
            // The tag given here comes back as result["callFor"], which is how onTaskComplete
            // picks the course branch; the course id is the task's only argument.
            OptimizedServerCallAsyncTask(mContext, this, "studentCalendarCoursewise").execute(
                courseId
            )
        } else ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
    }

    /**
     * true hides the list with INVISIBLE, so it keeps its layout space, and shows the state view
     * with a translated message; false reverses the visibility but leaves the last title text in
     * place.
     */
    private fun checkEmpty(is_empty: Boolean) {
        if (is_empty) {
            binding!!.includeRV.recyclerView.visibility = View.INVISIBLE
            binding!!.includeRV.superStateView.visibility = View.VISIBLE
            binding!!.includeRV.superStateView.setTitleText(translationManager.TIMETABLE_INFO_ERROR_KEY)
        } else {
            binding!!.includeRV.recyclerView.visibility = View.VISIBLE
            binding!!.includeRV.superStateView.visibility = View.INVISIBLE
        }
    }

    /**
     * This method is used to get a response from the server..
     * *
     * @param result
     */
    override fun onTaskComplete(result: HashMap<String?, String?>?) {
        // The base class is called first so it sees every result before this screen handles it.
        super.onTaskComplete(result)
        // The result map must not be null; its "callFor" key selects the branch and
        // "returnResponse" holds the raw body.
        val callFor = result!!["callFor"]
        val returnResponse = result["returnResponse"]
        when (callFor) {
            "studentCalendarCoursewise" -> {
                // The dialog is hidden before parsing so it closes whether the parse succeeds or
                // fails.
                hideProgressDialog()
                try {
                    // A null or non-JSON body throws here and falls into the catch, which shows
                    // the empty state.
                    val response = JSONObject(returnResponse)
                    // getJSONArray throws if the key is missing or is not an array, so that case
                    // also ends in the catch; an empty array takes the else branch.
                    val entries = response.getJSONArray("whatever")
                    if (entries != null && entries.length() > 0) {
                        checkEmpty(false)
                        // A fresh list is built on each reply, replacing any earlier one.
                        showList = ArrayList<TimeTableCourseWiseDetails_Dto>()
                        for (i in 0 until entries.length()) {
                            val jsonObject = entries.optJSONObject(i)
                            val classroom = jsonObject.optString("classroom")
                            val conductedBy = jsonObject.optString("conductedBy")
                            val start = jsonObject.optString("start")
                            // optLong yields 0 when a key is missing or not numeric, so an entry
                            // without "endTime_long" gets an end time of 0.
                            val timeStart_long = jsonObject.optLong("startTime_long")
                            val timeEnd_long = jsonObject.optLong("endTime_long")
                            // Arguments must follow the DTO constructor order: start text,
                            // conductedBy, classroom, start millis, end millis.
                            val dto = TimeTableCourseWiseDetails_Dto(
                                start,
                                conductedBy,
                                classroom,
                                timeStart_long,
                                timeEnd_long
                            )
                            showList!!.add(dto)
                        }
                        // A new adapter is built and attached for each reply instead of updating
                        // an existing one.
                        timeTableCourseWiseDetailListAdapter =
                            TimeTableCourseWiseDetailListAdapter(mContext, showList)
                        binding!!.includeRV.recyclerView.adapter = timeTableCourseWiseDetailListAdapter
                    } else checkEmpty(true)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Any exception during parsing ends with the empty state, even after
                    // checkEmpty(false) has already been called.
                    checkEmpty(true)
                    ProjectUtils.showLog(TAG, "" + e.message)
                }
            }
            "notifications2" -> {
                populateNotificationsList(returnResponse)
            }
            "notificationsCount" -> {
                showNotificationCount(returnResponse)
            } else -> { } }
    }

    /**
     * Action bar menu item click
     * Sub menu items click
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Routed through onBackPressed so the back slide animation is applied.
                onBackPressed()
                return true
            }
            R.id.dashboardMenu -> {
                val intent = Intent(this, DashboardActivity::class.java)
                // CLEAR_TASK with NEW_TASK empties the current task, so the dashboard becomes its
                // only activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
                return true
            }
            R.id.refresh -> {
                firebaseEventLog("REFRESH")
                // Refresh only reloads notifications; it does not repeat the timetable call.
                getNotifications()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /** Bar menu items */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // The refresh item is hidden on this screen, so its branch in onOptionsItemSelected is
        // normally not reached from the menu.
        menu.findItem(R.id.refresh).isVisible = false
        return true
    }

    /**
     * Device Back button work
     */
    override fun onBackPressed() {
        super.onBackPressed()
        // Slides in from the left, mirroring the right-to-left slide used when screens open.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }
}
