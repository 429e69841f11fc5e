/*
 * Shows the courses that have a timetable and opens a course's timetable when one is tapped.
 * onCreate inflates the binding, then Initialize sets up the toolbar and RecyclerView, and
 * populateContents starts a server call tagged "timetableCourses". BaseActivity passes the result
 * back to onTaskComplete under the key "callFor". That method turns the JSON array into
 * TimeTableCourseWise_Dto items, hands them to a new adapter and attaches a click listener.
 * checkEmpty switches between the list and the empty-state view.
 */
package com.oblaro.academiarru.Modules.TimeTable.CourseWise

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.oblaro.academiarru.Interfaces.OnItemClickListener
import com.oblaro.academiarru.Modules.Dashboard.DashboardActivity
import com.oblaro.academiarru.Modules.TimeTable.CourseWise.Adapters.TimeTableCourseWiseListAdapter
import com.oblaro.academiarru.Modules.TimeTable.CourseWise.Models.TimeTableCourseWise_Dto
import com.oblaro.academiarru.Networking.OptimizedServerCallAsyncTask
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.Utils.ConnectionDetector
import com.oblaro.academiarru.Utils.Flags
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.databinding.TimetableCoursewiseListActivityBinding
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

class TimeTableCourseWiseListActivity : BaseActivity() {

    /**
     * Assigned in onCreate before Initialize runs, because every later use needs a Context and
     * reading a lateinit before assignment throws.
     */
    private lateinit var mContext: Context
    /**
     * Stays null until onCreate inflates it, so each binding!! in this class relies on onCreate
     * having run first.
     */
    private var binding: TimetableCoursewiseListActivityBinding? = null
    /**
     * Replaced on every successful course response, and it is the same list the adapter is built
     * with, so a click position indexes the same item that was shown.
     */
    var showList: ArrayList<TimeTableCourseWise_Dto>? = null
    var timeTableCourseWiseListAdapter: TimeTableCourseWiseListAdapter? = null
    var linearLayoutManager: LinearLayoutManager? = null
    private val TAG = "TimeTableCourseWiseListActivity"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = TimetableCoursewiseListActivityBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        ProjectUtils.showLog(TAG, "onCreate")
        mContext = this
        Initialize()
        populateContents()
    }

    private fun Initialize() {
        // Upper-casing with Locale.ROOT keeps the title the same whatever the device locale is,
        // for example with Turkish dotted and dotless i.
        binding!!.includeTB.groupToolbar.setTitle(
            translationManager.COURSE_WISE_KEY1.uppercase(
                Locale.ROOT
            )
        )
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The toolbar is recoloured only when the global flag is set; otherwise it keeps the
        // theme's default colour.
        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorTimetable, binding!!.includeTB.groupToolbar)
        }
        linearLayoutManager = LinearLayoutManager(mContext)
        // The layout manager is set here, before any adapter is attached, because a RecyclerView
        // without one lays out no items.
        binding!!.includeRV.recyclerView.setLayoutManager(linearLayoutManager)
        binding!!.includeRV.recyclerView.setItemAnimator(DefaultItemAnimator())
        binding!!.includeRV.recyclerView.setNestedScrollingEnabled(false)
    }

    private fun populateContents() {
        // When offline, only a toast is shown and any list already on screen stays as it is.
        if (ConnectionDetector.isConnectingToInternet(this)) {
            // This dialog is closed only in the "timetableCourses" branch of onTaskComplete.
            showProgressDialog(this)
            val serverCallAsyncTask = OptimizedServerCallAsyncTask(
                this,
                this@TimeTableCourseWiseListActivity,
                "timetableCourses"
            )
            serverCallAsyncTask.execute()
        } else {
            ProjectUtils.showLong(
                this,
                "Please Check Your Internet Connection!"
            )
        }
    }

    override fun onTaskComplete(result: HashMap<String?, String?>?) {
        // The result map carries the request tag under "callFor" and the raw body under
        // "returnResponse".
        super.onTaskComplete(result)
        val callFor = result!!["callFor"]
        val response = result["returnResponse"]
        if (callFor != null) {
            when (callFor) {
                "timetableCourses" -> {
                    // The dialog is hidden before parsing starts, so it also closes when parsing
                    // throws.
                    hideProgressDialog()
                    try {
                        // A null response becomes the text "null", which JSONObject rejects, so
                        // control goes to the catch block and the empty state.
                        val jsonObject = JSONObject(response.toString())
                        val courseArray: JSONArray = jsonObject.getJSONArray("whatever")
                        // An empty array shows the empty state instead of an empty list.
                        if (courseArray != null && courseArray.length() > 0) {
                            checkEmpty(false)
                            showList = ArrayList()
                            // Items keep the server's order; three objects in the array give three
                            // DTOs at positions 0, 1 and 2.
                            for (i in 0 until courseArray.length()) {
                                val course: JSONObject =
                                    courseArray.optJSONObject(i)
                                val courseId = course.optInt("courseId")
                                var courseName = course.optString("courseName")
                                courseName = ProjectUtils.getCorrectedString(courseName)
                                // Fall back to the course code when the course has no name
                                if (courseName.equals("", true)) {
                                    courseName = course.optString("courseCode")
                                }
                                val courseDto = TimeTableCourseWise_Dto(courseId, courseName)
                                showList!!.add(courseDto)
                            }
                            // A new adapter is built for each response, so a refresh replaces the
                            // whole list rather than adding to it.
                            timeTableCourseWiseListAdapter = TimeTableCourseWiseListAdapter(
                                mContext,
                                showList
                            )
                            binding!!.includeRV.recyclerView.setAdapter(timeTableCourseWiseListAdapter)
                            timeTableCourseWiseListAdapter!!.setOnItemClickListener(object :
                                OnItemClickListener {
                                // The position is looked up in showList, which is the same list
                                // the adapter displays.
                                override fun onItemClick(v: View?, position: Int) {
                                    val course: TimeTableCourseWise_Dto =
                                        showList!!.get(position)
                                    val courseId = course.courseId
                                    val courseName = course.courseName
                                    val intent = Intent(
                                        mContext,
                                        TimeTableCourseWiseDetailListActivity::class.java
                                    )
                                    // The id is sent as a String extra, so 42 becomes "42", and
                                    // the receiving screen has to read it back as a string.
                                    intent.putExtra("courseId", courseId.toString())
                                    intent.putExtra("courseName", courseName)
                                    startActivity(intent)
                                    overridePendingTransition(
                                        R.anim.slide_in_right,
                                        R.anim.slide_out_left
                                    )
                                }
                            })
                        } else {
                            checkEmpty(true)
                        }
                    } catch (e: Exception) {
                        // Any exception, such as a missing array key or a malformed body, is
                        // logged and leads to the empty state.
                        e.printStackTrace()
                        checkEmpty(true)
                        ProjectUtils.showLog(TAG, "" + e.message)
                    }
                }
                "notificationsCount" -> showNotificationCount(response)
                "notifications2" -> populateNotificationsList(response)
                else -> {
                }
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the space each view takes, and the empty-state title is set
     * only when the list is empty.
     */
    private fun checkEmpty(empty: Boolean) {
        if (empty) {
            binding!!.includeRV.recyclerView.setVisibility(View.INVISIBLE)
            binding!!.includeRV.superStateView.setVisibility(View.VISIBLE)
            binding!!.includeRV.superStateView.setTitleText(translationManager.TIMETABLE_INFO_ERROR_KEY)
        } else {
            binding!!.includeRV.recyclerView.setVisibility(View.VISIBLE)
            binding!!.includeRV.superStateView.setVisibility(View.INVISIBLE)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            // A refresh reloads both the notification data and the course list, and each answer
            // comes back through onTaskComplete with its own tag.
            R.id.refresh -> {
                firebaseEventLog("REFRESH")
                getNotifications()
                populateContents()
                return true
            }
            R.id.dashboardMenu -> {
                val intent = Intent(
                    this@TimeTableCourseWiseListActivity,
                    DashboardActivity::class.java
                )
                // NEW_TASK together with CLEAR_TASK clears the back stack, so the dashboard
                // becomes the only activity in the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The slide animation is the reverse of the one used when opening the detail screen, so
        // going back looks like the opposite motion.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }
}
