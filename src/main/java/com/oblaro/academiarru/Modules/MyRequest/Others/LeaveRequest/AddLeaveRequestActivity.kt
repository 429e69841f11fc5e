/*
 * Lets the user fill in and submit a leave request with requester details, dates and times, a
 * leave type, a remark, and mandatory and voluntary document uploads. On start it chains three
 * server calls through onTaskComplete. Each call is made only after the previous response is
 * parsed, and they load the requester, the request's basic settings with its document rules, and
 * the leave types. Uploaded documents come back from two dialog activities through result
 * launchers, which update the lists the adapters show. Submit checks the remark and the mandatory
 * uploads, then builds one JSON body from the stored basic settings, the form state and both
 * lists, and posts it.
 */
package com.oblaro.academiarru.Modules.MyRequest.Others.LeaveRequest

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.TextView
import android.widget.TimePicker

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener
import com.oblaro.academiarru.CommonClass.ParentAdapter
import com.oblaro.academiarru.CommonClass.Parent_Dto
import com.oblaro.academiarru.Helpers.AcademiaApp
import com.oblaro.academiarru.Modules.Dashboard.DashboardActivity
import com.oblaro.academiarru.Modules.MyRequest.Dialogs.MandatoryDocumentDialog
import com.oblaro.academiarru.Modules.MyRequest.Dialogs.VoluntaryDocumentDialog
import com.oblaro.academiarru.Modules.MyRequest.Others.Adapters.LVoluntaryDocumentsAdapter
import com.oblaro.academiarru.Modules.MyRequest.Others.Adapters.MandatoryDocumentsAddAdapter
import com.oblaro.academiarru.Modules.MyRequest.Others.Models.MandatoryDocument_Dto
import com.oblaro.academiarru.Modules.MyRequest.Others.Models.RequesterDetails_Dto
import com.oblaro.academiarru.Modules.MyRequest.Others.Models.VoluntaryDocument_Dto
import com.oblaro.academiarru.Networking.OptimizedServerCallAsyncTask
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.Utils.ConnectionDetector
import com.oblaro.academiarru.Utils.Flags
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.Utils.ProjectUtils.convertTimestampToDate2
import com.oblaro.academiarru.Utils.ProjectUtils.disableSpinner2
import com.oblaro.academiarru.Utils.ProjectUtils.getAcademiaFormatLongDate
import com.oblaro.academiarru.Utils.ProjectUtils.getCorrectedString
import com.oblaro.academiarru.Utils.ProjectUtils.getLongDateFormat
import com.oblaro.academiarru.Utils.ProjectUtils.hideKeyboard
import com.oblaro.academiarru.Utils.ProjectUtils.showLog
import com.oblaro.academiarru.Utils.ProjectUtils.showLong
import com.oblaro.academiarru.databinding.LeaveRequestActivityBinding

import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Calendar

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Passes itself to MandatoryDocumentsAddAdapter as the RemoveItem listener, so clearing a
 * mandatory row runs back through onClickRemove and this activity's lists.
 */
class AddLeaveRequestActivity : BaseActivity(), MandatoryDocumentsAddAdapter.RemoveItem {

    /**
     * Set in onCreate before any other method reads it; every later access unwraps it with !!.
     */
    var binding: LeaveRequestActivityBinding? = null
    private var mContext: Context? = null
    var requestId: String = ""
    /**
     * Read once in Initialize to seed both the from and to pickers with the current date and time.
     */
    var calendarDefault: Calendar? = null
    /**
     * Year, month and day picked for the from date. The month is zero-based, as Calendar and
     * DatePickerDialog use it, so 0 is January.
     */
    var mYear = 0
    var mMonth = 0
    var mDay = 0
    /**
     * Only seed the from-time picker; the picked time is not written back here, so the picker
     * reopens at the time the screen started.
     */
    var mHour = 0
    var mMinute = 0
    /**
     * Same roles as the from fields, for the to date and the to-time picker.
     */
    var mYear1 = 0
    var mMonth1 = 0
    var mDay1 = 0
    var mHour1 = 0
    var mMinute1 = 0
    var fromDate: String = ""
    var toDate: String = ""
    /**
     * Day timestamps built by getLongDateFormat. Each bounds the other's date picker, and submit
     * converts them again.
     */
    var dateFrom: Long? = null
    var dateTo: Long? = null
    /**
     * Today's date as a timestamp; the earliest day the from-date picker allows.
     */
    var dateCurrent: Long? = null
    /**
     * Set by the time pickers to today's date with the picked hour and minute; submit reads the
     * time labels instead.
     */
    var timeFrom: Long? = null
    var timeTo: Long? = null
    /**
     * Set true in Initialize, so the from-date picker is capped at dateTo from the start.
     */
    var isToDateSet = false
    /**
     * AM or PM suffix from the last time picked, shared by both time pickers.
     */
    var format: String? = null
    /**
     * Body of the requesterAddBasicDetails response, kept so submit can read its id and
     * serviceRequestProgramGroupConfig.
     */
    var getJsonData: JSONObject? = null
    var requesterDetails_dto: RequesterDetails_Dto? = null
    /**
     * One entry per document rule, in the order the server sent them. A row holds the uploaded
     * path once a file is chosen.
     */
    var documentMandatoryList: ArrayList<MandatoryDocument_Dto>? = null
    /**
     * Mandatory rows that currently have an upload; submit compares its size with
     * documentMandatoryList.
     */
    var tempList: ArrayList<MandatoryDocument_Dto> = ArrayList()
    var mandatoryDocumentsAddAdapter: MandatoryDocumentsAddAdapter? = null
    /**
     * Voluntary uploads in the order added; updateIcon stops additions at five by disabling the
     * add button.
     */
    var documentVoluntaryList: ArrayList<VoluntaryDocument_Dto> = ArrayList()
    var lVoluntaryDocumentsAdapter: LVoluntaryDocumentsAdapter? = null
    /**
     * Row last clicked in the mandatory list, kept so myMandatoryLauncher knows which row the
     * returned file belongs to.
     */
    var position = 0
    var selectedDocument: MandatoryDocument_Dto? = null
    var leaveTypeList: ArrayList<Parent_Dto>? = null
    var leaveTypeAdapter: ParentAdapter? = null
    /**
     * Id of the selected leave type. 0 means the Select placeholder and is sent as null on submit.
     */
    var leaveTypeId = 0
    private val TAG = "AddLeaveRequestActivity"

    /**
     * Initialize runs first so the form shows today's dates before any data loads. The launching
     * intent must carry a requestId string extra, which is later passed to the
     * requesterAddBasicDetails call; if the extra is missing, the !! throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LeaveRequestActivityBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        showLog(TAG, "onCreate")
        mContext = this
        Initialize()

        requestId = intent.getStringExtra("requestId")!!
        populateContents()
    }

    /*******
     * Initialize
     */
    private fun Initialize() {

        //set Toolbar...........................
        binding!!.includeTB.groupToolbar.setTitle(getString(R.string.leave_request).uppercase())
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        if (Flags.COLOR_FLAG)
            setScreenThemeColor(R.color.colorPrimary, binding!!.includeTB.groupToolbar)

        // Every listener is this activity; onClick dispatches on the id of the clicked view.
        binding!!.rlRequesterDetails.setOnClickListener(this)
        binding!!.tvFromDate.setOnClickListener(this)
        binding!!.tvToDate.setOnClickListener(this)
        binding!!.tvFromTime.setOnClickListener(this)
        binding!!.tvToTime.setOnClickListener(this)
        binding!!.ivAdd.setOnClickListener(this)
        binding!!.btnSubmit.setOnClickListener(this)

        // From and to share the same calendar values, so a submit without picking any date covers
        // a single day, today.
        calendarDefault = Calendar.getInstance()
        mYear = calendarDefault!!.get(Calendar.YEAR)
        mMonth = calendarDefault!!.get(Calendar.MONTH)
        mDay = calendarDefault!!.get(Calendar.DAY_OF_MONTH)
        mHour = calendarDefault!!.get(Calendar.HOUR_OF_DAY)
        mMinute = calendarDefault!!.get(Calendar.MINUTE)

        // dateCurrent and dateFrom start equal; only dateFrom changes when a from date is picked.
        dateCurrent = getLongDateFormat(mYear, mMonth, mDay)
        dateFrom = getLongDateFormat(mYear, mMonth, mDay)
        fromDate = getAcademiaFormatLongDate(dateFrom!!, mContext)
        binding!!.tvFromDate.text = fromDate

        mYear1 = calendarDefault!!.get(Calendar.YEAR)
        mMonth1 = calendarDefault!!.get(Calendar.MONTH)
        mDay1 = calendarDefault!!.get(Calendar.DAY_OF_MONTH)
        mHour1 = calendarDefault!!.get(Calendar.HOUR_OF_DAY)
        mMinute1 = calendarDefault!!.get(Calendar.MINUTE)

        dateTo = getLongDateFormat(mYear1, mMonth1, mDay1)
        toDate = getAcademiaFormatLongDate(dateTo!!, mContext)
        binding!!.tvToDate.text = toDate
        // Marks the to date as set, so the from-date picker uses it as its maximum.
        isToDateSet = true

        //Set Translation

        binding!!.tvRequesterDetails1.text = translationManager.REQUESTER_DETAILS_KEY
        binding!!.tvRequestAssignedTo1.text = translationManager.ASSIGNED_TO_KEY
        binding!!.tvRequestReason1.text = translationManager.REQUEST_REASON_REMARK_KEY
        binding!!.tvFromDate1.text = translationManager.LEAVE_REQUEST_FROM_DATE_KEY
        binding!!.tvToDate1.text = translationManager.LEAVE_REQUEST_TO_DATE_KEY
        binding!!.tvFromTime1.text = translationManager.LEAVE_REQUEST_FROM_TIME_KEY
        binding!!.tvToTime1.text = translationManager.LEAVE_REQUEST_TO_TIME_KEY
        binding!!.tvMandatory.text = translationManager.MANDATORY_DOCUMENTS_KEY
        binding!!.tvVoluntory.text = translationManager.VOLUNTARY_DOCUMENT_KEY

    }

    /*******
     * Get Calling When Initialize
     */
    private fun populateContents() {
        // Without a connection only a message is shown, and the form stays without requester data,
        // document rules or leave types; nothing retries.
        if (ConnectionDetector.isConnectingToInternet(mContext!!)) {
            showProgressDialog(this)
            // Starts a three-call chain: requesterDetails, then requesterAddBasicDetails, then
            // leaveType. The progress dialog opened here is hidden only by the leaveType branch or
            // by an error or a lost connection in an earlier step.
            OptimizedServerCallAsyncTask(this, this, "requesterDetails").execute()
        } else {
            showLong(mContext, "Please Check Your Internet Connection!")
        }
    }

    /*******
     * On All API Rresonse
     */
    override fun onTaskComplete(response: HashMap<String, String>?) {
        // Every server call made with this activity as listener ends here: callFor names the call
        // and returnResponse carries the body text.
        super.onTaskComplete(response)
        val callFor = response!!["callFor"]
        val returnResponse = response["returnResponse"]
        // A response without callFor cannot be routed, so the progress dialog from the chain is
        // closed and a generic server error shown.
        if (callFor == null) {
            hideProgressDialog()
            showServerErrorDialog()
            return
        }
        when (callFor) {
            "notificationsCount" -> {
                showNotificationCount(returnResponse)
            }

            "requesterDetails" -> {
                try {
                    // optString yields an empty string for a missing key, and that is what
                    // getCorrectedString then receives.
                    val jObject = JSONObject(returnResponse.toString())
                    requesterDetails_dto = RequesterDetails_Dto()
                    val printName = jObject.optString("printName")
                    val mobileNumber = jObject.optString("mobileNumber")
                    val emailId = jObject.optString("emailId")

                    binding!!.tvRequesterName.text = getCorrectedString(printName)
                    requesterDetails_dto!!.requeserName = getCorrectedString(printName)
                    requesterDetails_dto!!.mobileNumber = getCorrectedString(mobileNumber)
                    requesterDetails_dto!!.emailId = getCorrectedString(emailId)
                    val admissionCodes = jObject.optJSONArray("admissionCodes")

                    // isNull(0) is also true for an empty array, so an empty admissionCodes list
                    // leaves the plain name. With printName Name and code X1, the stored name
                    // becomes Name(X1), while the on-screen label keeps Name alone.
                    if (admissionCodes != null && !admissionCodes.isNull(0)) {
                        if (admissionCodes.length() > 0) {
                            var i = 0
                            val len = admissionCodes.length()
                            while (true) {
                                // Each pass reads element 0, so the stored name carries the first
                                // code.
                                val code = admissionCodes[0] as String
                                requesterDetails_dto!!.requeserName =
                                    getCorrectedString("$printName($code)")
                                if (++i >= len) break
                            }
                        }
                    }

                    // Program and batch also take element 0 of their arrays; a missing or empty
                    // array leaves that dto field as it was.
                    val programs = jObject.optJSONArray("programs")
                    if ((programs != null) && (programs.length() > 0)) {
                        var i = 0
                        val len = programs.length()
                        while (true) {
                            val programName = programs[0] as String
                            requesterDetails_dto!!.program = getCorrectedString(programName)
                            if (++i >= len) break
                        }
                    }

                    val batches = jObject.optJSONArray("batches")
                    if ((batches != null) && (batches.length() > 0)) {
                        var i = 0
                        val len = batches.length()
                        while (true) {
                            val batchName = batches[0] as String
                            requesterDetails_dto!!.batch = getCorrectedString(batchName)
                            if (++i >= len) break
                        }
                    }

                    // Second step of the chain, which needs requestId. It runs only after the
                    // requester is parsed, and the progress dialog stays open.
                    if (ConnectionDetector.isConnectingToInternet(mContext!!)) {
                        OptimizedServerCallAsyncTask(
                            this,
                            this,
                            "requesterAddBasicDetails"
                        ).execute(requestId)
                    } else {
                        hideProgressDialog()
                        showLong(mContext, "Please Check Your Internet Connection!")
                    }

                } catch (e: Exception) {
                    // Any failure here ends the chain: the dialog is closed and only a log line is
                    // written, so basic details and leave types are not loaded.
                    e.printStackTrace()
                    hideProgressDialog()
                    showLog(TAG, "" + e.message)
                }
            }

            "requesterAddBasicDetails" -> {
                try {
                    val jObject = JSONObject(returnResponse.toString())
                    // Kept for submitRequestDetails; it is set before documentMandatoryList is
                    // created, so it is never null once that list exists.
                    getJsonData = jObject
                    val assignedTo = jObject.optJSONObject("defaultAssignee")
                    if (assignedTo != null) {
                        val assignedToName = assignedTo.optString("value")
                        // A blank or missing assignee name shows as -.
                        if (!getCorrectedString(assignedToName).equals("", ignoreCase = true))
                            binding!!.tvRequestAssignedTo.text = getCorrectedString(assignedToName)

                        else binding!!.tvRequestAssignedTo.text = "-"

                    } else {
                        binding!!.tvRequestAssignedTo.text = "-"
                    }

                    // Each rule's documentType gives the id and label of one mandatory row, whose
                    // path starts empty.
                    val jsonArray = getJsonData!!.optJSONArray("documentRules")

                    documentMandatoryList = ArrayList()
                    var i = 0
                    // The response must contain documentRules because of the !!; an empty array
                    // gives zero rows.
                    val len = jsonArray!!.length()
                    if (len > 0) {
                        while (true) {
                            val jsonObject = jsonArray.optJSONObject(i)
                            val documentType = jsonObject.optJSONObject("documentType")!!
                            val id = documentType.optInt("id")
                            val value = documentType.optString("value")
                            documentMandatoryList!!.add(MandatoryDocument_Dto(id, value, ""))
                            if (++i >= len) break
                        }
                    }

                    // An empty list hides the mandatory section, and the submit check then passes
                    // with an empty tempList.
                    if (documentMandatoryList != null) {
                        if (documentMandatoryList!!.size > 0) {
                            binding!!.llMandatoryDoc.visibility = View.VISIBLE
                            mandatoryDocumentsAddAdapter =
                                MandatoryDocumentsAddAdapter(
                                    mContext,
                                    documentMandatoryList,
                                    this
                                )
                            binding!!.lvMandatory.adapter = mandatoryDocumentsAddAdapter
                            // The click saves the row in position and selectedDocument before
                            // launching the upload dialog, because the result arrives later in
                            // myMandatoryLauncher.
                            binding!!.lvMandatory.setOnItemClickListener { parent, view, pos, id ->
                                position = pos
                                selectedDocument = documentMandatoryList!![position]
                                val title = selectedDocument!!.value

                                val gotoUploadDialog =
                                    Intent(mContext, MandatoryDocumentDialog::class.java)
                                // The rule's label is passed as the dialog's title.
                                gotoUploadDialog.putExtra("title", title)
                                myMandatoryLauncher.launch(gotoUploadDialog)

                            }
                        } else {
                            binding!!.llMandatoryDoc.visibility = View.GONE
                        }
                    } else {
                        binding!!.llMandatoryDoc.visibility = View.GONE
                    }


                    // Third step of the chain; its branch is the one that closes the progress
                    // dialog.
                    if (ConnectionDetector.isConnectingToInternet(mContext!!)) {
                        OptimizedServerCallAsyncTask(
                            this,
                            this,
                            "leaveType"
                        ).execute()
                    } else {
                        hideProgressDialog()
                        showLong(mContext, "Please Check Your Internet Connection!")
                    }


                } catch (e: JSONException) {
                    // A JSON parse failure closes the dialog and ends the chain before leave types
                    // are requested.
                    e.printStackTrace()
                    hideProgressDialog()
                    showLog(TAG, "" + e.message)
                }
            }

            "notifications2" -> {
                populateNotificationsList(returnResponse)
            }

            "leaveType" -> {
                // Last step of the chain, so the dialog is closed before parsing, whatever the
                // outcome.
                hideProgressDialog()
                try {
                    val jsonObject = JSONObject(returnResponse.toString())
                    val leaveTypeArray = jsonObject.getJSONArray("whatever")
                    // disableSpinner2 is called with true once the array is read, and with false
                    // in the catch.
                    disableSpinner2(binding!!.spnLeaveType, true)
                    leaveTypeList = ArrayList()
                    // Position 0 is a placeholder with id 0, so spinner position n maps to
                    // leaveTypeList[n]. For example, with two server types the list has three
                    // entries, and picking position 2 stores the second type's id.
                    leaveTypeList!!.add(Parent_Dto(0, "Select"))
                    run {
                        var i = 0
                        val len = leaveTypeArray.length()
                        if (len > 0) {
                            while (true) {
                                val leaveTypeObj = leaveTypeArray.optJSONObject(i)
                                val id = leaveTypeObj.optInt("id")
                                val value = leaveTypeObj.optString("value")
                                leaveTypeList!!.add(Parent_Dto(id, value))
                                if (++i >= len) break
                            }
                        }
                    }

                    leaveTypeAdapter = ParentAdapter(mContext, leaveTypeList)
                    binding!!.spnLeaveType.adapter = leaveTypeAdapter
                    leaveTypeAdapter!!.notifyDataSetChanged()

                    binding!!.spnLeaveType.onItemSelectedListener =
                        object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(
                                parent: AdapterView<*>?,
                                view: View?,
                                position: Int,
                                id: Long
                            ) {
                                // Closes the keyboard left open from the remark field before the
                                // choice is stored.
                                hideKeyboard(this@AddLeaveRequestActivity)
                                val leaveType: Parent_Dto = leaveTypeList!![position]
                                leaveTypeId = leaveType.id
                            }

                            override fun onNothingSelected(parent: AdapterView<*>?) {}
                        }

                } catch (e: Exception) {
                    e.printStackTrace()
                    showLog(TAG, "" + e.message)
                    disableSpinner2(binding!!.spnLeaveType, false)
                }
            }
        }
    }

    /*******
     * All Listener
     */
    override fun onClick(v: View?) {
        // super sees the click first; this method then handles only the ids registered in
        // Initialize.
        super.onClick(v)
        when (v!!.id) {
            R.id.rlRequesterDetails -> {
                showRequesterDetailsDialog()
            }

            R.id.tvFromDate -> {
                hideKeyboard(this)
                // Picking updates both the timestamp used on submit and the label, and the picker
                // reopens at the last picked date.
                val datePicker =
                    DatePickerDialog(
                        this,
                        R.style.DatePickerTheme,
                        { v12, year, monthOfYear, dayOfMonth ->
                            mYear = year
                            mMonth = monthOfYear
                            mDay = dayOfMonth
                            dateFrom = getLongDateFormat(mYear, mMonth, mDay)
                            fromDate = getAcademiaFormatLongDate(dateFrom!!, mContext)
                            binding!!.tvFromDate.text = fromDate

                        },
                        mYear,
                        mMonth,
                        mDay
                    )
                // The allowed range runs from today to the current to date, so the from date
                // cannot pass dateTo. For example, with dateTo on the 20th, later days are greyed
                // out.
                datePicker.datePicker.minDate = dateCurrent!!
                if (isToDateSet) datePicker.datePicker.maxDate = dateTo!!
                datePicker.setTitle("")
                datePicker.show()
            }

            R.id.tvFromTime -> {
                hideKeyboard(this)
                // The false argument opens the picker in 12-hour mode, matching the AM/PM label
                // built below.
                val timepicker: TimePickerDialog = TimePickerDialog(
                    this,
                    R.style.DatePickerTheme,
                    { v1: TimePicker?, hourOfDay: Int, minute: Int ->
                        // 12-hour value for the label; the calendar takes the picked hour
                        var hour = hourOfDay
                        // Example: 0 becomes 12 AM, 13 becomes 1 PM, and 12 stays 12 PM.
                        if (hour == 0) {
                            hour += 12
                            format = "AM"
                        } else if (hour == 12) {
                            format = "PM"
                        } else if (hour > 12) {
                            hour -= 12
                            format = "PM"
                        } else {
                            format = "AM"
                        }
                        // The 00 pattern pads to two digits, so 21:05 shows as 09:05 PM.
                        val formatter: NumberFormat = DecimalFormat("00")
                        // The calendar keeps today's date and the current seconds; only the hour
                        // and minute come from the picker.
                        val c = Calendar.getInstance()
                        c[Calendar.HOUR_OF_DAY] = hourOfDay
                        c[Calendar.MINUTE] = minute
                        timeFrom = c.getTimeInMillis()

                        // Submit appends this label to the from date, not timeFrom.
                        binding!!.tvFromTime.text =
                            formatter.format(hour.toLong()) + ":" + formatter.format(minute.toLong()) + " " + format
                    },
                    mHour,
                    mMinute,
                    false
                )
                timepicker.setTitle("")
                timepicker.show()
            }

            // Picking sets isToDateSet again; it is already true from Initialize.
            R.id.tvToDate -> {
                hideKeyboard(this)
                val datePicker = DatePickerDialog(
                    this,
                    R.style.DatePickerTheme,
                    { v13, year, monthOfYear, dayOfMonth ->
                        mYear1 = year
                        mMonth1 = monthOfYear
                        mDay1 = dayOfMonth
                        dateTo = getLongDateFormat(mYear1, mMonth1, mDay1)
                        toDate = getAcademiaFormatLongDate(dateTo!!, mContext)
                        binding!!.tvToDate.text = toDate
                        isToDateSet = true

                    },
                    mYear1,
                    mMonth1,
                    mDay1
                )
                // tvFromDate is filled in Initialize, so the minimum is normally dateFrom, which
                // keeps the to date on or after the from date.
                if (binding!!.tvFromDate.text.isEmpty()) {
                    datePicker.datePicker.minDate = dateCurrent!!
                } else {
                    datePicker.datePicker.minDate = dateFrom!!
                }
                datePicker.setTitle("")
                datePicker.show()
            }

            R.id.tvToTime -> {
                hideKeyboard(this)
                val timepicker = TimePickerDialog(
                    this,
                    R.style.DatePickerTheme,
                    { v1: TimePicker?, hourOfDay: Int, minute: Int ->
                        // 12-hour value for the label; the calendar takes the picked hour
                        var hour = hourOfDay
                        // Same 12-hour mapping as the from-time picker; the picked time goes to timeTo.
                        if (hour == 0) {
                            hour += 12
                            format = "AM"
                        } else if (hour == 12) {
                            format = "PM"
                        } else if (hour > 12) {
                            hour -= 12
                            format = "PM"
                        } else {
                            format = "AM"
                        }
                        val formatter: NumberFormat = DecimalFormat("00")
                        val c = Calendar.getInstance()
                        c[Calendar.HOUR_OF_DAY] = hourOfDay
                        c[Calendar.MINUTE] = minute
                        // Kept in timeTo; submit reads the tvToTime label, so picking 00:30 sends
                        // 12:30 AM.
                        timeTo = c.getTimeInMillis()

                        binding!!.tvToTime.text =
                            formatter.format(hour.toLong()) + ":" + formatter.format(minute.toLong()) + " " + format
                    },
                    mHour1,
                    mMinute1,
                    false
                )
                timepicker.setTitle("")
                timepicker.show()
            }

            // updateIcon disables this button once five voluntary documents are listed, so clicks
            // stop reaching here at that point.
            R.id.ivAdd -> {
                val gotoVoluntaryDialog = Intent(mContext, VoluntaryDocumentDialog::class.java)
                myVoluntaryLauncher.launch(gotoVoluntaryDialog)
            }

            R.id.btnSubmit -> {
                // Checks run in order, remark first and then uploads; the first failure shows a
                // message and returns without submitting.
                val remark = binding!!.etRemark.text.toString()
                if (remark.trim().isEmpty()) {
                    showLong(mContext, "Please enter remark")
                    binding!!.etRemark.requestFocus()
                    return
                }
                // Submit requires one tempList entry per mandatory rule. A row enters tempList on
                // its first upload and leaves it on remove, so the counts match only when every
                // row has a document.
                if (documentMandatoryList?.size != tempList.size) {
                    showLong(mContext, "Please upload all mandatory documents")
                    return
                }
                firebaseEventLog("LEAVE_REQUEST_APPLY")
                // getJsonData is set whenever the list check above can pass.
                submitRequestDetails(getJsonData!!)
            }
        }
    }


    /*******
     * Activity Launcher
     */
    private val myMandatoryLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode != RESULT_OK) return@registerForActivityResult
        // Runs only for RESULT_OK, and the returned intent must carry a path extra.
        val data = result.data
        val path = data!!.getStringExtra("path")
        // Writes into the row object saved at click time; storing it back at position keeps the
        // list and that object in step.
        selectedDocument!!.isShowDocName = true
        selectedDocument!!.path = path
        documentMandatoryList!![position] = selectedDocument!!
        // The contains check keeps one tempList entry per row when a document is replaced, so the
        // count still matches the rules.
        if (!tempList.contains(selectedDocument!!)) tempList.add(selectedDocument!!)

        // A new adapter over the same list makes the row redraw with its document shown.
        mandatoryDocumentsAddAdapter =
            MandatoryDocumentsAddAdapter(mContext, documentMandatoryList, this)
        binding!!.lvMandatory.adapter = mandatoryDocumentsAddAdapter
        mandatoryDocumentsAddAdapter!!.notifyDataSetChanged()
    }

    private val myVoluntaryLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode != RESULT_OK) return@registerForActivityResult
        val data = result.data
        // Each OK result appends one entry with the returned name and path; there is no duplicate
        // check.
        val path = data!!.getStringExtra("path")
        val docName = data.getStringExtra("docName")
        documentVoluntaryList.add(VoluntaryDocument_Dto(docName, path))

        // Called after adding, so the fifth document disables the add button.
        updateIcon(documentVoluntaryList)

        lVoluntaryDocumentsAdapter =
            LVoluntaryDocumentsAdapter(mContext, documentVoluntaryList, this)
        binding!!.lvVoluntary.adapter = lVoluntaryDocumentsAdapter
        lVoluntaryDocumentsAdapter!!.notifyDataSetChanged()
    }

    /************
     * Submit Add Request APi Call
     */
    private fun submitRequestDetails(jsonObject: JSONObject) {
        // The whole body is built before the progress dialog appears. Both requester and enteredBy
        // use the stored user id.
        val request = JSONObject()
        try {
            request.put("id", JSONObject.NULL)
            request.put("version", 0)
            val enteredBy = JSONObject()
            enteredBy.put("id", sharedPrefrenceManager.userIDFromKey)
            request.put("enteredBy", enteredBy)
            request.put("requesterType", "STUDENT")
            val requester = JSONObject()
            requester.put("id", sharedPrefrenceManager.userIDFromKey)
            requester.put("code", sharedPrefrenceManager.userCodeFromKey)
            request.put("requester", requester)
            // One converted timestamp serves as requestDate and as every mandatory document's
            // submissionDate.
            val requestDate = convertTimestampToDate2(System.currentTimeMillis())
            request.put("requestDate", requestDate)
            request.put("remarks", binding!!.etRemark.text.toString()
                .trim())
            request.put("comment", "")
            request.put("isWithdrawn", false)

            //service group config
            var assignedTo: JSONObject? = null
            var defaultApprover: JSONObject? = null
            // Each pass overwrites both values, so the last config in the array wins, and a config
            // lacking a key resets that value to null. With two configs, only the second one's
            // assignee and approver are sent.
            val serviceRequestProgramGroupConfig =
                jsonObject.optJSONArray("serviceRequestProgramGroupConfig")
            if (serviceRequestProgramGroupConfig != null) {
                var i = 0
                val len = serviceRequestProgramGroupConfig.length()
                if (len > 0) {
                    while (true) {
                        val config = serviceRequestProgramGroupConfig.optJSONObject(i)
                        assignedTo = config.optJSONObject("defaultAssignee")
                        defaultApprover = config.optJSONObject("defaultApprover")
                        if (++i >= len) break
                    }
                }
            }

            val serviceRequestSetting = JSONObject()
            // optString turns a numeric id into its text and a missing id into an empty string.
            serviceRequestSetting.put("id", jsonObject.optString("id"))
            // Absent values are sent as explicit JSON null rather than left out.
            if (assignedTo != null) serviceRequestSetting.put("defaultAssignee", assignedTo)
            else serviceRequestSetting.put("defaultAssignee", JSONObject.NULL)
            if (defaultApprover != null) serviceRequestSetting.put(
                "defaultApprover",
                defaultApprover
            )
            else serviceRequestSetting.put("defaultApprover", JSONObject.NULL)
            request.put("serviceRequestSetting", serviceRequestSetting)

            //documents
            val documents = JSONArray()
            // Sends every mandatory row once. With len as size minus one, two rows give len 1: i 0
            // and i 1 are written, then 1 >= 1 breaks.
            if (documentMandatoryList != null) {
                if (documentMandatoryList!!.size > 0) {
                    run {
                        var i = 0
                        val len = documentMandatoryList!!.size - 1
                        if (len >= 0) {
                            while (true) {
                                val doc = JSONObject()
                                doc.put("isElectronic", true)
                                doc.put("isInspectionRequired", false)
                                // The submit check has made sure each row's path was filled by an
                                // upload.
                                doc.put("path", documentMandatoryList!![i].path)
                                doc.put("submissionDate", requestDate)
                                doc.put("type", "EXT_DOCUMENT")
                                val docType = JSONObject()
                                docType.put("id", documentMandatoryList!![i].id)
                                doc.put("documentType", docType)
                                doc.put("validTillDate", "")
                                documents.put(doc)
                                if (i++ >= len) break
                            }
                        }
                    }
                }
            }
            request.put("documents", documents)

            //voluntoryDocuments
            val voluntaryDocuments = JSONArray()
            // Same loop shape for voluntary documents, each sent as name, path and type DOCUMENT;
            // an empty list sends an empty array.
            if (documentVoluntaryList.size > 0) {
                var i = 0
                val len = documentVoluntaryList.size - 1
                if (len >= 0) {
                    while (true) {
                        val voluntaryObj = JSONObject()
                        voluntaryObj.put("name", documentVoluntaryList[i].value)
                        voluntaryObj.put("path", documentVoluntaryList[i].path)
                        voluntaryObj.put("type", "DOCUMENT")
                        voluntaryDocuments.put(voluntaryObj)
                        if (i++ >= len) break
                    }
                }
            }
            request.put("voluntaryDocuments", voluntaryDocuments)

            //followUpDetails
            request.put("followupDetails", JSONObject.NULL)

            // approvalDetails
            request.put("approvalDetails", JSONObject.NULL)

            // details
            val details = JSONObject()
            // Unlike the request's null id and version 0, these are sent as empty strings.
            details.put("id", "")
            details.put("version", "")
            details.put("assignee", JSONObject.NULL)
            var dateFromValue = ""
            // Only a nonzero dateFrom is converted and sent, and the converted text is reused as
            // the prefix of fromTime.
            if (dateFrom != 0L) {
                dateFromValue = convertTimestampToDate2(dateFrom!!)
                details.put("fromDate", dateFromValue)
            }

            var dateToValue = ""
            if (dateTo != 0L) {
                dateToValue = convertTimestampToDate2(dateTo!!)
                details.put("toDate", dateToValue)
            }

            // With no time picked, fromTime is the date followed by the word undefined; otherwise
            // it is the date followed by the label, such as 09:05 AM.
            if (binding!!.tvFromTime.text.toString().trim().isEmpty()) {
                details.put(
                    "fromTime",
                    "$dateFromValue undefined"
                )
            } else
                details.put(
                    "fromTime",
                    "$dateFromValue " + binding!!.tvFromTime.text.toString().trim())

            // Same rule for toTime, using the to date and the tvToTime label.
            if (binding!!.tvToTime.text.toString().trim().isEmpty()) {
                details.put("toTime", "$dateToValue undefined")

            } else
                details.put(
                    "toTime",
                    "$dateToValue " + binding!!.tvToTime.text.toString().trim())

            // leave Type
            if (leaveTypeId != 0) {
                // A chosen leave type goes as an object holding its id; the placeholder sends
                // studentLeaveType as null.
                val leaveType = JSONObject()
                leaveType.put("id", leaveTypeId)
                details.put("studentLeaveType", leaveType)
            } else {
                details.put("studentLeaveType", JSONObject.NULL)
            }

            request.put("detail", details)

            showLog(TAG, "" + request)
            val api = "https://erp.example/rest/leaveServiceRequest"
            val accessToken = sharedPrefrenceManager.accessTokenFromKey
            // The header value is the stored token type, a space, then the access token.
            val auth_token = sharedPrefrenceManager.tokenTypeFromKey + " " + accessToken
            // Shown only once the body is built; the success and error callbacks each close it.
            showProgressDialog(mContext)
            AndroidNetworking.post(api)
                .addHeaders("Authorization", auth_token)
                .addHeaders("Content-Type", "application/json")
                .addJSONObjectBody(request)
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(object : StringRequestListener {
                    // Any response text counts as success: a message is shown,
                    // AcademiaApp.IS_UPDATE is set true and the screen closes.
                    override fun onResponse(response: String) {
                        showLog("Submit Response: ", response)
                        hideProgressDialog()

                        showLong(
                            mContext,
                            getString(R.string.leave_request_submitted_successfully)
                        )

                        AcademiaApp.IS_UPDATE = true
                        finish()
                    }

                    // The first entry from errorList supplies the message from its key field; an
                    // empty list falls back to the translated server error.
                    override fun onError(anError: ANError) {
                        hideProgressDialog()
                        firebaseEventLog("RAISE_REQUEST_FAIL")
                        val jsonArray = errorList(anError.errorBody)
                        if (jsonArray.length() > 0) {
                            val jObj = jsonArray.getJSONObject(0)
                            if (jObj != null) {
                                val msg = jObj.optString("key")
                                showLong(mContext, msg)
                            }
                        } else {
                            showLong(mContext, translationManager.SERVER_ERROR_MESSAGE_KEY)
                        }
                    }
                })
        } catch (e: Exception) {
            // An exception while building the body ends here, so nothing is posted.
            e.printStackTrace()
            hideProgressDialog()
            showLong(mContext, getString(R.string.something_went_wrong))
            firebaseEventLog("RAISE_REQUEST_FAIL")
        }
    }

    /**************
     * Popup Requester Details
     */
    private fun showRequesterDetailsDialog() {
        // Built fresh on every tap, without a title and not cancelable, so only the close icon
        // dismisses it.
        val dialog = Dialog(mContext!!)
        val view = layoutInflater.inflate(R.layout.leave_requester_details_dialog, null)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val titleTextView = view.findViewById<TextView>(R.id.titleTextView)
        val ivClose = view.findViewById<AppCompatImageView>(R.id.ivClose)
        val tvRequesterName1 =
            view.findViewById<TextView>(R.id.tvRequesterName1)
        val tvBatch1 = view.findViewById<TextView>(R.id.tvBatch1)
        val tvProgram1 = view.findViewById<TextView>(R.id.tvProgram1)
        val tvEmailId1 = view.findViewById<TextView>(R.id.tvEmailId1)
        val tvMobileNumber1 =
            view.findViewById<TextView>(R.id.tvMobileNumber1)

        //Set Translation
        titleTextView.text = translationManager.REQUESTER_DETAILS_KEY.uppercase()
        tvRequesterName1.text = translationManager.REQUESTER_NAME_KEY
        tvBatch1.text = translationManager.BATCH_KEY
        tvProgram1.text = translationManager.PROGRAM_KEY
        tvEmailId1.text = translationManager.EMAILID_KEY
        tvMobileNumber1.text = translationManager.MOBILE_NUMBER_KEY

        val tvRequesterName = view.findViewById<TextView>(R.id.tvRequesterName)
        val tvBatch = view.findViewById<TextView>(R.id.tvBatch)
        val tvProgram = view.findViewById<TextView>(R.id.tvProgram)
        val tvEmailId = view.findViewById<TextView>(R.id.tvEmailId)
        val tvMobileNumber = view.findViewById<TextView>(R.id.tvMobileNumber)
        //set Data
        if (requesterDetails_dto != null) {
            val requesterName = getCorrectedString(requesterDetails_dto!!.requeserName)
            val batch = getCorrectedString(requesterDetails_dto!!.batch)
            val program = getCorrectedString(requesterDetails_dto!!.program)
            val emailId = getCorrectedString(requesterDetails_dto!!.emailId)
            val mobileNumber = getCorrectedString(requesterDetails_dto!!.mobileNumber)
            if (!requesterName.equals("", true)) tvRequesterName.text = requesterName
            else tvRequesterName.text = "-"
            if (!batch.equals("", true)) tvBatch.text = batch
            else tvBatch.text = "-"
            if (!program.equals("", true)) tvProgram.text = program
            else tvProgram.text = "-"
            if (!emailId.equals("", true)) tvEmailId.text = emailId
            else tvEmailId.text = "-"
            if (!mobileNumber.equals("", true)) tvMobileNumber.text = mobileNumber
            else tvMobileNumber.text = "-"
        }
        ivClose.setOnClickListener { view -> dialog.dismiss() }
        // The width and height are copied into new attributes and applied after show(), so the
        // dialog spans the screen width.
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog.show()
        dialog.window!!.attributes = lp
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Home goes through onBackPressed, so it shows the same confirmation as the back key.
            android.R.id.home -> onBackPressed()
            R.id.dashboardMenu -> {
                val dashBoardIntent = Intent(this, DashboardActivity::class.java)
                // Clearing the task leaves the dashboard as the only activity.
                dashBoardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(dashBoardIntent)
                finish()
            }
            R.id.refresh -> {
                firebaseEventLog("REFRESH")
                getNotifications()
            }
        }
        // Every branch still returns super's result.
        return super.onOptionsItemSelected(item)
    }


    /**
     * Does not call super, so back leaves the screen only through the confirmation's positive
     * button.
     */
    override fun onBackPressed() {
        showPopup()
    }

    private fun showPopup() {
        // The first listener is the positive action, which dismisses, applies the slide animation
        // and finishes; the second only dismisses.
        ProjectUtils.showDialog(
            mContext,
            "",
            getString(R.string.confirmation_message),
            { dialog: DialogInterface, id: Int ->
                dialog.dismiss()
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
                finish()
            }, { dialog: DialogInterface, id: Int ->
                dialog.dismiss()
            }, false
        )
    }

    /**
     * Called by the mandatory adapter. Clearing the path and dropping the row from tempList makes
     * submit ask for that upload again.
     */
    override fun onClickRemove(pos: Int, dto: MandatoryDocument_Dto?) {
        dto!!.isShowDocName = false
        dto.path = ""
        documentMandatoryList!![pos] = dto
        tempList.remove(dto)

        mandatoryDocumentsAddAdapter =
            MandatoryDocumentsAddAdapter(mContext, documentMandatoryList, this)
        binding!!.lvMandatory.adapter = mandatoryDocumentsAddAdapter
        mandatoryDocumentsAddAdapter!!.notifyDataSetChanged()
    }

    /**
     * With four entries the add button stays active; at five or more it greys out and stops taking
     * clicks.
     */
    fun updateIcon(documentVoluntaryList: ArrayList<VoluntaryDocument_Dto>) {
        if (documentVoluntaryList.size < 5) {
            binding!!.ivAdd.setImageResource(R.drawable.ic_plus_active)
            binding!!.ivAdd.isEnabled = true
        } else {
            binding!!.ivAdd.setImageResource(R.drawable.ic_plus_inactive)
            binding!!.ivAdd.isEnabled = false
        }
    }


}
