/*
 * Lets a student fill in and submit a hostel leave request. On start it makes three server calls
 * in a row through OptimizedServerCallAsyncTask, and onTaskComplete routes each result by its
 * "callFor" key to fill in, in turn, the requester info, the assignee and mandatory document
 * slots, and the leave types. The date and time pickers keep the chosen dates as millis in
 * dateFrom and dateTo and the times as field text. Two activity-result launchers fill the
 * mandatory slots, tracked in tempList, and the voluntary list. Submit checks the remark and that
 * every mandatory slot has a file, then builds a JSON body from the saved basic-details response
 * and the form, and posts it. Success sets AcademiaApp.IS_UPDATE and closes the screen.
 */
package com.oblaro.academiarru.Modules.MyRequest.Others.HostelLeaveRequest

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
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
import com.oblaro.academiarru.Modules.MyRequest.Others.Adapters.HLVoluntaryDocumentsAdapter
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
import com.oblaro.academiarru.Utils.ProjectUtils.disableSpinner2
import com.oblaro.academiarru.Utils.ProjectUtils.getCorrectedString
import com.oblaro.academiarru.Utils.ProjectUtils.getLongDateFormat
import com.oblaro.academiarru.Utils.ProjectUtils.hideKeyboard
import com.oblaro.academiarru.Utils.ProjectUtils.showDialog
import com.oblaro.academiarru.Utils.ProjectUtils.showLog
import com.oblaro.academiarru.Utils.ProjectUtils.showLong
import com.oblaro.academiarru.databinding.LeaveRequestHostelActivityBinding

import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements MandatoryDocumentsAddAdapter.RemoveItem so the mandatory-document adapter can call
 * onClickRemove. Views register `this` as their click listener, so every tap arrives in the
 * overridden onClick.
 */
class AddHostelLeaveRequestActivity : BaseActivity(),
    MandatoryDocumentsAddAdapter.RemoveItem {

    private var mContext: Context? = null
    /**
     * Taken once in initialize. It seeds both date pickers and both time pickers with the moment
     * the screen opened.
     */
    var calendarDefault: Calendar? = null
    /**
     * Today's date as millis from getLongDateFormat. It is the lowest date the from-date picker
     * allows, and the fallback minimum for the to-date picker.
     */
    var dateCurrent: Long? = null
    /**
     * The last from-date picked, used to reopen the picker on that date. mHour and mMinute are
     * only set in initialize, so the start-time picker always opens at the time the screen was
     * created.
     */
    var mYear: Int = 0
    var mMonth: Int = 0
    var mDay: Int = 0
    var mHour: Int = 0
    var mMinute: Int = 0
    /**
     * Same role as the fields above, for the to-date picker and the end-time picker.
     */
    var mYear1: Int = 0
    var mMonth1: Int = 0
    var mDay1: Int = 0
    var mHour1: Int = 0
    var mMinute1: Int = 0
    /**
     * AM/PM suffix shared by both time-picker callbacks. Each callback writes it just before
     * building its own label.
     */
    var format: String? = null
    /**
     * Chosen dates as millis. submitRequestDetails converts them with convertTimestampToDate2 for
     * the "fromDate" and "toDate" keys.
     */
    var dateFrom: Long? = null
    var dateTo: Long? = null
    /**
     * Set by the time callbacks from a Calendar for the current day with the picked hour and
     * minute.
     */
    var timeFrom: Long? = null
    var timeTo: Long? = null
    var binding: LeaveRequestHostelActivityBinding? = null
    /**
     * Read from the "requestId" intent extra and passed as the argument of the
     * "requesterAddHostelBasicDetails" call.
     */
    var requestId: String = ""
    var requesterDetails_dto: RequesterDetails_Dto? = null
    var mandatoryDocumentsAddAdapter: MandatoryDocumentsAddAdapter? = null
    /**
     * One slot per document rule from the basic-details response. Each path starts empty and is
     * filled by myMandatoryLauncher or cleared by onClickRemove.
     */
    var documentMandatoryList: ArrayList<MandatoryDocument_Dto>? = null
    /**
     * Together with position, records the row the user tapped last. myMandatoryLauncher writes the
     * returned path into this object at that index.
     */
    var selectedDocument: MandatoryDocument_Dto? = null
    /**
     * The whole basic-details response. Submit reads "hostelServiceRequestSetting" from it, so it
     * must be set before the submit button can build a body.
     */
    var getJsonData: JSONObject? = null
    var position: Int = 0
    /**
     * Once true, the from-date picker gets dateTo as its maximum. initialize sets it to true, so
     * that cap applies from the first opening.
     */
    var isToDateSet: Boolean = false
    /**
     * The mandatory slots that currently have a file. Submit compares its size with
     * documentMandatoryList's size.
     */
    var tempList: ArrayList<MandatoryDocument_Dto> = ArrayList<MandatoryDocument_Dto>()
    /**
     * Voluntary documents in the order they were added. updateIcon disables the add button once
     * the list holds five.
     */
    var documentVoluntaryList: ArrayList<VoluntaryDocument_Dto> = ArrayList()
    var hlVoluntaryDocumentsAdapter: HLVoluntaryDocumentsAdapter? = null
    var fromDate : String = ""
    var toDate : String = ""
    /**
     * Room id as a string, taken from the requester-details "room" object and sent as
     * "hostelRoomAllotmentId". It stays empty if that object is absent.
     */
    var roomId: String = ""
    private val TAG: String = "AddHostelLeaveRequestActivity"
    /**
     * Index 0 is a placeholder with id 0, so spinner positions line up with list indices.
     */
    var leaveTypeList: ArrayList<Parent_Dto>? = null
    var leaveTypeAdapter: ParentAdapter? = null
    /**
     * Id of the chosen leave type. 0 means the placeholder is selected, and submit then sends JSON
     * null.
     */
    var leaveTypeId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // binding is assigned before initialize because every later access uses binding!!.
        binding = LeaveRequestHostelActivityBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        showLog(TAG, "onCreate")
        // Set before initialize, which passes mContext to the date formatter and the connection
        // check.
        mContext = this
        initialize()
        // The caller must supply "requestId"; without it the !! throws here. It is read before
        // populateContents starts the call chain that uses it.
        requestId = intent.getStringExtra("requestId")!!
        populateContents()
    }

    /**
     * Sets up the toolbar, registers click listeners, sets both dates to today and fills the
     * localised labels. It runs before any server data arrives.
     */
    private fun initialize() {
        binding!!.includeTB.groupToolbar.setTitle(
            this.getString(R.string.hostel_leave_request).uppercase(Locale.ROOT)
        )
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)

        // The theme colour is applied to the toolbar only when the global Flags.COLOR_FLAG is set.
        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorPrimary, binding!!.includeTB.groupToolbar)
        }

        // Each of these views sends its click to onClick, which switches on the view id.
        binding?.rlRequesterDetails?.setOnClickListener(this)
        binding?.tvFromDate?.setOnClickListener(this)
        binding?.tvToDate?.setOnClickListener(this)
        binding?.tvFromTime?.setOnClickListener(this)
        binding?.tvToTime?.setOnClickListener(this)
        binding?.ivAdd?.setOnClickListener(this)
        binding?.btnSubmit?.setOnClickListener(this)

        calendarDefault = Calendar.getInstance()
        mYear = calendarDefault!!.get(Calendar.YEAR)
        mMonth = calendarDefault!!.get(Calendar.MONTH)
        mDay = calendarDefault!!.get(Calendar.DAY_OF_MONTH)
        mHour = calendarDefault!!.get(Calendar.HOUR_OF_DAY)
        mMinute = calendarDefault!!.get(Calendar.MINUTE)

        dateCurrent = getLongDateFormat(mYear, mMonth, mDay)

        // The start date defaults to today, and its display text comes from
        // getAcademiaFormatLongDate.
        dateFrom = getLongDateFormat(mYear, mMonth, mDay)
        fromDate = ProjectUtils.getAcademiaFormatLongDate(dateFrom!!,mContext)
        binding?.tvFromDate?.setText(fromDate)

        mYear1 = calendarDefault!!.get(Calendar.YEAR)
        mMonth1 = calendarDefault!!.get(Calendar.MONTH)
        mDay1 = calendarDefault!!.get(Calendar.DAY_OF_MONTH)
        mHour1 = calendarDefault!!.get(Calendar.HOUR_OF_DAY)
        mMinute1 = calendarDefault!!.get(Calendar.MINUTE)

        // The end date also defaults to today. The starting range is one day: for example, opening
        // on the 5th shows the 5th in both fields, and the from-date picker can pick only the 5th
        // until a later end date is chosen.
        dateTo = getLongDateFormat(mYear1, mMonth1, mDay1)
        toDate = ProjectUtils.getAcademiaFormatLongDate(dateTo!!,mContext)
        binding?.tvToDate?.setText(toDate)
        isToDateSet = true

        // The labels come from translationManager, which must be non-null by now or these !!
        // throw.
        binding!!.tvRequesterDetails1.text = translationManager!!.REQUESTER_DETAILS_KEY
        binding!!.tvRequestAssignedTo1.text = translationManager!!.ASSIGNED_TO_KEY
        binding!!.tvRequestReason1.text = translationManager!!.REQUEST_REASON_REMARK_KEY
        binding!!.tvFromDate1.text = translationManager!!.LEAVE_REQUEST_FROM_DATE_KEY
        binding!!.tvToDate1.text = translationManager!!.LEAVE_REQUEST_TO_DATE_KEY
        binding!!.tvFromTime1.text = translationManager!!.LEAVE_REQUEST_FROM_TIME_KEY
        binding!!.tvToTime1.text = translationManager!!.LEAVE_REQUEST_TO_TIME_KEY
        binding!!.tvMandatory.text = translationManager!!.MANDATORY_DOCUMENTS_KEY
        binding!!.tvVoluntory.text = translationManager!!.VOLUNTARY_DOCUMENT_KEY

    }

    /**
     * This starts a chain of calls: requesterDetails, then requesterAddHostelBasicDetails, then
     * leaveType. Each step is started from the previous one's handler in onTaskComplete. The
     * progress dialog shown here is hidden only when leaveType arrives or when a step fails or
     * finds no connection.
     */
    private fun populateContents() {
        // With no connection, no call is made and no progress dialog is shown, so the screen keeps
        // only the defaults from initialize.
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            showProgressDialog(this)
            OptimizedServerCallAsyncTask(this, this, "requesterDetails").execute()
        } else {
            showLong(mContext, "Please Check Your Internet Connection!")
        }
    }

    /**
     * Receives every OptimizedServerCallAsyncTask result as a map holding "callFor" (which call it
     * was) and "returnResponse" (the body). The three chain steps each start the next one on
     * success, and the notification results go to the base-class helpers.
     */
    override fun onTaskComplete(result: HashMap<String, String?>?) {
        super.onTaskComplete(result)
        val callFor = result!!["callFor"]
        val returnResponse = result["returnResponse"]
        if (callFor != null) {
            when (callFor) {
                "requesterDetails" -> {
                    try {
                        // A null response becomes the text "null", which JSONObject cannot parse.
                        // The exception lands in the catch below, which ends the chain.
                        val jObjData = JSONObject(returnResponse.toString())
                        requesterDetails_dto = RequesterDetails_Dto()
                        val mName = jObjData.optString("printName")
                        val mMobile = jObjData.optString("mobileNumber")
                        val mEmail = jObjData.optString("emailId")
                        val building = jObjData.optString("building")

                        // The screen shows the plain name. The stored name, used in the details
                        // dialog, may get an admission code added below.
                        binding!!.tvRequesterName.text = getCorrectedString(mName)
                        binding!!.tvBuildingName.text = getCorrectedString(building)

                        requesterDetails_dto!!.requeserName = getCorrectedString(mName)
                        requesterDetails_dto!!.mobileNumber = getCorrectedString(mMobile)
                        requesterDetails_dto!!.emailId = getCorrectedString(mEmail)

                        // A missing "admissionCodes" array leaves the plain name. When present,
                        // the name becomes "name(code)", for example "Asha(A12)".
                        val jAdmissionCodes = jObjData.optJSONArray("admissionCodes")
                        if (jAdmissionCodes != null && !jAdmissionCodes.isNull(0)) {
                            for (k in 0 until jAdmissionCodes.length()) {
                                // Each pass reads index 0, so the stored name always carries the
                                // first code, whatever the array's length.
                                val admissionCode = jAdmissionCodes[0] as String
                                requesterDetails_dto!!.requeserName =
                                    getCorrectedString("$mName($admissionCode)")
                            }
                        }

                        // As with the admission codes, each pass reads index 0, so only the first
                        // program is kept. An empty or missing array leaves program unset.
                        val jPrograms = jObjData.optJSONArray("programs")
                        if (jPrograms != null) {
                            if (jPrograms.length() > 0) {
                                for (k in 0 until jPrograms.length()) {
                                    val mProgram = jPrograms[0] as String
                                    requesterDetails_dto!!.program = getCorrectedString(mProgram)
                                }
                            }
                        }

                        // Same rule for batches: only the first entry is kept.
                        val jBatches = jObjData.optJSONArray("batches")
                        if (jBatches != null) {
                            if (jBatches.length() > 0) {
                                for (k in 0 until jBatches.length()) {
                                    val mBatch = jBatches[0] as String
                                    requesterDetails_dto!!.batch = getCorrectedString(mBatch)
                                }
                            }
                        }

                        // The hostel's "value" field is displayed, and "-" is shown when the
                        // object is absent.
                        val jHostel = jObjData.optJSONObject("hostel")
                        if (jHostel != null) {
                            val hostelName = jHostel.optString("value")
                            binding!!.tvHostelName.text = getCorrectedString(hostelName)
                        } else {
                            binding!!.tvHostelName.text = "-"
                        }

                        val jRoom = jObjData.optJSONObject("room")
                        if (jRoom != null) {
                            // optInt returns 0 when "id" is missing, so a room object without an
                            // id gives roomId "0" rather than an empty string.
                            roomId = jRoom.optInt("id").toString()
                            val roomNo = jRoom.optString("value")
                            binding!!.tvRoomNumber.text = getCorrectedString(roomNo)
                        } else {
                            binding!!.tvRoomNumber.text = "-"
                        }

                        // Second step of the chain. The progress dialog stays up because the
                        // leaveType step hides it.
                        if (ConnectionDetector.isConnectingToInternet(mContext)) {
                            OptimizedServerCallAsyncTask(this, this, "requesterAddHostelBasicDetails").execute(
                                requestId
                            )
                        } else {
                            hideProgressDialog()
                            showLong(mContext, "Please Check Your Internet Connection!")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        hideProgressDialog()
                        showLog(TAG, "" + e.message)
                    }
                }
                "requesterAddHostelBasicDetails" ->{
                    try {
                        val jObjData = JSONObject(returnResponse.toString())
                        // Kept for submitRequestDetails, which takes the service-request settings
                        // from it.
                        getJsonData = jObjData

                        val jAssignedTO = jObjData.optJSONObject("defaultAssignee")
                        if (jAssignedTO != null) {
                            val assigneeName = jAssignedTO.optString("value")
                            // An assignee whose corrected name is empty is shown as "-", the same
                            // as a missing assignee object.
                            if (!(getCorrectedString(assigneeName).equals("", true))) {
                                binding!!.tvRequestAssignedTo.text = getCorrectedString(assigneeName)
                            } else {
                                binding!!.tvRequestAssignedTo.text = "-"
                            }
                        } else {
                            binding!!.tvRequestAssignedTo.text = "-"
                        }

                        //Document get
                        val documentRules = jObjData.optJSONArray("documentRules")
                        documentMandatoryList = ArrayList()
                        // Each rule adds one slot holding the document type id, its name and an
                        // empty path. An empty path means nothing has been uploaded for it.
                        for (i in 0..documentRules!!.length() - 1) {
                            val dRuleDetails = documentRules.optJSONObject(i)
                            val dRules = dRuleDetails!!.optJSONObject("documentType")
                            val id = dRules!!.optInt("id")
                            val value = dRules.optString("value")
                            documentMandatoryList!!.add(MandatoryDocument_Dto(id, value, ""))
                        }
                        // With no rules the section is hidden. tempList then stays empty, so the
                        // size check on submit compares 0 with 0 and passes.
                        if (documentMandatoryList != null && documentMandatoryList!!.size > 0) {
                            binding!!.llMandatoryDoc.visibility = View.VISIBLE
                            mandatoryDocumentsAddAdapter =
                                MandatoryDocumentsAddAdapter(
                                    mContext,
                                    documentMandatoryList!!,
                                    this@AddHostelLeaveRequestActivity
                                )
                            binding!!.lvMandatory.adapter = mandatoryDocumentsAddAdapter

                            // A tap saves the row and opens MandatoryDocumentDialog with the
                            // document name as "title". The picked file comes back in
                            // myMandatoryLauncher.
                            binding!!.lvMandatory.onItemClickListener =
                                AdapterView.OnItemClickListener { parent, view, position, id ->
                                    this.position = position
                                    // The lambda parameter named position shadows the field, so
                                    // this.position here is the field that was just assigned.
                                    selectedDocument = documentMandatoryList!![this.position]
                                    val mTitle = selectedDocument!!.value
                                    val mintent =
                                        Intent(mContext, MandatoryDocumentDialog::class.java)
                                    mintent.putExtra("title", mTitle)
                                    myMandatoryLauncher.launch(mintent)
                                }
                        } else {
                            binding!!.llMandatoryDoc.visibility = View.GONE
                        }

                        // Third and last step of the chain.
                        if (ConnectionDetector.isConnectingToInternet(mContext)) {
                            OptimizedServerCallAsyncTask(this, this, "leaveType").execute()
                        } else {
                            hideProgressDialog()
                            showLong(mContext, "Please Check Your Internet Connection!")
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                        hideProgressDialog()
                        showLog(TAG, "" + e.message)
                    }
                }
                "leaveType" -> {
                    // Hidden before parsing because this is the final step, so the dialog closes
                    // even if parsing fails.
                    hideProgressDialog()
                    try {
                        // getJSONArray throws if the key is absent. The catch below then passes
                        // false to disableSpinner2, where success passes true.
                        val jsonArray = JSONObject(returnResponse.toString()).getJSONArray("whatever")

                        disableSpinner2(binding!!.spnLeaveType, true)

                        leaveTypeList = ArrayList()
                        // The placeholder sits at index 0 with id 0. For example, a response with
                        // two types gives a list of three, and positions 1 and 2 map to those
                        // types.
                        leaveTypeList!!.add(Parent_Dto(0, "Select"))
                        if (jsonArray.length() > 0) {
                            for (i in 0..jsonArray.length() - 1) {
                                val jsonObject = jsonArray.optJSONObject(i)
                                val id = jsonObject.optInt("id")
                                val value = jsonObject.optString("value")
                                leaveTypeList!!.add(Parent_Dto(id, value))
                            }
                        }
                        // The adapter is built from the same list the listener indexes into, so a
                        // spinner position can be used directly as a list index.
                        leaveTypeAdapter = ParentAdapter(mContext, leaveTypeList!!)
                        binding!!.spnLeaveType.adapter = leaveTypeAdapter
                        leaveTypeAdapter!!.notifyDataSetChanged()

                        binding!!.spnLeaveType.onItemSelectedListener =
                            object : AdapterView.OnItemSelectedListener {
                                override fun onItemSelected(
                                    p0: AdapterView<*>?,
                                    p1: View?,
                                    position: Int,
                                    p3: Long
                                ) {
                                    hideKeyboard(this@AddHostelLeaveRequestActivity)
                                    // Selecting position 0 resets leaveTypeId to 0, which submit
                                    // turns into a null leave type.
                                    val dto = leaveTypeList!![position]
                                    leaveTypeId = dto.id
                                }

                                override fun onNothingSelected(p0: AdapterView<*>?) {
                                }
                            }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        showLog(TAG, "" + e.message)
                        disableSpinner2(binding!!.spnLeaveType, false)
                    }
                }
                "notifications2" ->{
                    // Notification results are passed unchanged to the base-class handlers.
                    populateNotificationsList(returnResponse)
                }
                "notificationsCount" ->{
                    showNotificationCount(returnResponse)
                }
            }
        } else {
            // A result without "callFor" is treated as a server failure: the dialog is hidden and
            // the error dialog is shown.
            hideProgressDialog()
            showServerErrorDialog()
        }
    }

    override fun onClick(mView: View?) {
        super.onClick(mView)
        // mView!! means a null view throws. Ids not listed in this when are ignored here after
        // super.onClick has run.
        when (mView!!.id) {
            R.id.rlRequesterDetails -> {
                showRequesterDetailsDialog()
            }

            R.id.tvFromDate -> {
                hideKeyboard(this)
                // The picker opens on the last from-date chosen. Picking a date updates both the
                // millis and the displayed text.
                val dpd = DatePickerDialog(
                    this, R.style.DatePickerTheme,
                    { _, year, monthOfYear, dayOfMonth ->
                        mYear = year
                        mMonth = monthOfYear
                        mDay = dayOfMonth
                        dateFrom = getLongDateFormat(mYear, mMonth, mDay)
                        fromDate = ProjectUtils.getAcademiaFormatLongDate(dateFrom!!,mContext)
                        binding?.tvFromDate?.setText(fromDate)
                    }, mYear, mMonth, mDay
                )

                // Past dates cannot be picked as the start date.
                dpd.datePicker.minDate = dateCurrent!!

                // Caps the start date at the current end date. For example, with the end date on
                // the 10th, the from-date picker stops at the 10th.
                if (isToDateSet)
                dpd.datePicker.maxDate = dateTo!!
                dpd.setTitle("")
                dpd.show()
            }
            R.id.tvToDate -> {
                hideKeyboard(this)
                val dpd1 = DatePickerDialog(
                    this, R.style.DatePickerTheme ,
                    { _, year, monthOfYear, dayOfMonth ->
                        mYear1 = year
                        mMonth1 = monthOfYear
                        mDay1 = dayOfMonth
                        dateTo = getLongDateFormat(mYear1, mMonth1, mDay1)
                        toDate = ProjectUtils.getAcademiaFormatLongDate(dateTo!!,mContext)
                        binding?.tvToDate?.setText(toDate)
                        isToDateSet = true
                    }, mYear1, mMonth1, mDay1
                )
                // initialize always fills tvFromDate, so in practice the minimum is dateFrom. For
                // example, a start date of the 5th makes the earliest end date the 5th.
                if (binding!!.tvFromDate.text.length == 0) {
                    dpd1.datePicker.minDate = dateCurrent!!
                } else {
                    dpd1.datePicker.minDate = dateFrom!!
                }

                dpd1.setTitle("")
                dpd1.show()
            }
            R.id.tvFromTime -> {
                hideKeyboard(this)
                // Opens in 12-hour mode (the last argument is false) at the hour and minute
                // captured in initialize.
                val dpd = TimePickerDialog(
                    this, R.style.DatePickerTheme,
                    { view, hourOfDay, minute ->
                        val hr =
                            if (hourOfDay == 0) {
                                format = "AM"
                                (hourOfDay + 12)
                            }
                            else if (hourOfDay == 12) {
                                format = "PM"
                                hourOfDay
                            }
                            else if (hourOfDay > 12) {
                                format = "PM"
                                hourOfDay - 12
                            }
                            else {
                                format = "AM"
                                hourOfDay
                            }
                        // The "00" pattern pads to two digits, so 3 becomes "03".
                        val formatter: NumberFormat = DecimalFormat("00")
                        // Uses today's date with the picked hour and minute, whatever start date
                        // was chosen.
                        val calendar_from = Calendar.getInstance()
                        calendar_from[Calendar.HOUR_OF_DAY] = hourOfDay
                        calendar_from[Calendar.MINUTE] = minute
                        timeFrom = calendar_from.timeInMillis
                        // This text, not timeFrom, is what submitRequestDetails adds after the
                        // date for "fromTime".
                        binding?.tvFromTime?.setText(
                            formatter.format(hr.toLong()) + ":" + formatter.format(
                                minute.toLong()
                            ) + " " + format
                        )
                    }, mHour, mMinute, false
                )
                dpd.setTitle("")
                dpd.show()

            }

            R.id.tvToTime -> {
                hideKeyboard(this)
                // Same conversion as the start time, but it opens at mHour1 and mMinute1 and
                // writes timeTo and tvToTime.
                val dpd1 = TimePickerDialog(
                    this,
                    R.style.DatePickerTheme,
                    { view, hourOfDay, minute ->
                        val hr =
                            if (hourOfDay == 0) {
                                format = "AM"
                                (hourOfDay + 12)

                            } else if (hourOfDay == 12) {
                                format = "PM"
                                hourOfDay
                            } else if (hourOfDay > 12) {
                                format = "PM"
                                hourOfDay - 12
                            } else {
                                format = "AM"
                                hourOfDay
                            }
                        val formatter: NumberFormat = DecimalFormat("00")
                        val calendar_from = Calendar.getInstance()
                        calendar_from[Calendar.HOUR_OF_DAY] = hourOfDay
                        calendar_from[Calendar.MINUTE] = minute
                        timeTo = calendar_from.timeInMillis
                        binding?.tvToTime?.setText(
                            formatter.format(hr.toLong()) + ":" + formatter.format(
                                minute.toLong()
                            ) + " " + format
                        )
                    },
                    mHour1,
                    mMinute1,
                    false
                )
                dpd1.setTitle("")
                dpd1.show()
            }
            R.id.ivAdd -> {
                // The picked document comes back in myVoluntaryLauncher.
                val mintent = Intent(mContext, VoluntaryDocumentDialog::class.java)
                myVoluntaryLauncher.launch(mintent)
            }
            R.id.btnSubmit -> {
                // The remark is required. Without one, the user sees a message naming the remark
                // label and focus moves to the field.
                if (binding!!.etRemark.text.toString().length == 0) {
                    showLong(
                        mContext,
                        "Please enter ${translationManager!!.REQUEST_REASON_REMARK_KEY}"
                    )
                    binding!!.etRemark.requestFocus()
                    return
                }

                // maxSize is null if the basic details never loaded, and null never equals an Int,
                // so submit stays blocked. For example, with 3 rules and 2 uploads the user sees
                // the message.
                val maxSize = documentMandatoryList?.size
                val getSize = tempList.size

                if (maxSize != getSize) {
                    showLong(mContext, "Please upload all mandatory documents")
                } else {
                    // The event is logged before the body is built, so it is logged even if
                    // building fails.
                    firebaseEventLog("HOSTEL_LEAVE_REQUEST_APPLY")
                    submitRequestDetails(getJsonData!!)
                }
            }
        }
    }

    /**
     * Builds the request body from the user's ids in shared preferences, the form fields and the
     * saved basic-details JSON (the parameter shadows the field of the same name), then posts it.
     * Any exception while building ends in the outer catch.
     */
    private fun submitRequestDetails(getJsonData: JSONObject) {

        val jsonObject = JSONObject()
        try {
            // A JSON null id and version 0 mark a new record.
            jsonObject.put("id", JSONObject.NULL)
            jsonObject.put("version", 0)

            val putenteredBy = JSONObject()
            // The same user id is used for both enteredBy and requester, and the requester also
            // gets the user code.
            putenteredBy.put("id", sharedPrefrenceManager!!.getUserIDFromKey())
            jsonObject.put("enteredBy", putenteredBy)

            jsonObject.put("requesterType", "STUDENT")

            val putRequester = JSONObject()
            putRequester.put("id", sharedPrefrenceManager!!.getUserIDFromKey())
            putRequester.put("code", sharedPrefrenceManager!!.getUserCodeFromKey())
            jsonObject.put("requester", putRequester)

            // The current time is formatted once and reused as each mandatory document's
            // "submissionDate".
            val requestDate: String = ProjectUtils.convertTimestampToDate2(System.currentTimeMillis())
            jsonObject.put("requestDate", requestDate)

            val remarks = binding!!.etRemark.text.toString()
            jsonObject.put("remarks", remarks.trim())

            jsonObject.put("comment", "")
            jsonObject.put("isWithdrawn", false)


            // The loop keeps only the last entry's values. An empty array leaves id 0 and both
            // objects null, and org.json's put with a null value drops those two keys.
            val serviceRequestSetting = getJsonData.optJSONArray("hostelServiceRequestSetting")
            var settingId: Int = 0
            var defaultAssignee: JSONObject? = null
            var defaultApprover: JSONObject? = null
            if (serviceRequestSetting!!.length() > 0) {
                for (i in 0..serviceRequestSetting.length() - 1) {
                    val sObj = serviceRequestSetting.optJSONObject(i)
                    defaultAssignee = sObj.optJSONObject("defaultAssignee")
                    defaultApprover = sObj!!.optJSONObject("defaultApprover")
                    val setting = sObj.optJSONObject("serviceRequestSetting")
                    settingId = setting!!.optInt("id")
                }
            }

            val putServiceRequestSetting = JSONObject()
            putServiceRequestSetting.put("id",settingId)
            putServiceRequestSetting.put("defaultAssignee", defaultAssignee)
            putServiceRequestSetting.put("defaultApprover", defaultApprover)
            jsonObject.put("serviceRequestSetting", putServiceRequestSetting)

            // Every slot is sent. On the submit path the tempList check has already required a
            // file in each one. Each entry is marked electronic, with no inspection, type
            // "EXT_DOCUMENT", and the slot's document type id.
            val documents = JSONArray()
            if (documentMandatoryList != null && documentMandatoryList!!.size > 0) {
                for (i in 0..documentMandatoryList!!.size - 1) {

                    val docObj = JSONObject()
                    docObj.put("isElectronic", true)
                    docObj.put("isInspectionRequired", false)
                    docObj.put("path",documentMandatoryList!![i].path)
                    docObj.put("submissionDate",requestDate)
                    docObj.put("type","EXT_DOCUMENT")

                    val putDocType = JSONObject()
                    putDocType.put("id", documentMandatoryList!![i].id)
                    docObj.put("documentType", putDocType)
                    docObj.put("validTillDate", "")
                    documents.put(docObj)
                }
            }
            jsonObject.put("documents", documents)


            // Voluntary entries carry only name, path and type "DOCUMENT". An empty list is sent
            // as an empty array.
            val voluntaryDocuments = JSONArray()
            if (documentVoluntaryList.size > 0) {
                for (i in 0..documentVoluntaryList.size - 1) {
                    val vObj = JSONObject()
                    vObj.put("name", documentVoluntaryList[i].value)
                    vObj.put("path", documentVoluntaryList[i].path)
                    vObj.put("type", "DOCUMENT")

                    voluntaryDocuments.put(vObj)
                }
            }
            jsonObject.put("voluntaryDocuments", voluntaryDocuments)

            // JSONObject.NULL keeps these keys in the body as explicit nulls, unlike a Kotlin
            // null, which would drop them.
            jsonObject.put("followupDetails", JSONObject.NULL)
            jsonObject.put("approvalDetails", JSONObject.NULL)
            jsonObject.put("executionDetail", JSONObject.NULL)


            val detailObj = JSONObject()
            detailObj.put("id", "")
            detailObj.put("version", "")
            detailObj.put("assignee", JSONObject.NULL)
            // Sent as the string from requester details, which is empty if no room object came
            // back.
            detailObj.put("hostelRoomAllotmentId", roomId)
            val fromDate: String
            // A zero date leaves out "fromDate", and fromDate becomes empty, so "fromTime" then
            // starts with a lone space.
            if (dateFrom != 0L) {
                fromDate = ProjectUtils.convertTimestampToDate2(dateFrom!!)
                detailObj.put("fromDate",fromDate)
            } else {
                fromDate = ""
            }

            val toDate: String
            if (dateTo != 0L) {
                toDate = ProjectUtils.convertTimestampToDate2(dateTo!!)
                detailObj.put("toDate",toDate)
            } else {
                toDate = ""
            }

            // Combines the date and the displayed time, for example "<date> 03:07 PM". An unset
            // time sends the date followed by the literal word "undefined".
            if (binding!!.tvFromTime.text.toString().trim().length == 0) {
                detailObj.put("fromTime", "$fromDate " + "undefined")
            } else {
                detailObj.put("fromTime", "$fromDate " + binding!!.tvFromTime.text.toString().trim())
            }

            if (binding!!.tvToTime.text.toString().trim().length == 0) {
                detailObj.put("toTime", "$toDate " + "undefined")
            } else {
                detailObj.put("toTime", "$toDate " + binding!!.tvToTime.text.toString().trim())
            }

            // The "Select" placeholder (id 0) is sent as a JSON null leave type, and any other
            // choice as an object with just its id.
            if (leaveTypeId != 0) {
                val putstudentLeaveType = JSONObject()
                putstudentLeaveType.put("id", leaveTypeId)
                detailObj.put("studentLeaveType", putstudentLeaveType)
            } else {
                detailObj.put("studentLeaveType", JSONObject.NULL)
            }
            jsonObject.put("detail", detailObj)

            showLog(TAG, "" + jsonObject)


            val accessToken = sharedPrefrenceManager?.getAccessTokenFromKey()
            // The header has the form "<token type> <access token>", both read from shared
            // preferences.
            val token = sharedPrefrenceManager?.getTokenTypeFromKey() + " " + accessToken

            showProgressDialog(mContext)
            // Posts the JSON body at high priority with the Android Networking library and reads
            // the reply as a string.
            AndroidNetworking.post("https://campus.example/rest/hostelLeaveRequest")
                .addHeaders("Authorization", token)
                .addHeaders("Content-Type", "application/json")
                .addJSONObjectBody(jsonObject)
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(object : StringRequestListener {
                    // Any successful response counts as success, whatever its body. The global
                    // update flag is set before the screen closes.
                    override fun onResponse(response: String) {
                        showLog("Submit Response: ", response)
                        hideProgressDialog()

                        showLong(
                            mContext,
                            getString(R.string.hostel_leave_request_submitted_successfully)
                        )
                        AcademiaApp.IS_UPDATE = true
                        finish()
                    }

                    override fun onError(error: ANError) {
                        hideProgressDialog()
                        firebaseEventLog("RAISE_REQUEST_FAIL")
                        try {
                            // The error body is expected to be a JSON array. The first element's
                            // "key" value is shown as the message, and an empty array falls back
                            // to the translated server-error text.
                            val errObj = JSONArray(error.errorBody)
                            if (errObj.length() > 0) {
                                val jCase = errObj.getJSONObject(0)
                                if (jCase != null) {
                                    val message = jCase.optString("key")
                                    showLong(mContext, message)
                                }
                            } else {
                                showLong(mContext, translationManager!!.SERVER_ERROR_MESSAGE_KEY)
                            }
                        } catch (e: Exception) {
                            // Error body missing or not a JSON array
                            showLong(mContext, translationManager!!.SERVER_ERROR_MESSAGE_KEY)
                        }
                    }
                })

        } catch (e: Exception) {
            e.printStackTrace()
            hideProgressDialog()
            showLong(mContext, getString(R.string.something_went_wrong))
            firebaseEventLog("RAISE_REQUEST_FAIL")
        }
    }

    /**
     * Builds a non-cancellable popup that only the close icon dismisses. Labels come from
     * translationManager and values from requesterDetails_dto, with blank values shown as "-".
     */
    private fun showRequesterDetailsDialog() {
        val dialog = Dialog(mContext!!)
        val inflater = this.layoutInflater
        val dialogLayout: View = inflater.inflate(R.layout.leave_requester_details_dialog, null)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(dialogLayout)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val mTitle = dialogLayout.findViewById<TextView>(R.id.titleTextView)
        val mClose: AppCompatImageView = dialogLayout.findViewById(R.id.ivClose)

        val tvRequesterName1 = dialogLayout.findViewById<TextView>(R.id.tvRequesterName1)
        val tvBatch1 = dialogLayout.findViewById<TextView>(R.id.tvBatch1)
        val tvProgram1 = dialogLayout.findViewById<TextView>(R.id.tvProgram1)
        val tvEmailId1 = dialogLayout.findViewById<TextView>(R.id.tvEmailId1)
        val tvMobileNumber1 = dialogLayout.findViewById<TextView>(R.id.tvMobileNumber1)

        mTitle.text = translationManager!!.REQUESTER_DETAILS_KEY.uppercase(Locale.ROOT)
        tvRequesterName1.text = translationManager!!.REQUESTER_NAME_KEY
        tvBatch1.text = translationManager!!.BATCH_KEY
        tvProgram1.text = translationManager!!.PROGRAM_KEY
        tvEmailId1.text = translationManager!!.EMAILID_KEY
        tvMobileNumber1.text = translationManager!!.MOBILE_NUMBER_KEY


        val tvRequesterName = dialogLayout.findViewById<TextView>(R.id.tvRequesterName)
        val tvBatch = dialogLayout.findViewById<TextView>(R.id.tvBatch)
        val tvProgram = dialogLayout.findViewById<TextView>(R.id.tvProgram)
        val tvEmailId = dialogLayout.findViewById<TextView>(R.id.tvEmailId)
        val tvMobileNumber = dialogLayout.findViewById<TextView>(R.id.tvMobileNumber)

        // Before the requester-details call succeeds, the dto is null and the value views keep
        // whatever the layout defines.
        if (requesterDetails_dto != null) {
            val name = getCorrectedString(requesterDetails_dto!!.requeserName)
            val batch = getCorrectedString(requesterDetails_dto!!.batch)
            val program = getCorrectedString(requesterDetails_dto!!.program)
            val emaild = getCorrectedString(requesterDetails_dto!!.emailId)
            val mobile = getCorrectedString(requesterDetails_dto!!.mobileNumber)

            if (!(name.equals("", true))) tvRequesterName.setText(name) else tvRequesterName.setText("-")
            if (!(batch.equals("", true))) tvBatch.setText(batch) else tvBatch.setText("-")
            if (!(program.equals("", true))) tvProgram.setText(program) else tvProgram.setText("-")
            if (!(emaild.equals("", true))) tvEmailId.setText(emaild) else tvEmailId.setText("-")
            if (!(mobile.equals("", true))) tvMobileNumber.setText(mobile) else tvMobileNumber.setText("-")
        }
        mClose.setOnClickListener(View.OnClickListener {
            dialog.dismiss()
        })

        // Copies the window's current attributes and widens them to full width. They are applied
        // after show.
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.getWindow()!!.attributes)

        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.show()
        dialog.getWindow()!!.setAttributes(lp)
    }

    /**
     * The picked path is written into the slot that was tapped last, tracked by selectedDocument
     * and position. The adapter is rebuilt so the row shows the document name.
     */
    private val myMandatoryLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result != null && result.resultCode == RESULT_OK) {
            // A successful result must carry an intent, or the !! throws.
            val data: Intent = result.data!!
            val path = data.getStringExtra("path")

            // isShowDocName is set to true here and back to false in onClickRemove.
            selectedDocument!!.isShowDocName = true
            selectedDocument!!.setPath(path)
            // Writes back at the saved position, which must still point to the tapped row.
            documentMandatoryList!!.set(position, selectedDocument!!)

            // Picking a file again for a slot that already has one leaves tempList as it is.
            if (!tempList.contains(selectedDocument!!)) tempList.add(selectedDocument!!)
            // A fresh adapter is built over the same list rather than only notifying the old one.
            mandatoryDocumentsAddAdapter =
                MandatoryDocumentsAddAdapter(mContext, documentMandatoryList!!, this)
            binding!!.lvMandatory.setAdapter(mandatoryDocumentsAddAdapter)
            mandatoryDocumentsAddAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Appends each picked voluntary document and then refreshes the add icon, which locks at five
     * entries.
     */
    private val myVoluntaryLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result != null && result.resultCode == RESULT_OK) {
            val data: Intent = result.data!!
            val path = data.getStringExtra("path")
            val docName = data.getStringExtra("docName")

            // The name and path come from the "docName" and "path" extras, and either may be null
            // if the dialog left them out.
            documentVoluntaryList.add(VoluntaryDocument_Dto(docName, path))

            // Update now icon
            updateIcon(documentVoluntaryList)
            hlVoluntaryDocumentsAdapter =
                HLVoluntaryDocumentsAdapter(mContext, documentVoluntaryList, this)
            binding!!.lvVoluntary.adapter = hlVoluntaryDocumentsAdapter
            hlVoluntaryDocumentsAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Clears the slot's path and removes it from tempList, so submit is blocked again. For
     * example, 3 filled slots drop to 2 after one removal.
     */
    override fun onClickRemove(pos: Int, pdto: MandatoryDocument_Dto?) {
        pdto!!.isShowDocName = false
        pdto.setPath("")
        documentMandatoryList!!.set(pos, pdto)
        tempList.remove(pdto)
        mandatoryDocumentsAddAdapter =
            MandatoryDocumentsAddAdapter(mContext, documentMandatoryList!!, this)
        binding!!.lvMandatory.setAdapter(mandatoryDocumentsAddAdapter)
        mandatoryDocumentsAddAdapter!!.notifyDataSetChanged()
    }

    override fun onOptionsItemSelected(mItem: MenuItem): Boolean {
        when (mItem.itemId) {
            // The up arrow goes through onBackPressed and so through the confirmation popup.
            android.R.id.home -> {
                onBackPressed()
            }
            R.id.dashboardMenu -> {
                // Clearing the task makes the dashboard the only screen on the stack, and then
                // this screen finishes.
                val mIntent = Intent(this, DashboardActivity::class.java)
                mIntent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(mIntent)
                finish()
            }

            R.id.refresh -> {
                firebaseEventLog("REFRESH")
                // Notification results come back through onTaskComplete under "notifications2" and
                // "notificationsCount".
                getNotifications()
            }
        }
        return super.onOptionsItemSelected(mItem)
    }

    /**
     * Switches the add button by list size: four entries leave it active, and five or more show
     * the inactive icon and disable it.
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

    override fun onBackPressed() {
        // Back never closes the screen directly. It always asks for confirmation first.
        showPopup()
    }
    private fun showPopup() {
        // The first callback closes the screen with a slide animation, and the second only
        // dismisses the popup.
        showDialog(mContext,"",getString(R.string.confirmation_message),
            { dialog, which ->
                dialog.dismiss()
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
                finish()
            }, { dialog, _ ->
                dialog.dismiss()
            }, false)
    }
}
