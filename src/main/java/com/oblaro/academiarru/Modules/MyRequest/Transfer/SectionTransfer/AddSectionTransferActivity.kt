/*
 * Collects a section transfer request from the signed-in student or parent and posts it to the
 * server. onCreate starts a chain of server calls: requester details, then basic details (assignee
 * and mandatory document rules), then the program list. Each reply comes back through
 * onTaskComplete, keyed by its callFor tag, and spinner selections start the course and to-section
 * calls. A radio group switches between two modes. Course mode writes programId, batchId,
 * courseVariantId, fromSectionId and toSectionId, and program-batch mode writes the fields ending
 * in 2. Documents arrive through two result launchers, and the submit button checks the form,
 * builds a JSON body from those shared fields and posts it.
 */
package com.oblaro.academiarru.Modules.MyRequest.Transfer.SectionTransfer

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.RadioGroup
import android.widget.TextView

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
import com.oblaro.academiarru.Modules.MyRequest.Others.Adapters.MandatoryDocumentsAddAdapter
import com.oblaro.academiarru.Modules.MyRequest.Others.Models.MandatoryDocument_Dto
import com.oblaro.academiarru.Modules.MyRequest.Others.Models.RequesterDetails_Dto
import com.oblaro.academiarru.Modules.MyRequest.Others.Models.VoluntaryDocument_Dto
import com.oblaro.academiarru.Modules.MyRequest.Transfer.SectionTransfer.Adapters.STCourseAdapter
import com.oblaro.academiarru.Modules.MyRequest.Transfer.SectionTransfer.Adapters.STProgramBatchAdapter
import com.oblaro.academiarru.Modules.MyRequest.Transfer.SectionTransfer.Adapters.STVoluntaryDocumentsAdapter
import com.oblaro.academiarru.Modules.MyRequest.Transfer.SectionTransfer.Models.CourseSection_Dto
import com.oblaro.academiarru.Modules.MyRequest.Transfer.SectionTransfer.Models.ProgramBatch_Dto
import com.oblaro.academiarru.Networking.OptimizedServerCallAsyncTask
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.Utils.ConnectionDetector
import com.oblaro.academiarru.Utils.Flags
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.Utils.ProjectUtils.convertTimestampToDate2
import com.oblaro.academiarru.Utils.ProjectUtils.hideKeyboard
import com.oblaro.academiarru.Utils.ProjectUtils.showLog
import com.oblaro.academiarru.Utils.ProjectUtils.showLong
import com.oblaro.academiarru.databinding.SectionTransferAddActivityBinding

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements MandatoryDocumentsAddAdapter.RemoveItem so the mandatory document rows can call back
 * into onClickRemove, which clears an uploaded path.
 */
class AddSectionTransferActivity : BaseActivity(), MandatoryDocumentsAddAdapter.RemoveItem {
    /**
     * Read from the launching intent in onCreate and passed as the argument of the
     * requesterAddBasicDetails call.
     */
    var requestId = ""
    /**
     * Stays null until the requesterDetails reply is parsed, and showRequesterDetailsDialog fills
     * its value views only when it is set.
     */
    var requesterDetails_dto: RequesterDetails_Dto? = null
    /**
     * Index 0 is a "Select" placeholder with zero ids, so a spinner position maps straight to a
     * list index, and position 0 means nothing is chosen.
     */
    var programBatchList: ArrayList<ProgramBatch_Dto>? = null
    /**
     * Built like programBatchList, with a "Select" placeholder at index 0 followed by one row per
     * course section from the stCourseSection reply.
     */
    var courseSectionList: ArrayList<CourseSection_Dto>? = null
    /**
     * Shared by both modes: whichever of the stPBSToSection or stToSection replies arrives last
     * replaces the list and the adapter.
     */
    var toSectionList: ArrayList<Parent_Dto>? = null
    /**
     * Assigned in the same branch as toSectionList, so whenever toSectionList is non-null this
     * adapter is too, and the program listeners depend on that when they notify it.
     */
    var toSectionAdapter: ParentAdapter? = null
    var stProgramBatchAdapter: STProgramBatchAdapter? = null
    var stCourseAdapter: STCourseAdapter? = null
    var mandatoryDocumentsAddAdapter: MandatoryDocumentsAddAdapter? = null
    var stVoluntaryDocumentsAdapter: STVoluntaryDocumentsAdapter? = null
    /**
     * The basic-details reply, kept so that submitRequestDetails can read its id and its
     * serviceRequestProgramGroupConfig array.
     */
    var getJsonData: JSONObject? = null

    /**
     * One row per entry of documentRules, each starting with an empty path until its file is
     * picked through myMandatoryLauncher.
     */
    var documentMandatoryList: ArrayList<MandatoryDocument_Dto>? = null
    /**
     * Holds the mandatory rows that currently have a picked file. The submit check requires its
     * size to equal documentMandatoryList's size, so entries must be added once per row and
     * removed when a file is cleared.
     */
    var tempList: ArrayList<MandatoryDocument_Dto> = ArrayList()

    /**
     * Voluntary documents in the order they were added; updateIcon disables the add button once
     * five are present.
     */
    var documentVoluntaryList: ArrayList<VoluntaryDocument_Dto> = ArrayList()
    var radio_group: RadioGroup? = null
    /**
     * Course-mode ids, written by the course-mode spinner listeners; choosing the placeholder row
     * writes zeros.
     */
    var batchId = 0
    var programId = 0
    var fromSectionId = 0
    var courseVariantId = 0
    var toSectionId = 0

    /**
     * Program-batch-mode ids, written by the program-batch spinner listeners and sent only when
     * radioCourse is not checked.
     */
    var batchId2 = 0
    var programId2 = 0
    var fromSectionId2 = 0
    var toSectionId2 = 0

    /**
     * Written by the mandatory list item click and read by myMandatoryLauncher when the upload
     * dialog returns.
     */
    var selectedDocument: MandatoryDocument_Dto? = null
    var position = 0

    private val TAG = "AddSectionTransferActivity"

    lateinit var binding: SectionTransferAddActivityBinding
    private var mContext: Context? = null

    /**
     * Initialize runs before requestId is read, so the toolbar, labels and radio listener are in
     * place before populateContents starts the server chain.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SectionTransferAddActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        ProjectUtils.showLog(TAG, "onCreate start")
        mContext = this
        Initialize()
        // The launching intent must carry a requestId extra; if it is absent the !! throws and the
        // activity does not start.
        requestId = intent.getStringExtra("requestId")!!
        populateContents()
    }

    /**
     * Sets up the toolbar, the click listeners, the translated labels, the starting layout and the
     * mode switch, with no server work.
     */
    private fun Initialize() {
        binding.includeTB.groupToolbar.title = "SECTION TRANSFER"
        setSupportActionBar(binding.includeTB.groupToolbar)
        supportActionBar?.apply { setDisplayHomeAsUpEnabled(true) }
        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorPrimary, binding.includeTB.groupToolbar)
        }

        // Looked up through findViewById rather than the binding; the listener set on it below
        // drives every mode change.
        radio_group = findViewById(R.id.radio_group)
        // The activity itself is the click listener, and onClick dispatches on the view id.
        binding.rlRequesterDetails.setOnClickListener(this)
        binding.ivAdd.setOnClickListener(this)
        binding.btnSubmit.setOnClickListener(this)

        binding.tvRequesterDetails1.text = getTranslationManager().REQUESTER_DETAILS_KEY
        binding.tvRequestAssignedTo1.text = getTranslationManager().ASSIGNED_TO_KEY
        binding.tvRequestReason1.text = getTranslationManager().REQUEST_REASON_REMARK_KEY
        binding.radioProgramBatch.text = getTranslationManager().PROGRAM_BATCH_SECTION_KEY
        binding.radioCourse.text = getTranslationManager().COURSE_SECTION_KEY
        binding.tvPBSProgram1.text = getTranslationManager().PROGRAM_KEY
        binding.tvCSProgram1.text = getTranslationManager().PROGRAM_KEY
        binding.tvPBSBatch1.text = getTranslationManager().BATCH_KEY
        binding.tvCSBatch1.text = getTranslationManager().BATCH_KEY
        binding.tvCSCourse1.text = getTranslationManager().COURSE_KEY
        binding.tvPBSFromSection1.text = getTranslationManager().FROM_SECTION_KEY
        binding.tvCSFromSection1.text = getTranslationManager().FROM_SECTION_KEY
        binding.tvPBSToSection1.text = getTranslationManager().TO_SECTION_KEY
        binding.tvCSToSection1.text = getTranslationManager().TO_SECTION_KEY
        binding.tvMandatory.text = getTranslationManager().MANDATORY_DOCUMENTS_KEY
        binding.tvVoluntory.text = getTranslationManager().VOLUNTARY_DOCUMENT_KEY

        // Shows the course layout at start. populatePrograms' reply later reads
        // radioProgramBatch.isChecked to decide which spinner gets the list, so the checked button
        // and the visible layout need to agree.
        isCourseUI(true)
        // Add listener on the radioGroup and implement onCheckedListener
        radio_group?.setOnCheckedChangeListener { group, i ->
            when (i) {
                // Switching mode fetches the program list again so the spinner that just became
                // visible gets its own adapter and listener. The progress dialog is opened only
                // when it is not already showing.
                R.id.radioCourse -> {
                    isCourseUI(true)
                    if (!acProgressFlowerDialog!!.isShowing) {
                        showProgressDialog(mContext)
                    }
                    populatePrograms()
                }
                R.id.radioProgramBatch -> {
                    isCourseUI(false)
                    if (!acProgressFlowerDialog!!.isShowing) {
                        showProgressDialog(mContext)
                    }
                    populatePrograms()
                }
            }
        }
    }

    /**
     * When isCourse is true, the course layout is shown. When it is false, the program-batch layout
     * is shown.
     */
    private fun isCourseUI(isCourse: Boolean) {
        if (!isCourse) {
            binding.llCS.visibility = View.GONE
            binding.llPBS.visibility = View.VISIBLE
        } else {
            binding.llCS.visibility = View.VISIBLE
            binding.llPBS.visibility = View.GONE
        }
    }

    /**
     * Starts the server chain. The progress dialog opened here stays up through the
     * requesterDetails and requesterAddBasicDetails replies until the stProgramBatch reply hides
     * it. When offline, only a message is shown and nothing further loads.
     */
    private fun populateContents() {
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            showProgressDialog(mContext)
            OptimizedServerCallAsyncTask(mContext, this, "requesterDetails").execute()
        } else {
            showLong(mContext, "Please Check Your Internet Connection!")
        }
    }

    /**
     * Routes each server reply by its callFor tag, and tags with no matching branch are ignored.
     * If returnResponse is missing, responseObj.toString() yields the text null, JSONObject throws
     * on it, and the branch's catch handles it.
     */
    override fun onTaskComplete(response: HashMap<String, String>) {
        super.onTaskComplete(response)
        val callFor = response["callFor"]
        val responseObj = response["returnResponse"]
        // Without a tag the reply cannot be routed, so the dialog left open by the chain is closed
        // and a server error is shown instead.
        if (callFor == null) {
            hideProgressDialog()
            showServerErrorDialog()
            return
        }
        when (callFor) {
            "requesterDetails" -> {
                // Parses the name, mobile number and email into requesterDetails_dto and shows the
                // name at once; the dialog reads the remaining fields later.
                try {
                    val jObject = JSONObject(responseObj.toString())
                    requesterDetails_dto = RequesterDetails_Dto()
                    val printName = jObject.optString("printName")
                    val mobileNumber = jObject.optString("mobileNumber")
                    val emailId = jObject.optString("emailId")
                    binding.tvRequesterName.text = ProjectUtils.getCorrectedString(printName)
                    requesterDetails_dto!!.requeserName =
                        ProjectUtils.getCorrectedString(printName)
                    requesterDetails_dto!!.mobileNumber =
                        ProjectUtils.getCorrectedString(mobileNumber)
                    requesterDetails_dto!!.emailId = ProjectUtils.getCorrectedString(emailId)

                    //Admission Codes...
                    var jsonArray = jObject.optJSONArray("admissionCodes")
                    if (jsonArray != null && !jsonArray.isNull(0) && jsonArray.length() > 0) {
                        var i = 0
                        while (i < jsonArray.length()) {
                            val admissionCodes = jsonArray[0] as String
                            requesterDetails_dto!!.requeserName =
                                ProjectUtils.getCorrectedString("$printName($admissionCodes)")
                            i++
                        }
                    }
                    //Programs...
                    jsonArray = jObject.optJSONArray("programs")
                    var i = 0
                    while (jsonArray != null && i < jsonArray.length()) {
                        val programs = jsonArray[0] as String
                        requesterDetails_dto!!.program = ProjectUtils.getCorrectedString(programs)
                        i++
                    }
                    //Batches...
                    jsonArray = jObject.optJSONArray("batches")
                    var j = 0
                    while (jsonArray != null && j < jsonArray.length()) {
                        val batches = jsonArray[0] as String
                        requesterDetails_dto!!.batch = ProjectUtils.getCorrectedString(batches)
                        j++
                    }
                    // Next link of the chain. The progress dialog is already open from
                    // populateContents, so it is only closed on the offline path.
                    if (ConnectionDetector.isConnectingToInternet(mContext)) {
                        OptimizedServerCallAsyncTask(this, this, "requesterAddBasicDetails")
                            .execute(requestId)
                    } else {
                        hideProgressDialog()
                        showLong(mContext, "Please Check Your Internet Connection!")
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    hideProgressDialog()
                    ProjectUtils.showLog(TAG, "" + e.message)
                }
            }
            "requesterAddBasicDetails" -> {
                try {
                    getJsonData = JSONObject(responseObj.toString())

                    // The assignee label falls back to "-" when the object is missing or its value
                    // is empty.
                    val defaultAssignee = getJsonData!!.optJSONObject("defaultAssignee")
                    if (defaultAssignee != null) {
                        val value =
                            ProjectUtils.getCorrectedString(defaultAssignee.optString("value"))
                        if (!value.equals("", ignoreCase = true)) {
                            binding.tvRequestAssignedTo.text = value
                        } else {
                            binding.tvRequestAssignedTo.text = "-"
                        }
                    } else {
                        binding.tvRequestAssignedTo.text = "-"
                    }

                    // Each rule becomes a row holding documentType's id and value with an empty
                    // path. A null array gives zero iterations through the ?: 0 bound. A rule
                    // without documentType throws at the !!, and the catch then skips
                    // populatePrograms as well.
                    val jsonArray = getJsonData!!.optJSONArray("documentRules")
                    documentMandatoryList = arrayListOf()
                    for (i in 0 until (jsonArray?.length() ?: 0)) {
                        val obj = jsonArray.optJSONObject(i)
                        val documentType = obj.optJSONObject("documentType")
                        val id = documentType!!.optInt("id")
                        val value = documentType.optString("value")
                        val mandatoryDto = MandatoryDocument_Dto(id, value, "")
                        documentMandatoryList!!.add(mandatoryDto)
                    }
                    if (documentMandatoryList != null) {
                        // With zero rules the block is hidden, and the submit check still passes
                        // because tempList and this list both have size 0.
                        if (documentMandatoryList!!.size > 0) {
                            binding.llMandatoryDoc.visibility = View.VISIBLE
                            mandatoryDocumentsAddAdapter = MandatoryDocumentsAddAdapter(
                                mContext,
                                documentMandatoryList,
                                this
                            )
                            binding.lvMandatory.adapter = mandatoryDocumentsAddAdapter
                            // The click stores the row and its index for myMandatoryLauncher, then
                            // opens the upload dialog titled with the document's name.
                            binding.lvMandatory.onItemClickListener =
                                AdapterView.OnItemClickListener { parent, view, i, id ->
                                    position = i
                                    selectedDocument = documentMandatoryList!![position]
                                    val title = selectedDocument!!.value
                                    val intent = Intent(mContext, MandatoryDocumentDialog::class.java)
                                    intent.putExtra("title", title)
                                    myMandatoryLauncher.launch(intent)
                                }
                        } else {
                            binding.llMandatoryDoc.visibility = View.GONE
                        }
                    } else {
                        binding.llMandatoryDoc.visibility = View.GONE
                    }
                    // Last link of the startup chain, called without opening a dialog because the
                    // one from populateContents is still showing.
                    populatePrograms()

                } catch (e: Exception) {
                    e.printStackTrace()
                    hideProgressDialog()
                    ProjectUtils.showLog(TAG, "" + e.message)
                }
            }
            "stProgramBatch" -> {
                // Closed before parsing so that a failed parse does not leave the dialog open.
                hideProgressDialog()
                try {
                    val json = JSONObject(responseObj.toString())
                    val jsonArray = json.optJSONArray("whatever")
                    // disableSpinner2 is called with true on both program spinners once the reply
                    // parses, and with false in the catch below.
                    ProjectUtils.disableSpinner2(binding.spnCSProgram, true)
                    ProjectUtils.disableSpinner2(binding.spnPBSProgram, true)

                    programBatchList = arrayListOf()
                    programBatchList!!.add(
                        ProgramBatch_Dto(
                            0,
                            0,
                            0,
                            "Select",
                            "",
                            ""
                        )
                    )
                    // The loop tests i and then increments it, so the body reads index i - 1. For
                    // len 3 the tests are 0<3, 1<3, 2<3 and 3<3, which read rows 0, 1 and 2 and
                    // then stop.
                    var i = 0
                    // If the array is absent the !! throws, and the catch clears the batch and
                    // section labels.
                    val len = jsonArray!!.length()
                    if (len > 0) {
                        while (i++ < len) {
                            val objectData = jsonArray.optJSONObject(i - 1)
                            val programId = objectData.optInt("programId")
                            val batchId = objectData.optInt("batchId")
                            val sectionId = objectData.optInt("sectionId")
                            val programName = objectData.optString("programName")
                            val batchName = objectData.optString("batchName")
                            val sectionName = objectData.optString("sectionCode")
                            val programBatch_dto = ProgramBatch_Dto(
                                programId,
                                batchId,
                                sectionId,
                                programName,
                                batchName,
                                sectionName
                            )
                            programBatchList!!.add(programBatch_dto)
                        }
                    }
                    // Both spinners use the same list and adapter type, but their listeners write
                    // different fields, so the checked radio button decides which id set is
                    // filled.
                    if (binding.radioProgramBatch.isChecked) {
                        stProgramBatchAdapter = STProgramBatchAdapter(mContext, programBatchList)
                        binding.spnPBSProgram.adapter = stProgramBatchAdapter
                        stProgramBatchAdapter!!.notifyDataSetChanged()
                        binding.spnPBSProgram.onItemSelectedListener =
                            object : AdapterView.OnItemSelectedListener {
                                override fun onItemSelected(
                                    parent: AdapterView<*>?,
                                    view: View?,
                                    position: Int,
                                    id: Long
                                ) {
                                    // Each program-batch row already carries its batch and
                                    // section, so choosing a program fills both labels directly.
                                    // The to-section list is then fetched using the from-section
                                    // id.
                                    hideKeyboard(this@AddSectionTransferActivity)
                                    val programBatchDto = programBatchList!![position]
                                    fromSectionId2 = programBatchDto.sectionId
                                    programId2 = programBatchDto.programId
                                    batchId2 = programBatchDto.batchId
                                    binding.tvPBSBatch.text = programBatchDto.batchName
                                    binding.tvPBSFromSection.text = programBatchDto.sectionName
                                    // The placeholder row writes zeros to the three ids and starts
                                    // no fetch.
                                    if (position != 0) {
                                        populatePBSToSection("" + fromSectionId2)
                                    }
                                    // The fetch above is asynchronous, so this clear runs before
                                    // its reply arrives; the reply then assigns a new list and
                                    // adapter instead of refilling this one.
                                    if (toSectionList != null) {
                                        toSectionList!!.clear()
                                        binding.spnPBSToSection.setSelection(0)
                                        // Non-null whenever toSectionList is, because both are
                                        // assigned together in the to-section branches.
                                        toSectionAdapter!!.notifyDataSetChanged()
                                    }
                                }

                                override fun onNothingSelected(parent: AdapterView<*>?) {}
                            }
                    } else {
                        stProgramBatchAdapter = STProgramBatchAdapter(mContext, programBatchList)
                        binding.spnCSProgram.adapter = stProgramBatchAdapter
                        stProgramBatchAdapter!!.notifyDataSetChanged()
                        binding.spnCSProgram.onItemSelectedListener =
                            object : AdapterView.OnItemSelectedListener {
                                override fun onItemSelected(
                                    parent: AdapterView<*>?,
                                    view: View?,
                                    position: Int,
                                    id: Long
                                ) {
                                    // Course mode fetches the course list using the batch id, then
                                    // resets the course, from-section and to-section choices that
                                    // depended on the previous program.
                                    hideKeyboard(this@AddSectionTransferActivity)
                                    val programBatchDto = programBatchList!![position]
                                    programId = programBatchDto.programId
                                    batchId = programBatchDto.batchId
                                    binding.tvCSBatch.text = programBatchDto.batchName
                                    if (position != 0) {
                                        populateCourse("" + batchId)
                                    }
                                    if (courseSectionList != null) {
                                        courseSectionList!!.clear()
                                        binding.spnCSCourse.setSelection(0)
                                        // stCourseAdapter is assigned in the same branch as
                                        // courseSectionList, so it is set whenever that list is
                                        // non-null.
                                        stCourseAdapter!!.notifyDataSetChanged()
                                        binding.tvCSFromSection.text = ""
                                        if (toSectionList != null) {
                                            toSectionList!!.clear()
                                            binding.spnCSToSection.setSelection(0)
                                            toSectionAdapter!!.notifyDataSetChanged()
                                        }
                                    }
                                }

                                override fun onNothingSelected(parent: AdapterView<*>?) {}
                            }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    binding.tvCSBatch.text = ""
                    binding.tvPBSBatch.text = ""
                    binding.tvPBSFromSection.text = ""
                    ProjectUtils.disableSpinner2(binding.spnCSProgram, false)
                    ProjectUtils.disableSpinner2(binding.spnPBSProgram, false)
                    ProjectUtils.showLog(TAG, "" + e.message)
                }
            }
            "stCourseSection" -> {
                hideProgressDialog()
                try {
                    val json = JSONObject(responseObj.toString())
                    val jsonArray = json.optJSONArray("whatever")
                    ProjectUtils.disableSpinner2(binding.spnCSCourse, true)
                    // Each row holds the course variant id, the section id, the course code shown
                    // in the spinner and the section code shown as the from-section.
                    courseSectionList = arrayListOf()
                    courseSectionList!!.add(
                        CourseSection_Dto(
                            0,
                            0,
                            "Select",
                            ""
                        )
                    )
                    var i = 0
                    val len = jsonArray!!.length()
                    if (len > 0) {
                        // Same test-then-increment loop as the program list: for len 2 it reads
                        // rows 0 and 1.
                        while (i++ < len) {
                            val objectData = jsonArray.optJSONObject(i - 1)
                            val courseSectionId = objectData.optInt("id")
                            val sectionId = objectData.optInt("sectionId")
                            val courseSection = objectData.optString("code")
                            val sectionName = objectData.optString("sectionCode")
                            val data = CourseSection_Dto(
                                courseSectionId,
                                sectionId,
                                courseSection,
                                sectionName
                            )
                            courseSectionList!!.add(data)
                        }
                    }
                    stCourseAdapter = STCourseAdapter(mContext, courseSectionList)
                    binding.spnCSCourse.adapter = stCourseAdapter
                    stCourseAdapter!!.notifyDataSetChanged()
                    binding.spnCSCourse.onItemSelectedListener =
                        object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(
                                parent: AdapterView<*>?,
                                view: View?,
                                position: Int,
                                id: Long
                            ) {
                                // A course choice sets courseVariantId and fromSectionId together,
                                // and a non-placeholder choice fetches the to-sections for that
                                // variant.
                                hideKeyboard(this@AddSectionTransferActivity)
                                val dto = courseSectionList!![position]
                                courseVariantId = dto.id
                                fromSectionId = dto.sectionId
                                binding.tvCSFromSection.text = dto.sectionCode

                                if (position != 0) {
                                    populateToSection("" + courseVariantId)
                                }
                            }

                            override fun onNothingSelected(parent: AdapterView<*>?) {}
                        }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.disableSpinner2(binding.spnCSCourse, false)
                    ProjectUtils.showLog(TAG, "" + e.message)
                }
            }
            "stPBSToSection" -> {
                hideProgressDialog()
                try {
                    val json = JSONObject(responseObj.toString())
                    // This reply's rows use the id and value keys, unlike the stToSection reply,
                    // which reads sectionId and sectionCode.
                    val jsonArray = json.optJSONArray("whatever")
                    ProjectUtils.disableSpinner2(binding.spnPBSToSection, true)
                    toSectionList = arrayListOf()
                    toSectionList!!.add(Parent_Dto(0, "Select"))
                    var i = 0
                    val len = jsonArray!!.length()
                    if (len > 0) {
                        while (i++ < len) {
                            val objectData = jsonArray.optJSONObject(i - 1)
                            val sectionId = objectData.optInt("id")
                            val sectionCode = objectData.optString("value")
                            val data = Parent_Dto(sectionId, sectionCode)
                            toSectionList!!.add(data)
                        }
                    }
                    toSectionAdapter = ParentAdapter(mContext, toSectionList)
                    binding.spnPBSToSection.adapter = toSectionAdapter
                    toSectionAdapter!!.notifyDataSetChanged()
                    binding.spnPBSToSection.onItemSelectedListener =
                        object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(
                                parent: AdapterView<*>?,
                                view: View?,
                                position: Int,
                                id: Long
                            ) {
                                // Program-batch mode keeps its target in toSectionId2; the
                                // placeholder row writes 0.
                                hideKeyboard(this@AddSectionTransferActivity)
                                val dto = toSectionList!![position]
                                toSectionId2 = dto.id
                            }

                            override fun onNothingSelected(parent: AdapterView<*>?) {}
                        }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.disableSpinner2(binding.spnPBSToSection, false)
                    ProjectUtils.showLog(TAG, "" + e.message)
                }
            }
            "stToSection" -> {
                hideProgressDialog()
                try {
                    val json = JSONObject(responseObj.toString())
                    val jsonArray = json.optJSONArray("whatever")
                    ProjectUtils.disableSpinner2(binding.spnCSToSection, true)
                    toSectionList = arrayListOf()
                    toSectionList!!.add(Parent_Dto(0, "Select"))
                    var i = 0
                    val len = jsonArray!!.length()
                    if (len > 0) {
                        while (i++ < len) {
                            val objectData = jsonArray.optJSONObject(i - 1)
                            val sectionId = objectData.optInt("sectionId")
                            val sectionCode = objectData.optString("sectionCode")
                            val data = Parent_Dto(sectionId, sectionCode)
                            toSectionList!!.add(data)
                        }
                    }
                    // Course mode gets its own listener on spnCSToSection, but it shares
                    // toSectionList and toSectionAdapter with program-batch mode.
                    toSectionAdapter = ParentAdapter(mContext, toSectionList)
                    binding.spnCSToSection.adapter = toSectionAdapter
                    toSectionAdapter!!.notifyDataSetChanged()
                    binding.spnCSToSection.onItemSelectedListener =
                        object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(
                                parent: AdapterView<*>?,
                                view: View?,
                                position: Int,
                                id: Long
                            ) {
                                // Course mode keeps its target in toSectionId; the placeholder row
                                // writes 0.
                                hideKeyboard(this@AddSectionTransferActivity)
                                val dto = toSectionList!![position]
                                toSectionId = dto.id
                            }

                            override fun onNothingSelected(parent: AdapterView<*>?) {}
                        }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.disableSpinner2(binding.spnCSToSection, false)
                    ProjectUtils.showLog(TAG, "" + e.message)
                }
            }
            "notificationsCount" -> showNotificationCount(responseObj)
            "notifications2" -> populateNotificationsList(responseObj)
        }
    }

    /**
     * Opens no progress dialog itself, because every caller has already done so; it closes the
     * dialog on the offline path for that reason.
     */
    private fun populatePrograms() {
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            OptimizedServerCallAsyncTask(this, this, "stProgramBatch").execute()
        } else {
            hideProgressDialog()
            showLong(mContext, "Please Check Your Internet Connection!")
        }
    }

    /**
     * The batch id travels as a string argument of the server task. Offline, no dialog was opened,
     * so none is closed.
     */
    private fun populateCourse(batchId: String?) {
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            showProgressDialog(mContext)
            OptimizedServerCallAsyncTask(this, this, "stCourseSection").execute(batchId)
        } else {
            showLong(mContext, "Please Check Your Internet Connection!")
        }
    }

    /**
     * Keyed by the course variant id chosen in the course spinner; the reply arrives tagged
     * stToSection.
     */
    private fun populateToSection(courseVariantId: String) {
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            showProgressDialog(mContext)
            OptimizedServerCallAsyncTask(this, this, "stToSection").execute(courseVariantId)
        } else {
            showLong(mContext, "Please Check Your Internet Connection!")
        }
    }

    /**
     * Keyed by the from-section id of the chosen program-batch row; the reply arrives tagged
     * stPBSToSection.
     */
    private fun populatePBSToSection(sectionId: String) {
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            showProgressDialog(mContext)
            OptimizedServerCallAsyncTask(this, this, "stPBSToSection").execute(sectionId)
        } else {
            showLong(mContext, "Please Check Your Internet Connection!")
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.rlRequesterDetails -> {
                showRequesterDetailsDialog()
            }
            R.id.ivAdd -> {
                // updateIcon disables ivAdd once five voluntary documents are listed, so this
                // launch only happens while fewer are present.
                val intent = Intent(mContext, VoluntaryDocumentDialog::class.java)
                myVoluntaryLauncher.launch(intent)
            }
            R.id.btnSubmit -> {
                // Checks run in order and only the first failure is shown. A selected position of
                // 0 or less means the placeholder or no selection, and only the spinners of the
                // checked mode are tested.
                if (binding.etRemark.text.toString().trim().isEmpty()) {
                    showLong(mContext, "Please enter ${getTranslationManager().REQUEST_REASON_REMARK_KEY}")
                    binding.etRemark.requestFocus()
                } else if (binding.radioCourse.isChecked && binding.spnCSProgram.selectedItemPosition <= 0) {
                    showLong(mContext, "Please select ${getTranslationManager().PROGRAM_KEY}")
                } else if (binding.radioCourse.isChecked && binding.spnCSCourse.selectedItemPosition <= 0) {
                    showLong(mContext, "Please select ${getTranslationManager().COURSES_KEY}")
                } else if (binding.radioCourse.isChecked && binding.spnCSToSection.selectedItemPosition <= 0) {
                    showLong(mContext, "Please select to ${getTranslationManager().TO_SECTION_KEY}")
                } else if (binding.radioProgramBatch.isChecked && binding.spnPBSProgram.selectedItemPosition <= 0) {
                    showLong(mContext, "Please select ${getTranslationManager().PROGRAM_KEY}")
                } else if (binding.radioProgramBatch.isChecked && binding.spnPBSToSection.selectedItemPosition <= 0) {
                    showLong(mContext, "Please select ${getTranslationManager().TO_SECTION_KEY}")
                }else if (documentMandatoryList!!.size != tempList.size) {
                    showLong(mContext, "Please upload all mandatory documents")
                } else {
                    firebaseEventLog("SECTION_TRANSFER_REQUEST_APPLY")
                    submitRequestDetails(getJsonData!!)
                }
            }
        }
    }

    /**
     * Builds the request body from the stored user, the remark, the basic-details reply, both
     * document lists and the ids of the checked mode, then posts it. Any exception while building
     * it lands in the catch at the end.
     */
    private fun submitRequestDetails(getJsonData: JSONObject) {
        val mainObj = JSONObject()
        try {
            mainObj.put("id", JSONObject.NULL)
            mainObj.put("version", 0)

            val enterBy = JSONObject()
            // The requester and the person entering the request are both the stored user id; only
            // requesterType changes with the parent flag.
            enterBy.put("id", getSharedPrefrenceManager().userIDFromKey)
            mainObj.put("enteredBy", enterBy)

            if (getSharedPrefrenceManager().isParentStatusFromKey) {
                mainObj.put("requesterType", "PARENTS")
            } else {
                mainObj.put("requesterType", "STUDENT")
            }
            val requester = JSONObject()
            requester.put("id", getSharedPrefrenceManager().userIDFromKey)
            mainObj.put("requester", requester)

            // The same formatted timestamp serves as the request date and as every mandatory
            // document's submission date.
            val date = convertTimestampToDate2(System.currentTimeMillis())
            mainObj.put("requestDate", date)
            val remark = binding.etRemark.text.toString()
            mainObj.put("remarks", remark.trim())
            mainObj.put("comment", "")
            mainObj.put("isWithdrawn", false)

            var defaultAssignee: JSONObject? = null
            var defaultApprover: JSONObject? = null
            // The loop overwrites both values on each pass, so the last config entry wins. With
            // two entries, the second entry's assignee and approver are sent, and entries lacking
            // them set the variables to null.
            val jsonArray = getJsonData.optJSONArray("serviceRequestProgramGroupConfig")
            if (jsonArray != null) {
                var i = 0
                val len = jsonArray.length()
                if (len > 0) {
                    while (i++ < len) {
                        val programGroup = jsonArray.optJSONObject(i - 1)
                        defaultAssignee = programGroup.optJSONObject("defaultAssignee")
                        defaultApprover = programGroup.optJSONObject("defaultApprover")
                    }
                }
            }
            val serviceRequestSetting = JSONObject()
            // The settings id is copied as a string from the basic-details reply; optString gives
            // an empty string when it is missing.
            serviceRequestSetting.put("id", getJsonData.optString("id"))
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
            mainObj.put("serviceRequestSetting", serviceRequestSetting)

            val docsArray = JSONArray()
            if (documentMandatoryList != null) {
                if (documentMandatoryList!!.size > 0) {
                    // len is size - 1 and the test is <=, so for size 2 the tests 0<=1 and 1<=1
                    // read rows 0 and 1. Every mandatory row is sent with the path stored by
                    // myMandatoryLauncher.
                    var i = 0
                    val len = documentMandatoryList!!.size - 1
                    while (i++ <= len) {
                        val document = JSONObject()
                        document.put("isElectronic", true)
                        document.put("isInspectionRequired", false)
                        document.put("path", documentMandatoryList!![i - 1].path)
                        document.put("submissionDate", date)
                        document.put("type", "EXT_DOCUMENT")
                        val documentType = JSONObject()
                        documentType.put("id", documentMandatoryList!![i - 1].id)
                        document.put("documentType", documentType)
                        document.put("validTillDate", "")
                        docsArray.put(document)
                    }
                }
            }
            mainObj.put("documents", docsArray)

            val voluntaryDocArray = JSONArray()
            if (documentVoluntaryList.size > 0) {
                // Same loop pattern over the voluntary list; each entry sends its name and path
                // with type DOCUMENT.
                var i = 0
                val len = documentVoluntaryList.size - 1
                while (i++ <= len) {
                    val voluntaryDocument = JSONObject()
                    voluntaryDocument.put("name", documentVoluntaryList[i - 1].value)
                    voluntaryDocument.put("path", documentVoluntaryList[i - 1].path)
                    voluntaryDocument.put("type", "DOCUMENT")
                    voluntaryDocArray.put(voluntaryDocument)
                }
            }
            mainObj.put("voluntaryDocuments", voluntaryDocArray)

            mainObj.put("followupDetails", JSONObject.NULL)
            mainObj.put("approvalDetails", JSONObject.NULL)
            mainObj.put("dueDate", JSONObject.NULL)

            // Falls back to assignee id 0 when no program group config supplied an assignee.
            val assigneeId = defaultAssignee?.optInt("id") ?: 0
            val detail = JSONObject()
            detail.put("id", "")
            detail.put("version", "")
            val assignee = JSONObject()
            assignee.put("id", assigneeId)
            detail.put("assignee", assignee)
            // The checked radio button picks the id set. Only course mode sends courseVariantId,
            // and isTransferRelatedProgram tells the two modes apart.
            if (binding.radioCourse.isChecked) {
                detail.put("isTransferRelatedProgram", false)
                detail.put("programId", programId)
                detail.put("batchId", batchId)
                detail.put("courseVariantId", courseVariantId)
                detail.put("fromSectionId", fromSectionId)
                detail.put("toSectionId", toSectionId)
            } else {
                detail.put("isTransferRelatedProgram", true)
                detail.put("programId", programId2)
                detail.put("batchId", batchId2)
                detail.put("fromSectionId", fromSectionId2)
                detail.put("toSectionId", toSectionId2)
            }
            detail.put("serviceRequest", JSONObject.NULL)
            mainObj.put("detail", detail)

            showLog(TAG, "" + mainObj)
            val token = getSharedPrefrenceManager().accessTokenFromKey
            val tokenType = getSharedPrefrenceManager().tokenTypeFromKey
            // The header is the stored token type and access token joined by one space.
            val auth = "$tokenType $token"
            showProgressDialog(mContext)
            AndroidNetworking.post("https://campus.example/rest/sectionTransferServiceRequest")
                .addHeaders("Authorization", auth)
                .addHeaders("Content-Type", "application/json")
                .addJSONObjectBody(mainObj)
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(object : StringRequestListener {
                    // On success, AcademiaApp.IS_UPDATE is raised and the activity finishes, with
                    // no further read of the response body.
                    override fun onResponse(response: String) {
                        showLog("Submit Response: ", response)
                        hideProgressDialog()

                        showLong(
                            mContext,
                            getString(R.string.section_transfer_request_submitted_successfully)
                        )
                        AcademiaApp.IS_UPDATE = true
                        finish()
                    }

                    override fun onError(anError: ANError) {
                        hideProgressDialog()
                        firebaseEventLog("RAISE_REQUEST_FAIL")
                        // The error body is parsed as a JSON array, and the "key" of its first
                        // element is shown as the message. An empty array, a missing body or one
                        // that is not an array falls back to the translated server error.
                        val array = errorList(anError.errorBody)
                        if (array.length() > 0) {
                            val obj = array.getJSONObject(0)
                            if (obj != null) {
                                val key = obj.optString("key")
                                showLong(mContext, key)
                            }
                        } else {
                            showLong(mContext, getTranslationManager().SERVER_ERROR_MESSAGE_KEY)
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
     * Builds a non-cancelable dialog that only the close icon dismisses, showing "-" for each
     * empty value. If requesterDetails_dto is still null, the value views keep their layout text.
     */
    private fun showRequesterDetailsDialog() {
        val dialog = Dialog(mContext!!)
        val inflater = layoutInflater
        val view = inflater.inflate(R.layout.leave_requester_details_dialog, null)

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

        titleTextView.text = getTranslationManager().REQUESTER_DETAILS_KEY.uppercase()
        tvRequesterName1.text = getTranslationManager().REQUESTER_NAME_KEY
        tvBatch1.text = getTranslationManager().BATCH_KEY
        tvProgram1.text = getTranslationManager().PROGRAM_KEY
        tvEmailId1.text = getTranslationManager().EMAILID_KEY
        tvMobileNumber1.text = getTranslationManager().MOBILE_NUMBER_KEY

        val tvRequesterName = view.findViewById<TextView>(R.id.tvRequesterName)
        val tvBatch = view.findViewById<TextView>(R.id.tvBatch)
        val tvProgram = view.findViewById<TextView>(R.id.tvProgram)
        val tvEmailId = view.findViewById<TextView>(R.id.tvEmailId)
        val tvMobileNumber = view.findViewById<TextView>(R.id.tvMobileNumber)
        if (requesterDetails_dto != null) {
            val requesterName =
                ProjectUtils.getCorrectedString(requesterDetails_dto!!.requeserName)
            val batch = ProjectUtils.getCorrectedString(requesterDetails_dto!!.batch)
            val program = ProjectUtils.getCorrectedString(requesterDetails_dto!!.program)
            val emailId = ProjectUtils.getCorrectedString(requesterDetails_dto!!.emailId)
            val mobileNumber =
                ProjectUtils.getCorrectedString(requesterDetails_dto!!.mobileNumber)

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

        // The copied attributes keep the window's other settings, and the full width is applied
        // after show() so it takes effect on the shown window.
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.show()
        dialog.window!!.attributes = lp
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up navigation goes through onBackPressed, so it asks for the same confirmation as
            // the back key.
            android.R.id.home -> onBackPressed()
            R.id.dashboardMenu -> {
                val resultIntent = Intent(this, DashboardActivity::class.java)
                // Opens the dashboard as the only task, clearing this activity and anything
                // beneath it.
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(resultIntent)
                finish()
            }
            R.id.refresh -> {
                firebaseEventLog("REFRESH")
                getNotifications()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Registered as a property initializer so the launcher exists before the activity starts,
     * which the Activity Result API requires. A canceled result leaves the row unchanged.
     */
    private val myMandatoryLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (null != result && result.resultCode == RESULT_OK) {
            val intent = result.data
            val path = intent!!.getStringExtra("path")
            // The selectedDocument and position fields were captured by the item click that
            // launched this dialog. They must not change before the result arrives, or the path is
            // written to the wrong row.
            selectedDocument!!.isShowDocName = true
            selectedDocument!!.path = path
            documentMandatoryList!![position] = selectedDocument!!
            // A successful upload adds its row to tempList once. The submit check compares
            // the size of tempList with the size of documentMandatoryList.
            if (!tempList.contains(selectedDocument!!)) tempList.add(selectedDocument!!)
            // A new adapter is set rather than only notifying the old one, so the list redraws
            // from documentMandatoryList.
            mandatoryDocumentsAddAdapter =
                MandatoryDocumentsAddAdapter(mContext, documentMandatoryList, this)
            binding.lvMandatory.adapter = mandatoryDocumentsAddAdapter
            mandatoryDocumentsAddAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Each accepted result appends one voluntary document with the returned name and path, then
     * refreshes the add button and the list.
     */
    private val myVoluntaryLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (null != result && result.resultCode == RESULT_OK) {
            val intent = result.data
            val path = intent!!.getStringExtra("path")
            val docName = intent.getStringExtra("docName")
            documentVoluntaryList.add(VoluntaryDocument_Dto(docName, path))
            updateIcon(documentVoluntaryList)
            stVoluntaryDocumentsAdapter =
                STVoluntaryDocumentsAdapter(mContext, documentVoluntaryList, this)
            binding.lvVoluntary.adapter = stVoluntaryDocumentsAdapter
            stVoluntaryDocumentsAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Fewer than five documents keep the add button active; at five or more it is disabled. For
     * example, 4 stays enabled and 5 disables it.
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
     * Back never leaves directly: it only opens the confirmation, and the activity finishes only
     * when the user confirms.
     */
    override fun onBackPressed() {
        showPopup()
    }

    private fun showPopup() {
        ProjectUtils.showDialog(
            mContext,
            "",
            getString(R.string.confirmation_message),
            { dialogInterface, _ ->
                dialogInterface.dismiss()
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
                finish()
            },
            { dialogInterface, _ ->
                dialogInterface.dismiss()
            }, false
        )
    }

    /**
     * The cleared row is removed from tempList, so the submit size check counts it as missing
     * again until a new file is picked.
     */
    override fun onClickRemove(pos: Int, mandatoryDocument: MandatoryDocument_Dto) {
        mandatoryDocument.isShowDocName = false
        mandatoryDocument.path = ""
        documentMandatoryList!![pos] = mandatoryDocument
        tempList.remove(mandatoryDocument)
        mandatoryDocumentsAddAdapter = MandatoryDocumentsAddAdapter(mContext, documentMandatoryList, this)
        binding.lvMandatory.adapter = mandatoryDocumentsAddAdapter
        mandatoryDocumentsAddAdapter!!.notifyDataSetChanged()
    }
}
