/*
 * Shows attendance details as a till-date summary passed in the launching intent, a month calendar
 * with that month's counts and percentages, and, when the intent carries a filter range, totals
 * for that range. onCreate reads the intent and calls populateDateContent. Without a filter, that
 * asks the server for the calendar period; with one, it requests data for the whole range. Replies
 * are handled in onTaskComplete, which switches on the callFor string, parses the rows, fills the
 * count and percentage views and rebuilds the calendar through setAdapter. Month navigation moves
 * cal_month in place, sends a new monthwise request, and is bounded by dateStart and dateEnd.
 */
package com.oblaro.academiarru.Modules.Attendance

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.format.DateFormat
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView.OnItemClickListener

import com.oblaro.academiarru.Modules.Attendance.Adapters.MultipleCalendarAdapter
import com.oblaro.academiarru.Modules.Dashboard.DashboardActivity
import com.oblaro.academiarru.Networking.OptimizedServerCallAsyncTask
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.Utils.ConnectionDetector
import com.oblaro.academiarru.Utils.Flags
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.databinding.AttendanceDetailsBinding

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.HashMap

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds the view state that the request methods and the reply handlers share: cal_month, the rows
 * behind the calendar, and the month bounds used for navigation.
 */
@Suppress("DEPRECATION")
class AttendanceDetailsActivity : BaseActivity() {
    /**
     * The month the calendar shows and the monthwise requests ask for. It is replaced with a
     * current-time instance in onCreate and populateContents, and moved in place by setNextMonth,
     * setPreviousMonth and the start-month branches.
     */
    var cal_month: GregorianCalendar? = null
    private var cal_adapter: MultipleCalendarAdapter? = null
    /**
     * Rows from the latest parsed reply, one JSONObject per row. Each reply handler assigns a new
     * list before parsing, so rows from an earlier reply are not carried over.
     */
    private var attendanceList: MutableList<JSONObject>? = null
    private var mContext: Context? = null
    /**
     * Till-date totals taken from the intent extras, 0 when an extra is absent. They are shown
     * only in the overall panel and are never recomputed from server data.
     */
    private var totalTillDate: Int = 0
    private var presentTillDate: Int = 0
    private var absentTillDate: Int = 0
    /**
     * Selects the request names, the analytics event names and the adapter mode. COMPLETE_DAY and
     * MULTIPLE_SESSION have their own branches. Any other value, including null, falls to the
     * course-level branch, because Kotlin's equals on a null String receiver returns false for a
     * non-null argument.
     */
    var attendanceType: String? = null
    /**
     * Sent only by the course-level requests, as their first argument.
     */
    private var courseId: Int = 0
    /**
     * Month-resolution bounds for navigation, parsed with the yyyy-MM pattern so the day is
     * dropped. Previous moves only while dateCurrent is after dateStart, and Next only while it is
     * before dateEnd.
     */
    var dateStart: Date? = null
    var dateEnd: Date? = null
    var dateCurrent: Date? = null
    /**
     * Start and end of the calendar period as strings that begin with year-month. They are set
     * from the duration reply or from the filter dates, split on '-', and parsed as yyyy-MM.
     */
    private var rStartDate = ""
    private var rEndDate = ""
    /**
     * Filter range from the intent. When both are non-empty, the screen shows range totals instead
     * of the till-date panel and skips the duration request.
     */
    private var fStartDate = ""
    private var fEndDate = ""
    private var currentDate = ""
    /**
     * sectionId is sent with the complete-day and multiple-session requests. periodId is sent only
     * with the duration request.
     */
    var sectionId: String? = ""
    var periodId: String? = ""
    private val TAG = "AttendanceDetailsActivity"

    /**
     * Assigned in onCreate. Every other method dereferences it with !!, so none of them may run
     * before the inflate below.
     */
    var binding: AttendanceDetailsBinding? = null

    /**
     * Order matters here. binding must exist before Initialize, and cal_month must be set before
     * populateDateContent, because the filtered path reads cal_month!!.time straight away.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AttendanceDetailsBinding.inflate(layoutInflater)
        setContentView(binding!!.root)

        ProjectUtils.showLog(TAG, "onCreate")

        mContext = this
        Initialize()


        //For Calendar
        cal_month = GregorianCalendar.getInstance() as GregorianCalendar

        // A details extra equal to the empty string hides the details line. Any other value,
        // including a missing extra, is set as the text.
        val title = intent.getStringExtra("title")
        val details = intent.getStringExtra("details")

        binding!!.includeHeader.llHeader.setBackgroundResource(R.color.colorAttendance)
        binding!!.includeHeader.tvHeaderName.text = title
        if (details != "") {
            binding!!.includeHeader.tvHeaderDetails.text = details
        } else {
            binding!!.includeHeader.tvHeaderDetails.visibility = View.GONE
        }
        binding!!.includeHeader.ivHeader.setImageResource(R.mipmap.attendance_white_2018)


        totalTillDate = intent.getIntExtra("totalTillDate", 0)
        presentTillDate = intent.getIntExtra("presentTillDate", 0)
        absentTillDate = intent.getIntExtra("absentTillDate", 0)

        attendanceType = intent.getStringExtra("attendanceType")
        courseId = intent.getIntExtra("courseId", 0)
        sectionId = intent.getStringExtra("sectionId")
        periodId = intent.getStringExtra("periodId")
        // The filter dates pass through getCorrectedString before populateDateContent compares
        // them with the empty string.
        fStartDate = ProjectUtils.getCorrectedString(intent.getStringExtra("fStartDate"))
        fEndDate = ProjectUtils.getCorrectedString(intent.getStringExtra("fEndDate"))

        // Starts the network flow. Its results arrive later in onTaskComplete, not here.
        populateDateContent()

        // Logs one view event per screen open, named after attendanceType.
        if (attendanceType.equals("COMPLETE_DAY")) {
            firebaseEventLog("ATTENDANCE_PROGRAM_WISE_VIEW")
        } else if (attendanceType.equals("MULTIPLE_SESSION")) {
            firebaseEventLog("ATTENDANCE_SESSION_WISE_VIEW")
        } else {
            firebaseEventLog("ATTENDANCE_COURSE_WISE_VIEW")
        }

        // The arrows switch between the overall panel rl1 and the this-month panel rl2. Both
        // directions log the same swipe event name.
        binding!!.ivNext.setOnClickListener {
            binding!!.rl1.visibility = View.GONE
            binding!!.rl2.visibility = View.VISIBLE

            if (attendanceType.equals("COMPLETE_DAY")) {
                firebaseEventLog("ATTENDANCE_PROGRAM_WISE_PERCENTAGE_VIEW_SWIPE")
            } else if (attendanceType.equals("MULTIPLE_SESSION")) {
                firebaseEventLog("ATTENDANCE_SESSION_WISE_PERCENTAGE_VIEW_SWIPE")
            } else {
                firebaseEventLog("ATTENDANCE_COURSE_WISE_PERCENTAGE_VIEW_SWIPE")
            }
        }
        binding!!.ivPrevious.setOnClickListener {
            binding!!.rl2.visibility = View.GONE
            binding!!.rl1.visibility = View.VISIBLE

            if (attendanceType.equals("COMPLETE_DAY")) {
                firebaseEventLog("ATTENDANCE_PROGRAM_WISE_PERCENTAGE_VIEW_SWIPE")
            } else if (attendanceType.equals("MULTIPLE_SESSION")) {
                firebaseEventLog("ATTENDANCE_SESSION_WISE_PERCENTAGE_VIEW_SWIPE")
            } else {
                firebaseEventLog("ATTENDANCE_COURSE_WISE_PERCENTAGE_VIEW_SWIPE")
            }
        }

    }

    /**
     * Installs the toolbar with Up navigation and applies the attendance colour only when
     * Flags.COLOR_FLAG is on. It fills the static labels from translationManager; the labels used
     * in the panels get a trailing " :".
     */
    private fun Initialize() {
        binding!!.includeTB.groupToolbar.title = translationManager.ATTENDANCE_KEY.uppercase()
        setSupportActionBar(binding!!.includeTB.groupToolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorAttendance, binding!!.includeTB.groupToolbar)
        }

        binding!!.tvPresent.text = translationManager.PRESENT_KEY
        binding!!.tvPresent1.text = translationManager.PRESENT_KEY+" :"
        binding!!.tvPresent2.text = translationManager.PRESENT_KEY+" :"
        binding!!.tvAbsent.text = translationManager.ABSENT_KEY
        binding!!.tvAbsent1.text = translationManager.ABSENT_KEY+" :"
        binding!!.tvAbsent2.text = translationManager.ABSENT_KEY+" :"
        binding!!.tvOther.text = translationManager.OTHER_KEY
        binding!!.tvOther2.text = translationManager.OTHER_KEY+" :"
        binding!!.tvTotalClasses1.text = translationManager.TOTAL_CLASSES_KEY+" :"
        binding!!.tvTotalClasses2.text = translationManager.TOTAL_CLASSES_KEY+" :"
        binding!!.tvOverall.text = translationManager.OVERALL_KEY
        binding!!.tvThisMonth.text = translationManager.THISMONTH_KEY
    }

    /**
     * Chooses between two flows. With both filter dates set, rl3 (range totals) replaces llDetails
     * and populateFilteredData sends the overall request. Otherwise it sends the duration request
     * with periodId, and that reply leads to populateContents and a monthwise request. The refresh
     * menu item runs this again.
     */
    private fun populateDateContent() {
        if (fStartDate != "" && fEndDate != "") {
            binding!!.rl3.visibility = View.VISIBLE
            binding!!.llDetails.visibility = View.GONE

            populateFilteredData(fStartDate, fEndDate)

        } else {
            binding!!.rl3.visibility = View.GONE
            binding!!.llDetails.visibility = View.VISIBLE

            if (ConnectionDetector.isConnectingToInternet(mContext)) {
                // The dialog shown here stays up through the duration reply and is hidden by the
                // monthwise reply handler, or by the duration handler if that reply fails.
                showProgressDialog(mContext)
                OptimizedServerCallAsyncTask(
                    mContext,
                    this@AttendanceDetailsActivity, "studentCalendarDuration"
                )
                    .execute(periodId)
            } else {
                ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
            }
        }
    }

    /**
     * Sets the calendar bounds from the filter range, places cal_month on a month, shows the range
     * label and requests overall data for the whole range. The reply is parsed by
     * showFilteredData.
     */
    private fun populateFilteredData(fstartDate: String, fendDate: String) {
        rStartDate = ProjectUtils.getDateFormat3(fstartDate)
        rEndDate = ProjectUtils.getDateFormat3(fendDate)
        val currentTime = cal_month!!.time
        val monthFormat = SimpleDateFormat("yyyy-MM")
        try {
            // A ParseException stops at the first failing parse and is only logged, so the fields
            // after it keep their earlier values.
            dateStart = monthFormat.parse(rStartDate)
            dateEnd = monthFormat.parse(rEndDate)
            currentDate = monthFormat.format(currentTime)
            dateCurrent = monthFormat.parse(currentDate)

        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // When CheckDates returns true, the calendar opens on the current month. Otherwise it
        // opens on the first day of the filter start's month.
        if (ProjectUtils.CheckDates(fstartDate, rEndDate, currentDate)) {
            cal_month =
                GregorianCalendar.getInstance() as GregorianCalendar
        } else {
            // fstartDate must begin with a numeric year and month separated by '-', or toInt
            // throws NumberFormatException. Calendar months are 0-based, so month text 03 becomes
            // MONTH 2, and the day is set to 1.
            val parts = fstartDate.split("-").toTypedArray()
            val startDateYear = parts[0].toInt()
            val startDateMonth = parts[1].toInt()
            cal_month!![startDateYear, startDateMonth - 1] = 1
            ProjectUtils.showLog("TAG", "" + cal_month)
        }

        // The getDateFormat5 results fill the range label. getDateFormat4 then converts those same
        // strings into the values sent with the request.
        var sdate = ProjectUtils.getDateFormat5(fstartDate)
        var edate = ProjectUtils.getDateFormat5(fendDate)

        binding!!.tvMonthRange.text = "$sdate To $edate"

        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            sdate = ProjectUtils.getDateFormat4(sdate)
            edate = ProjectUtils.getDateFormat4(edate)

            showProgressDialog(mContext)
            // Complete-day and multiple-session requests take (start, end, sectionId).
            // Course-level requests take (courseId, start, end). monthAttendanceMethod uses the
            // same argument orders.
            if (attendanceType.equals("COMPLETE_DAY")) {
                OptimizedServerCallAsyncTask(
                    mContext,
                    this@AttendanceDetailsActivity, "attendanceDetaisCompleteDayOverall"
                )
                    .execute(sdate, edate, sectionId)
            } else if (attendanceType.equals("MULTIPLE_SESSION")) {
                OptimizedServerCallAsyncTask(
                    mContext,
                    this@AttendanceDetailsActivity, "attendanceDetaisMultipleSessionOverall"
                )
                    .execute(sdate, edate, sectionId)
            } else {
                OptimizedServerCallAsyncTask(
                    mContext,
                    this@AttendanceDetailsActivity, "attendanceDetaisCourseLevelOverall"
                )
                    .execute(courseId.toString(), sdate, edate)
            }
        } else {
            ProjectUtils.showLong(
                mContext,
                "Please Check Your Internet Connection!"
            )
        }
    }

    /**
     * Runs after the duration reply has set rStartDate and rEndDate. It fills the till-date panel
     * and resets cal_month to now. CheckDates then decides whether it stays there or moves to the
     * start month, and that month's rows are requested.
     */
    private fun populateContents() {
        populateTillDateData()

        cal_month = GregorianCalendar.getInstance() as GregorianCalendar
        val currentTime = cal_month!!.time
        val monthFormat = SimpleDateFormat("yyyy-MM")
        try {
            dateStart = monthFormat.parse(rStartDate)
            dateEnd = monthFormat.parse(rEndDate)
            currentDate = monthFormat.format(currentTime)
            dateCurrent = monthFormat.parse(currentDate)

        } catch (e: ParseException) {
            e.printStackTrace()
        }
        if (ProjectUtils.CheckDates(rStartDate, rEndDate, currentDate)) {
            cal_month =
                GregorianCalendar.getInstance() as GregorianCalendar
        } else {
            // rStartDate needs the same numeric year-month prefix as the filter start, or toInt
            // throws. That exception is caught by the duration branch of onTaskComplete.
            val parts = rStartDate.split("-").toTypedArray()
            val startDateYear = parts[0].toInt()
            val startDateMonth = parts[1].toInt()
            cal_month!![startDateYear, startDateMonth - 1] = 1 // month and year of the start date
        }

        monthAttendanceMethod(cal_month!!)
    }

    /**
     * Each percentage is the share of totalTillDate times 100, shown to one decimal, and its bar
     * takes the truncated integer. For 30 present and 10 absent out of 40, the texts are 75.0% and
     * 25.0%. For 2 present out of 3, the text is 66.7% but the bar gets 66.
     */
    private fun populateTillDateData() {
        binding!!.tvTotalClassesValue.text = totalTillDate.toString()
        binding!!.tvPresentValue.text = presentTillDate.toString()
        binding!!.tvAbsentValue.text = absentTillDate.toString()
        val present: Float = presentTillDate.toFloat()
        val absent: Float = absentTillDate.toFloat()
        val total: Float = totalTillDate.toFloat()

        val present_per: Float = present * 100 / total
        val absent_per: Float = absent * 100 / total


        // String.format uses the default locale, so the decimal separator can be a comma.
        val present_per_str_format = String.format("%.1f", present_per)
        val absent_per_str_format = String.format("%.1f", absent_per)


        binding!!.tvPresentPercentage1.text = "$present_per_str_format%"
        binding!!.pbPresent1.progress = present_per.toInt()
        binding!!.tvAbsentPercentage1.text = "$absent_per_str_format%"
        binding!!.pbAbsent1.progress = absent_per.toInt()
    }

    /**
     * Builds the first and last day of cal_month's month and sends the monthwise request for the
     * current attendanceType. The reply goes to the matching Monthwise branch of onTaskComplete.
     */
    private fun monthAttendanceMethod(cal_month: GregorianCalendar) {
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            val year = cal_month[Calendar.YEAR]
            // MONTH is 0-based, so month here is the 1-based number used in the request strings.
            val month = (cal_month[Calendar.MONTH] + 1)
            // Passing the 1-based number as a 0-based month, with day 0, lands on the last day of
            // the month before on a lenient calendar, which is the target month. For February in a
            // non-leap year, month is 2, the calendar becomes February 28, and lastDay is 28.
            val day = GregorianCalendar(year, month, 0)
            val lastDay = day.getActualMaximum(Calendar.DAY_OF_MONTH)

            // Dates are sent unpadded: for March the range is year-3-1 to year-3-31.
            val sdate = "$year-$month-1"
            val edate = "$year-$month-$lastDay"
            if (attendanceType.equals("COMPLETE_DAY")) {
                OptimizedServerCallAsyncTask(
                    mContext,
                    this@AttendanceDetailsActivity, "attendanceDetaisCompleteDayMonthwise"
                )
                    .execute(sdate, edate, sectionId)
            } else if (attendanceType.equals("MULTIPLE_SESSION")) {
                OptimizedServerCallAsyncTask(
                    mContext,
                    this@AttendanceDetailsActivity, "attendanceDetaisMultipleSessionMonthwise"
                )
                    .execute(sdate, edate, sectionId)
            } else {
                OptimizedServerCallAsyncTask(
                    mContext,
                    this@AttendanceDetailsActivity, "attendanceDetaisCourseLevelMonthwise"
                )
                    .execute(courseId.toString(), sdate, edate)
            }
        } else {
            ProjectUtils.showLong(
                mContext,
                "Please Check Your Internet Connection!"
            )
        }
    }


    /**
     * Handles each reply by its callFor key and ignores unknown keys. A missing key hides the
     * dialog and shows the server error dialog.
     */
    @SuppressLint("SetTextI18n", "CutPasteId")
    override fun onTaskComplete(result: HashMap<String?, String?>) {
        // Local counters, so each reply starts counting from zero.
        var presentCount = 0
        var absentCount = 0
        val callFor = result["callFor"]
        val returnResponse = result["returnResponse"]
        if (callFor == null) {
            hideProgressDialog()
            showServerErrorDialog()
            return
        }
        when (callFor) {
            // Start and end of the calendar period
            "studentCalendarDuration" -> {
                try {
                    // optLong returns 0 for a missing key. The catch takes any Exception, so a
                    // failure inside populateContents, such as a non-numeric year-month, also ends
                    // here and hides the dialog.
                    val jobj = JSONObject(returnResponse.toString())

                    val startDate = jobj.optLong("startDate")
                    val lastDate = jobj.optLong("endDate")
                    // getStringMonth turns the long values into the year-month strings that the
                    // bound parsing and the start-month split expect.
                    rStartDate = ProjectUtils.getStringMonth(startDate)
                    rEndDate = ProjectUtils.getStringMonth(lastDate)

                    populateContents()

                } catch (e: Exception) {
                    e.printStackTrace()
                    hideProgressDialog()
                    ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                }
            }
            "notifications2" -> populateNotificationsList(returnResponse)
            "notificationsCount" -> showNotificationCount(returnResponse)
            "attendanceDetaisCourseLevelMonthwise" -> {
                // The dialog is hidden before parsing, so it is gone even when parsing fails.
                hideProgressDialog()
                attendanceList = ArrayList()
                try {
                    val jobj = JSONObject(returnResponse.toString())
                    // Without a rows key, only attendanceList is emptied: the counts, percentages
                    // and calendar keep their previous content.
                    if (jobj.has("rows")) {
                        val courseAttendanceDetailsArray = jobj.getJSONArray("rows")

                        // otherCount starts at the row count and drops by one for each Present or
                        // Absent row. It ends as the number of rows with any other status. For
                        // example, 20 rows with 15 present and 3 absent leave 2 others.
                        var otherCount = courseAttendanceDetailsArray.length()
                        val totalClasses = courseAttendanceDetailsArray.length()
                        for (i in 0 until courseAttendanceDetailsArray.length()) {
                            val courseAttendanceDetailsObject =
                                courseAttendanceDetailsArray.getJSONObject(i)
                            attendanceList!!.add(courseAttendanceDetailsObject)
                            // getString throws JSONException when a row has no attendanceStatus.
                            // That abandons the whole reply and leaves the month panel and
                            // calendar as they were.
                            val attendanceStatus =
                                courseAttendanceDetailsObject.getString("attendanceStatus")
                            // Matching ignores case, so PRESENT and present both count. Any other
                            // status, such as a leave value, stays in otherCount.
                            if (attendanceStatus.equals("Present", ignoreCase = true)) {
                                presentCount += 1
                                otherCount = otherCount - 1
                            } else if (attendanceStatus.equals("Absent", ignoreCase = true)) {
                                absentCount += 1
                                otherCount = otherCount - 1
                            }
                        }

                        // The counts pass through this JSONObject and are read straight back as
                        // the same integers before they are displayed.
                        val otherAttendance = JSONObject()
                        otherAttendance.put("total", totalClasses)
                        otherAttendance.put("present", presentCount)
                        otherAttendance.put("absent", absentCount)
                        otherAttendance.put("others", otherCount)

                        val total = otherAttendance.getInt("total")
                        val present_c = otherAttendance.getInt("present")
                        val absent_c = otherAttendance.getInt("absent")
                        val other_c = otherAttendance.getInt("others")

                        binding!!.tvTotalClassesValue2.text = total.toString()
                        binding!!.tvPresentValue2.text = present_c.toString()
                        binding!!.tvAbsentValue2.text = absent_c.toString()
                        binding!!.tvOtherValue2.text = other_c.toString()

                        // Percentages are drawn first, then the calendar is rebuilt from
                        // attendanceList on the current cal_month.
                        showThisMonthPercentage(total, present_c, absent_c, other_c)

                        setAdapter()
                    }


                } catch (e: JSONException) {
                    e.printStackTrace()
                    ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                }
            }
            "attendanceDetaisCompleteDayMonthwise" -> {
                // Same parsing and display as the course-level branch. If the counting rule
                // changes, all three monthwise branches and showFilteredData need the same change.
                hideProgressDialog()
                attendanceList = ArrayList()
                try {
                    val jobj = JSONObject(returnResponse.toString())
                    if (jobj.has("rows")) {
                        val completeDayAttendanceDetailsArray = jobj.getJSONArray("rows")


                        // Same counting as the course-level branch: otherCount ends as the rows
                        // that are neither Present nor Absent.
                        var otherCount = completeDayAttendanceDetailsArray.length()
                        val totalClasses = completeDayAttendanceDetailsArray.length()

                        for (i in 0 until completeDayAttendanceDetailsArray.length()) {
                            val completeDayAttendanceDetailsObject =
                                completeDayAttendanceDetailsArray.getJSONObject(i)
                            attendanceList!!.add(completeDayAttendanceDetailsObject)
                            val attendanceStatus =
                                completeDayAttendanceDetailsObject.getString("attendanceStatus")
                            if (attendanceStatus.equals("Present", ignoreCase = true)) {
                                presentCount += 1
                                otherCount = otherCount - 1
                            } else if (attendanceStatus.equals("Absent", ignoreCase = true)) {
                                absentCount += 1
                                otherCount = otherCount - 1
                            }


                        }

                        val otherAttendance = JSONObject()
                        otherAttendance.put("total", totalClasses)
                        otherAttendance.put("present", presentCount)
                        otherAttendance.put("absent", absentCount)
                        otherAttendance.put("others", otherCount)

                        val total = otherAttendance.getInt("total")
                        val present_c = otherAttendance.getInt("present")
                        val absent_c = otherAttendance.getInt("absent")
                        val other_c = otherAttendance.getInt("others")

                        binding!!.tvTotalClassesValue2.text = total.toString()
                        binding!!.tvPresentValue2.text = present_c.toString()
                        binding!!.tvAbsentValue2.text = absent_c.toString()
                        binding!!.tvOtherValue2.text = other_c.toString()

                        showThisMonthPercentage(total, present_c, absent_c, other_c)

                        setAdapter()
                    }


                } catch (e: JSONException) {
                    e.printStackTrace()
                    ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                }
            }
            "attendanceDetaisMultipleSessionMonthwise" -> {
                // Same parsing and display as the other monthwise branches, fed with
                // multiple-session rows.
                hideProgressDialog()
                attendanceList = ArrayList()
                try {
                    val jobj = JSONObject(returnResponse)
                    if (jobj.has("rows")) {
                        val multipleSessionAttendanceDetailsArray = jobj.getJSONArray("rows")


                        // Same counting as the other monthwise branches. otherCount ends as the
                        // rows that are neither Present nor Absent.
                        var otherCount = multipleSessionAttendanceDetailsArray.length()
                        val totalClasses = multipleSessionAttendanceDetailsArray.length()

                        for (i in 0 until multipleSessionAttendanceDetailsArray.length()) {
                            val multipleSessionAttendanceDetailsObject =
                                multipleSessionAttendanceDetailsArray.getJSONObject(i)
                            attendanceList!!.add(multipleSessionAttendanceDetailsObject)
                            val attendanceStatus =
                                multipleSessionAttendanceDetailsObject.getString("attendanceStatus")
                            if (attendanceStatus.equals("Present", ignoreCase = true)) {
                                presentCount += 1
                                otherCount = otherCount - 1
                            } else if (attendanceStatus.equals("Absent", ignoreCase = true)) {
                                absentCount += 1
                                otherCount = otherCount - 1
                            }


                        }

                        val otherAttendance = JSONObject()
                        otherAttendance.put("total", totalClasses)
                        otherAttendance.put("present", presentCount)
                        otherAttendance.put("absent", absentCount)
                        otherAttendance.put("others", otherCount)

                        val total = otherAttendance.getInt("total")
                        val present_c = otherAttendance.getInt("present")
                        val absent_c = otherAttendance.getInt("absent")
                        val other_c = otherAttendance.getInt("others")

                        binding!!.tvTotalClassesValue2.text = total.toString()
                        binding!!.tvPresentValue2.text = present_c.toString()
                        binding!!.tvAbsentValue2.text = absent_c.toString()
                        binding!!.tvOtherValue2.text = other_c.toString()

                        showThisMonthPercentage(total, present_c, absent_c, other_c)

                        setAdapter()
                    }


                } catch (e: JSONException) {
                    e.printStackTrace()
                    ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                }
            }
            "attendanceDetaisCourseLevelOverall" -> showFilteredData(returnResponse)
            "attendanceDetaisCompleteDayOverall" -> showFilteredData(returnResponse)
            "attendanceDetaisMultipleSessionOverall" -> showFilteredData(returnResponse)
            else -> {
            }
        }
    }

    /**
     * Parses an overall-range reply into the range panel (the views ending in 3) and rebuilds the
     * calendar. The percentage texts are not reset first, so with zero rows the NaN checks leave
     * the earlier texts, while each bar is set to 0 because NaN.toInt() is 0.
     */
    private fun showFilteredData(responseResult: String?) {
        var presentCount = 0
        var absentCount = 0
        hideProgressDialog()
        attendanceList = ArrayList()
        try {
            val jobj = JSONObject(responseResult.toString())
            if (jobj.has("rows")) {
                val attendanceDetailsArray = jobj.getJSONArray("rows")

                // With an empty rows array, total and otherCount both stay 0, and so do the other
                // counters.
                val totalClasses = attendanceDetailsArray.length()
                // otherCount is the remainder after Present and Absent rows are subtracted. With an
                // empty rows array, total and otherCount both stay 0.
                var otherCount = attendanceDetailsArray.length()
                if (attendanceDetailsArray.length() > 0) {
                    for (i in 0 until attendanceDetailsArray.length()) {
                        val attendanceDetailsJson = attendanceDetailsArray.getJSONObject(i)
                        attendanceList!!.add(attendanceDetailsJson)
                        val attendanceStatus = attendanceDetailsJson.getString("attendanceStatus")

                        if (attendanceStatus.equals("Present", ignoreCase = true)) {
                            presentCount += 1
                            otherCount = otherCount - 1
                        } else if (attendanceStatus.equals("Absent", ignoreCase = true)) {
                            absentCount += 1
                            otherCount = otherCount - 1
                        }

                    }
                }


                val otherAttendance = JSONObject()
                otherAttendance.put("total", totalClasses)
                otherAttendance.put("present", presentCount)
                otherAttendance.put("absent", absentCount)
                otherAttendance.put("others", otherCount)

                val total = otherAttendance.getInt("total")
                val present_c = otherAttendance.getInt("present")
                val absent_c = otherAttendance.getInt("absent")
                val other_c = otherAttendance.getInt("others")


                // The calendar is rebuilt before the counts are written, with the rows of the
                // whole range on the month cal_month holds.
                setAdapter()

                binding!!.tvTotalClassesValue3.text = total.toString()
                binding!!.tvPresentValue3.text = present_c.toString()
                binding!!.tvAbsentValue3.text = absent_c.toString()
                binding!!.tvOtherValue3.text = other_c.toString()
                val present: Float = present_c.toFloat()
                val absent: Float = absent_c.toFloat()
                val other: Float = other_c.toFloat()
                val total_float: Float = total.toFloat()

                // For example, 12 present, 6 absent and 2 other out of 20 give 60.0%, 30.0% and
                // 10.0%, and bars of 60, 30 and 10.
                val present_per: Float = present * 100 / total_float
                val absent_per: Float = absent * 100 / total_float
                val other_per: Float = other * 100 / total_float


                val present_per_str_format = String.format("%.1f", present_per)
                val absent_per_str_format = String.format("%.1f", absent_per)
                val other_per_str_format = String.format("%.1f", other_per)

                // Float division by a zero total gives NaN, which formats as NaN. This check keeps
                // that text off the screen.
                if (!present_per_str_format.equals("NaN", ignoreCase = true)) {
                    binding!!.tvPresentPercentage3.text = "$present_per_str_format%"
                }

                if (!absent_per_str_format.equals("NaN", ignoreCase = true)) {
                    binding!!.tvAbsentPercentage3.text = "$absent_per_str_format%"
                }

                if (!other_per_str_format.equals("NaN", ignoreCase = true)) {
                    binding!!.tvOtherPercentage3.text = "$other_per_str_format%"
                }

                binding!!.pbPresent3.progress = present_per.toInt()
                binding!!.pbAbsent3.progress = absent_per.toInt()
                binding!!.pbOther3.progress = other_per.toInt()

            }


        } catch (e: JSONException) {
            e.printStackTrace()
            ProjectUtils.showLong(this, getString(R.string.something_went_wrong))
        }
    }

    /**
     * Each text is reset to 0.0% first, so a month with no rows shows 0.0% rather than the
     * previous month's figure. There 0/0 is NaN, the checks skip the text, and NaN.toInt() sets
     * each bar to 0.
     */
    private fun showThisMonthPercentage(
        total: Int,
        present_c: Int,
        absent_c: Int,
        other_c: Int
    ) {
        binding!!.tvPresentPercentage2.text = "0.0%"
        binding!!.tvAbsentPercentage2.text = "0.0%"
        binding!!.tvOtherPercentage2.text = "0.0%"
        val present: Float = present_c.toFloat()
        val absent: Float = absent_c.toFloat()
        val other: Float = other_c.toFloat()
        val total_float: Float = total.toFloat()

        val present_per: Float = present * 100 / total_float
        val absent_per: Float = absent * 100 / total_float
        val other_per: Float = other * 100 / total_float


        val present_per_str_format = String.format("%.1f", present_per)
        val absent_per_str_format = String.format("%.1f", absent_per)
        val other_per_str_format = String.format("%.1f", other_per)

        if (!present_per_str_format.equals("NaN", ignoreCase = true)) {
            binding!!.tvPresentPercentage2.text = "$present_per_str_format%"
        }

        if (!absent_per_str_format.equals("NaN", ignoreCase = true)) {
            binding!!.tvAbsentPercentage2.text = "$absent_per_str_format%"
        }

        if (!other_per_str_format.equals("NaN", ignoreCase = true)) {
            binding!!.tvOtherPercentage2.text = "$other_per_str_format%"
        }

        binding!!.pbPresent2.progress = present_per.toInt()
        binding!!.pbAbsent2.progress = absent_per.toInt()
        binding!!.pbOther2.progress = other_per.toInt()
    }

    /**
     * Any non-null list, even an empty one, shows the calendar and hides llError. Only null shows
     * the error view.
     */
    private fun setAdapter() {
        if (attendanceList != null) {
            checkEmpty(false)
            setAttendance(attendanceList)
        } else {
            checkEmpty(true)
        }
    }

    /**
     * Each time a reply is drawn, this builds a new adapter from cal_month and the rows, titles
     * the month, recomputes the bounds and rebinds the arrow listeners. Because dateCurrent is
     * recomputed from cal_month here, the navigation checks use the month held when the latest
     * reply was drawn.
     */
    private fun setAttendance(attendanceList: List<JSONObject>?) {
        cal_adapter =
            MultipleCalendarAdapter(this@AttendanceDetailsActivity, cal_month, attendanceList, attendanceType)
        binding!!.tvMonth.text = DateFormat.format("MMMM yyyy", cal_month)

        val currentTime = cal_month!!.time
        val monthFormat = SimpleDateFormat("yyyy-MM")
        try {
            dateStart = monthFormat.parse(rStartDate)
            dateEnd = monthFormat.parse(rEndDate)
            currentDate = monthFormat.format(currentTime)
            dateCurrent = monthFormat.parse(currentDate)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        // preventTwoClick is applied to both arrows together. Previous moves only while the
        // current month is after the start month: with both equal, a tap does nothing.
        binding!!.llPrevious.setOnClickListener {
            ProjectUtils.preventTwoClick(binding!!.llPrevious)
            ProjectUtils.preventTwoClick(binding!!.llNext)
            if (dateCurrent!!.after(dateStart)) {
                setPreviousMonth()
                refreshCalendar()
            }
        }
        binding!!.llNext.setOnClickListener {
            ProjectUtils.preventTwoClick(binding!!.llPrevious)
            ProjectUtils.preventTwoClick(binding!!.llNext)
            if (dateCurrent!!.before(dateEnd)) {
                setNextMonth()
                refreshCalendar()
            }
        }
        binding!!.gvCalendar.adapter = cal_adapter
        // A tap marks the cell selected through the adapter and logs an event named after
        // attendanceType.
        binding!!.gvCalendar.onItemClickListener = OnItemClickListener { parent, view, position, id ->
            val adapter = parent.adapter as MultipleCalendarAdapter
            adapter.setSelected(view, position)

            if (attendanceType.equals("COMPLETE_DAY")) {
                firebaseEventLog("ATTENDANCE_PROGRAM_WISE_CALENDAR_TAP")
            } else if (attendanceType.equals("MULTIPLE_SESSION")) {
                firebaseEventLog("ATTENDANCE_SESSION_WISE_CALENDAR_TAP")
            } else {
                firebaseEventLog("ATTENDANCE_COURSE_WISE_CALENDAR_TAP")
            }
        }


    }

    /**
     * December wraps to January of the next year, with the day set to 1. Other months advance the
     * MONTH field from day 1.
     */
    protected fun setNextMonth() {
        // For a GregorianCalendar, the MONTH maximum is December (11), so this branch handles the
        // year change.
        val maxP: Int = cal_month!!.getActualMaximum(GregorianCalendar.MONTH)
        val month = cal_month!![Calendar.MONTH]
        if (month == maxP) {
            cal_month!!.set(
                (cal_month!![Calendar.YEAR] + 1),
                cal_month!!.getActualMinimum(GregorianCalendar.MONTH),
                1
            )
        } else {
            // The day is set to 1 before the month changes because the calendar is lenient: from
            // the 31st, moving to a 30-day month would overflow into the month after.
            cal_month!!.set(GregorianCalendar.DAY_OF_MONTH, 1)
            cal_month!!.set(
                GregorianCalendar.MONTH,
                cal_month!![GregorianCalendar.MONTH] + 1
            )
        }

        // The new month is fetched right away. The calendar is rebuilt when that reply reaches
        // setAttendance, while refreshCalendar only updates the title.
        monthAttendanceMethod(cal_month!!)
    }

    /**
     * January wraps to December of the previous year, with the day set to 1; other months step
     * back from day 1.
     */
    protected fun setPreviousMonth() {
        val minP: Int = cal_month!!.getActualMinimum(GregorianCalendar.MONTH)
        val month = cal_month!![Calendar.MONTH]
        if (month == minP) {
            cal_month!!.set(
                (cal_month!![Calendar.YEAR] - 1),
                cal_month!!.getActualMaximum(GregorianCalendar.MONTH),
                1
            )
        } else {
            // Day 1 first, for the same overflow reason as in setNextMonth. For example, March 31
            // stepped back without it would land in March again.
            cal_month!!.set(GregorianCalendar.DAY_OF_MONTH, 1)
            cal_month!!.set(
                GregorianCalendar.MONTH,
                cal_month!![GregorianCalendar.MONTH] - 1
            )
        }

        // Requests the rows for the month just selected.
        monthAttendanceMethod(cal_month!!)
    }

    /**
     * Logs the swipe and updates the month title at once, before the new rows arrive.
     */
    private fun refreshCalendar() {
        if (attendanceType.equals("COMPLETE_DAY")) {
            firebaseEventLog("ATTENDANCE_PROGRAM_WISE_CALENDAR_SWIPE")
        } else if (attendanceType.equals("MULTIPLE_SESSION")) {
            firebaseEventLog("ATTENDANCE_SESSION_WISE_CALENDAR_SWIPE")
        } else {
            firebaseEventLog("ATTENDANCE_COURSE_WISE_CALENDAR_SWIPE")
        }

        binding!!.tvMonth.text = DateFormat.format("MMMM yyyy", cal_month)
    }

    /**
     * INVISIBLE rather than GONE keeps each view's space in the layout, so swapping the calendar
     * and the error view does not shift the screen.
     */
    private fun checkEmpty(is_empty: Boolean) {
        if (is_empty) {
            binding!!.rlAttendance.visibility = View.INVISIBLE
            binding!!.llError.visibility = View.VISIBLE
        } else {
            binding!!.rlAttendance.visibility = View.VISIBLE
            binding!!.llError.visibility = View.INVISIBLE
        }
    }


    /**
     * Refresh fetches notifications and runs populateDateContent again, which repeats the whole
     * duration or range flow. Dashboard starts DashboardActivity in a new task that clears the old
     * one, then finishes this screen. Each branch still returns the superclass result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
            R.id.refresh -> {
                firebaseEventLog("REFRESH")
                getNotifications()
                populateDateContent()
            }
            R.id.dashboardMenu -> {
                val intent = Intent(this, DashboardActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            }
            else -> {

            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The toolbar Up button also routes here. The slide animation is set after the default back
     * handling, and the screen is then finished.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }
}
