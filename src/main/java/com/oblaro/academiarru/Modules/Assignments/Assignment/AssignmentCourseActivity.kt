/*
 * On creation it sets up the toolbar and a vertical list, then sends the "homeworkAssignments"
 * request while a progress dialog shows. onTaskComplete parses the answer's "whatever" array into
 * Assignment_Dto rows. It keeps them in assignmentList and installs a new AssignmentCourseAdapter
 * whose taps index that same field. checkEmpty swaps the list for the empty-state view when there
 * are no rows or parsing fails. The refresh item repeats the request together with the
 * notifications, whose answers arrive in the same callback.
 */
package com.oblaro.academiarru.Modules.Assignments.Assignment

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.oblaro.academiarru.Interfaces.OnItemClickListener
import com.oblaro.academiarru.Modules.Assignments.Assignment.Adapters.AssignmentCourseAdapter
import com.oblaro.academiarru.Modules.Assignments.Assignment.Models.Assignment_Dto
import com.oblaro.academiarru.Modules.Dashboard.DashboardActivity
import com.oblaro.academiarru.Networking.OptimizedServerCallAsyncTask
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.Utils.ConnectionDetector
import com.oblaro.academiarru.Utils.Flags
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.databinding.AssignmentCourseActivityBinding
import java.util.HashMap
import java.util.Locale
import org.json.JSONObject

/**
 * The student's homework assignments from the server, each row showing its course and name; a tap
 * opens AssignmentDetailActivity with the row's Assignment_Dto under "assignment_list".
 */
class AssignmentCourseActivity : BaseActivity() {

    private var binding: AssignmentCourseActivityBinding? = null
    /**
     * Set only after a successful parse. The click listener indexes it by position, so it must be
     * the list the adapter shows.
     */
    private var assignmentList: ArrayList<Assignment_Dto>? = null
    private val TAG = "AssignmentCourseActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AssignmentCourseActivityBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        ProjectUtils.showLog(TAG, "onCreate")

        binding!!.includeTB.groupToolbar.setTitle(translationManager.HOMEWORK_ASSIGNMENT_KEY.uppercase(Locale.ROOT))
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (Flags.COLOR_FLAG) setScreenThemeColor(R.color.colorAssignment, binding!!.includeTB.groupToolbar)
        binding!!.includeRV.recyclerView.layoutManager = LinearLayoutManager(this)
        // Each creation fetches again; nothing of the list comes from saved state.
        populateContents()
        firebaseEventLog("HOMEWORK_ASSIGNMENT")
    }

    private fun populateContents() {
        // When offline, no task starts and no dialog opens; a message shows and the list keeps
        // what it showed before.
        if (ConnectionDetector.isConnectingToInternet(this)) {
            showProgressDialog(this)
            // The tag is the value onTaskComplete matches against "callFor" to route the answer to
            // the parsing branch.
            OptimizedServerCallAsyncTask(this, this, "homeworkAssignments").execute()
        } else ProjectUtils.showLong(this, "Please Check Your Internet Connection!")
    }

    override fun onTaskComplete(result: HashMap<String?, String?>?) {
        val returnResponse = result!!["returnResponse"]
        // Answers with any other tag fall through with no effect. A missing callFor is taken as a
        // failed call.
        when (result["callFor"]) {
            "homeworkAssignments" -> {
                // The dialog closes before parsing, so it closes on a parse failure too.
                hideProgressDialog()
                try {
                    val whatever = JSONObject(returnResponse.toString()).getJSONArray("whatever")
                    val list = ArrayList<Assignment_Dto>()
                    // opt getters give 0 or "" for missing keys, so a row without
                    // "publish_date_long" still becomes an entry with time 0. A row that is not an
                    // object throws and ends the whole parse.
                    for (i in 0 until whatever.length()) {
                        val row = whatever.getJSONObject(i)
                        list.add(Assignment_Dto(row.optInt("id"), row.optString("courseName"),
                            row.optString("assignmentName"), row.optString("courseVariant"),
                            row.optString("facultyName"), row.optLong("publish_date_long"),
                            row.optLong("submission_last_date_long"), row.optString("hwOnlineSubmissions")))
                    }
                    assignmentList = list
                    // A new adapter on each answer, so a refresh replaces the list rather than
                    // updating it.
                    val adapter = AssignmentCourseAdapter(this, list)
                    adapter.setOnItemClickListener(object : OnItemClickListener {
                        override fun onItemClick(view: View?, position: Int) {
                            val intent = Intent(this@AssignmentCourseActivity, AssignmentDetailActivity::class.java)
                            // Assignment_Dto is Serializable, which lets it travel as the extra.
                            intent.putExtra("assignment_list", assignmentList!![position])
                            startActivity(intent)
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                        }
                    })
                    binding!!.includeRV.recyclerView.adapter = adapter
                    // An array of length 0 shows the empty state instead of a blank list.
                    checkEmpty(list.isEmpty())
                } catch (e: Exception) {
                    // Any failure, such as text that is not JSON or a missing "whatever" array,
                    // hides the list; the message goes only to the log.
                    checkEmpty(true)
                    ProjectUtils.showLog(TAG, "" + e.message)
                }
            }
            "notificationsCount" -> showNotificationCount(returnResponse)
            "notifications2" -> populateNotificationsList(returnResponse)
            // A null tag means no usable answer came back, so the dialog closes and the server
            // error shows.
            null -> {
                hideProgressDialog()
                showServerErrorDialog()
            }
        }
    }

    private fun checkEmpty(empty: Boolean) {
        // INVISIBLE rather than GONE, so both views keep their space in the layout. The title is
        // only written when the empty state is shown.
        binding!!.includeRV.recyclerView.visibility = if (empty) View.INVISIBLE else View.VISIBLE
        binding!!.includeRV.superStateView.visibility = if (empty) View.VISIBLE else View.INVISIBLE
        if (empty) binding!!.includeRV.superStateView.setTitleText(getString(R.string.assignments_not_available))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.refresh -> {
                firebaseEventLog("REFRESH")
                // Refresh reloads the notifications and the list; populateContents opens the
                // progress dialog again.
                getNotifications()
                populateContents()
            }
            R.id.dashboardMenu -> {
                val intent = Intent(this, DashboardActivity::class.java)
                // With these flags the dashboard becomes the only activity of a new task, and
                // finish() then ends this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        // Each handled item reports the event consumed; unknown items go to the base class.
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The reverse of the slide used when this screen was opened from the assignments landing
        // screen.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }
}
