/*
 * Collects a program transfer request from the signed-in student or parent and posts it to the
 * server as one JSON body. On start a chain of server calls runs in a fixed order: requester
 * details, basic request settings with document rules, source programs, then target programs. Each
 * call is started from onTaskComplete only after the previous response parsed, and the last one
 * fills both program spinners. Picking a target program loads batches, and picking a batch loads
 * seat types, so those spinners fill in cascade. Mandatory and voluntary files come back from
 * dialog activities through two result launchers, and submit checks every choice before building
 * the body from the stored responses and selections.
 */
package com.oblaro.academiarru.Modules.MyRequest.Transfer.ProgramTransfer

import android.app.Dialog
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
import com.oblaro.academiarru.Modules.MyRequest.Others.Adapters.MandatoryDocumentsAddAdapter
import com.oblaro.academiarru.Modules.MyRequest.Others.Models.MandatoryDocument_Dto
import com.oblaro.academiarru.Modules.MyRequest.Others.Models.RequesterDetails_Dto
import com.oblaro.academiarru.Modules.MyRequest.Others.Models.VoluntaryDocument_Dto
import com.oblaro.academiarru.Modules.MyRequest.Transfer.ProgramTransfer.Adapters.FromToProgramAdapter
import com.oblaro.academiarru.Modules.MyRequest.Transfer.ProgramTransfer.Adapters.PTVoluntaryDocumentsAdapter
import com.oblaro.academiarru.Modules.MyRequest.Transfer.ProgramTransfer.Models.FromToProgram_Dto
import com.oblaro.academiarru.Networking.OptimizedServerCallAsyncTask
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.Utils.ConnectionDetector
import com.oblaro.academiarru.Utils.Flags
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.databinding.ProgramTransferAddActivityBinding

import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements MandatoryDocumentsAddAdapter.RemoveItem so that the mandatory documents adapter,
 * which is given this activity, can report a removed row through onClickRemove. Clicks on the
 * requester details row, the add icon and the submit button are routed to onClick below.
 */
class AddProgramTransferActivity : BaseActivity(), MandatoryDocumentsAddAdapter.RemoveItem {

    /**
     * Set to this in onCreate. Every later use goes through it, and the dialog builder
     * force-unwraps it, so it must not be used before onCreate runs.
     */
    private var mContext: Context? = null
    /**
     * Read from the "requestId" intent extra and passed as the only argument of the
     * "requesterAddBasicDetails" call. It is null when the extra is absent.
     */
    var requestId: String? = ""
    var binding: ProgramTransferAddActivityBinding? = null
    /**
     * Built from the "requesterDetails" response and read only by showRequesterDetailsDialog.
     * While it is null, that dialog keeps the layout's own text in its value fields.
     */
    var requesterDetails_dto: RequesterDetails_Dto? = null
    /**
     * Raw "fromProgram" response. It is held until the "toProgram" response also arrives, because
     * populateData parses both at once.
     */
    var jsonFrom: JSONObject? = null
    var jsonTo: JSONObject? = null
    /**
     * Response of "requesterAddBasicDetails". Besides giving the document rules and assignee shown
     * on screen, it is read again at submit for the service request setting id and the default
     * assignee id.
     */
    var getJsonData: JSONObject? = null
    var fromProgramList: ArrayList<FromToProgram_Dto>? = null
    var fromProgramAdapter: FromToProgramAdapter? = null
    /**
     * Id of the chosen source program. It is 0 while the "Select" placeholder row is chosen.
     */
    var fromProgramId: Int = 0
    var toProgramId: Int = 0
    /**
     * Id of the chosen batch. The placeholder row also gives 0 here.
     */
    var batchId: Int = 0
    var toProgramList: ArrayList<FromToProgram_Dto>? = null
    var toProgramAdapter: FromToProgramAdapter? = null
    /**
     * Taken from the requester details response, where optString yields "" if the field is
     * missing. It is sent as the second argument of every "ptBatch" call.
     */
    var batchEndDate: String = ""
    var batchList: ArrayList<Parent_Dto>? = null
    var batchAdapter: ParentAdapter? = null
    var seatTypeList: ArrayList<Parent_Dto>? = null
    var seatTypeAdapter: ParentAdapter? = null
    var documentMandatoryList: ArrayList<MandatoryDocument_Dto>? = null
    /**
     * Holds the mandatory documents that currently have an uploaded file. Submit compares its size
     * with documentMandatoryList, so an upload adds its row once and a removal takes it out.
     */
    var tempList: ArrayList<MandatoryDocument_Dto> = ArrayList()
    var mandatoryDocumentsAddAdapter: MandatoryDocumentsAddAdapter? = null
    /**
     * Grows by one entry for each voluntary upload result. updateIcon disables the add icon once
     * it holds five entries.
     */
    var documentVoluntaryList: ArrayList<VoluntaryDocument_Dto> = ArrayList()
    var position: Int = 0
    var selectedDocument: MandatoryDocument_Dto? = null
    var ptVoluntaryDocumentsAdapter: PTVoluntaryDocumentsAdapter? = null
    /**
     * Stays "" until a seat type row is chosen. Choosing the placeholder row sets it to "0". It is
     * sent as text in toSeatTypeId.
     */
    var seatTypeId: String = ""

    private val TAG = "AddProgramTransferActivity"

    /**
     * The binding must be inflated and set before Initialize, which force-unwraps it. requestId is
     * read before the server chain starts, so the second call of the chain has it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ProgramTransferAddActivityBinding.inflate(layoutInflater)
        val view = binding!!.root
        setContentView(view)
        ProjectUtils.showLog(TAG, "onCreate start")

        mContext = this

        Initialize()
        requestId = intent.getStringExtra("requestId")
        populateContents()
    }


    /**
     * Registered in a property initializer, so registration happens while the activity is
     * constructed, before it is started, as registerForActivityResult requires. Only a RESULT_OK
     * carrying a "path" extra changes a row. A cancelled dialog leaves the list and tempList as
     * they were.
     */
    private val myMandatoryLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult? ->
            if (result != null && result.resultCode == RESULT_OK) {
                val extras: Intent? = result.data
                // The result intent is force-unwrapped, so a RESULT_OK with no data throws here.
                val path = extras!!.getStringExtra("path")
                // position and selectedDocument were set by the mandatory list's item click
                // listener just before this launch. The result is written back into that same row.
                selectedDocument!!.setShowDocName(true)
                selectedDocument!!.setPath(path)
                documentMandatoryList!![position] = selectedDocument!!
                // selectedDocument is the very object stored in the list row, so uploading to the
                // same row a second time finds it in tempList and does not add it again.
                // tempList.size therefore never counts one row twice.
                if (!tempList.contains(selectedDocument!!)) tempList.add(selectedDocument!!)

                // A new adapter is created and set instead of only notifying the old one. The item
                // click listener belongs to the ListView, not to the adapter, so it keeps working
                // after the swap.
                mandatoryDocumentsAddAdapter =
                    MandatoryDocumentsAddAdapter(
                        mContext, documentMandatoryList, this
                    )
                binding!!.lvMandatory.adapter = mandatoryDocumentsAddAdapter
                mandatoryDocumentsAddAdapter!!.notifyDataSetChanged()
            }
        }

    /**
     * Expects "path" and "docName" extras. Each accepted result appends one row and rebuilds the
     * voluntary list's adapter.
     */
    private val myVoluntaryLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult? ->
            if (result != null && result.resultCode == RESULT_OK) {
                val extras: Intent? = result.data
                val path = extras!!.getStringExtra("path")
                val docName = extras.getStringExtra("docName")
                documentVoluntaryList.add(VoluntaryDocument_Dto(docName, path))

                // Called after the append, so the result that brings the list to five entries is
                // the one that disables the add icon.
                updateIcon(documentVoluntaryList)

                ptVoluntaryDocumentsAdapter =
                    PTVoluntaryDocumentsAdapter(mContext, documentVoluntaryList, this)
                binding!!.lvVoluntary.adapter = ptVoluntaryDocumentsAdapter
                ptVoluntaryDocumentsAdapter!!.notifyDataSetChanged()

            }
        }

    /**
     * Sets up the toolbar with an up arrow, the click listeners and the static captions taken from
     * translationManager. Every value shown next to these captions is filled in later by server
     * responses.
     */
    private fun Initialize() {
        binding!!.includeTB.groupToolbar.setTitle("PROGRAM TRANSFER")

        setSupportActionBar(binding!!.includeTB.groupToolbar)
        val ab = supportActionBar
        ab?.setDisplayHomeAsUpEnabled(true)

        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorPrimary,binding!!.includeTB.groupToolbar)
        }

        // All three views share this activity as their listener. onClick tells them apart by view
        // id.
        binding!!.rlRequesterDetails.setOnClickListener(this)
        binding!!.ivAdd.setOnClickListener(this)
        binding!!.btnSubmit.setOnClickListener(this)

        binding!!.tvRequesterDetails1.text = translationManager.REQUESTER_DETAILS_KEY
        binding!!.tvRequestAssignedTo1.text = translationManager.ASSIGNED_TO_KEY
        binding!!.tvRequestReason1.text = translationManager.REQUEST_REASON_REMARK_KEY
        binding!!.tvFromProgram1.text = translationManager.FROM_PROGRAM_KEY
        binding!!.tvToProgram1.text = translationManager.TO_PROGRAM_KEY
        binding!!.tvBatch1.text = translationManager.BATCH_KEY
        binding!!.tvSeatType1.text = translationManager.SEAT_TYPE_KEY
        binding!!.tvMandatory.text = translationManager.MANDATORY_DOCUMENTS_KEY
        binding!!.tvVoluntory.text = translationManager.VOLUNTARY_DOCUMENT_KEY

    }


    /**
     * Starts the load chain. The progress dialog shown here stays up across all four calls until
     * the "toProgram" branch hides it, or until a failure or a missing connection hides it.
     * Without a connection nothing is loaded, and the spinners stay empty.
     */
    private fun populateContents() {
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            showProgressDialog(this)
            OptimizedServerCallAsyncTask(this, this, "requesterDetails").execute()
        } else {
            ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
        }
    }

    /**
     * Single callback for every OptimizedServerCallAsyncTask started here. The "callFor" entry
     * names the call that finished, and "returnResponse" carries its raw body. A null map throws
     * at the force-unwrap.
     */
    override fun onTaskComplete(response: HashMap<String, String>?) {
        super.onTaskComplete(response)
        val callFor: String? = response!!["callFor"]
        val returnResponse = response["returnResponse"]

        // A result with no "callFor" cannot be routed, so it is treated as a server failure.
        if (callFor == null) {
            hideProgressDialog()
            showServerErrorDialog()
            return
        }

        // A "callFor" value that matches no branch does nothing, and the progress dialog stays as
        // it was.
        when (callFor) {
            "requesterDetails" -> {
                try {
                    // If returnResponse is null, toString() yields the text "null". JSONObject
                    // cannot build an object from that, so the code lands in the catch and the
                    // chain stops.
                    val serverResponse = JSONObject(returnResponse.toString())

                    requesterDetails_dto = RequesterDetails_Dto()

                    val strPrintName = serverResponse.optString("printName")
                    val strMobileNo = serverResponse.optString("mobileNumber")
                    val strEmailId = serverResponse.optString("emailId")
                    batchEndDate = serverResponse.optString("batchEndDate")

                    // The screen shows the plain print name. Only the copy kept in the DTO for the
                    // details dialog gets the admission code appended below.
                    binding!!.tvRequesterName.text =
                        ProjectUtils.getCorrectedString(strPrintName)
                    requesterDetails_dto!!.requeserName =
                        ProjectUtils.getCorrectedString(strPrintName)
                    requesterDetails_dto!!.mobileNumber =
                        ProjectUtils.getCorrectedString(strMobileNo)
                    requesterDetails_dto!!.emailId =
                        ProjectUtils.getCorrectedString(strEmailId)

                    val jsonAdmissionCodes = serverResponse.optJSONArray("admissionCodes")
                    // The code runs only when the array exists and its first entry is not null.
                    // The name becomes the print name followed by the first code in brackets. For
                    // example, print name Student with code AC01 gives Student(AC01). A first
                    // entry that is not a string fails the cast, and the catch stops the chain.
                    if (jsonAdmissionCodes != null && !jsonAdmissionCodes.isNull(0)) {
                        jsonAdmissionCodes.let {
                            val count = it.length()

                            if (count > 0) {
                                var i = 0
                                while (i < count) {
                                    val code = jsonAdmissionCodes.get(0) as String
                                    requesterDetails_dto!!.requeserName =
                                        ProjectUtils.getCorrectedString( "$strPrintName($code)")
                                    i++
                                }
                            }
                        }
                    }

                    // The DTO's program field ends up holding the first entry of "programs". A
                    // missing or empty array leaves the field unset, and the dialog then shows "-"
                    // for it.
                    val jsonProgramArray = serverResponse.optJSONArray("programs")
                    if (jsonProgramArray != null) {
                        if (jsonProgramArray.length() > 0) {
                            jsonProgramArray.let {
                                val count = it.length()

                                if (count > 0) {
                                    var i = 0
                                    while (i < count) {
                                        val program = jsonProgramArray.get(0) as String
                                        requesterDetails_dto!!.program = ProjectUtils.getCorrectedString(program)
                                        i++
                                    }
                                }
                            }
                        }
                    }

                    // Same handling as programs: the batch field holds the first entry of
                    // "batches", or stays unset.
                    val jsonBatchArray = serverResponse.optJSONArray("batches")
                    if (jsonBatchArray != null) {
                        if (jsonBatchArray.length() > 0) {
                            jsonBatchArray.let {
                                val count = it.length()

                                if (count > 0) {
                                    var i = 0
                                    while (i < count) {
                                        val batch = jsonBatchArray.get(0) as String
                                        requesterDetails_dto!!.batch = ProjectUtils.getCorrectedString(batch)
                                        i++
                                    }
                                }
                            }
                        }
                    }

                    // The next call in the chain starts only after this response was parsed
                    // without an exception. A parse failure or no connection hides the progress
                    // dialog and stops the chain.
                    if (ConnectionDetector.isConnectingToInternet(mContext)) {
                        OptimizedServerCallAsyncTask(
                            this, this, "requesterAddBasicDetails"
                        ).execute(requestId)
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
                    // Kept in a field because submitRequestDetails reads it again when the form is
                    // sent.
                    getJsonData = JSONObject(returnResponse.toString())

                    val jsonDefaultAssigneeObj = getJsonData!!.optJSONObject("defaultAssignee")
                    if (jsonDefaultAssigneeObj!= null) {

                        var defaultAssigneeName = jsonDefaultAssigneeObj.optString("value")
                        defaultAssigneeName = ProjectUtils.getCorrectedString(defaultAssigneeName)

                        // A blank name, after getCorrectedString, shows "-", the same as a missing
                        // defaultAssignee object.
                        if (!defaultAssigneeName.equals("", true)) {
                            binding!!.tvRequestAssignedTo.text = defaultAssigneeName
                        } else {
                            binding!!.tvRequestAssignedTo.text = "-"
                        }
                    } else {
                        binding!!.tvRequestAssignedTo.text = "-"
                    }

                    // The array is force-unwrapped, so a response without "documentRules" throws
                    // and the chain stops before the program lists load. Each rule must also hold
                    // a "documentType" object. Its id and value become a row whose path starts as
                    // "".
                    val jsonMandatoryArray = getJsonData!!.optJSONArray("documentRules")
                    documentMandatoryList = ArrayList()

                    jsonMandatoryArray!!.let {
                        val count = it.length()
                        if (count > 0) {
                            var i = 0
                            while (i < count) {
                                val jsonOne = jsonMandatoryArray.optJSONObject(i)
                                val jsonDocType = jsonOne!!.optJSONObject("documentType")!!
                                val id = jsonDocType.optInt("id")
                                val value = jsonDocType.optString("value")
                                documentMandatoryList!!.add(MandatoryDocument_Dto(id, value, ""))
                                i++
                            }
                        }
                    }
                    // An empty rule list hides the mandatory section. Submit's document check then
                    // compares 0 with 0 and passes.
                    if (documentMandatoryList != null) {
                        if (documentMandatoryList!!.size > 0) {
                            binding!!.llMandatoryDoc.visibility = View.VISIBLE
                            mandatoryDocumentsAddAdapter =
                                MandatoryDocumentsAddAdapter(mContext, documentMandatoryList, this)
                            binding!!.lvMandatory.adapter = mandatoryDocumentsAddAdapter
                            // Records the tapped row and opens MandatoryDocumentDialog titled with
                            // that document's name. myMandatoryLauncher handles the result.
                            binding!!.lvMandatory.onItemClickListener =
                                AdapterView.OnItemClickListener { adapterView: AdapterView<*>?, view: View?, i: Int, l: Long ->
                                    position = i
                                    selectedDocument = documentMandatoryList!![position]
                                    val value = selectedDocument!!.getValue()

                                    val intent =
                                        Intent(mContext, MandatoryDocumentDialog::class.java)
                                    intent.putExtra("title", value)
                                    myMandatoryLauncher.launch(intent)
                                }
                        } else {
                            binding!!.llMandatoryDoc.visibility = View.GONE
                        }
                    } else {
                        binding!!.llMandatoryDoc.visibility = View.GONE
                    }

                    if (ConnectionDetector.isConnectingToInternet(mContext)) {
                        OptimizedServerCallAsyncTask(
                            this, this, "fromProgram"
                        ).execute()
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
            "fromProgram" -> {
                // The source program response is only stored here. It is parsed in populateData
                // once the target programs have also arrived.
                try {
                    jsonFrom = JSONObject(returnResponse.toString())

                    if (ConnectionDetector.isConnectingToInternet(mContext)) {
                        // The target program request takes the academy location id stored in
                        // shared preferences.
                        val locationID = sharedPrefrenceManager.getAcademyLocationIDFromKey()
                        OptimizedServerCallAsyncTask(
                            this, this, "toProgram"
                        ).execute(locationID.toString())
                    } else {
                        hideProgressDialog()
                        ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    hideProgressDialog()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    // On failure, the source spinner goes through disableSpinner2 with false. A
                    // successful load passes true to the same helper.
                    ProjectUtils.disableSpinner2(binding!!.spnFromProgram,false)
                }
            }

            "toProgram" -> {
                // The progress dialog is hidden before parsing, since this is the last call of the
                // startup chain, whether or not parsing succeeds.
                hideProgressDialog()
                try {
                    jsonTo = JSONObject(returnResponse.toString())
                    populateData()
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    ProjectUtils.disableSpinner2(binding!!.spnToProgram,false)
                }
            }
            "ptBatch" -> {
                // Reached after a target program is chosen. The progress dialog shown by
                // populateBatch is hidden here first.
                hideProgressDialog()
                try {
                    val serverResponse = JSONObject(returnResponse.toString())
                    val jsonArray = serverResponse.getJSONArray("whatever")
                    ProjectUtils.disableSpinner2(binding!!.spnBatch,true)

                    // Row 0 is a "Select" placeholder with id 0. Server rows follow in response
                    // order, so n batches give n + 1 rows.
                    batchList = ArrayList()
                    batchList!!.add(0, Parent_Dto(0, "Select"))
                    jsonArray.let {
                        val count = it.length()
                        if (count > 0) {
                            var i = 0
                            while (i < count) {
                                val jSonOne = jsonArray.optJSONObject(i)
                                val id = jSonOne.optInt("id")
                                val name = jSonOne.optString("value")
                                batchList!!.add(Parent_Dto(id, name))
                                i++
                            }
                        }
                    }
                    batchAdapter = ParentAdapter(mContext, batchList)
                    binding!!.spnBatch.adapter = batchAdapter
                    batchAdapter!!.notifyDataSetChanged()
                    // A Spinner reports its first selection, position 0, once it is laid out. The
                    // position check keeps that placeholder event, and any later choice of
                    // "Select", from requesting seat types, although batchId is still reset to 0.
                    binding!!.spnBatch.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(parentView: AdapterView<*>?, selectedItemView: View?, position: Int, id: Long) {
                            ProjectUtils.hideKeyboard(this@AddProgramTransferActivity)
                            val dto = batchList!![position]
                            batchId = dto.id
                            if (position!=0){
                                populateSeatType(batchId.toString())
                            }
                        }
                        override fun onNothingSelected(parentView: AdapterView<*>?) {}
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    ProjectUtils.disableSpinner2(binding!!.spnBatch,false)
                }
            }
            "ptSeatType" -> {
                hideProgressDialog()
                try {
                    val serverResponse = JSONObject(returnResponse.toString())
                    val jsonArray = serverResponse.getJSONArray("whatever")
                    ProjectUtils.disableSpinner2(binding!!.spnSeatType,true)

                    seatTypeList = ArrayList()
                    seatTypeList!!.add(0, Parent_Dto(0, "Select"))
                    jsonArray.let {
                        val count = it.length()
                        if (count > 0) {
                            var i = 0
                            while (i < count) {
                                val jSonOne = jsonArray.optJSONObject(i)
                                val id = jSonOne.optInt("id")
                                val name = jSonOne.optString("value")
                                seatTypeList!!.add(Parent_Dto(id, name))
                                i++
                            }
                        }
                    }
                    seatTypeAdapter = ParentAdapter(mContext, seatTypeList)
                    binding!!.spnSeatType.adapter = seatTypeAdapter
                    seatTypeAdapter!!.notifyDataSetChanged()
                    // No call follows a seat type choice. The row id is only stored as text for
                    // submit.
                    binding!!.spnSeatType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(parentView: AdapterView<*>?, selectedItemView: View?, position: Int, id: Long) {
                            ProjectUtils.hideKeyboard(this@AddProgramTransferActivity)
                            val dto = seatTypeList!![position]
                            seatTypeId = dto.id.toString()
                        }
                        override fun onNothingSelected(parentView: AdapterView<*>?) {}
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.disableSpinner2(binding!!.spnSeatType,false)
                }
            }
            "notifications2" -> {
                populateNotificationsList(returnResponse)
            }
            "notificationsCount" -> {
                showNotificationCount(returnResponse)
            }
        }
    }

    /**
     * Fills both program spinners from the two stored responses. Both share one try, so if the
     * source list fails to parse, the target list is not filled either. For example, three
     * programs in the response give four spinner rows, with the "Select" row at index 0.
     */
    private fun populateData() {
        try {
            //From Program
            val jsonArrayFrom = jsonFrom!!.getJSONArray("whatever")
            ProjectUtils.disableSpinner2(binding!!.spnFromProgram,true)

            fromProgramList = ArrayList()
            fromProgramList!!.add(0, FromToProgram_Dto("Select", "", 0))
            jsonArrayFrom.let {
                val count = it.length()
                if (count > 0) {
                    var i = 0
                    while (i < count) {
                        val jSonOne = jsonArrayFrom.optJSONObject(i)
                        val name = jSonOne.optString("value")
                        val code = jSonOne.optString("code")
                        val id = jSonOne.optInt("id")
                        fromProgramList!!.add(FromToProgram_Dto(name, code, id))
                        i++
                    }
                }
            }
            fromProgramAdapter = FromToProgramAdapter(mContext, fromProgramList)
            binding!!.spnFromProgram.adapter = fromProgramAdapter
            fromProgramAdapter!!.notifyDataSetChanged()
            // A source program choice only stores its id. Unlike the target spinner, it triggers
            // no further load.
            binding!!.spnFromProgram.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parentView: AdapterView<*>?, selectedItemView: View?, position: Int, id: Long) {
                    ProjectUtils.hideKeyboard(this@AddProgramTransferActivity)
                    val dto = fromProgramList!![position]
                    fromProgramId = dto.id
                }
                override fun onNothingSelected(parentView: AdapterView<*>?) {}
            }

            //To Program
            val jsonArrayTo = jsonTo!!.getJSONArray("whatever")

            ProjectUtils.disableSpinner2(binding!!.spnToProgram,true)

            toProgramList = ArrayList()
            toProgramList!!.add(0, FromToProgram_Dto("Select", "", 0))
            jsonArrayTo.let {
                val count = it.length()
                if (count > 0) {
                    var i = 0
                    while (i < count) {
                        val jSonOne = jsonArrayTo.optJSONObject(i)
                        val name = jSonOne.optString("value")
                        val code = jSonOne.optString("code")
                        val id = jSonOne.optInt("id")
                        toProgramList!!.add(FromToProgram_Dto(name, code, id))
                        i++
                    }
                }
            }
            toProgramAdapter = FromToProgramAdapter(mContext, toProgramList)
            binding!!.spnToProgram.adapter = toProgramAdapter
            toProgramAdapter!!.notifyDataSetChanged()
            // Choosing a target program reloads batches for it, using batchEndDate from the first
            // response. The placeholder row loads nothing.
            binding!!.spnToProgram.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parentView: AdapterView<*>?, selectedItemView: View?, position: Int, id: Long) {
                    ProjectUtils.hideKeyboard(this@AddProgramTransferActivity)
                    val dto = toProgramList!![position]
                    toProgramId = dto.id
                    if (position != 0) {
                        populateBatch(toProgramId.toString(), batchEndDate)
                    }
                    // seatTypeList is null until seat types have loaded once. After that, any
                    // change of target program empties it, so seat types shown for another program
                    // are not kept.
                    if (seatTypeList != null) {
                        seatTypeList!!.clear()
                        binding!!.spnSeatType.setSelection(0)
                        seatTypeAdapter!!.notifyDataSetChanged()
                    }
                }
                override fun onNothingSelected(parentView: AdapterView<*>?) {}
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ProjectUtils.showLog(TAG, "" + e.message)
        }
    }


    /**
     * Sends the program id and batch end date as the two task arguments. The "ptBatch" branch
     * hides the progress dialog. Without a connection, only a message is shown, and the batch
     * spinner keeps its previous rows.
     */
    private fun populateBatch(programId: String, endDate: String) {
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            showProgressDialog(mContext)
            val asyncTask = OptimizedServerCallAsyncTask(this, this,
                "ptBatch")
            asyncTask.execute(programId, endDate)
        } else {
            ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
        }
    }

    /**
     * Sends the chosen batch id. The result is handled in the "ptSeatType" branch, which hides the
     * progress dialog.
     */
    private fun populateSeatType(batchID: String) {
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            showProgressDialog(mContext)
            val asyncTask = OptimizedServerCallAsyncTask(this, this,
                "ptSeatType")
            asyncTask.execute(batchID)
        } else {
            ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
        }
    }

    override fun onClick(view: View?) {
        super.onClick(view)

        // The view is force-unwrapped and matched by id. Ids not listed here are left to the base
        // class call above.
        when (view!!.id) {
            R.id.rlRequesterDetails -> showRequesterDetailsDialog()
            R.id.ivAdd -> {
                val intent = Intent(mContext, VoluntaryDocumentDialog::class.java)
                myVoluntaryLauncher.launch(intent)
            }
            R.id.btnSubmit -> {
                val strRemark = binding!!.etRemark.text.toString()

                // The checks run in order and only the first failure is reported. A selected
                // position of 0 means the "Select" row, and -1 means no selection, so "<= 0"
                // rejects both.
                if (strRemark.trim().isEmpty()) {
                    ProjectUtils.showLong(mContext, "Please enter " + translationManager.REQUEST_REASON_REMARK_KEY)
                    binding!!.etRemark.requestFocus()
                } else if (binding!!.spnFromProgram.selectedItemPosition <= 0) {
                    ProjectUtils.showLong(mContext, "Please select " + translationManager.FROM_PROGRAM_KEY)
                } else if (binding!!.spnToProgram.selectedItemPosition <= 0) {
                    ProjectUtils.showLong(mContext, "Please select " + translationManager.TO_PROGRAM_KEY)
                } else if (binding!!.spnBatch.selectedItemPosition <= 0) {
                    ProjectUtils.showLong(mContext, "Please select " + translationManager.BATCH_KEY)
                }else if (binding!!.spnSeatType.selectedItemPosition <= 0) {
                    ProjectUtils.showLong(mContext, "Please select " + translationManager.SEAT_TYPE_KEY)
                }
                else if (documentMandatoryList!!.size!= tempList.size) {
                    ProjectUtils.showLong(mContext, "Please upload all mandatory documents")
                }
                else {
                    firebaseEventLog("PROGRAM_TRANSFER_REQUEST_APPLY")
                    submitRequestDetails(getJsonData!!)
                }
            }
        }
    }

    /**
     * Builds the whole request body and posts it. Both enteredBy and requester carry the stored
     * user id, and requesterType is PARENTS or STUDENT depending on the stored parent flag. The
     * service request setting id is read as text from the basic details response given as the
     * argument.
     */
    private fun submitRequestDetails(jsonDataResponse: JSONObject) {
        val jsonMain = JSONObject()
        try {
            jsonMain.put("id", JSONObject.NULL)
            jsonMain.put("version", 0)

            val jsonEnteredBy = JSONObject()
            jsonEnteredBy.put("id", sharedPrefrenceManager.userIDFromKey)
            jsonMain.put("enteredBy", jsonEnteredBy)

            if (sharedPrefrenceManager.getIsParentStatusFromKey()) {
                jsonMain.put("requesterType", "PARENTS")
            } else {
                jsonMain.put("requesterType", "STUDENT")
            }

            val jsonRequester = JSONObject()
            jsonRequester.put("id", sharedPrefrenceManager.userIDFromKey)
            jsonMain.put("requester", jsonRequester)

            // This one formatted time is used both as the request date and as the submission date
            // of every mandatory document, so all of them carry the same value.
            val strRequestDate = ProjectUtils.convertTimestampToDate2(System.currentTimeMillis())
            jsonMain.put("requestDate", strRequestDate)

            val strRequestDetails = binding!!.etRemark.text.toString()
            jsonMain.put("remarks", strRequestDetails.trim())

            jsonMain.put("comment", "")
            jsonMain.put("isWithdrawn", false)

            val jsonServiceRequestSetting = JSONObject()
            jsonServiceRequestSetting.put("id", jsonDataResponse.optString("id"))
            jsonMain.put("serviceRequestSetting", jsonServiceRequestSetting)

            val jsonArrFiles = JSONArray()

            // The whole mandatory list is sent, not tempList. Submit reaches this point only after
            // the two lists had the same size, with each row carrying the path its upload set.
            if (documentMandatoryList != null) {
                if (documentMandatoryList!!.size > 0) {
                    var i = 0
                    while (i <= documentMandatoryList!!.size - 1) {
                        val jsonFile = JSONObject()
                        jsonFile.put("isElectronic", true)
                        jsonFile.put("isInspectionRequired", false)
                        jsonFile.put("path", documentMandatoryList!![i].getPath())
                        jsonFile.put("submissionDate", strRequestDate)
                        jsonFile.put("type", "EXT_DOCUMENT")

                        val jsonDocumentType = JSONObject()
                        jsonDocumentType.put("id", documentMandatoryList!![i].getId())
                        jsonFile.put("documentType", jsonDocumentType)
                        jsonFile.put("validTillDate", "")

                        jsonArrFiles.put(jsonFile)
                        i++
                    }
                }
            }
            jsonMain.put("documents", jsonArrFiles)

            val jsonArrVolunDocuments = JSONArray()

            // Each voluntary entry is sent with the name and path returned by its dialog, typed as
            // DOCUMENT.
            if (documentVoluntaryList.size > 0) {
                var i = 0
                while (i <= documentVoluntaryList.size - 1) {
                    val jsonVolunDocuments = JSONObject()
                    jsonVolunDocuments.put("name", documentVoluntaryList[i].value)
                    jsonVolunDocuments.put("path", documentVoluntaryList[i].path)
                    jsonVolunDocuments.put("type", "DOCUMENT")
                    jsonArrVolunDocuments.put(jsonVolunDocuments)
                    i++
                }
            }
            jsonMain.put("voluntaryDocuments", jsonArrVolunDocuments)

            jsonMain.put("followupDetails", JSONObject.NULL)
            jsonMain.put("approvalDetails", JSONObject.NULL)
            jsonMain.put("dueDate", JSONObject.NULL)

            val jsonDefaultAssigneeObj = jsonDataResponse.optJSONObject("defaultAssignee")
            // A response without defaultAssignee sends assignee id 0.
            val defaultAssigneeId = jsonDefaultAssigneeObj?.optInt("id") ?: 0

            val jsonDetail = JSONObject()
            jsonDetail.put("id", "")
            jsonDetail.put("version", "")
            // The put a few lines down replaces this value, so assignee always goes out as an
            // object holding an id.
            jsonDetail.put("assignee", JSONObject.NULL)

            val jsonAssignee = JSONObject()
            jsonAssignee.put("id", defaultAssigneeId)
            jsonDetail.put("assignee", jsonAssignee)

            // The source batch and admission ids come from shared preferences and are sent as
            // text. The target program and batch ids are sent as numbers from the spinner choices.
            jsonDetail.put("fromBatchId", sharedPrefrenceManager.getBatchIDFromKey().toString())
            jsonDetail.put("admissionId", sharedPrefrenceManager.getAdmissionIDFromKey().toString())
            jsonDetail.put("fromProgramId", fromProgramId)
            jsonDetail.put("toProgramId", toProgramId)
            jsonDetail.put("toBatchId", batchId)
            jsonDetail.put("toSeatTypeId", seatTypeId)

            jsonDetail.put("serviceRequest", JSONObject.NULL)
            jsonMain.put("detail", jsonDetail)

            ProjectUtils.showLog(TAG, jsonMain.toString())


            val token = sharedPrefrenceManager.getAccessTokenFromKey()
            val tokenType = sharedPrefrenceManager.getTokenTypeFromKey()
            // The header joins token type and token with one space. For example, type Bearer and
            // token abc give "Bearer abc".
            val authorization = "$tokenType $token"

            showProgressDialog(mContext)
            val submitRequest =
                "https://portal.example/rest/programTransferServiceRequest"

            AndroidNetworking.post(submitRequest)
                .addHeaders("Authorization", authorization)
                .addHeaders("Content-Type", "application/json")
                .addJSONObjectBody(jsonMain)
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(object : StringRequestListener {
                    // The networking library calls onResponse for successful responses only, so
                    // any body reaching it is treated as success. The shared AcademiaApp.IS_UPDATE
                    // flag is set before the screen closes.
                    override fun onResponse(response: String) {
                        ProjectUtils.showLog("Submit Response: ", response)
                        hideProgressDialog()
                        ProjectUtils.showLong(
                            mContext,
                            getString(R.string.program_transfer_request_submitted_successfully)
                        )
                        AcademiaApp.IS_UPDATE = true
                        finish()
                    }

                    // The progress dialog is hidden first, so a failed submit leaves the form open
                    // for another try.
                    override fun onError(anError: ANError) {
                        hideProgressDialog()
                        firebaseEventLog("RAISE_REQUEST_FAIL")

                        // The error body is read as a JSON array, and the "key" field of its first
                        // element is shown. An empty array, a missing body or one that is not an
                        // array falls back to the translated server error message.
                        val jsonArray = errorList(anError.errorBody)
                        if (jsonArray.length() > 0) {
                            val jsonObject = jsonArray.getJSONObject(0)
                            // Only the first error's "key" text is shown. Any later entries in the
                            // array are ignored.
                            if (jsonObject != null) {
                                val strMessage = jsonObject.optString("key")
                                ProjectUtils.showLong(mContext, strMessage)
                            }
                        } else {
                            ProjectUtils.showLong(
                                mContext,
                                translationManager.SERVER_ERROR_MESSAGE_KEY
                            )
                        }
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
            hideProgressDialog()
            ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
            firebaseEventLog("RAISE_REQUEST_FAIL")
        }
    }

    /**
     * Shows the requester details kept in requesterDetails_dto, under translated captions. The
     * dialog cannot be closed by back or by touching outside it, so only the close icon dismisses
     * it.
     */
    private fun showRequesterDetailsDialog() {
        val dialog = Dialog(mContext!!)
        val mView = layoutInflater.inflate(R.layout.leave_requester_details_dialog, null)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(mView)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val tvTitle: TextView = mView.findViewById(R.id.titleTextView)
        val ivClose: AppCompatImageView = mView.findViewById(R.id.ivClose)
        val tvRequesterName1: TextView = mView.findViewById(R.id.tvRequesterName1)
        val tvBatch1: TextView = mView.findViewById(R.id.tvBatch1)
        val tvProgram1: TextView = mView.findViewById(R.id.tvProgram1)
        val tvEmailId1: TextView = mView.findViewById(R.id.tvEmailId1)
        val tvMobileNumber1: TextView = mView.findViewById(R.id.tvMobileNumber1)

        tvTitle.text = translationManager.REQUESTER_DETAILS_KEY.uppercase(Locale.ROOT)
        tvRequesterName1.text = translationManager.REQUESTER_NAME_KEY
        tvBatch1.text = translationManager.BATCH_KEY
        tvProgram1.text = translationManager.PROGRAM_KEY
        tvEmailId1.text = translationManager.EMAILID_KEY
        tvMobileNumber1.text = translationManager.MOBILE_NUMBER_KEY

        //Values
        val tvRequesterName: TextView = mView.findViewById(R.id.tvRequesterName)
        val tvBatch: TextView = mView.findViewById(R.id.tvBatch)
        val tvProgram: TextView = mView.findViewById(R.id.tvProgram)
        val tvEmailId: TextView = mView.findViewById(R.id.tvEmailId)
        val tvMobileNumber: TextView = mView.findViewById(R.id.tvMobileNumber)

        if (requesterDetails_dto != null) {
            val strRequesterName =
                ProjectUtils.getCorrectedString(requesterDetails_dto!!.requeserName)
            val strBatch =
                ProjectUtils.getCorrectedString(requesterDetails_dto!!.batch)
            val strProgram =
                ProjectUtils.getCorrectedString(requesterDetails_dto!!.program)
            val strEmailId =
                ProjectUtils.getCorrectedString(requesterDetails_dto!!.emailId)
            val strMobileNumber =
                ProjectUtils.getCorrectedString(requesterDetails_dto!!.mobileNumber)

            // Each value that is blank after getCorrectedString is shown as "-".
            if (!strRequesterName.equals("", true)) {
                tvRequesterName.text = strRequesterName
            } else {
                tvRequesterName.text = "-"
            }

            if (!strBatch.equals("", true)) {
                tvBatch.text = strBatch
            } else {
                tvBatch.text = "-"
            }

            if (!strProgram.equals("", true)) {
                tvProgram.text = strProgram
            } else {
                tvProgram.text = "-"
            }

            if (!strEmailId.equals("", true)) {
                tvEmailId.text = strEmailId
            } else {
                tvEmailId.text = "-"
            }

            if (!strMobileNumber.equals("", true)) {
                tvMobileNumber.text = strMobileNumber
            } else {
                tvMobileNumber.text = "-"
            }
        }
        ivClose.setOnClickListener { dialog.dismiss() }

        // The window's current attributes are copied and widened to full screen width with content
        // height. They are applied after show().
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT

        dialog.show()
        dialog.window!!.attributes = lp
    }

    /**
     * The up arrow goes through onBackPressed, so it asks for confirmation just like the back key.
     * The dashboard item clears the task before opening the dashboard. super is called for every
     * item, handled or not.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
            R.id.refresh -> {
                firebaseEventLog("REFRESH")
                getNotifications()
            }
            R.id.dashboardMenu -> {
                val intent = Intent(this, DashboardActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The add icon stays active while fewer than five voluntary documents exist. For example, four
     * entries keep it enabled, and a fifth disables it and swaps in the inactive drawable.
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

    /**
     * super is not called, so back never closes the screen directly. showPopup asks first, and
     * only its positive button finishes the activity.
     */
    override fun onBackPressed() {
        showPopup()
    }

    /**
     * Shows a confirmation with an empty title. The positive action dismisses it, sets the slide
     * animation and finishes. The negative action only dismisses.
     */
    private fun showPopup() {
        ProjectUtils.showDialog(mContext,
            "",
            getString(R.string.confirmation_message),
            { dialog, _ ->
                dialog.dismiss()
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
                finish()
            },
            { dialog, _ -> dialog.dismiss() },
            false)
    }

    /**
     * Called by the mandatory adapter for the removed row. Clearing the path and the name flag
     * makes the row count as not uploaded, and dropping it from tempList makes submit's size check
     * fail again until it is re-uploaded.
     */
    override fun onClickRemove(pos: Int, dto: MandatoryDocument_Dto?) {
        dto!!.setShowDocName(false)
        dto.setPath("")

        documentMandatoryList!![pos] = dto
        // uploaded documents are kept in upload order, so remove by item rather than by list position
        tempList.remove(dto)

        // The adapter is rebuilt the same way as after an upload. The ListView's item click
        // listener stays attached.
        mandatoryDocumentsAddAdapter =
            MandatoryDocumentsAddAdapter(mContext, documentMandatoryList, this)
        binding!!.lvMandatory.adapter = mandatoryDocumentsAddAdapter
        mandatoryDocumentsAddAdapter!!.notifyDataSetChanged()
    }
}
