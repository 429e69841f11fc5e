/*
 * Shows an attendance summary list plus an optional consolidated present/total badge, and picks
 * its server endpoints by the attendance type read from shared preferences. onCreate sets up the
 * toolbar, list and click handlers, then populateContents loads the scope ids from preferences and
 * starts one summary request. For course-level types it also starts a consolidated request, and
 * both run under a single progress dialog. Every response comes back through onTaskComplete keyed
 * by its "callFor" tag, which either rebuilds attendanceTypeList with a fresh adapter or fills the
 * consolidated fields. The filter button opens one of two filter activities, and their result
 * rewrites the filter fields and reissues the same requests; tapping a row opens
 * AttendanceDetailsActivity with that row's counts.
 */
package com.oblaro.academiarru.Modules.Attendance

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.oblaro.academiarru.Interfaces.OnItemClickListener
import com.oblaro.academiarru.Modules.Attendance.Adapters.AttendanceTypeAdapter
import com.oblaro.academiarru.Modules.Attendance.Dialogs.AttendanceCourseFilterDialog
import com.oblaro.academiarru.Modules.Attendance.Dialogs.AttendanceFilterDialog
import com.oblaro.academiarru.Modules.Attendance.Models.AttendanceType_Dto
import com.oblaro.academiarru.Modules.Attendance.Models.Attendance_Dto
import com.oblaro.academiarru.Networking.OptimizedServerCallAsyncTask
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.Utils.ConnectionDetector
import com.oblaro.academiarru.Utils.Flags
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.databinding.AttendanceMainListBinding

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONArray
import org.json.JSONObject

/**
 * The filter is held as string fields that go straight into the server calls. Any default that
 * preferences or a filter result never overwrites ("0" ids, empty dates, a "0" to "100" percentage
 * band) is what the first load sends.
 */
class AttendanceMainActivity : BaseActivity() {
    /**
     * Inflated in onCreate before anything else runs; every access below uses !!, so no code may
     * touch it before inflation.
     */
    var binding: AttendanceMainListBinding? = null

    private lateinit var mContext: Context
    /**
     * The consolidated fields are written only by the "attendanceConsolidated" branch of
     * onTaskComplete and read only by showConsolidatedDialog.
     */
    var absentPercentageConsolidated: Double = 0.0
    var absentRecords = 0
    var absentRecordsConsolidated = 0
    var attendanceTypeAdapter: AttendanceTypeAdapter? = null
    /**
     * Replaced on every summary response. gotoCalender indexes it by adapter position, so it must
     * stay the same list the current adapter was built from.
     */
    var attendanceTypeList: ArrayList<AttendanceType_Dto>? = null
    /**
     * Set only in gotoCalender's course-level branch, so for day and session types the details
     * intent carries its initial 0.
     */
    var courseId = 0
    var linearLayoutManager: LinearLayoutManager? = null
    /**
     * Derived in gotoCalender as total minus present minus absent for the tapped row.
     */
    var otherTillDate = 0
    var presentPercentageConsolidated: Double = 0.0
    var presentRecords = 0
    var presentRecordsConsolidated = 0
    var totalRecords = 0
    var totalRecordsConsolidated = 0
    /**
     * populateContents overwrites these four from preferences on every call. A refresh therefore
     * drops a filter's program, batch, period and section, while the dates, course ids and
     * percentage band below keep the last filter's values.
     */
    var periodId = "0"
    var programId = "0"
    var batchId = "0"
    var sectionId = "0"
    /**
     * Empty until a filter result arrives. The launcher then stores them as produced by
     * ProjectUtils.getDateFormat with the academia format, and that is the form sent to the
     * server.
     */
    var startDate = ""
    var endDate = ""
    /**
     * The percentage band is sent only by the course-level and consolidated calls.
     */
    var percentageTo = "100"
    var percentageFrom = "0"
    var courseCodeId = ""
    var courseVariantId = ""
    /**
     * Read once in Initialize. Compared case-insensitively with "COMPLETE_DAY" and
     * "MULTIPLE_SESSION"; any other value, including empty, takes the course-level path in every
     * branch below.
     */
    var attendanceType = ""
    var title = ""

    /**
     * Initialize must run before populateContents because it reads attendanceType, which
     * populateContents uses to choose the endpoint.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AttendanceMainListBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        ProjectUtils.showLog(TAG, "onCreate")
        mContext = this
        Initialize()
        populateContents()
    }

    private fun Initialize() {
        binding!!.includeTB.groupToolbar.title =
            translationManager.ATTENDANCE_KEY.uppercase()
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorAttendance, binding!!.includeTB.groupToolbar)
        }
        attendanceType = sharedPrefrenceManager.attendanceTypeFromKey
        linearLayoutManager = LinearLayoutManager(mContext)
        binding!!.includeRV.recyclerView.layoutManager = linearLayoutManager
        binding!!.includeRV.recyclerView.itemAnimator = DefaultItemAnimator()
        binding!!.includeRV.recyclerView.isNestedScrollingEnabled = false

        // Copies the date fields into locals so the getDateFormat2 conversion for the dialog
        // leaves the stored request-format dates untouched. Both dates are converted as soon as
        // either is non-empty, so a set start with an empty end still passes the empty end through
        // getDateFormat2.
        binding!!.ivFilter.setOnClickListener { v: View? ->
            var startDate = this.startDate
            var endDate = this.endDate
            if (!startDate.equals("", ignoreCase = true) || !endDate.equals(
                    "",
                    ignoreCase = true
                )
            ) {
                startDate = ProjectUtils.getDateFormat2(startDate)
                endDate = ProjectUtils.getDateFormat2(endDate)
            }
            ProjectUtils.preventTwoClick(binding!!.ivFilter)
            // Day and session types get AttendanceFilterDialog with section scope and the type.
            // Course level gets AttendanceCourseFilterDialog with the course ids and percentage
            // band instead. Both return through myLauncher.
            if (attendanceType.equals("COMPLETE_DAY", ignoreCase = true) || attendanceType.equals(
                    "MULTIPLE_SESSION",
                    ignoreCase = true
                )
            ) {
                val intent = Intent(mContext, AttendanceFilterDialog::class.java)
                intent.putExtra("program_id", programId)
                intent.putExtra("batch_id", batchId)
                intent.putExtra("period_id", periodId)
                intent.putExtra("section_id", sectionId)
                intent.putExtra("fromDate", startDate)
                intent.putExtra("toDate", endDate)
                intent.putExtra("attendanceType", attendanceType)
                myLauncher.launch(intent)
            } else {
                val intent = Intent(mContext, AttendanceCourseFilterDialog::class.java)
                intent.putExtra("program_id", programId)
                intent.putExtra("batch_id", batchId)
                intent.putExtra("period_id", periodId)
                intent.putExtra("course_code_id", courseCodeId)
                intent.putExtra("course_variant_id", courseVariantId)
                intent.putExtra("fromDate", startDate)
                intent.putExtra("toDate", endDate)
                intent.putExtra("percentage_to", percentageTo)
                intent.putExtra("percentage_from", percentageFrom)
                myLauncher.launch(intent)
            }
        }
        // llConsolidated is only visible after a consolidated response whose last row had a
        // non-zero total, so this dialog can only open with populated numbers.
        binding!!.llConsolidated.setOnClickListener { v: View? ->
            showConsolidatedDialog()
        }

        ProjectUtils.showHideFloating(binding!!.includeRV.recyclerView, binding!!.ivFilter)

        firebaseEventLog("ATTENDANCE")
    }

    /**
     * Reloads the list for the current filter. It is called at start and from the refresh menu
     * item.
     */
    private fun populateContents() {
        // When offline, nothing is sent and no progress dialog is shown, so whatever list is on
        // screen stays.
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            programId = sharedPrefrenceManager.programIDFromKey.toString()
            batchId = sharedPrefrenceManager.batchIDFromKey.toString()
            periodId = sharedPrefrenceManager.periodIDFromKey.toString()
            sectionId = sharedPrefrenceManager.sectionIDFromKey.toString()
            // One progress dialog covers both course-level requests. Each response branch hides
            // it, so the first response to arrive ends it even if the other is still pending.
            showProgressDialog(mContext)
            if (attendanceType.equals("COMPLETE_DAY", ignoreCase = true)) {
                OptimizedServerCallAsyncTask(
                    mContext,
                    this@AttendanceMainActivity,
                    "attendanceSummaryCompleteDay"
                ).execute(
                    periodId,
                    sectionId, startDate, endDate
                )
            } else if (attendanceType.equals("MULTIPLE_SESSION", ignoreCase = true)) {
                OptimizedServerCallAsyncTask(
                    mContext,
                    this@AttendanceMainActivity,
                    "attendanceSummaryMultipleSession"
                ).execute(
                    periodId,
                    sectionId, startDate, endDate
                )
            } else {
                // The two course-level calls both take nine arguments but in different orders. The
                // consolidated call passes an empty string fourth and courseCodeId fifth, and it
                // sends no courseVariantId.
                OptimizedServerCallAsyncTask(
                    mContext,
                    this@AttendanceMainActivity,
                    "attendanceSummaryCourseLevel"
                ).execute(
                    programId,
                    batchId, periodId, courseCodeId, courseVariantId,
                    percentageFrom, percentageTo,
                    startDate, endDate
                )

                OptimizedServerCallAsyncTask(
                    mContext,
                    this@AttendanceMainActivity,
                    "attendanceConsolidated"
                ).execute(
                    programId, batchId,
                    periodId, "", courseCodeId, percentageFrom, percentageTo,
                    startDate, endDate
                )
            }
        } else {
            ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
        }
    }

    /**
     * Builds a new dialog on every click from the consolidated fields as last set by
     * onTaskComplete. Nothing is cached between clicks.
     */
    private fun showConsolidatedDialog() {
        val dialog = Dialog(mContext)
        val inflater = layoutInflater
        val v = inflater.inflate(R.layout.attendance_consolidated, null)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(v)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val tvPresent = v.findViewById<TextView>(R.id.tvPresent)
        val tvAbsent = v.findViewById<TextView>(R.id.tvAbsent)
        val tvTotalClasses = v.findViewById<TextView>(R.id.tvTotalClasses2)
        val tvPresentTilDate = v.findViewById<TextView>(R.id.tvPresent2)
        val tvAbsentTilDate = v.findViewById<TextView>(R.id.tvAbsent2)
        tvPresent.text = translationManager.PRESENT_KEY
        tvAbsent.text = translationManager.ABSENT_KEY
        tvTotalClasses.text = translationManager.TOTAL_CLASSES_KEY
        tvPresentTilDate.text = translationManager.PRESENT_KEY
        tvAbsentTilDate.text = translationManager.ABSENT_KEY
        val tvTotalClassesValue = v.findViewById<TextView>(R.id.tvTotalClassesValue2)
        val tvPresentPercentage = v.findViewById<TextView>(R.id.tvPresentPercentage2)
        val tvAbsentPercentage = v.findViewById<TextView>(R.id.tvAbsentPercentage2)
        val tvPresentValue = v.findViewById<TextView>(R.id.tvPresentValue2)
        val tvAbsentValue = v.findViewById<TextView>(R.id.tvAbsentValue2)
        val pbPresent = v.findViewById<ProgressBar>(R.id.pbPresent2)
        val pbAbsent = v.findViewById<ProgressBar>(R.id.pbAbsent2)
        // For example, 40 total with 32 present at 80.0 percent shows "40", "80.0%" and a bar at
        // 80. toInt truncates, so 87.5 fills the bar to 87 while the text still reads "87.5%".
        tvTotalClassesValue.text = "" + totalRecordsConsolidated
        tvPresentPercentage.text = presentPercentageConsolidated.toString() + "%"
        tvAbsentPercentage.text = absentPercentageConsolidated.toString() + "%"
        tvPresentValue.text = "" + presentRecordsConsolidated
        tvAbsentValue.text = "" + absentRecordsConsolidated
        pbPresent.progress = presentPercentageConsolidated.toInt()
        pbAbsent.progress = absentPercentageConsolidated.toInt()
        // Copies the window's current attributes, changes only the size to wrap content, and
        // applies them after show().
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window!!.attributes)
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.show()
        dialog.window!!.attributes = layoutParams
    }

    /**
     * The response map is assumed non-null. A missing "callFor" hides the progress dialog and
     * shows the server error dialog without touching the list or the badge.
     */
    override fun onTaskComplete(response: HashMap<String?, String?>?) {
        val callFor = response!!["callFor"] ?: run {
            hideProgressDialog()
            showServerErrorDialog()
            return
        }
        // May be null. In Kotlin, null.toString() gives "null", which JSONObject rejects, so each
        // branch then falls into its catch.
        val result = response["returnResponse"]
        when (callFor) {
            "attendanceConsolidated" -> {
                hideProgressDialog()
                try {
                    val jsonResult = JSONObject(result.toString())
                    // These resets run only after the body parses. A malformed body therefore
                    // leaves the previous values in the fields, but the catch hides the panel, so
                    // they cannot be shown.
                    totalRecordsConsolidated = 0
                    presentRecordsConsolidated = 0
                    absentRecordsConsolidated = 0
                    presentPercentageConsolidated = 0.0
                    absentPercentageConsolidated = 0.0
                    binding!!.tvConsolidated.text = "$presentRecordsConsolidated/$totalRecordsConsolidated"
                    // Reads the rows from "whatever" when that key exists, otherwise from "rows".
                    // optJSONArray yields null when the value is missing or not an array, which
                    // hides the panel.
                    val jsonArray: JSONArray? = if (jsonResult.has("whatever")) {
                        jsonResult.optJSONArray("whatever")
                    } else {
                        jsonResult.optJSONArray("rows")
                    }
                    if (jsonArray != null && jsonArray.length() > 0) {
                        // Each row overwrites the fields instead of adding to them, so only the
                        // last row's numbers and visibility survive. For example, rows with total
                        // 10 then total 0 end as "0/0" with the panel gone.
                        for (i in 0 until jsonArray.length()) {
                            val row = jsonArray.getJSONObject(i)
                            totalRecordsConsolidated = row.optInt("totalRecords")
                            presentRecordsConsolidated = row.optInt("presentRecords")
                            absentRecordsConsolidated = row.optInt("absentRecords")
                            // optDouble gives NaN for a missing key, while optInt gives 0.
                            presentPercentageConsolidated = row.optDouble("presentPercentage")
                            absentPercentageConsolidated = row.optDouble("absentPercentage")
                            val consolidatedValue =
                                "$presentRecordsConsolidated/$totalRecordsConsolidated"
                            binding!!.tvConsolidated.text = consolidatedValue
                            if (totalRecordsConsolidated == 0) {
                                binding!!.llConsolidated.visibility = View.GONE
                            } else {
                                binding!!.llConsolidated.visibility = View.VISIBLE
                            }
                        }
                    } else {
                        binding!!.llConsolidated.visibility = View.GONE
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    binding!!.llConsolidated.visibility = View.GONE
                    ProjectUtils.showLog(TAG, "" + e.message)
                }
            }
            "notifications2" -> populateNotificationsList(result)
            "notificationsCount" -> showNotificationCount(result)
            "attendanceSummaryCompleteDay" -> {
                hideProgressDialog()
                try {
                    val jsonResult = JSONObject(result.toString())
                    // A new list per response keeps rows from an earlier filter out of the new
                    // result.
                    attendanceTypeList = ArrayList()
                    val jsonArray: JSONArray? = if (jsonResult.has("whatever")) {
                        jsonResult.optJSONArray("whatever")
                    } else {
                        jsonResult.optJSONArray("rows")
                    }
                    if (jsonArray != null && jsonArray.length() > 0) {
                        // Shows the list before filling it. The catch below switches back to the
                        // empty state if any row fails.
                        checkEmpty(false)
                        for (i in 0 until jsonArray.length()) {
                            // getJSONObject throws on a non-object entry, which sends the whole
                            // response to the catch and the empty state instead of showing a
                            // partial list.
                            val row = jsonArray.getJSONObject(i)
                            val programName = row.optString("programName")
                            val sectionCode = row.optString("sectionCode")
                            val facultyName = row.optString("facultyName")
                            val courseName = row.optString("courseName")
                            val sectionId = row.optInt("sectionId")
                            val totalRecords = row.optInt("totalRecords")
                            val presentRecords = row.optInt("presentRecords")
                            val absentRecords = row.optInt("absentRecords")
                            val courseVariantId = row.optInt("courseVariantId")
                            val courseId = row.optInt("courseId")
                            // Missing keys come through optString and optInt as "" and 0 rather
                            // than failing, so a row with no counts still appears with zeros.
                            val attendanceType_dto = AttendanceType_Dto(
                                programName,
                                sectionCode,
                                facultyName,
                                courseName,
                                sectionId,
                                totalRecords,
                                presentRecords,
                                absentRecords,
                                courseVariantId,
                                courseId
                            )
                            attendanceTypeList!!.add(attendanceType_dto)
                        }
                        // A new adapter is built for each response, so the click listener has to
                        // be attached again each time.
                        attendanceTypeAdapter = AttendanceTypeAdapter(mContext, attendanceTypeList)
                        binding!!.includeRV.recyclerView.adapter = attendanceTypeAdapter
                        attendanceTypeAdapter!!.setOnItemClickListener(object :
                            OnItemClickListener {
                            override fun onItemClick(v: View, i: Int) {
                                // The clicked position indexes attendanceTypeList directly, which
                                // works because the adapter was built from that same list.
                                gotoCalender(i)
                            }
                        })
                    } else {
                        checkEmpty(true)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    checkEmpty(true)
                    ProjectUtils.showLog(TAG, "Program = " + e.message)
                }
            }
            "attendanceSummaryMultipleSession" -> {
                hideProgressDialog()
                try {
                    val jsonResult = JSONObject(result.toString())
                    attendanceTypeList = ArrayList()
                    val jsonArray: JSONArray? = if (jsonResult.has("whatever")) {
                        jsonResult.optJSONArray("whatever")
                    } else {
                        jsonResult.optJSONArray("rows")
                    }
                    if (jsonArray != null && jsonArray.length() > 0) {
                        checkEmpty(false)
                        for (i in 0 until jsonArray.length()) {
                            val row = jsonArray.getJSONObject(i)
                            val programName = row.optString("programName")
                            val sectionCode = row.optString("sectionCode")
                            val facultyName = row.optString("facultyName")
                            val courseName = row.optString("courseName")
                            val sectionId = row.optInt("sectionId")
                            val totalRecords = row.optInt("totalRecords")
                            val presentRecords = row.optInt("presentRecords")
                            val absentRecords = row.optInt("absentRecords")
                            val courseVariantId = row.optInt("courseVariantId")
                            val courseId = row.optInt("courseId")
                            val attendanceType_dto = AttendanceType_Dto(
                                programName,
                                sectionCode,
                                facultyName,
                                courseName,
                                sectionId,
                                totalRecords,
                                presentRecords,
                                absentRecords,
                                courseVariantId,
                                courseId
                            )
                            attendanceTypeList!!.add(attendanceType_dto)
                        }
                        attendanceTypeAdapter = AttendanceTypeAdapter(mContext, attendanceTypeList)
                        binding!!.includeRV.recyclerView.adapter = attendanceTypeAdapter
                        attendanceTypeAdapter!!.setOnItemClickListener(object :
                            OnItemClickListener {
                            override fun onItemClick(v: View, i: Int) {
                                gotoCalender(i)
                            }
                        })
                    } else {
                        checkEmpty(true)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "Session = " + e.message)
                    checkEmpty(true)
                }
            }
            "attendanceSummaryCourseLevel" -> {
                hideProgressDialog()
                try {
                    val jsonResult = JSONObject(result.toString())
                    attendanceTypeList = ArrayList()
                    val jsonArray: JSONArray? = if (jsonResult.has("whatever")) {
                        jsonResult.optJSONArray("whatever")
                    } else {
                        jsonResult.optJSONArray("rows")
                    }
                    if (jsonArray != null && jsonArray.length() > 0) {
                        checkEmpty(false)
                        for (i in 0 until jsonArray.length()) {
                            val row = jsonArray.getJSONObject(i)
                            val programName = row.optString("programName")
                            val sectionCode = row.optString("sectionCode")
                            val facultyName = row.optString("facultyName")
                            val courseName = row.optString("courseName")
                            val sectionId = row.optInt("sectionId")
                            val totalRecords = row.optInt("totalRecords")
                            val presentRecords = row.optInt("presentRecords")
                            val absentRecords = row.optInt("absentRecords")
                            val courseVariantId = row.optInt("courseVariantId")
                            val courseId = row.optInt("courseId")
                            val attendanceType_dto = AttendanceType_Dto(
                                programName,
                                sectionCode,
                                facultyName,
                                courseName,
                                sectionId,
                                totalRecords,
                                presentRecords,
                                absentRecords,
                                courseVariantId,
                                courseId
                            )
                            attendanceTypeList!!.add(attendanceType_dto)
                        }
                        attendanceTypeAdapter = AttendanceTypeAdapter(mContext, attendanceTypeList)
                        binding!!.includeRV.recyclerView.adapter = attendanceTypeAdapter
                        attendanceTypeAdapter!!.setOnItemClickListener(object :
                            OnItemClickListener {
                            override fun onItemClick(v: View, i: Int) {
                                gotoCalender(i)
                            }
                        })
                    } else {
                        checkEmpty(true)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    checkEmpty(true)
                    ProjectUtils.showLog(TAG, "Course = " + e.message)
                }
            }
        }
    }

    /**
     * Toggles between the list and the state view with INVISIBLE rather than GONE, so the list
     * keeps its layout space. The state view's title is set only when showing the empty state.
     */
    private fun checkEmpty(is_empty: Boolean) {
        if (is_empty) {
            binding!!.includeRV.recyclerView.visibility = View.INVISIBLE
            binding!!.includeRV.superStateView.visibility = View.VISIBLE
            binding!!.includeRV.superStateView.setTitleText(translationManager.ATTENDANCE_INFO_ERROR_KEY)
        } else {
            binding!!.includeRV.recyclerView.visibility = View.VISIBLE
            binding!!.includeRV.superStateView.visibility = View.INVISIBLE
        }
    }

    /**
     * Copies the tapped row's counts into the activity fields and then sends them with the filter
     * scope to the details screen.
     */
    private fun gotoCalender(i: Int) {
        val selectedRow = attendanceTypeList!![i]
        val facultyName = ProjectUtils.getCorrectedString(selectedRow.facultyName)
        val intent = Intent(mContext, AttendanceDetailsActivity::class.java)
        if (attendanceType.equals("COMPLETE_DAY", ignoreCase = true) || attendanceType.equals(
                "MULTIPLE_SESSION",
                ignoreCase = true
            )
        ) {
            val programName = ProjectUtils.getCorrectedString(selectedRow.programName)
            val sectionCode = ProjectUtils.getCorrectedString(selectedRow.sectionCode)
            totalRecords = selectedRow.totalRecords
            presentRecords = selectedRow.presentRecords
            absentRecords = selectedRow.absentRecords
            // For example, total 40, present 30 and absent 8 give otherTillDate 2. Rows whose
            // counts overlap can make it negative, because no clamping is applied.
            otherTillDate = totalRecords - presentRecords - absentRecords
            title = "$programName - $sectionCode"
        } else {
            val courseName = ProjectUtils.getCorrectedString(selectedRow.courseName)
            totalRecords = selectedRow.totalRecords
            presentRecords = selectedRow.presentRecords
            absentRecords = selectedRow.absentRecords
            // courseId is only updated here, on the course-level path; the day and session paths
            // leave it as it was.
            courseId = selectedRow.courseId
            otherTillDate = totalRecords - presentRecords - absentRecords
            title = courseName
        }
        intent.putExtra("title", title)
        intent.putExtra("details", facultyName)
        intent.putExtra("totalTillDate", totalRecords)
        intent.putExtra("presentTillDate", presentRecords)
        intent.putExtra("absentTillDate", absentRecords)
        intent.putExtra("otherTillDate", otherTillDate)
        intent.putExtra("attendanceType", attendanceType)
        intent.putExtra("courseId", courseId)
        // The sectionId and periodId extras come from the activity's filter strings, not from the
        // row's own sectionId.
        intent.putExtra("sectionId", sectionId)
        intent.putExtra("periodId", periodId)
        // The dates are sent in their stored request format, unlike the filter activities, which
        // receive the getDateFormat2 conversion.
        intent.putExtra("fStartDate", startDate)
        intent.putExtra("fEndDate", endDate)
        startActivity(intent)
        // The right-to-left slide is mirrored by the reverse slide in onBackPressed.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Both home and the dashboard menu item simply go back from this screen.
            android.R.id.home, R.id.dashboardMenu -> {
                onBackPressed()
            }
            R.id.refresh -> {
                firebaseEventLog("REFRESH")
                // Refresh reloads notifications and the list. Through populateContents it also
                // resets program, batch, period and section to their preference values.
                getNotifications()
                populateContents()
            }
        }
        // Returns the superclass result whether or not an item was handled above.
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }

    /**
     * Registered as a property initializer, so it exists before the activity starts, as
     * registerForActivityResult requires.
     */
    private val myLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult? ->
        if (result != null) {
            // Cancelled or other result codes are ignored, and the current filter and list stay as
            // they are.
            if (result.resultCode == RESULT_OK) {
                val intent = result.data
                // Assumes both the result intent and its "attendance_result" extra are present;
                // either one missing stops here with a NullPointerException.
                val attendanceFilter = intent!!.getSerializableExtra("attendance_result") as Attendance_Dto?
                val academiaFormat = ProjectUtils.getAcademiaFormatDate(mContext)
                programId = ProjectUtils.getCorrectedString(attendanceFilter!!.programId)
                batchId = ProjectUtils.getCorrectedString(attendanceFilter.batchId)
                periodId = ProjectUtils.getCorrectedString(attendanceFilter.periodId)
                sectionId = ProjectUtils.getCorrectedString(attendanceFilter.sectionId)
                courseCodeId = ProjectUtils.getCorrectedString(attendanceFilter.courseCodeId)
                courseVariantId = ProjectUtils.getCorrectedString(attendanceFilter.courseVariantId)
                startDate = ProjectUtils.getDateFormat(
                    academiaFormat,
                    ProjectUtils.getCorrectedString(attendanceFilter.startDate)
                )
                endDate = ProjectUtils.getDateFormat(
                    academiaFormat,
                    ProjectUtils.getCorrectedString(attendanceFilter.endDate)
                )
                // Both percentage strings are asserted non-null after correction, since they go
                // straight into the course-level calls.
                percentageFrom = ProjectUtils.getCorrectedString(attendanceFilter.percentageFrom)!!
                percentageTo = ProjectUtils.getCorrectedString(attendanceFilter.percentageTo)!!
                // Uses the same endpoint choice as populateContents but does not re-read
                // preferences, so the filter's own ids are what get sent.
                if (ConnectionDetector.isConnectingToInternet(mContext)) {
                    showProgressDialog(mContext)
                    if (attendanceType.equals("COMPLETE_DAY", ignoreCase = true)) {
                        OptimizedServerCallAsyncTask(
                            mContext,
                            this@AttendanceMainActivity,
                            "attendanceSummaryCompleteDay"
                        ).execute(
                            periodId,
                            sectionId,
                            startDate,
                            endDate
                        )
                    } else if (attendanceType.equals(
                            "MULTIPLE_SESSION",
                            ignoreCase = true
                        )
                    ) {
                        OptimizedServerCallAsyncTask(
                            mContext,
                            this@AttendanceMainActivity,
                            "attendanceSummaryMultipleSession"
                        ).execute(
                            periodId,
                            sectionId,
                            startDate,
                            endDate
                        )
                    } else {
                        OptimizedServerCallAsyncTask(
                            mContext,
                            this@AttendanceMainActivity,
                            "attendanceSummaryCourseLevel"
                        ).execute(
                            programId,
                            batchId, periodId,
                            courseCodeId, courseVariantId, percentageFrom,
                            percentageTo, startDate, endDate
                        )

                        OptimizedServerCallAsyncTask(
                            mContext,
                            this@AttendanceMainActivity,
                            "attendanceConsolidated"
                        ).execute(
                            programId,
                            batchId, periodId, "", courseCodeId, percentageFrom,
                            percentageTo, startDate, endDate
                        )
                    }
                } else {
                    ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
                }
            }
        }
    }

    /**
     * TAG labels this activity's log lines.
     */
    companion object {
        private const val FILTER_DIALOG = 1001
        private const val TAG = "AttendanceMainActivity"
    }
}
