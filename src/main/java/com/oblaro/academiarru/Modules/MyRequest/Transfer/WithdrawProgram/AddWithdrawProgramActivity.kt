/*
 * Builds the form through which a signed-in student or parent raises a request to withdraw from a
 * program, and posts it to the server. onCreate fires the "requesterDetails" call, and
 * onTaskComplete chains on by its callFor key to "requesterAddBasicDetails" and then
 * "ctFromProgram". A single progress dialog stays up across that chain until its last step or an
 * error. Mandatory files come back through one result launcher and are counted in tempList, and
 * voluntary files through a second launcher, up to five. On submit the form is checked, then a
 * JSON body is built from the saved basic-details response, the form fields and the shared
 * preferences, and posted.
 */
package com.oblaro.academiarru.Modules.MyRequest.Transfer.WithdrawProgram

import android.app.Activity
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

import androidx.activity.result.contract.ActivityResultContracts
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
import com.oblaro.academiarru.Modules.MyRequest.Transfer.WithdrawProgram.Adapters.WPVoluntaryDocumentsAdapter
import com.oblaro.academiarru.Networking.OptimizedServerCallAsyncTask
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.Utils.ConnectionDetector.isConnectingToInternet
import com.oblaro.academiarru.Utils.Flags
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.Utils.ProjectUtils.convertTimestampToDate2
import com.oblaro.academiarru.Utils.ProjectUtils.getCorrectedString
import com.oblaro.academiarru.Utils.ProjectUtils.showDialog
import com.oblaro.academiarru.Utils.ProjectUtils.showLog
import com.oblaro.academiarru.Utils.ProjectUtils.showLong
import com.oblaro.academiarru.databinding.WithdrawProgramAddActivityBinding

import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements MandatoryDocumentsAddAdapter.RemoveItem, so the mandatory adapter, which receives
 * this activity, can call onClickRemove when a row's file is dropped; clicks on the three wired
 * views reach the onClick override below.
 */
class AddWithdrawProgramActivity : BaseActivity(), MandatoryDocumentsAddAdapter.RemoveItem {

    /**
     * Inflated in onCreate before anything else reads it, so every later binding!! assumes
     * onCreate has run.
     */
    var binding: WithdrawProgramAddActivityBinding? = null
    private var mContext: Context? = null
    /**
     * Read from the launching intent in onCreate and passed as the argument of the
     * "requesterAddBasicDetails" server call.
     */
    var requestId: String? = ""
    /**
     * Null until the basic-details response is parsed; it is the full list of rules, one entry per
     * required document, in server order.
     */
    var documentMandatoryList: ArrayList<MandatoryDocument_Dto>? = null
    /**
     * Holds only the mandatory entries that currently have a file attached; submit compares its
     * size with documentMandatoryList, so duplicates are kept out on add and entries are removed
     * when a file is cleared.
     */
    var tempList: ArrayList<MandatoryDocument_Dto> = ArrayList()
    /**
     * Voluntary files picked so far; updateIcon disables the add button once it reaches five
     * entries.
     */
    var documentVoluntaryList: ArrayList<VoluntaryDocument_Dto> = ArrayList()
    private val TAG = "AddWithdrawProgramActivity"
    var mandatoryDocumentsAddAdapter: MandatoryDocumentsAddAdapter? = null
    var requesterDetails_dto: RequesterDetails_Dto? = null
    var wpVoluntaryDocumentsAdapter: WPVoluntaryDocumentsAdapter? = null
    /**
     * position and selectedDocument are written by the mandatory list's item click and read back
     * in myMandatoryLauncher's callback, so the returned path goes to the tapped row.
     */
    var position: Int = 0
    var selectedDocument: MandatoryDocument_Dto? = null
    /**
     * Raw "requesterAddBasicDetails" response, kept so submit can read the setting "id" and the
     * default assignee from it; it is null until that response parses.
     */
    var getJsonData: JSONObject? = null
    /**
     * Index 0 is always a "Select" placeholder with id 0, so spinner positions line up with list
     * indexes and position 0 means nothing chosen.
     */
    var fromProgramList: ArrayList<FromToProgram_Dto>? = null
    var fromProgramAdapter: FromToProgramAdapter? = null
    /**
     * Program id sent in the submitted detail; it is 0 until the spinner reports a selection, and
     * becomes 0 again if the placeholder is picked.
     */
    var fromProgramId = 0


    /**
     * Order matters: the binding must be set as content view before Initialize touches its views,
     * and mContext must be assigned before the first server call uses it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = WithdrawProgramAddActivityBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        ProjectUtils.showLog(TAG, "onCreate start")
        mContext = this

        // Sets the toolbar, click listeners and translated labels before data arrives, so the
        // screen has its labels while the progress dialog is shown.
        Initialize()
        requestId = intent.getStringExtra("requestId")
        // Starts the server chain; every later step is driven from onTaskComplete.
        populateContents()
    }

    /**
     * Sets the toolbar title and up arrow and recolours the toolbar when Flags.COLOR_FLAG is on;
     * it registers this activity as the click listener for the requester row, the add icon and the
     * submit button.
     */
    private fun Initialize() {

        binding!!.includeTB.groupToolbar.setTitle("WITHDRAW FROM PROGRAM ")
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorPrimary, binding!!.includeTB.groupToolbar)
        }
        binding!!.rlRequesterDetails.setOnClickListener(this)
        binding!!.ivAdd.setOnClickListener(this)
        binding!!.btnSubmit.setOnClickListener(this)

        // Field captions come from the translation manager, not from string resources, so they
        // follow its language.
        binding!!.tvRequesterDetails1.text = getTranslationManager().REQUESTER_DETAILS_KEY
        binding!!.tvRequestAssignedTo1.text = getTranslationManager().ASSIGNED_TO_KEY
        binding!!.tvRequestReason1.text = getTranslationManager().REQUEST_REASON_REMARK_KEY
        binding!!.tvProgramEnrolledFor1.text = getTranslationManager().PROGRAM_ENROLLED_FOR_KEY
        binding!!.tvMandatory.text = getTranslationManager().MANDATORY_DOCUMENTS_KEY
        binding!!.tvVoluntory.text = getTranslationManager().VOLUNTARY_DOCUMENT_KEY

    }

    /**
     * Shows the progress dialog only when a connection is present; without one a toast appears and
     * no call is made, so the form stays empty.
     */
    private fun populateContents() {

        if (isConnectingToInternet(mContext)) {

            showProgressDialog(mContext!!)
            OptimizedServerCallAsyncTask(
                mContext!!,
                this,
                "requesterDetails"
            ).execute()

        } else {

            showLong(
                mContext,
                "Please Check Your Internet Connection!"
            )

        }
    }

    /**
     * Single callback for every OptimizedServerCallAsyncTask started with this activity; result
     * carries "callFor", the tag given when the task was built, and "returnResponse", the body,
     * and the branch is chosen by the tag.
     */
    override fun onTaskComplete(result: HashMap<String?, String?>?) {
        super.onTaskComplete(result)
        val callFor = result!!["callFor"]
        val returnResponse = result["returnResponse"]

        // A result with no tag cannot be routed, so the progress dialog is dismissed and the
        // generic server error dialog is shown instead.
        if (callFor == null) {

            hideProgressDialog()
            showServerErrorDialog()

        } else {
            when (callFor) {
                "requesterDetails" -> {
                    try {

                        // First step of the chain: fills requesterDetails_dto for the requester
                        // dialog and shows the name; any parse failure lands in the catch, which
                        // hides the progress dialog and stops the chain.
                        val jObjData = JSONObject(returnResponse.toString())
                        requesterDetails_dto = RequesterDetails_Dto()
                        val printName = jObjData.optString("printName")
                        val mobileNumber = jObjData.optString("mobileNumber")
                        val emailID = jObjData.optString("emailId")

                        binding!!.tvRequesterName.text = getCorrectedString(printName)

                        requesterDetails_dto!!.requeserName = getCorrectedString(printName)
                        requesterDetails_dto!!.mobileNumber = getCorrectedString(mobileNumber)
                        requesterDetails_dto!!.emailId = getCorrectedString(emailID)

                        // Admission codes, programs and batches are optional arrays; when one is
                        // missing or empty the matching DTO field is not touched, so the name
                        // stays the bare print name.
                        val jArrAdmissionCode = jObjData.optJSONArray("admissionCodes")
                        if (jArrAdmissionCode != null && !jArrAdmissionCode.isNull(0) && jArrAdmissionCode.length() > 0) {
                            val arrLength = jArrAdmissionCode.length()
                            if (arrLength > 0) {
                                var i = 0
                                do {
                                    i++
                                    val admission_code = jArrAdmissionCode[0] as String
                                    requesterDetails_dto!!.requeserName = getCorrectedString(
                                        "$printName($admission_code)"
                                    )
                                } while (i < arrLength)
                            }
                        }
                        val jArrPrograms = jObjData.optJSONArray("programs")
                        if (jArrPrograms != null && jArrPrograms.length() > 0) {
                            val arrLength = jArrPrograms.length()
                            if (arrLength > 0) {
                                var i = 0
                                do {
                                    i++
                                    val program = jArrPrograms[0] as String
                                    requesterDetails_dto!!.program = getCorrectedString(program)
                                } while (i < arrLength)
                            }
                        }
                        val jArrBatches = jObjData.optJSONArray("batches")
                        if (jArrBatches != null && jArrBatches.length() > 0) {
                            val arrLength = jArrBatches.length()
                            if (arrLength > 0) {
                                var i = 0
                                do {
                                    i++
                                    val batches = jArrBatches[0] as String
                                    requesterDetails_dto!!.batch = getCorrectedString(batches)
                                } while (i < arrLength)
                            }
                        }

                        // Connection is checked again because the next call starts from the
                        // callback; the progress dialog from populateContents stays open for it.
                        if (isConnectingToInternet(mContext)) {

                            OptimizedServerCallAsyncTask(this,
                                this,
                                "requesterAddBasicDetails"
                            ).execute(requestId)
                        } else {
                            hideProgressDialog()
                            showLong(mContext, "Please Check Your Internet Connection!")
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        hideProgressDialog()
                        showLog(TAG, "" + ex.message)
                    }



                }
                "requesterAddBasicDetails" -> {
                    try {
                        // Second step: keeps the whole response for submit, fills the assignee and
                        // builds the mandatory document rows, then starts the program list call.
                        val jObjData = JSONObject(returnResponse.toString())
                        getJsonData = jObjData


                        // Falls back to "-" both when there is no defaultAssignee object and when
                        // its value is blank, so the label is never left empty.
                        var assignedTo = "-"
                        if (jObjData.optJSONObject("defaultAssignee") != null) {
                            assignedTo =
                                getCorrectedString(getJsonData!!.optJSONObject("defaultAssignee").optString("value"))
                            if (!assignedTo.equals("", ignoreCase = true)) {
                                binding!!.tvRequestAssignedTo.text = assignedTo
                            } else {
                                binding!!.tvRequestAssignedTo.text = "-"
                            }
                        } else {
                            binding!!.tvRequestAssignedTo.text = assignedTo
                        }

                        val jArrayDocumentRules = getJsonData!!.optJSONArray("documentRules")
                        documentMandatoryList = ArrayList()
                        // A missing documentRules array counts as length 0, which leaves an empty
                        // list and hides the mandatory section below.
                        val arrLength = jArrayDocumentRules?.length() ?: 0
                        if (arrLength > 0) {
                            var i = 0
                            // i is incremented before use, so index i - 1 walks from 0 to the last
                            // entry; for example length 2 reads index 0, then 1, and stops when i
                            // reaches 2.
                            do {
                                i++

                                val jObj = jArrayDocumentRules.optJSONObject(i - 1)
                                val jObjDocType = jObj!!.optJSONObject("documentType")
                                val type = jObjDocType.optInt("id")
                                val value = jObjDocType.optString("value")

                                // Each rule becomes a row holding the document type id and label,
                                // with an empty path until a file is attached.
                                documentMandatoryList!!.add(MandatoryDocument_Dto(type, value, ""))
                            } while (i < arrLength)
                        }

                        if (documentMandatoryList != null) {
                            if (documentMandatoryList!!.size > 0) {
                                binding!!.llMandatoryDoc.visibility = View.VISIBLE
                                mandatoryDocumentsAddAdapter = MandatoryDocumentsAddAdapter(mContext!!,
                                    documentMandatoryList,
                                    this
                                )
                                binding!!.lvMandatory.adapter = mandatoryDocumentsAddAdapter
                                // Tapping a row remembers which document it was and opens the
                                // mandatory document dialog with the document's label as its
                                // title; the chosen file comes back through myMandatoryLauncher.
                                binding!!.lvMandatory.onItemClickListener =
                                    AdapterView.OnItemClickListener { parent, view, pos, id ->

                                        position = pos
                                        selectedDocument = documentMandatoryList!![position]
                                        val title = selectedDocument!!.value
                                        val intent =
                                            Intent(
                                                mContext!!,
                                                MandatoryDocumentDialog::class.java
                                            )
                                        intent.putExtra("title", title)

                                        myMandatoryLauncher.launch(intent)
                                    }
                            } else {
                                binding!!.llMandatoryDoc.visibility = View.GONE
                            }
                        } else {
                            binding!!.llMandatoryDoc.visibility = View.GONE
                        }

                        // Called only after the mandatory rows are built; an exception above skips
                        // it, so the program spinner is never filled in that case.
                        populateFromProgram()


                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        hideProgressDialog()
                        showLog(TAG, "" + ex.message)
                    }
                }
                "ctFromProgram" -> {
                    // Last step of the chain, so the progress dialog is dismissed here whether
                    // parsing succeeds or not.
                    hideProgressDialog()
                    try {
                        val jObjData = JSONObject(returnResponse.toString())
                        val jArrayProgram = jObjData.getJSONArray("whatever")
                        ProjectUtils.disableSpinner2(binding!!.spnProgramEnrolledFor, true)
                        fromProgramList = ArrayList()
                        // Placeholder row at index 0 keeps position 0 meaning "nothing chosen",
                        // which the submit check relies on with selectedItemPosition <= 0.
                        fromProgramList!!.add(FromToProgram_Dto("Select", "", 0))
                        for (i in 0 until jArrayProgram.length()) {
                            val jObj = jArrayProgram.optJSONObject(i)!!
                            val value = jObj.optString("value")
                            val code = jObj.optString("code")
                            val id = jObj.optInt("id")
                            fromProgramList!!.add(FromToProgram_Dto(value, code, id))
                        }
                        fromProgramAdapter = FromToProgramAdapter(mContext!!, fromProgramList!!)
                        binding!!.spnProgramEnrolledFor.adapter = fromProgramAdapter
                        fromProgramAdapter!!.notifyDataSetChanged()
                        // Each selection copies the matching list entry's id into fromProgramId;
                        // for example picking position 2 takes the id of the second program from
                        // the response.
                        binding!!.spnProgramEnrolledFor.onItemSelectedListener =
                            object : AdapterView.OnItemSelectedListener {
                                override fun onItemSelected(
                                    parent: AdapterView<*>?, view: View?,
                                    position: Int, id: Long
                                ) {

                                    ProjectUtils.hideKeyboard(this@AddWithdrawProgramActivity)
                                    val dto =
                                        fromProgramList!![position]
                                    fromProgramId = dto.id
                                }

                                override fun onNothingSelected(parent: AdapterView<*>?) {}
                            }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        showLog(TAG, "" + ex.message)
                        ProjectUtils.disableSpinner2(binding!!.spnProgramEnrolledFor, false)
                    }
                }
                "notifications2" -> {
                    // Notification responses are handed to the inherited handlers; they are not
                    // part of the form's chain.
                    populateNotificationsList(returnResponse)
                }
                "notificationsCount" -> {
                    showNotificationCount(returnResponse)
                }

            }

        }
    }

    /**
     * Starts the "ctFromProgram" call while the progress dialog from the first call is still
     * showing; without a connection it closes that dialog itself, since no callback will.
     */
    private fun populateFromProgram() {
        if (isConnectingToInternet(mContext)) {

            OptimizedServerCallAsyncTask(
                this,
                this,
                "ctFromProgram"
            ).execute()

        } else {

            hideProgressDialog()
            showLong(
                mContext,
                "Please Check Your Internet Connection!"
            )
        }
    }

    /**
     * Result launchers are registered as property initialisers, so registration happens while the
     * activity is being constructed, before it reaches STARTED, as registerForActivityResult
     * requires.
     */
    private val myMandatoryLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it != null && it.resultCode == Activity.RESULT_OK) {

                val data: Intent? = it.data

                // A non-OK result, such as the dialog being dismissed, leaves the row unchanged.
                val path: String? = data!!.getStringExtra("path")

                // selectedDocument and position were captured by the item click that launched the
                // dialog, so the returned file is attached to the row the user tapped.
                selectedDocument!!.isShowDocName = true
                selectedDocument!!.path = path
                documentMandatoryList!![position] = selectedDocument!!

                // The contains check keeps a second upload for the same row from counting twice;
                // otherwise tempList could reach the mandatory count with a document still
                // missing.
                if (!tempList.contains(selectedDocument!!)) tempList.add(selectedDocument!!)


                // A fresh adapter is set over the same list so the row redraws with its document
                // name shown.
                mandatoryDocumentsAddAdapter = MandatoryDocumentsAddAdapter(
                    mContext!!,
                    documentMandatoryList,
                    this
                )
                binding!!.lvMandatory.adapter = mandatoryDocumentsAddAdapter
                mandatoryDocumentsAddAdapter!!.notifyDataSetChanged()

            }
        }

    /**
     * Receives a voluntary file from VoluntaryDocumentDialog, adds it to the list, refreshes the
     * add icon limit and rebinds the voluntary list.
     */
    private val myVoluntaryLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it != null && it.resultCode == Activity.RESULT_OK) {
                val data: Intent? = it.data

                val path: String? = data!!.getStringExtra("path")
                val docName: String? = data.getStringExtra("docName")

                documentVoluntaryList.add(VoluntaryDocument_Dto(docName, path))
                // Must run after the add so the five-item limit is checked against the new size.
                updateIcon(documentVoluntaryList)
                wpVoluntaryDocumentsAdapter = WPVoluntaryDocumentsAdapter(mContext!!,
                    documentVoluntaryList,
                    this
                )
                binding!!.lvVoluntary.adapter = wpVoluntaryDocumentsAdapter
                wpVoluntaryDocumentsAdapter!!.notifyDataSetChanged()


            }
        }

    /**
     * Routes clicks by view id for the three views wired in Initialize; the base class sees every
     * click first.
     */
    override fun onClick(view: View) {
        super.onClick(view)

        when (view.id) {

            R.id.rlRequesterDetails -> {
                showRequesterDetailsDialog()
            }
            R.id.ivAdd -> {
                val intent = Intent(mContext!!, VoluntaryDocumentDialog::class.java)
                myVoluntaryLauncher.launch(intent)
            }
            R.id.btnSubmit -> {

                // Checks run in a fixed order, remark, then program, then mandatory files, and
                // only the first failure is reported.
                if (binding!!.etRemark.text.toString().trim().isEmpty()) {

                    showLong(
                        mContext,
                        "Please enter " + getTranslationManager().REQUEST_REASON_REMARK_KEY
                    )
                    binding!!.etRemark.requestFocus()

                } else if (binding!!.spnProgramEnrolledFor.selectedItemPosition <= 0) {

                    showLong(
                        mContext,
                        "Please select " + getTranslationManager().PROGRAM_ENROLLED_FOR_KEY
                    )

                } else if (documentMandatoryList!!.size != tempList.size) {
                    // every mandatory document must have an uploaded file

                    showLong(
                        mContext,
                        "Please upload all mandatory documents"
                    )

                } else {
                    // Reached only when all three checks pass; submit reads getJsonData, which is
                    // set only once the basic-details response has parsed.
                    firebaseEventLog("WITHDRAW_FROM_PROGRAM_REQUEST_APPLY")

                    submitRequestDetails(getJsonData!!)


                }
            }

        }
    }

    /**
     * Builds the request body from the saved basic-details response, the form fields and the user
     * values in shared preferences, then posts it with the stored token; any exception while
     * building it shows a generic message and logs a failure event.
     */
    private fun submitRequestDetails(jsonData: JSONObject) {

        val postData = JSONObject()
        try {
            // A null id with version 0 describes a new request, not an update.
            postData.put("id", JSONObject.NULL)
            postData.put("version", 0)

            val enteredBy = JSONObject()
            enteredBy.put("id", sharedPrefrenceManager!!.getUserIDFromKey())
            postData.put("enteredBy", enteredBy)

            // Requester type follows the parent flag in shared preferences, while both enteredBy
            // and requester carry the same stored user id.
            if (sharedPrefrenceManager!!.getIsParentStatusFromKey())
                postData.put("requesterType", "PARENTS")
            else
                postData.put("requesterType", "STUDENT")

            val requester = JSONObject()
            requester.put("id", sharedPrefrenceManager!!.getUserIDFromKey())
            postData.put("requester", requester)

            // Computed once, so the request date and every document's submissionDate hold the same
            // value.
            val requestDate = convertTimestampToDate2(System.currentTimeMillis())
            postData.put("requestDate", requestDate)

            postData.put("remarks", binding!!.etRemark.text.toString().trim())
            postData.put("comment", "")
            postData.put("isWithdrawn", false)

            val serviceRequestSetting = JSONObject()
            // Links the request to the service setting whose id came in the basic-details
            // response.
            serviceRequestSetting.put("id", jsonData.optString("id"))
            postData.put("serviceRequestSetting", serviceRequestSetting)

            val jArrDocument = JSONArray()
            if (documentMandatoryList != null) {
                if (documentMandatoryList!!.size > 0) {
                    // Loop bounds run from index 0 to size - 1: for 3 documents arrLength is 2, i
                    // takes 0, 1, 2, and the loop stops once i equals 2, so each mandatory row is
                    // sent once.
                    val arrLength = documentMandatoryList!!.size - 1
                    if (arrLength >= 0) {
                        var i = -1
                        do {
                            i++
                            val document = JSONObject()
                            document.put("isElectronic", true)
                            document.put("isInspectionRequired", false)
                            document.put("path", documentMandatoryList!![i].path)
                            // Submission date of each document is the request date computed above.
                            document.put("submissionDate", requestDate)
                            document.put("type", "EXT_DOCUMENT")
                            val documentType = JSONObject()
                            documentType.put("id", documentMandatoryList!![i].id)
                            document.put("documentType", documentType)
                            document.put("validTillDate", "")
                            jArrDocument.put(document)
                        } while (i < arrLength)
                    }
                }
            }
            postData.put("documents", jArrDocument)

            val jArrVoluntaryDocuments = JSONArray()
            if (documentVoluntaryList != null && documentVoluntaryList.size > 0) {
                // Same bounds pattern as the mandatory loop: for 2 voluntary files arrLength is 1
                // and i takes 0, then 1.
                val arrLength = documentVoluntaryList.size - 1
                if (arrLength >= 0) {
                    var i = -1
                    do {
                        i++
                        val voluntaryDoc = JSONObject()
                        voluntaryDoc.put("name", documentVoluntaryList[i].value)
                        voluntaryDoc.put("path", documentVoluntaryList[i].path)
                        voluntaryDoc.put("type", "DOCUMENT")
                        jArrVoluntaryDocuments.put(voluntaryDoc)
                    } while (i < arrLength)
                }
            }
            postData.put("voluntaryDocuments", jArrVoluntaryDocuments)

            postData.put("followupDetails", JSONObject.NULL)
            postData.put("approvalDetails", JSONObject.NULL)
            postData.put("dueDate", JSONObject.NULL)

            val defaultAssignee = jsonData.optJSONObject("defaultAssignee")
            // With no defaultAssignee in the saved response, assignee id 0 is sent.
            var defaultAssigneeId = 0
            if (defaultAssignee != null) {
                defaultAssigneeId = defaultAssignee.optInt("id")
            }

            val jsonDetails = JSONObject()
            jsonDetails.put("id", "")
            jsonDetails.put("version", "")
            val jsonAssigneeObj = JSONObject()
            jsonAssigneeObj.put("id", defaultAssigneeId)
            jsonDetails.put("assignee", jsonAssigneeObj)

            val jsonProgramDetails = JSONObject()
            // fromProgramId is non-zero here when a program is chosen, since submit is blocked
            // while the spinner is at the placeholder.
            jsonProgramDetails.put("id", fromProgramId)


            jsonDetails.put("program", jsonProgramDetails)
            jsonDetails.put("serviceRequest", JSONObject.NULL)
            // Admission id is read from shared preferences and sent as text.
            jsonDetails.put(
                "admissionId",
                sharedPrefrenceManager!!.getAdmissionIDFromKey().toString()
            )
            postData.put("detail", jsonDetails)

            showLog(TAG, "$postData")

            // Authorization value is the stored token type, a space, then the access token.
            val accessToken = sharedPrefrenceManager!!.getAccessTokenFromKey()
            val finalToken =
                sharedPrefrenceManager!!.getTokenTypeFromKey() + " " + accessToken


            // Progress dialog covers the post; both onResponse and onError dismiss it.
            showProgressDialog(mContext!!)
            AndroidNetworking.post("https://portal.example/rest/programWithdrawalServiceRequest")
                .addHeaders("Authorization", finalToken)
                .addHeaders("Content-Type", "application/json")
                .addJSONObjectBody(postData)
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(object : StringRequestListener {
                    override fun onResponse(response: String) {
                        showLog("Submit Response: ", response)
                        hideProgressDialog()
                        showLong(
                            mContext,
                            getString(R.string.withdraw_from_program_request_submitted_successfully)
                        )
                        // The shared update flag is raised before finishing.
                        AcademiaApp.IS_UPDATE = true
                        finish()
                    }

                    // On failure the first entry of the error list is shown as a toast by its
                    // "key" field; an empty list falls back to the translated server error
                    // message.
                    override fun onError(error: ANError) {
                        hideProgressDialog()
                        firebaseEventLog("RAISE_REQUEST_FAIL")
                        val errorBody = error.errorBody
                        // A missing body or one that is not an array shows the server error.
                        val json = errorList(errorBody)
                        if (json.length() > 0) {
                            val json_value = json.getJSONObject(0)
                            if (json_value != null) {
                                val message = json_value.optString("key")
                                showLong(mContext, message)
                            }
                        } else {
                            showLong(
                                mContext,
                                getTranslationManager().SERVER_ERROR_MESSAGE_KEY
                            )
                        }
                    }
                })

        } catch (ex: Exception) {
            // Covers JSON building and request setup only; network failures arrive in onError
            // instead.
            ex.printStackTrace()
            hideProgressDialog()
            showLong(mContext, getString(R.string.something_went_wrong))
            firebaseEventLog("RAISE_REQUEST_FAIL")
        }
    }

    /**
     * Opens a full-width dialog with the requester's name, batch, program, email and phone from
     * requesterDetails_dto; it can only be closed with its close icon, since cancel and outside
     * touch are off.
     */
    private fun showRequesterDetailsDialog() {
        val dialog = Dialog(mContext!!)
        val root =
            layoutInflater.inflate(R.layout.leave_requester_details_dialog, null)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(root)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val title = root.findViewById<TextView>(R.id.titleTextView)
        val ivClose = root.findViewById<AppCompatImageView>(R.id.ivClose)
        val tvRequesterName1 = root.findViewById<TextView>(R.id.tvRequesterName1)
        val tvBatch1 = root.findViewById<TextView>(R.id.tvBatch1)
        val tvProgram1 = root.findViewById<TextView>(R.id.tvProgram1)
        val tvEmailID1 = root.findViewById<TextView>(R.id.tvEmailId1)
        val tvMobileNumber1 = root.findViewById<TextView>(R.id.tvMobileNumber1)

        title.text =
            getTranslationManager().REQUESTER_DETAILS_KEY.uppercase(Locale.ROOT)
        tvRequesterName1.text =
            getTranslationManager().REQUESTER_NAME_KEY
        tvBatch1.text = getTranslationManager().BATCH_KEY
        tvProgram1.text = getTranslationManager().PROGRAM_KEY
        tvEmailID1.text = getTranslationManager().EMAILID_KEY
        tvMobileNumber1.text =
            getTranslationManager().MOBILE_NUMBER_KEY

        val tvRequesterName = root.findViewById<TextView>(R.id.tvRequesterName)
        val tvBatch = root.findViewById<TextView>(R.id.tvBatch)
        val tvProgram = root.findViewById<TextView>(R.id.tvProgram)
        val tvEmailID = root.findViewById<TextView>(R.id.tvEmailId)
        val tvMobileNumber = root.findViewById<TextView>(R.id.tvMobileNumber)

        // If the first response never parsed the DTO is null, and the value fields keep their
        // layout defaults.
        if (requesterDetails_dto != null) {

            val requeserName = getCorrectedString(requesterDetails_dto!!.requeserName)
            val batch = getCorrectedString(requesterDetails_dto!!.batch)
            val program = getCorrectedString(requesterDetails_dto!!.program)
            val emailID = getCorrectedString(requesterDetails_dto!!.emailId)
            val mobileNumber = getCorrectedString(requesterDetails_dto!!.mobileNumber)

            // Each blank value is shown as "-" so no row is left empty.
            if (!requeserName.equals("", ignoreCase = true)) tvRequesterName.text =
                requeserName else tvRequesterName.text = "-"
            if (!batch.equals("", ignoreCase = true)) tvBatch.text = batch else tvBatch.text = "-"
            if (!program.equals("", ignoreCase = true)) tvProgram.text =
                program else tvProgram.text = "-"
            if (!emailID.equals("", ignoreCase = true)) tvEmailID.text =
                emailID else tvEmailID.text = "-"
            if (!mobileNumber.equals("", ignoreCase = true)) tvMobileNumber.text =
                mobileNumber else tvMobileNumber.text = "-"
        }
        ivClose.setOnClickListener { dialog.dismiss() }

        // Copies the window's current attributes so only width and height change, then applies
        // them once the dialog is shown.
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window!!.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.show()
        dialog.window!!.attributes = layoutParams
    }

    /**
     * Falls through to super for every item, including the three handled here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up arrow goes through onBackPressed, so it asks for confirmation the same way the
            // back key does.
            android.R.id.home -> onBackPressed()

            R.id.dashboardMenu -> {
                val dashboardIntent = Intent(this, DashboardActivity::class.java)
                // Clearing the task makes the dashboard the only activity left before this one
                // finishes.
                dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(dashboardIntent)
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
     * Add icon stays active below five voluntary files; for example at 4 files it is enabled, and
     * after the fifth is added size 5 turns it inactive and disabled.
     */
    fun updateIcon(documentVoluntaryList: ArrayList<VoluntaryDocument_Dto>) {

        if (documentVoluntaryList.size < 5) {
            binding!!.ivAdd.setImageResource(R.drawable.ic_plus_active)
            binding!!.ivAdd.setEnabled(true)
        } else {
            binding!!.ivAdd.setImageResource(R.drawable.ic_plus_inactive)
            binding!!.ivAdd.setEnabled(false)
        }
    }

    /**
     * Back is intercepted so the user must confirm before leaving and losing the entered form.
     */
    override fun onBackPressed() {
        showPopup()
    }

    /**
     * Only the positive button finishes the activity; the negative one just closes the dialog and
     * keeps the form.
     */
    private fun showPopup() {
        showDialog(
            mContext,
            "",
            this.getString(R.string.confirmation_message),
            { dialog, which ->
                dialog.dismiss()
                // Slide animation is set just before finish so the closing transition uses it.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
                finish()
            },
            { dialog, which -> dialog.dismiss() },
            false
        )
    }

    /**
     * Called by the mandatory adapter when a row's file is dropped; the row goes back to having no
     * file, with the name hidden and the path empty.
     */
    override fun onClickRemove(pos: Int, dto: MandatoryDocument_Dto?) {

        dto!!.isShowDocName = false
        dto.path = ""
        documentMandatoryList!![pos] = dto
        // Dropping the entry from tempList lowers its count, so submit is blocked again until the
        // row gets a new file.
        tempList.remove(dto)

        // Rebuilt over the same list so the cleared row redraws without its document name.
        mandatoryDocumentsAddAdapter = MandatoryDocumentsAddAdapter(
            mContext!!,
            documentMandatoryList,
            this
        )
        binding!!.lvMandatory.adapter = mandatoryDocumentsAddAdapter
        mandatoryDocumentsAddAdapter!!.notifyDataSetChanged()

    }


}
