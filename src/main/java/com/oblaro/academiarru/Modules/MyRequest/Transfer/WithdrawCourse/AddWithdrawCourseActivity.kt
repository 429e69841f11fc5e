/*
 * An Android screen that collects and submits a course-withdrawal service request. On creation it
 * chains server calls through OptimizedServerCallAsyncTask: requester details first, then the
 * request's basic settings with the default assignee and mandatory document rules, then the
 * program list. Choosing a program fetches that program's courses. Every reply returns to
 * onTaskComplete, keyed by its "callFor" string, which fills the views and the shared lists.
 * Documents come back from dialog activities through two result launchers, and submitting
 * validates the form, builds one JSON body from the stored response, lists and selections, and
 * posts it with AndroidNetworking.
 */
package com.oblaro.academiarru.Modules.MyRequest.Transfer.WithdrawCourse

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener
import com.oblaro.academiarru.Helpers.AcademiaApp
import com.oblaro.academiarru.Modules.Dashboard.DashboardActivity
import com.oblaro.academiarru.Modules.MyRequest.Dialogs.MandatoryDocumentDialog
import com.oblaro.academiarru.Modules.MyRequest.Dialogs.VoluntaryDocumentDialog
import com.oblaro.academiarru.Modules.MyRequest.Others.Adapters.MandatoryDocumentsAddAdapter
import com.oblaro.academiarru.Modules.MyRequest.Others.Models.MandatoryDocument_Dto
import com.oblaro.academiarru.Modules.MyRequest.Others.Models.RequesterDetails_Dto
import com.oblaro.academiarru.Modules.MyRequest.Others.Models.VoluntaryDocument_Dto
import com.oblaro.academiarru.Modules.MyRequest.Transfer.ProgramTransfer.Adapters.FromToProgramAdapter
import com.oblaro.academiarru.Modules.MyRequest.Transfer.ProgramTransfer.Models.FromToProgram_Dto
import com.oblaro.academiarru.Modules.MyRequest.Transfer.WithdrawCourse.Adapters.MultiCourseAdapter
import com.oblaro.academiarru.Modules.MyRequest.Transfer.WithdrawCourse.Adapters.WCVoluntaryDocumentsAdapter
import com.oblaro.academiarru.Modules.MyRequest.Transfer.WithdrawCourse.Models.MultiCourse_Dto
import com.oblaro.academiarru.Networking.OptimizedServerCallAsyncTask
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.Utils.ConnectionDetector
import com.oblaro.academiarru.Utils.Flags
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.databinding.WithdrawCourseAddActivityBinding
import java.util.ArrayList
import java.util.HashMap
import org.json.JSONArray
import org.json.JSONObject

/**
 * The activity also serves as the RemoveItem callback handed to MandatoryDocumentsAddAdapter, so
 * clearing a row's file in the list lands in onClickRemove below.
 */
class AddWithdrawCourseActivity: BaseActivity(), MandatoryDocumentsAddAdapter.RemoveItem  {
    lateinit var binding: WithdrawCourseAddActivityBinding

    private val TAG = AddWithdrawCourseActivity::class.java.simpleName
    private lateinit var mContext: Context
    /**
     * Read from the launching intent's "requestId" extra and passed to the
     * "requesterAddBasicDetails" call. It is null when the extra is absent.
     */
    var requestId: String? = ""

    var fromProgramList: ArrayList<FromToProgram_Dto>? = null
    var fromProgramAdapter: FromToProgramAdapter? = null
    /**
     * Set by the program spinner. It is 0 while the "Select" placeholder is chosen, and it is sent
     * as detail.programId when the request is submitted.
     */
    var programId = 0
    /**
     * Holds the whole "requesterAddBasicDetails" reply. Submitting reads its "id" and
     * "serviceRequestProgramGroupConfig" from here, so that reply must have arrived before submit
     * can build a body.
     */
    var getJsonData : JSONObject? = null

    var requesterDetails_dto: RequesterDetails_Dto? = null

    var documentMandatoryList: ArrayList<MandatoryDocument_Dto>? = null
    var mandatoryDocumentsAddAdapter: MandatoryDocumentsAddAdapter? = null
    /**
     * The index and row of the last tapped mandatory document. myMandatoryLauncher writes the
     * returned file into exactly this slot when the dialog comes back.
     */
    var position = 0
    var selectedDocument: MandatoryDocument_Dto? = null

    /**
     * The mandatory rows that currently have a file. Submit compares its size with
     * documentMandatoryList to decide whether every mandatory document is uploaded.
     */
    var tempList : ArrayList<MandatoryDocument_Dto> = ArrayList()
    /**
     * Voluntary documents added through the add icon. updateIcon caps additions at five.
     */
    var documentVoluntaryList: ArrayList<VoluntaryDocument_Dto> = ArrayList()
    var wcVoluntaryDocumentsAdapter: WCVoluntaryDocumentsAdapter? = null

    var courseList: ArrayList<MultiCourse_Dto>? = null
    /**
     * Courses picked in the course dialog. The text shown in tvCourse is built from it, and submit
     * sends the ids of its items.
     */
    var courseSelectedList: ArrayList<MultiCourse_Dto>? = null

    var multiCourseAdapter: MultiCourseAdapter? = null

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = WithdrawCourseAddActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        ProjectUtils.showLog(TAG, "onCreate start")

        mContext = this

        // Views and listeners are set up before the network chain starts, and requestId is read
        // before populateContents because the second call in that chain sends it.
        Initialize()

        requestId = intent.getStringExtra("requestId")

        populateContents()
    }

    private fun Initialize() {
        binding.includeTB.groupToolbar.title = "WITHDRAW FROM COURSE "
        setSupportActionBar(binding.includeTB.groupToolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorPrimary, binding.includeTB.groupToolbar)
        }

        // The activity itself is the listener, so all three clicks go to onClick, which branches
        // on the view id.
        binding.rlRequesterDetails.setOnClickListener(this)
        binding.ivAdd.setOnClickListener(this)
        binding.btnSubmit.setOnClickListener(this)

        binding.tvRequesterDetails1.text = translationManager.REQUESTER_DETAILS_KEY
        binding.tvRequestAssignedTo1.text = translationManager.ASSIGNED_TO_KEY
        binding.tvRequestReason1.text = translationManager.REQUEST_REASON_REMARK_KEY
        binding.tvProgram1.text = translationManager.PROGRAM_KEY
        binding.tvCourse1.text = translationManager.COURSE_KEY
        binding.tvMandatory.text = translationManager.MANDATORY_DOCUMENTS_KEY
        binding.tvVoluntory.text = translationManager.VOLUNTARY_DOCUMENT_KEY
    }

    private fun populateContents() {
        // The progress dialog opened here stays up across the requester, basic-details and program
        // calls. It is hidden when the program reply arrives, or at whichever step fails or finds
        // no connection.
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            showProgressDialog(mContext)

            OptimizedServerCallAsyncTask(mContext, this, "requesterDetails").execute()
        } else {
            ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
        }
    }

    /**
     * Single entry point for every OptimizedServerCallAsyncTask reply. "callFor" names the request
     * that produced the reply, and "returnResponse" carries its body as text.
     */
    override fun onTaskComplete(result: HashMap<String, String>?) {
        super.onTaskComplete(result)

        val callFor = result!!["callFor"]
        val returnResponse = result["returnResponse"]

        if (callFor != null) {
            when (callFor) {
                "requesterDetails" -> {
                    try {
                        // A missing response becomes the text "null", which JSONObject rejects.
                        // The catch below then hides the progress dialog and the chain stops at
                        // this step.
                        val obj = JSONObject(returnResponse.toString())
                        requesterDetails_dto = RequesterDetails_Dto()

                        val printName = obj.optString("printName")
                        val mobileNumber = obj.optString("mobileNumber")
                        val emailId = obj.optString("emailId")

                        // The screen shows the plain name, while the stored name can gain an
                        // admission code in brackets for the details dialog.
                        binding.tvRequesterName.text = ProjectUtils.getCorrectedString(printName)

                        requesterDetails_dto!!.requeserName = ProjectUtils.getCorrectedString(printName)
                        requesterDetails_dto!!.mobileNumber = ProjectUtils.getCorrectedString(mobileNumber)
                        requesterDetails_dto!!.emailId = ProjectUtils.getCorrectedString(emailId)

                        val admissionCodes  = obj.optJSONArray("admissionCodes")

                        // optJSONArray returns null when "admissionCodes" is absent, and the name
                        // is then kept without a code.
                        if (admissionCodes != null && !admissionCodes.isNull(0)) {
                            if (admissionCodes.length() > 0) {
                                var i = 0
                                val total: Int = admissionCodes.length()
                                do {
                                    i++
                                    val admissionCode = admissionCodes[0] as String
                                    // With printName "Name" and code "A12" the stored name becomes
                                    // "Name(A12)".
                                    requesterDetails_dto!!.requeserName = ProjectUtils.getCorrectedString("$printName($admissionCode)")
                                } while (i < total)
                            }
                        }

                        val programs  = obj.optJSONArray("programs")

                        if (programs != null) {
                            if (programs.length() > 0) {
                                var i = 0
                                val total: Int = programs.length()
                                do {
                                    i++
                                    val program = programs[0] as String
                                    // The program and batch shown in the requester details dialog
                                    // come from these arrays. An absent array leaves the field
                                    // unset, and the dialog then shows "-".
                                    requesterDetails_dto!!.program = ProjectUtils.getCorrectedString(program)
                                } while (i < total)
                            }
                        }

                        val batches  = obj.optJSONArray("batches")

                        if (batches != null) {
                            if (batches.length() > 0) {
                                var i = 0
                                val total: Int = batches.length()
                                do {
                                    i++
                                    val batch = batches[0] as String
                                    requesterDetails_dto!!.batch = ProjectUtils.getCorrectedString(batch)
                                } while (i < total)
                            }
                        }

                        // The basic-details call is chained only after this reply parsed without
                        // error, so both replies are processed in a fixed order.
                        if (ConnectionDetector.isConnectingToInternet(mContext)) {
                            OptimizedServerCallAsyncTask(this@AddWithdrawCourseActivity, this@AddWithdrawCourseActivity, "requesterAddBasicDetails").execute(requestId)
                        } else {
                            hideProgressDialog()
                            ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()

                        hideProgressDialog()

                        ProjectUtils.showLog(TAG, "" + e.message)
                    }
                }

                "requesterAddBasicDetails" -> {
                    try {
                        val obj = JSONObject(returnResponse.toString())
                        getJsonData = obj

                        val defaultAssignee = obj.optJSONObject("defaultAssignee")
                        if (defaultAssignee != null) {
                            // A blank value or a missing defaultAssignee object both show "-".
                            val assignedTo = ProjectUtils.getCorrectedString(defaultAssignee.optString("value"))

                            if (!assignedTo.equals("", ignoreCase = true)) {
                                binding.tvRequestAssignedTo.text = assignedTo
                            } else {
                                binding.tvRequestAssignedTo.text = "-"
                            }
                        } else {
                            binding.tvRequestAssignedTo.text = "-"
                        }

                        // A missing "documentRules" leaves no mandatory documents, and the programs
                        // are still loaded.
                        val documentRules =  getJsonData!!.optJSONArray("documentRules")

                        // A fresh list is built for every reply, so rules are never appended to
                        // earlier ones. Each row starts with an empty path, which marks it as not
                        // yet uploaded.
                        documentMandatoryList = ArrayList()

                        if (documentRules != null && documentRules.length() > 0) {
                            var i = 0
                            val total: Int = documentRules.length()
                            do {
                                i++
                                val jsonObject = documentRules.optJSONObject(i - 1)

                                val documentType = jsonObject.optJSONObject("documentType")

                                // A rule entry without a "documentType" object throws here. The
                                // catch then hides the progress dialog, and populateProgram is not
                                // called.
                                val id = documentType!!.optInt("id")
                                val value = documentType.optString("value")

                                documentMandatoryList!!.add(MandatoryDocument_Dto(id, value, ""))
                            } while (i < total)
                        }

                        if (documentMandatoryList != null) {
                            if (documentMandatoryList!!.size > 0) {
                                binding.llMandatoryDoc.visibility = View.VISIBLE

                                mandatoryDocumentsAddAdapter = MandatoryDocumentsAddAdapter(mContext, documentMandatoryList, this)
                                binding.lvMandatory.adapter = mandatoryDocumentsAddAdapter

                                // A tap records the row's index and object, then opens
                                // MandatoryDocumentDialog titled with the document name. The
                                // picked file comes back through myMandatoryLauncher.
                                binding.lvMandatory.onItemClickListener = AdapterView.OnItemClickListener { _, _, i, _ ->
                                    position = i
                                    selectedDocument = documentMandatoryList!![position]

                                    val value = selectedDocument!!.value

                                    val intent = Intent(mContext, MandatoryDocumentDialog::class.java)
                                    intent.putExtra("title", value)
                                    myMandatoryLauncher.launch(intent)
                                }
                            } else {
                                binding.llMandatoryDoc.visibility = View.GONE
                            }
                        } else {
                            binding.llMandatoryDoc.visibility = View.GONE
                        }

                        // Continues the chain with the program list while the same progress dialog
                        // is still showing.
                        populateProgram()
                    } catch (e: Exception) {
                        e.printStackTrace()

                        hideProgressDialog()
                        ProjectUtils.showLog(TAG, "" + e.message)
                    }
                }

                "notificationsCount" -> {
                    // Notification replies are passed unchanged to the inherited
                    // showNotificationCount and populateNotificationsList helpers.
                    showNotificationCount(returnResponse)
                }

                "notifications2" -> {
                    populateNotificationsList(returnResponse)
                }

                "ctFromProgram" -> {
                    // Closes the progress dialog opened in populateContents, which ends the
                    // startup chain.
                    hideProgressDialog()

                    try {
                        val obj = JSONObject(returnResponse.toString())
                        // The programs sit under the key "whatever". getJSONArray throws when it
                        // is missing, and disableSpinner2 is then called with false instead of
                        // true.
                        val programs = obj.getJSONArray("whatever")

                        ProjectUtils.disableSpinner2(binding.spnProgram, true)

                        fromProgramList = ArrayList()

                        // Index 0 is a placeholder with id 0. The selection listener and the
                        // submit check both treat position 0 as "no program chosen".
                        fromProgramList!!.add(FromToProgram_Dto("Select", "", 0))

                        var i = 0
                        while (i < programs.length()) {
                            val jsonObject = programs.optJSONObject(i)

                            val program = jsonObject.optString("value")
                            val code = jsonObject.optString("code")
                            val id = jsonObject.optInt("id")

                            fromProgramList!!.add(FromToProgram_Dto(program, code, id))

                            i++
                        }

                        fromProgramAdapter = FromToProgramAdapter(mContext, fromProgramList)
                        binding.spnProgram.adapter = fromProgramAdapter

                        fromProgramAdapter!!.notifyDataSetChanged()

                        binding.spnProgram.onItemSelectedListener =
                            object : AdapterView.OnItemSelectedListener {
                                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                                    ProjectUtils.hideKeyboard(this@AddWithdrawCourseActivity)

                                    // A spinner reports its initial selection once an adapter is
                                    // set, so this also runs for the placeholder. The position
                                    // check keeps that from fetching courses for id 0.
                                    val dto = fromProgramList!![position]

                                    programId = dto.id

                                    if (position != 0) {
                                        populateCourse("$programId")
                                    }
                                }

                                override fun onNothingSelected(parent: AdapterView<*>?) {}
                            }
                    } catch (e: Exception) {
                        e.printStackTrace()

                        ProjectUtils.showLog(TAG, "" + e.message)

                        ProjectUtils.disableSpinner2(binding.spnProgram, false)
                    }
                }

                "wfcCourse" -> {
                    // Closes the progress dialog opened by populateCourse.
                    hideProgressDialog()

                    try {
                        val obj = JSONObject(returnResponse.toString())
                        val courses = obj.getJSONArray("whatever")

                        courseList = ArrayList()
                        // The selections and the course text shown are reset whenever the
                        // program changes, so no course of the previous program stays chosen.
                        courseSelectedList = ArrayList()
                        binding.tvCourse.text = ""

                        // The length check is needed because a do-while always runs its body once,
                        // and the index i - 1 then walks from 0 to length - 1.
                        if (courses.length() > 0) {
                            var i = 0
                            val total: Int = courses.length()
                            do {
                                i++
                                val jsonObject = courses.optJSONObject(i - 1)

                                val id = jsonObject.optInt("id")
                                val value = jsonObject.optString("value")

                                val dto = MultiCourse_Dto()
                                dto.id = id
                                dto.value = value
                                dto.isSelected = false

                                courseList!!.add(dto)
                            } while (i < total)
                        }

                        // The listener is replaced on every course load, so the dialog always
                        // reads the latest courseList. A new adapter is built on each tap from
                        // both the course list and the current selection.
                        binding.tvCourse.setOnClickListener {
                            if (courseList != null) {
                                if (courseList!!.size > 0) {
                                    val builder = AlertDialog.Builder(mContext)
                                    val view = layoutInflater.inflate(R.layout.disabilities_dialog, null)
                                    val lvDisabilities = view.findViewById<ListView>(R.id.lvDisabilities)
                                    multiCourseAdapter = MultiCourseAdapter(mContext, courseList, courseSelectedList)
                                    lvDisabilities.adapter = multiCourseAdapter
                                    builder.setView(view)
                                    builder.setTitle("Select Courses")
                                    builder.setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                                        dialog.dismiss()

                                        // Only OK replaces the selection. Cancel just dismisses
                                        // the dialog and keeps the previous choice and text.
                                        courseSelectedList = multiCourseAdapter!!.getSelectedIds()

                                        // A list's toString gives "[X, Y]", and these replacements
                                        // turn it into "X,Y". The item text comes from
                                        // MultiCourse_Dto's toString. An empty selection gives
                                        // "[]" and then "", which submit treats as no course
                                        // chosen.
                                        var idsToString = courseSelectedList.toString()
                                        idsToString = idsToString.replace("[", "")
                                        idsToString = idsToString.replace("]", "")
                                        idsToString = idsToString.replace(", ", ",")

                                        binding.tvCourse.text = idsToString
                                    }
                                    builder.setNegativeButton(getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }

                                    val dialog = builder.create()
                                    dialog.show()

                                    // After this, only the OK and Cancel buttons close the dialog.
                                    // Back presses and outside touches are ignored.
                                    dialog.setCancelable(false)
                                    dialog.setCanceledOnTouchOutside(false)
                                } else {
                                    ProjectUtils.showLong(mContext, "No records found")
                                }
                            } else {
                                ProjectUtils.showLong(mContext, "No records found")
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ProjectUtils.showLog(TAG, "" + e.message)
                    }
                }
            }
        } else {
            // A reply without "callFor" cannot be routed to any branch, so any open progress
            // dialog is closed and a generic error is shown.
            hideProgressDialog()

            showAlertDialog(this, getString(R.string.oops), getString(R.string.unexpected_error))
        }
    }

    private fun populateProgram() {
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            // No progress dialog is opened here because the one from populateContents is still
            // showing.
            OptimizedServerCallAsyncTask(this@AddWithdrawCourseActivity, this@AddWithdrawCourseActivity, "ctFromProgram").execute()
        } else {
            hideProgressDialog()
            ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
        }
    }

    private fun populateCourse(programId: String) {
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            // Unlike populateProgram, this call runs outside the startup chain, so it opens its
            // own progress dialog. The "wfcCourse" branch closes it. When offline, no dialog is
            // opened.
            showProgressDialog(mContext)

            OptimizedServerCallAsyncTask(this@AddWithdrawCourseActivity, this@AddWithdrawCourseActivity, "wfcCourse").execute(programId)
        } else {
            ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
        }
    }

    @SuppressLint("WrongConstant")
    override fun onClick(view: View?) {
        super.onClick(view)

        when (view!!.id) {
            R.id.ivAdd -> {
                val intent = Intent(mContext, VoluntaryDocumentDialog::class.java)
                myVoluntaryLauncher.launch(intent)
            }

            R.id.rlRequesterDetails -> {
                showRequesterDetailsDialog()
            }

            R.id.btnSubmit -> {
                val requestReason = binding.etRemark.text.toString()

                // Checks run in this order and stop at the first failure: remark, program, course
                // text, then the mandatory upload count.
                if (requestReason.trim().length == 0) {
                    ProjectUtils.showLong(mContext, "Please enter " + translationManager.REQUEST_REASON_REMARK_KEY)

                    binding.etRemark.requestFocus()
                } else if (binding.spnProgram.selectedItemPosition <= 0) {
                    ProjectUtils.showLong(mContext, "Please select " + translationManager.PROGRAM_KEY)
                } else if (binding.tvCourse.text.toString().length == 0) {
                    ProjectUtils.showLong(mContext, "Please select " + translationManager.COURSE_KEY)
                } else if (documentMandatoryList!!.size != tempList.size) {
                    ProjectUtils.showLong(mContext, "Please upload all mandatory documents")
                } else {
                    firebaseEventLog("WITHDRAW_FROM_COURSE_REQUEST_APPLY")
                    submitRequestDetails(getJsonData!!)
                }
            }
        }
    }

    private fun submitRequestDetails(jsonObject: JSONObject) {
        val sendObj = JSONObject()
        try {
            // A null id and version 0 make the body describe a new request rather than an update.
            sendObj.put("id", JSONObject.NULL)
            sendObj.put("version", 0)

            val enteredBy = JSONObject()
            // The same stored user id is sent as both the person entering the request and the
            // requester.
            enteredBy.put("id", sharedPrefrenceManager.userIDFromKey)
            sendObj.put("enteredBy", enteredBy)

            if (sharedPrefrenceManager.isParentStatusFromKey) {
                sendObj.put("requesterType", "PARENTS")
            } else {
                sendObj.put("requesterType", "STUDENT")
            }

            val requester = JSONObject()
            requester.put("id", sharedPrefrenceManager.userIDFromKey)
            sendObj.put("requester", requester)

            // One timestamp is used both as the request date and as every mandatory document's
            // submissionDate.
            val currentDate: String = ProjectUtils.convertTimestampToDate2(System.currentTimeMillis())

            sendObj.put("requestDate", currentDate)

            val remarks = binding.etRemark.text.toString()

            sendObj.put("remarks", remarks.trim())
            sendObj.put("comment", "")
            sendObj.put("isWithdrawn", false)

            val serviceRequestProgramGroupConfig = jsonObject.optJSONArray("serviceRequestProgramGroupConfig")

            var defaultAssignee: JSONObject? = null
            var defaultApprover: JSONObject? = null

            // Each pass overwrites both values, so the entries of the last config element win. For
            // example, with three groups the third group's assignee and approver are sent, and a
            // missing key in that element yields null.
            if (serviceRequestProgramGroupConfig != null) {
                var i = 0
                val total: Int = serviceRequestProgramGroupConfig.length()

                if (total > 0) {
                    do {
                        i++
                        val programGroup = serviceRequestProgramGroupConfig.optJSONObject(i - 1)

                        defaultAssignee = programGroup.optJSONObject("defaultAssignee")
                        defaultApprover = programGroup.optJSONObject("defaultApprover")
                    } while (i < total)
                }
            }

            val serviceRequestSetting = JSONObject()
            // optString gives "" when the settings reply has no "id".
            serviceRequestSetting.put("id", jsonObject.optString("id"))

            // JSONObject.NULL is used because put with a Kotlin null would remove the key instead
            // of writing an explicit JSON null.
            if (defaultAssignee != null) {
                serviceRequestSetting.put("defaultAssignee", defaultAssignee)
            } else {
                serviceRequestSetting.put("defaultAssignee", JSONObject.NULL)
            }
            if (defaultApprover != null) {
                serviceRequestSetting.put("defaultApprover", defaultApprover)
            } else {
                serviceRequestSetting.put("defaultApprover", JSONObject.NULL)
            }

            sendObj.put("serviceRequestSetting", serviceRequestSetting)

            val documentMandatoryArray = JSONArray()

            // Every mandatory row is sent, filled or not, and the submit check has already
            // required all of them to be uploaded. With two rows, total is 1: i becomes 1 and then
            // 2, reading indexes 0 and 1, and the loop stops once i exceeds 1.
            if (documentMandatoryList != null) {
                if (documentMandatoryList!!.size > 0) {
                    var i = 0
                    val total: Int = documentMandatoryList!!.size - 1
                    if (i <= total) {
                        do {
                            i++
                            val obj = JSONObject()
                            obj.put("isElectronic", true)
                            obj.put("isInspectionRequired", false)
                            obj.put("path", documentMandatoryList!![i - 1].path)
                            obj.put("submissionDate", currentDate)
                            obj.put("type", "EXT_DOCUMENT")

                            val documentType = JSONObject()
                            documentType.put("id", documentMandatoryList!![i - 1].id)
                            obj.put("documentType", documentType)

                            obj.put("validTillDate", "")
                            documentMandatoryArray.put(obj)
                        } while (i <= total)
                    }
                }
            }

            sendObj.put("documents", documentMandatoryArray)

            val documentVoluntaryArray = JSONArray()

            // Each voluntary document carries its chosen name and path with type "DOCUMENT". With
            // none added, an empty array is sent.
            if (documentVoluntaryList.size > 0) {
                var i = 0
                val total: Int = documentVoluntaryList.size - 1
                if (i <= total) {
                    do {
                        i++
                        val obj = JSONObject()
                        obj.put("name", documentVoluntaryList[i - 1].value)
                        obj.put("path", documentVoluntaryList[i - 1].path)
                        obj.put("type", "DOCUMENT")
                        documentVoluntaryArray.put(obj)
                    } while (i <= total)
                }
            }
            sendObj.put("voluntaryDocuments", documentVoluntaryArray)

            sendObj.put("followupDetails", JSONObject.NULL)
            sendObj.put("approvalDetails", JSONObject.NULL)
            sendObj.put("dueDate", JSONObject.NULL)

            // The course-specific part of the request: the chosen program id and the ids of the
            // selected courses.
            val detail = JSONObject()
            detail.put("id", "")
            detail.put("version", "")
            detail.put("assignee", JSONObject.NULL)
            detail.put("programId", programId)

            val courseArray = JSONArray()

            if (courseSelectedList != null) {
                if (courseSelectedList!!.size > 0) {
                    var i = 0
                    val total: Int = courseSelectedList!!.size - 1
                    if (i <= total) {
                        do {
                            i++
                            courseArray.put(courseSelectedList!![i - 1].id)
                        } while (i <= total)
                    }
                }
            }

            detail.put("coursesId", courseArray)

            detail.put("serviceRequest", JSONObject.NULL)
            sendObj.put("detail", detail)

            ProjectUtils.showLog(TAG, "" + sendObj)

            val token = sharedPrefrenceManager.accessTokenFromKey
            // The header is the stored token type, a space and the token, for example "Bearer
            // abc".
            val auth: String = sharedPrefrenceManager.tokenTypeFromKey + " " + token

            showProgressDialog(mContext)

            // The success body is only logged, not parsed. Any successful response shows the
            // confirmation, sets AcademiaApp.IS_UPDATE and closes the screen.
            AndroidNetworking
                .post("https://campus.example/rest/courseWithdrawalServiceRequest")
                .addHeaders("Authorization", auth)
                .addHeaders("Content-Type", "application/json")
                .addJSONObjectBody(sendObj)
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(object : StringRequestListener {
                    override fun onResponse(response: String) {
                        ProjectUtils.showLog("Submit Response: ", response)

                        hideProgressDialog()

                        ProjectUtils.showLong(mContext,
                            getString(R.string.withdraw_from_course_request_submitted_successfully))

                        AcademiaApp.IS_UPDATE = true
                        finish()
                    }

                    override fun onError(anError: ANError) {
                        hideProgressDialog()

                        firebaseEventLog("RAISE_REQUEST_FAIL")

                        try {
                            // The server's error body is parsed as a JSON array, and the "key" of
                            // its first element is shown as the message. An empty array falls back
                            // to the translated server error text.
                            val jsonArray = JSONArray(anError.errorBody)

                            if (jsonArray.length() > 0) {
                                val jsonObject = jsonArray.getJSONObject(0)
                                if (jsonObject != null) {
                                    val key = jsonObject.optString("key")
                                    ProjectUtils.showLong(mContext, key)
                                }
                            } else {
                                ProjectUtils.showLong(mContext, translationManager.SERVER_ERROR_MESSAGE_KEY)
                            }
                        } catch (e: Exception) {
                            // Missing or non-array error body
                            ProjectUtils.showLong(mContext, translationManager.SERVER_ERROR_MESSAGE_KEY)
                        }
                    }
                })
        } catch (e: Exception) {
            // Reached when building the body throws, before any request is sent.
            e.printStackTrace()
            hideProgressDialog()

            ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))

            firebaseEventLog("RAISE_REQUEST_FAIL")
        }
    }

    private fun showRequesterDetailsDialog() {
        // A full-width dialog that shows the stored requester fields, each with its translated
        // label.
        val dialog = Dialog(mContext)

        val view = layoutInflater.inflate(R.layout.leave_requester_details_dialog, null)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val titleTextView = view.findViewById<TextView>(R.id.titleTextView)
        val ivClose = view.findViewById<AppCompatImageView>(R.id.ivClose)

        val tvRequesterName1 = view.findViewById<TextView>(R.id.tvRequesterName1)
        val tvBatch1 = view.findViewById<TextView>(R.id.tvBatch1)
        val tvProgram1 = view.findViewById<TextView>(R.id.tvProgram1)
        val tvEmailId1 = view.findViewById<TextView>(R.id.tvEmailId1)
        val tvMobileNumber1 = view.findViewById<TextView>(R.id.tvMobileNumber1)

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

        // requesterDetails_dto stays null when the requester reply was never parsed. The value
        // views then keep whatever the layout defines.
        if (requesterDetails_dto != null) {
            val requesterName = ProjectUtils.getCorrectedString(requesterDetails_dto!!.requeserName)
            val batch = ProjectUtils.getCorrectedString(requesterDetails_dto!!.batch)
            val program = ProjectUtils.getCorrectedString(requesterDetails_dto!!.program)
            val emailId = ProjectUtils.getCorrectedString(requesterDetails_dto!!.emailId)
            val mobileNumber = ProjectUtils.getCorrectedString(requesterDetails_dto!!.mobileNumber)

            // Each blank field is shown as "-" rather than left empty.
            if (!requesterName.equals("", ignoreCase = true)) {
                tvRequesterName.text = requesterName
            } else {
                tvRequesterName.text = "-"
            }

            if (!batch.equals("", ignoreCase = true)) {
                tvBatch.text = batch
            } else {
                tvBatch.text = "-"
            }

            if (!program.equals("", ignoreCase = true)) {
                tvProgram.text = program
            } else {
                tvProgram.text = "-"
            }

            if (!emailId.equals("", ignoreCase = true)) {
                tvEmailId.text = emailId
            } else {
                tvEmailId.text = "-"
            }

            if (!mobileNumber.equals("", ignoreCase = true)) {
                tvMobileNumber.text = mobileNumber
            } else {
                tvMobileNumber.text = "-"
            }
        }

        ivClose.setOnClickListener { dialog.dismiss() }

        // The window's current attributes are copied so that only width and height change, and
        // they are applied to the dialog's window after show().
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT

        dialog.show()
        dialog.window!!.attributes = lp
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Goes through the overridden onBackPressed, so the Up arrow also asks for
                // confirmation.
                onBackPressed()
            }

            R.id.dashboardMenu -> {
                val intent = Intent(this, DashboardActivity::class.java)
                // Clearing the task removes this screen and everything beneath it before the
                // dashboard opens.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                this.finish()
            }

            R.id.refresh -> {
                firebaseEventLog("REFRESH")
                getNotifications()
            }
        }

        // The result of the base class call is returned for every item, including the ones handled
        // above.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Declared as a property initializer so the launcher is registered while the activity is being
     * created, which registerForActivityResult requires before the activity is started.
     */
    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    private val myMandatoryLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == RESULT_OK) {
            val data = it.data!!

            val path = data.getStringExtra("path")

            // Fills the slot captured by the last list-item tap. position and selectedDocument
            // must still point at that slot.
            selectedDocument!!.isShowDocName = true
            selectedDocument!!.path = path

            documentMandatoryList!![position] = selectedDocument!!

            // tempList holds the same object references as documentMandatoryList, which is what
            // lets onClickRemove drop it with remove(dto). A row is added once, so uploading again
            // for a slot that already had a file doesn't count it twice.
            if (!tempList.contains(selectedDocument!!)) tempList.add(selectedDocument!!)

            // A new adapter is set on every result rather than the existing one being reused.
            mandatoryDocumentsAddAdapter = MandatoryDocumentsAddAdapter(mContext, documentMandatoryList, this)
            binding.lvMandatory.adapter = mandatoryDocumentsAddAdapter

            mandatoryDocumentsAddAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Adds each returned file, named by the "docName" extra, as a new voluntary document. Results
     * other than RESULT_OK add nothing.
     */
    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    private val myVoluntaryLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == RESULT_OK) {
            val data = it.data!!

            val path = data.getStringExtra("path")
            val title = data.getStringExtra("docName")

            documentVoluntaryList.add(VoluntaryDocument_Dto(title, path))

            // Called after the add so the five-document limit takes effect immediately.
            updateIcon(documentVoluntaryList)

            wcVoluntaryDocumentsAdapter = WCVoluntaryDocumentsAdapter(mContext, documentVoluntaryList, this)
            binding.lvVoluntary.adapter = wcVoluntaryDocumentsAdapter

            wcVoluntaryDocumentsAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Enables the add icon below five voluntary documents. For example, with four it stays active,
     * and once the fifth is added it turns inactive and stops taking clicks.
     */
    fun updateIcon(documentVoluntaryList: ArrayList<VoluntaryDocument_Dto>) {
        if (documentVoluntaryList.size < 5) {
            binding.ivAdd.setImageResource(R.drawable.ic_plus_active)
            binding.ivAdd.isEnabled = true
        } else {
            binding.ivAdd.setImageResource(R.drawable.ic_plus_inactive)
            binding.ivAdd.isEnabled = false
        }
    }

    /**
     * The base class back handling is not called, so leaving always goes through the confirmation
     * popup.
     */
    override fun onBackPressed() {
        showPopup()
    }

    private fun showPopup() {
        ProjectUtils.showDialog(
            mContext, "", getString(R.string.confirmation_message),
            { dialog, _ ->
                dialog.dismiss()

                // Only the confirm button closes the screen, using a left-to-right slide. The
                // other button just dismisses the popup.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
                finish()
            },
            { dialog, _ -> dialog.dismiss() }, false
        )
    }

    /**
     * Called by MandatoryDocumentsAddAdapter when a row's file is cleared. The row keeps its
     * document type but loses its path, and it no longer counts toward the mandatory total checked
     * at submit.
     */
    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    override fun onClickRemove(pos: Int, dto: MandatoryDocument_Dto?) {
        dto!!.isShowDocName = false
        dto.path = ""

        documentMandatoryList!![pos] = dto

        // An upload adds its row to tempList only once, so remove() takes the slot out of the
        // count.
        tempList.remove(dto)

        mandatoryDocumentsAddAdapter = MandatoryDocumentsAddAdapter(mContext, documentMandatoryList, this)
        binding.lvMandatory.adapter = mandatoryDocumentsAddAdapter

        mandatoryDocumentsAddAdapter!!.notifyDataSetChanged()
    }
}
