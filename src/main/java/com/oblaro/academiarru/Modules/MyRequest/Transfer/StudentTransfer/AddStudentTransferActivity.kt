/*
 * Collects a student's transfer request and posts it to the server. On start, onTaskComplete runs
 * a chain of server calls, each branch starting the next: requester details, request settings with
 * mandatory document rules, reasons for leaving, source programs, then academy locations, after
 * which populateData fills the first spinners from the stored responses. Choosing a location, then
 * a target program, then a batch each triggers another call whose answer fills the next spinner
 * and clears the ones below it. Mandatory and voluntary documents come back from dialog activities
 * through two result launchers, and submit validates the form before submitRequestDetails builds
 * the JSON body from the selected ids and document lists.
 */
package com.oblaro.academiarru.Modules.MyRequest.Transfer.StudentTransfer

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
import com.oblaro.academiarru.Modules.MyRequest.Transfer.ProgramTransfer.Models.FromToProgram_Dto
import com.oblaro.academiarru.Modules.MyRequest.Transfer.StudentTransfer.Adapters.STTVoluntaryDocumentsAdapter
import com.oblaro.academiarru.Networking.OptimizedServerCallAsyncTask
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.Utils.ConnectionDetector
import com.oblaro.academiarru.Utils.Flags
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.databinding.StudentTransferAddActivityBinding

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements the RemoveItem callback so the mandatory document adapter can clear a row's upload
 * through onClickRemove; clicks reach the activity through onClick, registered in Initialize.
 */
class AddStudentTransferActivity : BaseActivity(),
    MandatoryDocumentsAddAdapter.RemoveItem {
    /**
     * Set in onCreate before any other method runs; every later access uses !! and so depends on
     * that order.
     */
    var binding: StudentTransferAddActivityBinding? = null
    private var mContext: Context? = null
    /**
     * Read from the launching intent's "requestId" extra and sent as the argument of the
     * requesterAddBasicDetails call; it is null when the extra is missing.
     */
    var requestId: String? = ""
    /**
     * Settings answer of requesterAddBasicDetails, kept so that submitRequestDetails can read its
     * id and serviceRequestProgramGroupConfig when the user submits.
     */
    var getJsonData: JSONObject? = null
    /**
     * Filled by the requesterDetails branch and read only by showRequesterDetailsDialog, which
     * leaves the value fields unfilled while it is still null.
     */
    var requesterDetails_dto: RequesterDetails_Dto? = null
    /**
     * One row per document rule, each starting with an empty path; the rows' paths are what the
     * request sends as its documents.
     */
    var documentMandatoryList: ArrayList<MandatoryDocument_Dto>? = null
    var fromProgramList: ArrayList<FromToProgram_Dto>? = null
    var toProgramList: ArrayList<FromToProgram_Dto>? = null
    var seatTypeAdapter: ParentAdapter? = null
    var batchAdapter: ParentAdapter? = null
    var reasonAdapter: ParentAdapter? = null
    var academyLocationAdapter: ParentAdapter? = null
    var jsonAcademyLocation: JSONObject? = null
    var fromProgramAdapter: FromToProgramAdapter? = null
    var toProgramAdapter: FromToProgramAdapter? = null
    var jsonReasonForLeaving: JSONObject? = null
    var seatTypeList: ArrayList<Parent_Dto>? = null
    var batchList: ArrayList<Parent_Dto>? = null
    var reasonList: ArrayList<Parent_Dto>? = null
    var academyLocationList: ArrayList<Parent_Dto>? = null
    /**
     * The selection ids below hold the id of the current row of each spinner, and 0 while its
     * Select row is chosen; submitRequestDetails copies them into the detail object.
     */
    var batchId = 0
    var seatTypeId = 0
    var reasonId = 0
    var fromProgramId = 0
    var academyLocationId = 0
    var toProgramId = 0
    /**
     * Taken from the requesterDetails answer and sent along with the chosen program when the batch
     * list is requested.
     */
    var batchEndDate = ""
    var mandatoryDocumentsAddAdapter: MandatoryDocumentsAddAdapter? = null
    /**
     * Source program answer; populateData reads its array, so it has to be stored before the
     * academy location answer is handled.
     */
    var jsonFrom: JSONObject? = null
    /**
     * Row tapped in the mandatory list; the result launcher writes the returned path into this
     * same object.
     */
    var selectedDocument: MandatoryDocument_Dto? = null
    /**
     * Mandatory rows that have an uploaded file. Submit is blocked unless it holds as many entries
     * as documentMandatoryList: 3 rules with 2 uploads gives 3 against 2, and the upload message
     * is shown.
     */
    var tempList = ArrayList<MandatoryDocument_Dto>()
    /**
     * Voluntary documents added through the dialog; updateIcon disables adding once it holds 5.
     */
    var documentVoluntaryList = ArrayList<VoluntaryDocument_Dto>()
    var sttVoluntaryDocumentsAdapter: STTVoluntaryDocumentsAdapter? = null
    /**
     * Initialize runs before the first server call so listeners and labels are in place, and
     * requestId is read before populateContents because the second call of the chain sends it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = StudentTransferAddActivityBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        ProjectUtils.showLog(TAG, "onCreate start")
        mContext = this
        Initialize()
        requestId = intent.getStringExtra("requestId")
        populateContents()
    }

    /**
     * Sets the toolbar with an up arrow, tints it when enabled, registers this activity as click
     * listener for the requester panel, the voluntary add icon and submit, and replaces the field
     * labels with translated texts.
     */
    private fun Initialize() {
        binding!!.includeTB.groupToolbar.title = "STUDENT TRANSFER"
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The theme color is applied only when the global color flag is on.
        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(
                R.color.colorPrimary,
                binding!!.includeTB.groupToolbar
            )
        }
        binding!!.rlRequesterDetails.setOnClickListener(this)
        binding!!.ivAdd.setOnClickListener(this)
        binding!!.btnSubmit.setOnClickListener(this)
        binding!!.tvReasonLeaving1.text = getTranslationManager().REASON_FOR_LEAVING_KEY
        binding!!.tvRequestReason1.text = getTranslationManager().REQUEST_REASON_REMARK_KEY
        binding!!.tvFromProgram1.text = getTranslationManager().FROM_PROGRAM_KEY
        binding!!.tvToAcademyLocation1.text = getTranslationManager().TO_ACADEMY_LOCATION_KEY
        binding!!.tvToProgram1.text = getTranslationManager().TO_PROGRAM_KEY
        binding!!.tvBatch1.text = getTranslationManager().TO_BATCH_KEY
        binding!!.tvSeatType1.text = getTranslationManager().TO_SEAT_TYPE_KEY
        binding!!.tvMandatory.text = getTranslationManager().MANDATORY_DOCUMENTS_KEY
        binding!!.tvVoluntory.text = getTranslationManager().VOLUNTARY_DOCUMENT_KEY
    }

    /**
     * Starts the loading chain with the requesterDetails call. The progress dialog shown here
     * stays up through the chained calls until the academy location branch or a failure hides it;
     * offline, only a toast is shown and no spinner is filled.
     */
    private fun populateContents() {
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            showProgressDialog(this)
            OptimizedServerCallAsyncTask(
                this,
                this,
                "requesterDetails"
            ).execute()
        } else {
            ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
        }
    }

    /**
     * Every server call of this screen answers here, with the call name under "callFor" and the
     * body under "returnResponse"; the branch picked by the call name parses the body and, while
     * loading, starts the next call. A null call name hides the progress dialog and shows a
     * generic error alert, and call names not listed get only the super call's handling.
     */
    override fun onTaskComplete(hashResponse: HashMap<String?, String?>?) {
        super.onTaskComplete(hashResponse)
        val callFor = hashResponse!!["callFor"]
        val returnResponse = hashResponse["returnResponse"]
        when (callFor) {
            null -> {
                hideProgressDialog()
                showAlertDialog(
                    this,
                    getString(R.string.oops),
                    getString(R.string.unexpected_error)
                )
            }
            "requesterDetails" -> {
                // Requester fields are passed through getCorrectedString before they are stored,
                // both for the header name and for the details dialog.
                try {
                    val jsonObject = JSONObject(returnResponse.toString())
                    requesterDetails_dto = RequesterDetails_Dto()
                    val requesterName = jsonObject.optString("printName")
                    val mobileNumber = jsonObject.optString("mobileNumber")
                    val emailId = jsonObject.optString("emailId")
                    batchEndDate = jsonObject.optString("batchEndDate")
                    binding!!.tvRequesterName.text =
                        ProjectUtils.getCorrectedString(requesterName)
                    requesterDetails_dto!!.requeserName =
                        ProjectUtils.getCorrectedString(
                            requesterName
                        )
                    requesterDetails_dto!!.mobileNumber =
                        ProjectUtils.getCorrectedString(
                            mobileNumber
                        )
                    requesterDetails_dto!!.emailId = ProjectUtils.getCorrectedString(
                        emailId
                    )
                    val admissionCodes = jsonObject.optJSONArray("admissionCodes")
                    // optJSONArray returns null when "admissionCodes" is absent, and the name is
                    // then kept without a code.
                    if (admissionCodes != null && !admissionCodes.isNull(0)) {
                        var i = 0
                        val size = admissionCodes.length()
                        if (size > 0) {
                            do {
                                i += 1
                                val admissionCode = admissionCodes.get(0) as String
                                requesterDetails_dto!!.requeserName =
                                    ProjectUtils.getCorrectedString(
                                        "$requesterName($admissionCode)"
                                    )
                            } while (i < size)
                        }
                    }
                    val arrayPrograms = jsonObject.optJSONArray("programs")
                    if (arrayPrograms != null && arrayPrograms.length() > 0) {
                        var i = 0
                        val size = arrayPrograms.length()
                        if (size > 0) {
                            do {
                                i += 1
                                val programName = arrayPrograms[0] as String
                                requesterDetails_dto!!.program =
                                    ProjectUtils.getCorrectedString(
                                        programName
                                    )
                            } while (i < size)
                        }
                    }
                    val arrayBatches = jsonObject.optJSONArray("batches")
                    if (arrayBatches != null && arrayBatches.length() > 0) {
                        var i = 0
                        val size = arrayBatches.length()
                        if (size > 0) {
                            do {
                                i += 1
                                val batchesName = arrayBatches[0] as String
                                requesterDetails_dto!!.batch =
                                    ProjectUtils.getCorrectedString(
                                        batchesName
                                    )
                            } while (i < size)
                        }
                    }
                    // Connectivity is checked again before the next call of the chain is started
                    // from this branch.
                    if (ConnectionDetector.isConnectingToInternet(mContext)) {
                        OptimizedServerCallAsyncTask(
                            this,
                            this,
                            "requesterAddBasicDetails"
                        ).execute(requestId)
                    } else {
                        // The chain stops here, and the progress dialog opened in populateContents
                        // is hidden.
                        hideProgressDialog()
                        ProjectUtils.showLong(
                            mContext,
                            "Please Check Your Internet Connection!"
                        )
                    }
                } catch (e: Exception) {
                    // Any parse failure here hides the progress dialog and ends the chain, so none
                    // of the spinners is filled.
                    e.printStackTrace()
                    hideProgressDialog()
                    ProjectUtils.showLog(TAG, "" + e.message)
                }
            }
            "notificationsCount" -> {
                // Notification answers are also delivered to this screen and are handed to the
                // shared notification handlers.
                showNotificationCount(returnResponse)
            }
            "notifications2" -> {
                populateNotificationsList(returnResponse)
            }
            "requesterAddBasicDetails" -> {
                try {
                    // Stored in the field rather than a local because submitRequestDetails reuses
                    // it at submit time.
                    getJsonData = JSONObject(returnResponse.toString())
                    val defaultAssignee = getJsonData!!.optJSONObject("defaultAssignee")
                    // The assignee's "value" is shown, and "-" is shown instead when the object is
                    // missing or its value is empty.
                    if (defaultAssignee != null) {
                        val assignName =
                            ProjectUtils.getCorrectedString(defaultAssignee.optString("value"))
                        if (!assignName.equals("", ignoreCase = true)) {
                            binding!!.tvRequestAssignedTo.text = assignName
                        } else {
                            binding!!.tvRequestAssignedTo.text = "-"
                        }
                    } else {
                        binding!!.tvRequestAssignedTo.text = "-"
                    }

                    //Mandatory Document Initialization
                    val jsonDocumentList = getJsonData!!.optJSONArray("documentRules")
                    // A new list is made on each answer, so rows from an earlier answer are
                    // dropped.
                    documentMandatoryList = ArrayList()
                    // A missing "documentRules" array leaves no mandatory documents, and the
                    // loading chain goes on.
                    val size = jsonDocumentList?.length() ?: 0
                    if (size > 0) {
                        var i = 0
                        do {
                            i += 1
                            // Each rule supplies a documentType id and value; a rule without
                            // documentType makes the !! throw, which the catch below turns into a
                            // hidden dialog and no further calls. Example: two rules give two
                            // rows, each with an empty path.
                            val jObject = jsonDocumentList.optJSONObject(i - 1)
                            val documentType = jObject.optJSONObject("documentType")
                            val docId = documentType!!.optInt("id")
                            val docName = documentType.optString("value")
                            val mandatoryDocumentDto = MandatoryDocument_Dto(
                                docId, docName, ""
                            )
                            documentMandatoryList!!.add(mandatoryDocumentDto)
                        } while (i < size)
                    }
                    // The mandatory section is shown only when at least one rule was found.
                    if (documentMandatoryList != null) {
                        if (!documentMandatoryList!!.isEmpty() && documentMandatoryList!!.size > 0) {
                            binding!!.llMandatoryDoc.visibility = View.VISIBLE
                            mandatoryDocumentsAddAdapter =
                                MandatoryDocumentsAddAdapter(
                                    mContext,
                                    documentMandatoryList,
                                    this
                                )
                            binding!!.lvMandatory.adapter = mandatoryDocumentsAddAdapter
                            // A tap stores the row and its index in selectedDocument and position
                            // before launching the upload dialog, whose result myMandatoryLauncher
                            // applies to that row.
                            binding!!.lvMandatory.setOnItemClickListener { parent, view, pos, id ->
                                position = pos
                                selectedDocument = documentMandatoryList!![pos]
                                val documentName = selectedDocument!!.value
                                val intent =
                                    Intent(
                                        mContext,
                                        MandatoryDocumentDialog::class.java
                                    )
                                intent.putExtra("title", documentName)
                                myMandatoryLauncher.launch(intent)
                            }
                        } else {
                            binding!!.llMandatoryDoc.visibility = View.GONE
                        }
                    } else {
                        binding!!.llMandatoryDoc.visibility = View.GONE
                    }
                    // The reasons for leaving are requested by passing "ReasonForLeaving" as the
                    // dropdown name.
                    OptimizedServerCallAsyncTask(
                        this,
                        this,
                        "dropdownValue"
                    ).execute("ReasonForLeaving")
                } catch (e: Exception) {
                    e.printStackTrace()
                    hideProgressDialog()
                    ProjectUtils.showLog(TAG, "" + e.message)
                }
            }
            "dropdownValue" -> {
                try {
                    // Only stored here; populateData parses it once the academy locations arrive.
                    jsonReasonForLeaving = JSONObject(returnResponse!!)
                    OptimizedServerCallAsyncTask(
                        this,
                        this,
                        "fromProgram"
                    ).execute()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    // When the reasons answer cannot be parsed, the source program call is skipped
                    // and the chain goes straight to academy locations, with the reason spinner
                    // disabled.
                    OptimizedServerCallAsyncTask(
                        this,
                        this,
                        "myRequestAcademyLocation"
                    ).execute()
                    ProjectUtils.disableSpinner2(binding!!.spnReasonLeaving, false)
                    ProjectUtils.showLog(TAG, "" + e.message)
                }
            }
            "fromProgram" -> {
                try {
                    // Kept for populateData; a parse failure ends the chain with the source
                    // program spinner disabled.
                    jsonFrom = JSONObject(returnResponse.toString())
                    OptimizedServerCallAsyncTask(
                        this,
                        this,
                        "myRequestAcademyLocation"
                    ).execute()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    hideProgressDialog()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    ProjectUtils.disableSpinner2(binding!!.spnFromProgram, false)
                }
            }
            "myRequestAcademyLocation" -> {
                // This is the last call of the loading chain, so the progress dialog is hidden
                // before parsing, whether or not populateData succeeds.
                hideProgressDialog()
                try {
                    jsonAcademyLocation = JSONObject(returnResponse!!)
                    populateData()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    ProjectUtils.disableSpinner2(binding!!.spnToAcademyLocation, false)
                    ProjectUtils.showLog(TAG, "" + e.message)
                }
            }
            "toProgram" -> {
                // The progress dialog opened by populateToProgram is hidden first. getJSONArray
                // throws when the "whatever" array is missing, and the catch then disables the
                // target program spinner.
                hideProgressDialog()
                try {
                    val jsonObject = JSONObject(returnResponse.toString())
                    val jsonArray = jsonObject.getJSONArray("whatever")
                    if (jsonArray != null && jsonArray.length() > 0) {
                        ProjectUtils.disableSpinner2(binding!!.spnToProgram, true)
                        // The list starts with a Select row with code "" and id 0, so spinner
                        // positions are one above array indexes: array entry 0 sits at position 1.
                        toProgramList = ArrayList()
                        toProgramList!!.add(FromToProgram_Dto("Select", "", 0))
                        var i = 0
                        val size = jsonArray.length()
                        if (size > 0) {
                            do {
                                i += 1
                                val jObject = jsonArray.optJSONObject(i - 1)
                                val namePrint = jObject.optString("value")
                                val code = jObject.optString("code")
                                val id = jObject.optInt("id")
                                toProgramList!!.add(
                                    FromToProgram_Dto(
                                        namePrint, code, id
                                    )
                                )
                            } while (i < size)
                        }
                        // A new adapter replaces the old one each time programs arrive, and the
                        // selection listener is set again along with it.
                        toProgramAdapter = FromToProgramAdapter(mContext, toProgramList)
                        binding!!.spnToProgram.adapter = toProgramAdapter
                        toProgramAdapter!!.notifyDataSetChanged()
                        binding!!.spnToProgram.onItemSelectedListener =
                            object : AdapterView.OnItemSelectedListener {
                                override fun onItemSelected(
                                    parent: AdapterView<*>?,
                                    view: View?,
                                    position: Int,
                                    id: Long
                                ) {
                                    ProjectUtils.hideKeyboard(this@AddStudentTransferActivity)
                                    val dto =
                                        toProgramList!![position]
                                    toProgramId = dto.id
                                    // Position 0 is the Select row, so no batch request is sent
                                    // for it. Any other row requests its batches, and in the same
                                    // call the batch and seat type lists of the previous program
                                    // are emptied and their spinners disabled until a new batch
                                    // list is built.
                                    if (position != 0) {
                                        populateBatch("$toProgramId", batchEndDate)
                                    }
                                    // batchList and batchAdapter are only assigned together in the
                                    // ptBatch branch, so a non-null list means its adapter exists
                                    // as well.
                                    if (batchList != null) {
                                        batchList!!.clear()
                                        binding!!.spnToBatch.setSelection(0)
                                        batchAdapter!!.notifyDataSetChanged()
                                        ProjectUtils.disableSpinner2(binding!!.spnToBatch, false)
                                    }
                                    if (seatTypeList != null) {
                                        seatTypeList!!.clear()
                                        binding!!.spnToSeatType.setSelection(0)
                                        seatTypeAdapter!!.notifyDataSetChanged()
                                        ProjectUtils.disableSpinner2(binding!!.spnToSeatType, false)
                                    }
                                }

                                override fun onNothingSelected(parent: AdapterView<*>?) {
                                }
                            }
                    } else {
                        // An empty program answer resets every spinner below the location: the
                        // stored program, batch and seat type lists are emptied and their spinners
                        // disabled.
                        if (toProgramList != null) {
                            toProgramList!!.clear()
                            binding!!.spnToProgram.setSelection(0)
                            toProgramAdapter!!.notifyDataSetChanged()
                            ProjectUtils.disableSpinner2(binding!!.spnToProgram, false)
                        }
                        if (batchList != null) {
                            batchList!!.clear()
                            binding!!.spnToBatch.setSelection(0)
                            batchAdapter!!.notifyDataSetChanged()
                            ProjectUtils.disableSpinner2(binding!!.spnToBatch, false)
                        }
                        if (seatTypeList != null) {
                            seatTypeList!!.clear()
                            binding!!.spnToSeatType.setSelection(0)
                            seatTypeAdapter!!.notifyDataSetChanged()
                            ProjectUtils.disableSpinner2(binding!!.spnToSeatType, false)
                        }
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    ProjectUtils.disableSpinner2(binding!!.spnToProgram, false)
                }
            }
            "ptBatch" -> {
                // Built the same way as the program list: a Select row with id 0 first, then one
                // Parent_Dto per entry with its id and "value".
                hideProgressDialog()
                try {
                    val jsonObject = JSONObject(returnResponse.toString())
                    val jsonArray = jsonObject.getJSONArray("whatever")
                    if (jsonArray != null && jsonArray.length() > 0) {
                        ProjectUtils.disableSpinner2(binding!!.spnToBatch, true)
                        batchList = ArrayList()
                        batchList!!.add(Parent_Dto(0, "Select"))
                        var i = 0
                        val size = jsonArray.length()
                        if (size > 0) {
                            do {
                                i += 1
                                val jObject = jsonArray.optJSONObject(i - 1)
                                val id = jObject.optInt("id")
                                val namePrint = jObject.optString("value")
                                batchList!!.add(Parent_Dto(id, namePrint))
                            } while (i < size)
                        }
                        batchAdapter = ParentAdapter(mContext, batchList)
                        binding!!.spnToBatch.adapter = batchAdapter
                        batchAdapter!!.notifyDataSetChanged()
                        binding!!.spnToBatch.onItemSelectedListener =
                            object : AdapterView.OnItemSelectedListener {
                                override fun onItemSelected(
                                    parent: AdapterView<*>?,
                                    view: View?,
                                    position: Int,
                                    id: Long
                                ) {
                                    ProjectUtils.hideKeyboard(this@AddStudentTransferActivity)
                                    val dto =
                                        batchList!![position]
                                    batchId = dto.id
                                    // Picking a batch other than Select requests its seat types,
                                    // and the previous seat type list is emptied with its spinner
                                    // disabled.
                                    if (position != 0) {
                                        populateSeatType("$batchId")
                                    }
                                    if (seatTypeList != null) {
                                        seatTypeList!!.clear()
                                        binding!!.spnToSeatType.setSelection(0)
                                        seatTypeAdapter!!.notifyDataSetChanged()
                                        ProjectUtils.disableSpinner2(binding!!.spnToSeatType, false)
                                    }
                                }

                                override fun onNothingSelected(parent: AdapterView<*>?) {
                                }
                            }
                    } else {
                        if (batchList != null) {
                            batchList!!.clear()
                            binding!!.spnToBatch.setSelection(0)
                            batchAdapter!!.notifyDataSetChanged()
                            ProjectUtils.disableSpinner2(binding!!.spnToBatch, false)
                        }
                        if (seatTypeList != null) {
                            seatTypeList!!.clear()
                            binding!!.spnToSeatType.setSelection(0)
                            seatTypeAdapter!!.notifyDataSetChanged()
                            ProjectUtils.disableSpinner2(binding!!.spnToSeatType, false)
                        }
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    ProjectUtils.disableSpinner2(binding!!.spnToBatch, false)
                }
            }
            "sttSeatType" -> {
                // Last level of the cascade: selecting a row only stores seatTypeId, and no
                // further call is made.
                hideProgressDialog()
                try {
                    val jsonObject = JSONObject(returnResponse.toString())
                    val jsonArray = jsonObject.getJSONArray("whatever")
                    if (jsonArray != null && jsonArray.length() > 0) {
                        ProjectUtils.disableSpinner2(binding!!.spnToSeatType, true)
                        seatTypeList = ArrayList()
                        seatTypeList!!.add(Parent_Dto(0, "Select"))
                        var i = 0
                        val size = jsonArray.length()
                        if (size > 0) {
                            do {
                                i += 1
                                val jObject = jsonArray.optJSONObject(i - 1)
                                val id = jObject.optInt("id")
                                val name = jObject.optString("value")
                                seatTypeList!!.add(Parent_Dto(id, name))
                            } while (i < size)
                        }
                        seatTypeAdapter = ParentAdapter(mContext, seatTypeList)
                        binding!!.spnToSeatType.adapter = seatTypeAdapter
                        seatTypeAdapter!!.notifyDataSetChanged()
                        binding!!.spnToSeatType.onItemSelectedListener =
                            object : AdapterView.OnItemSelectedListener {
                                override fun onItemSelected(
                                    parent: AdapterView<*>?,
                                    view: View?,
                                    position: Int,
                                    id: Long
                                ) {
                                    ProjectUtils.hideKeyboard(this@AddStudentTransferActivity)
                                    val dto =
                                        seatTypeList!![position]
                                    seatTypeId = dto.id
                                }

                                override fun onNothingSelected(parent: AdapterView<*>?) {
                                }
                            }
                    } else {
                        if (seatTypeList != null) {
                            seatTypeList!!.clear()
                            binding!!.spnToSeatType.setSelection(0)
                            seatTypeAdapter!!.notifyDataSetChanged()
                            ProjectUtils.disableSpinner2(binding!!.spnToSeatType, false)
                        }
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    ProjectUtils.disableSpinner2(binding!!.spnToSeatType, false)
                }
            }
            "sttFindFather" -> {
                // The int under "whetherCheckedIn" is passed on as the parent id. optInt gives 0
                // when it is missing, and submitRequestDetails then leaves "parentsId" out because
                // it adds it only for ids above 0.
                hideProgressDialog()
                try {
                    val jsonObject = JSONObject(returnResponse.toString())
                    val fatherId = jsonObject.optInt("whetherCheckedIn")
                    submitRequestDetails(getJsonData!!, fatherId)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                }
            }
        }
    }

    /**
     * Fills the reason, source program and academy location spinners from the three stored
     * answers, in that order, with a Select row of id 0 at position 0 of each. A failure at any
     * step is only logged, so the spinners after that point stay unfilled.
     */
    private fun populateData() {
        try {
            // The reasons array is read from "whatever" when present and otherwise from "rows"; if
            // neither exists, getJSONArray throws into the catch.
            val arrayReason = if (jsonReasonForLeaving!!.has("whatever")) {
                jsonReasonForLeaving!!.getJSONArray("whatever")
            } else {
                jsonReasonForLeaving!!.getJSONArray("rows")
            }
            ProjectUtils.disableSpinner2(binding!!.spnReasonLeaving, true)
            reasonList = ArrayList()
            reasonList!!.add(Parent_Dto(0, "Select"))
            // getJSONObject throws on an entry that is not an object, which stops populateData at
            // this point.
            for (i in 0 until arrayReason.length()) {
                val jsonObject = arrayReason.getJSONObject(i)
                val id = jsonObject.optInt("id")
                val namePrint = jsonObject.optString("value")
                reasonList!!.add(Parent_Dto(id, namePrint))
            }
            reasonAdapter = ParentAdapter(mContext, reasonList)
            binding!!.spnReasonLeaving.adapter = reasonAdapter
            reasonAdapter!!.notifyDataSetChanged()
            // Choosing a reason only stores reasonId; no call follows.
            binding!!.spnReasonLeaving.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        ProjectUtils.hideKeyboard(this@AddStudentTransferActivity)
                        val dto =
                            reasonList!![position]
                        reasonId = dto.id
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {
                    }
                }

            //FROM Detial
            val arrayFrom = jsonFrom!!.getJSONArray("whatever")
            // The source program list is read only from "whatever"; selecting a row just records
            // fromProgramId and triggers no call.
            ProjectUtils.disableSpinner2(binding!!.spnFromProgram, true)
            fromProgramList = ArrayList()
            fromProgramList!!.add(FromToProgram_Dto("Select", "", 0))
            var i = 0
            val size = arrayFrom.length()
            if (size > 0) {
                do {
                    i += 1
                    val jObject = arrayFrom.optJSONObject(i - 1)
                    val namePrint = jObject.optString("value")
                    val code = jObject.optString("code")
                    val id = jObject.optInt("id")
                    fromProgramList!!.add(
                        FromToProgram_Dto(
                            namePrint, code, id
                        )
                    )
                } while (i < size)
            }
            fromProgramAdapter = FromToProgramAdapter(mContext, fromProgramList)
            binding!!.spnFromProgram.adapter = fromProgramAdapter
            fromProgramAdapter!!.notifyDataSetChanged()
            binding!!.spnFromProgram.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        ProjectUtils.hideKeyboard(this@AddStudentTransferActivity)
                        val dto =
                            fromProgramList!![position]
                        fromProgramId = dto.id
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }

            //Academy Location
            // Academy locations also accept either "whatever" or "rows".
            val arrayAcademyLocation = if (jsonAcademyLocation!!.has("whatever")) {
                jsonAcademyLocation!!.getJSONArray("whatever")
            } else {
                jsonAcademyLocation!!.getJSONArray("rows")
            }
            // Until a location is chosen, the target program, batch and seat type spinners are
            // disabled, since only the cascade that starts from the location spinner fills them.
            ProjectUtils.disableSpinner2(binding!!.spnToAcademyLocation, true)
            ProjectUtils.disableSpinner2(binding!!.spnToProgram, false)
            ProjectUtils.disableSpinner2(binding!!.spnToBatch, false)
            ProjectUtils.disableSpinner2(binding!!.spnToSeatType, false)
            academyLocationList = ArrayList()
            academyLocationList!!.add(Parent_Dto(0, "Select"))
            for (i in 0 until arrayAcademyLocation.length()) {
                val jsonObject = arrayAcademyLocation.getJSONObject(i)
                val id = jsonObject.optInt("id")
                val namePrint = jsonObject.optString("value")
                academyLocationList!!.add(Parent_Dto(id, namePrint))
            }
            academyLocationAdapter = ParentAdapter(mContext, academyLocationList)
            binding!!.spnToAcademyLocation.adapter = academyLocationAdapter
            academyLocationAdapter!!.notifyDataSetChanged()
            binding!!.spnToAcademyLocation.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        ProjectUtils.hideKeyboard(this@AddStudentTransferActivity)
                        val dto =
                            academyLocationList!![position]
                        academyLocationId = dto.id
                        // Position 0 is the Select row, so no program request is sent for it; any
                        // other row requests the programs of that location by its id.
                        if (position != 0) {
                            populateToProgram("$academyLocationId")
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            ProjectUtils.showLog(TAG, "" + e.message)
        }
    }

    /**
     * Shows the progress dialog and asks for the programs of the given location id; the toProgram
     * branch hides the dialog. Offline, only a toast is shown and the lower spinners keep their
     * current state.
     */
    private fun populateToProgram(data: String) {
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            showProgressDialog(mContext)
            OptimizedServerCallAsyncTask(
                this,
                this,
                "toProgram"
            ).execute(data)
        } else {
            ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
        }
    }

    /**
     * Sends the program id and the requester's batchEndDate as the two arguments of the ptBatch
     * call, whose answer fills the batch spinner.
     */
    private fun populateBatch(toProgramId: String, batchEndDate: String) {
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            showProgressDialog(mContext)
            OptimizedServerCallAsyncTask(
                this,
                this,
                "ptBatch"
            ).execute(
                toProgramId,
                batchEndDate
            )
        } else {
            ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
        }
    }

    /**
     * Asks for the seat types of the given batch id; the sttSeatType branch hides the progress
     * dialog and fills the last spinner.
     */
    private fun populateSeatType(toBatchId: String) {
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            showProgressDialog(mContext)
            OptimizedServerCallAsyncTask(
                this,
                this,
                "sttSeatType"
            ).execute(
                toBatchId
            )
        } else {
            ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
        }
    }

    /**
     * Routes clicks from the three views registered in Initialize: the requester panel opens the
     * details dialog, the add icon opens the voluntary document dialog, and submit validates the
     * form before sending.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v!!.id) {
            R.id.rlRequesterDetails -> showRequesterDetailsDialog()
            R.id.btnSubmit -> {
                // Checks run in form order, and the first failing one shows its message and stops.
                // A position of 0 is the Select row and -1 means no row at all, so both fail. The
                // reason spinner is not checked, and an unchosen reason is sent as null.
                if (binding!!.etRemark.text.toString().trim().isEmpty()) {
                    ProjectUtils.showLong(
                        mContext,
                        "Please enter " + getTranslationManager().REQUEST_REASON_REMARK_KEY
                    )
                    binding!!.etRemark.requestFocus()
                } else if (binding!!.spnFromProgram.selectedItemPosition <= 0) {
                    ProjectUtils.showLong(
                        mContext,
                        "Please select " + getTranslationManager().FROM_PROGRAM_KEY
                    )
                } else if (binding!!.spnToAcademyLocation.selectedItemPosition <= 0) {
                    ProjectUtils.showLong(
                        mContext,
                        "Please select " + getTranslationManager().TO_ACADEMY_LOCATION_KEY
                    )
                } else if (binding!!.spnToProgram.selectedItemPosition <= 0) {
                    ProjectUtils.showLong(
                        mContext,
                        "Please select " + getTranslationManager().TO_PROGRAM_KEY
                    )
                } else if (binding!!.spnToBatch.selectedItemPosition <= 0) {
                    ProjectUtils.showLong(
                        mContext,
                        "Please select " + getTranslationManager().TO_BATCH_KEY
                    )
                } else if (binding!!.spnToSeatType.selectedItemPosition <= 0) {
                    ProjectUtils.showLong(
                        mContext,
                        "Please select " + getTranslationManager().TO_SEAT_TYPE_KEY
                    )
                } else if (documentMandatoryList!!.size != tempList.size) {
                    // tempList counts only rows with an upload, so any mandatory row still without
                    // a file makes the sizes differ and lands here.
                    ProjectUtils.showLong(mContext, "Please upload all mandatory documents")
                } else {
                    firebaseEventLog("STUDENT_TRANSFER_REQUEST_APPLY")
                    // A parent account submits at once with its saved parent user id; any other
                    // account first calls sttFindFather and submits from that branch.
                    if (sharedPrefrenceManager.isParentStatusFromKey) {
                        showProgressDialog(mContext)
                        submitRequestDetails(
                            getJsonData!!,
                            sharedPrefrenceManager.parentUserIDFromKey
                        )
                    } else {
                        if (ConnectionDetector.isConnectingToInternet(mContext)) {
                            showProgressDialog(mContext)
                            OptimizedServerCallAsyncTask(
                                this,
                                this,
                                "sttFindFather"
                            ).execute()
                        } else {
                            ProjectUtils.showLong(
                                mContext,
                                "Please Check Your Internet Connection!"
                            )
                        }
                    }
                }
            }
            R.id.ivAdd -> {
                val intent = Intent(mContext, VoluntaryDocumentDialog::class.java)
                myVoluntaryLauncher.launch(intent)
            }
        }
    }

    /**
     * Submit the Request after making validation
     */
    private fun submitRequestDetails(getJsonData: JSONObject, id: Int) {
        // Builds the request JSON from the stored settings, the form and the saved account values,
        // and posts it with the saved token. The id argument becomes "parentsId" only when it is
        // above 0. A good answer shows a toast and finishes the screen; a failed one shows the
        // server's first error key or a translated message.
        val jsonRequest = JSONObject()
        try {
            // A new request is sent with a null id and version 0.
            jsonRequest.put("id", JSONObject.NULL)
            jsonRequest.put("version", 0)
            val enterValue = JSONObject()
            enterValue.put("id", sharedPrefrenceManager.userIDFromKey)
            jsonRequest.put("enteredBy", enterValue)
            // requesterType follows the saved account's parent flag, the same flag onClick used to
            // choose where the parent id comes from.
            if (sharedPrefrenceManager.isParentStatusFromKey) {
                jsonRequest.put("requesterType", "PARENTS")
            } else {
                jsonRequest.put("requesterType", "STUDENT")
            }
            val requester = JSONObject()
            requester.put("id", sharedPrefrenceManager.userIDFromKey)
            jsonRequest.put("requester", requester)
            if (id > 0) {
                val parentId = JSONObject()
                parentId.put("id", id)
                jsonRequest.put("parentsId", parentId)
            }
            // One timestamp is used both as the request date and as the submission date of every
            // mandatory document.
            val curentTsp = ProjectUtils.convertTimestampToDate2(System.currentTimeMillis())
            jsonRequest.put("requestDate", curentTsp)
            val remark = binding!!.etRemark.text.toString()
            jsonRequest.put("remarks", remark.trim())
            jsonRequest.put("comment", "")
            jsonRequest.put("isWithdrawn", false)

            // When the config array has several entries, each pass overwrites both objects, so the
            // last entry's assignee and approver are sent; two entries send the second one's, and
            // an empty or missing array sends nulls.
            val programGroupDetail =
                getJsonData.optJSONArray("serviceRequestProgramGroupConfig")
            var assigneeComJSON: JSONObject? = null
            var approverComJSON: JSONObject? = null
            if (programGroupDetail != null) {
                var i = 0
                val size = programGroupDetail.length()
                if (size > 0) {
                    do {
                        i += 1
                        val jObject = programGroupDetail.optJSONObject(i - 1)
                        assigneeComJSON = jObject.optJSONObject("defaultAssignee")
                        approverComJSON = jObject.optJSONObject("defaultApprover")
                    } while (i < size)
                }
            }
            val serviceRequestSettingData = JSONObject()
            // The settings id is taken with optString and so is sent as a string.
            serviceRequestSettingData.put("id", getJsonData.optString("id"))
            if (assigneeComJSON != null) {
                serviceRequestSettingData.put("defaultAssignee", assigneeComJSON)
            } else {
                serviceRequestSettingData.put("defaultAssignee", JSONObject.NULL)
            }
            if (approverComJSON != null) {
                serviceRequestSettingData.put("defaultApprover", approverComJSON)
            } else {
                serviceRequestSettingData.put("defaultApprover", JSONObject.NULL)
            }
            jsonRequest.put("serviceRequestSetting", serviceRequestSettingData)

            //Mandatory Document
            val mandatoryDocumentArrayList = JSONArray()
            // Every mandatory row is sent with its current path; the submit check has already
            // required an upload for each one.
            if (documentMandatoryList != null) {
                if (!documentMandatoryList!!.isEmpty() && documentMandatoryList!!.size > 0) {
                    for (i in documentMandatoryList!!.indices) {
                        val jsonDocData = JSONObject()
                        jsonDocData.put("isElectronic", true)
                        jsonDocData.put("isInspectionRequired", false)
                        jsonDocData.put("path", documentMandatoryList!![i].path)
                        jsonDocData.put("submissionDate", curentTsp)
                        jsonDocData.put("type", "EXT_DOCUMENT")
                        val documentTypeID = JSONObject()
                        documentTypeID.put("id", documentMandatoryList!![i].id)
                        jsonDocData.put("documentType", documentTypeID)
                        jsonDocData.put("validTillDate", "")
                        mandatoryDocumentArrayList.put(jsonDocData)
                    }
                }
            }
            jsonRequest.put("documents", mandatoryDocumentArrayList)

            //Voluntary Document
            val voluntaryArrayList = JSONArray()
            // Voluntary documents are sent by name and path, and an empty list sends an empty
            // array.
            if (documentVoluntaryList.size > 0) {
                for (i in documentVoluntaryList.indices) {
                    val jsonDocData = JSONObject()
                    jsonDocData.put("name", documentVoluntaryList[i].value)
                    jsonDocData.put("path", documentVoluntaryList[i].path)
                    jsonDocData.put("type", "DOCUMENT")
                    voluntaryArrayList.put(jsonDocData)
                }
            }
            jsonRequest.put("voluntaryDocuments", voluntaryArrayList)
            jsonRequest.put("followupDetails", JSONObject.NULL)
            jsonRequest.put("approvalDetails", JSONObject.NULL)
            jsonRequest.put("dueDate", JSONObject.NULL)
            // The assignee id stays 0 when no config entry had a defaultAssignee.
            var defaultAssigneeID = 0
            if (assigneeComJSON != null) {
                defaultAssigneeID = assigneeComJSON.optInt("id")
            }
            //here is assign id
            val detail = JSONObject()
            detail.put("id", "")
            detail.put("version", "")
            detail.put("fromALId", sharedPrefrenceManager.academyLocationIDFromKey)
            val assignee = JSONObject()
            assignee.put("id", defaultAssigneeID)
            detail.put("assignee", assignee)
            // The reason is optional: reasonId 0, the Select row, is sent as null.
            if (reasonId != 0) {
                val reasonForLeaving = JSONObject()
                reasonForLeaving.put("id", reasonId)
                detail.put("reasonForLeaving", reasonForLeaving)
            } else {
                detail.put("reasonForLeaving", JSONObject.NULL)
            }
            // The target ids come from the spinner selections, while fromALId, fromAdmissionId and
            // fromBatchId come from the saved account.
            detail.put("fromProgramId", fromProgramId)
            detail.put("toALId", academyLocationId)
            detail.put("toProgramId", toProgramId)
            detail.put("toBatchId", batchId)
            detail.put("toSeatType", seatTypeId)
            detail.put("serviceRequest", JSONObject.NULL)
            detail.put("fromAdmissionId", sharedPrefrenceManager.admissionIDFromKey)
            detail.put("fromBatchId", sharedPrefrenceManager.batchIDFromKey)
            jsonRequest.put("detail", detail)
            jsonRequest.put("portalId", "" + sharedPrefrenceManager.portalIDFromKey)
            ProjectUtils.showLog(TAG, "" + jsonRequest)
            val accessToken = sharedPrefrenceManager.accessTokenFromKey
            // The header value is the saved token type and the access token joined by one space.
            val authorization = sharedPrefrenceManager.tokenTypeFromKey + " " + accessToken
            val url = "https://erp.example/rest/studentTransferServiceRequest"
            // The body is posted as JSON with high priority, and both listener methods below hide
            // the progress dialog.
            AndroidNetworking.post(url)
                .addHeaders("Authorization", authorization)
                .addHeaders("Content-Type", "application/json")
                .addJSONObjectBody(jsonRequest)
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(object : StringRequestListener {
                    override fun onResponse(response: String) {
                        ProjectUtils.showLog("Submit Response: ", response)
                        hideProgressDialog()
                        ProjectUtils.showLong(
                            mContext,
                            getString(R.string.student_transfer_request_submitted_successfully)
                        )
                        // The shared update flag is set before this screen finishes.
                        AcademiaApp.IS_UPDATE = true
                        finish()
                    }

                    override fun onError(anError: ANError) {
                        hideProgressDialog()
                        firebaseEventLog("RAISE_REQUEST_FAIL")
                        // The error body is expected to be a JSON array of objects, and the "key"
                        // of the first one is shown. A missing body or one that is not an array
                        // shows the translated server error.
                        val arrayError = errorList(anError.errorBody)
                        if (arrayError.length() > 0) {
                            val jObject = arrayError.getJSONObject(0)
                            if (jObject != null) {
                                val errorMessage = jObject.optString("key")
                                ProjectUtils.showLong(mContext, errorMessage)
                            }
                        } else {
                            ProjectUtils.showLong(
                                mContext, getTranslationManager().SERVER_ERROR_MESSAGE_KEY
                            )
                        }
                    }
                })
        } catch (e: java.lang.Exception) {
            // A failure while building the body means no post is made, so the dialog is hidden and
            // the failure event logged here.
            e.printStackTrace()
            hideProgressDialog()
            ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
            firebaseEventLog("RAISE_REQUEST_FAIL")
        }
    }

    /**
     * Shows the stored requester details in a dialog that back and outside touches cannot cancel;
     * only its close icon dismisses it. Each empty value is shown as "-", and when the requester
     * answer has not been parsed yet the value fields keep what the layout has.
     */
    private fun showRequesterDetailsDialog() {
        val dialog = Dialog(mContext!!)
        val inflater = this.layoutInflater
        val view = inflater.inflate(R.layout.leave_requester_details_dialog, null)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val titleTextView =
            view.findViewById<TextView>(R.id.titleTextView)
        val ivClose: AppCompatImageView = view.findViewById(R.id.ivClose)
        val tvRequesterName1 = view.findViewById<TextView>(R.id.tvRequesterName1)
        val tvBatch1 = view.findViewById<TextView>(R.id.tvBatch1)
        val tvProgram1 = view.findViewById<TextView>(R.id.tvProgram1)
        val tvEmailId1 = view.findViewById<TextView>(R.id.tvEmailId1)
        val tvMobileNumber1 = view.findViewById<TextView>(R.id.tvMobileNumber1)
        // The title is the translated text in upper case.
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
            val returnRequesterName =
                ProjectUtils.getCorrectedString(requesterDetails_dto!!.requeserName)
            val returnBatch = ProjectUtils.getCorrectedString(requesterDetails_dto!!.batch)
            val returnProgram = ProjectUtils.getCorrectedString(requesterDetails_dto!!.program)
            val returnEmailid = ProjectUtils.getCorrectedString(requesterDetails_dto!!.emailId)
            val returnMobileNumber =
                ProjectUtils.getCorrectedString(requesterDetails_dto!!.mobileNumber)
            if (!returnRequesterName.equals("", ignoreCase = true)) {
                tvRequesterName.text = returnRequesterName
            } else {
                tvRequesterName.text = "-"
            }
            if (!returnBatch.equals("", ignoreCase = true)) {
                tvBatch.text = returnBatch
            } else {
                tvBatch.text = "-"
            }
            if (!returnProgram.equals("", ignoreCase = true)) {
                tvProgram.text = returnProgram
            } else {
                tvProgram.text = "-"
            }
            if (!returnEmailid.equals("", ignoreCase = true)) {
                tvEmailId.text = returnEmailid
            } else {
                tvEmailId.text = "-"
            }
            if (!returnMobileNumber.equals("", ignoreCase = true)) {
                tvMobileNumber.text = returnMobileNumber
            } else {
                tvMobileNumber.text = "-"
            }
        }
        ivClose.setOnClickListener { dialog.dismiss() }

        //for setting the width of the dialog box
        val lp = WindowManager.LayoutParams()
        // The window's attributes are copied, widened to the full screen width with wrapped
        // height, and applied after show().
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.show()
        dialog.window!!.attributes = lp
    }

    /**
     * Up goes through the same confirmation as the back key; the dashboard item starts the
     * dashboard in a cleared task and finishes this screen; refresh reloads notifications. The
     * super call runs for every item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.dashboardMenu -> {
                val intent = Intent(this, DashboardActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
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
     * Back does not close the screen directly; it opens the confirmation from showPopup instead.
     */
    override fun onBackPressed() {
        showPopup()
    }

    /**
     * The positive button closes the screen, and the negative one only dismisses the dialog.
     */
    private fun showPopup() {
        ProjectUtils.showDialog(mContext, "", getString(R.string.confirmation_message),
            { dialog, which ->
                dialog.dismiss()
                // The slide animation is set just before finish so that it applies to this
                // screen's close.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
                finish()
            },
            { dialog, which -> dialog.dismiss() },
            false
        )
    }

    /**
     * Called by the adapter when a row's upload is removed: the row's path is cleared and it
     * leaves tempList, so submit asks for it again. The adapter is then rebuilt over the same
     * list.
     */
    override fun onClickRemove(pos: Int, dto: MandatoryDocument_Dto?) {
        dto!!.isShowDocName = false
        dto.path = ""
        documentMandatoryList!![pos] = dto
        tempList.remove(dto)
        mandatoryDocumentsAddAdapter =
            MandatoryDocumentsAddAdapter(
                mContext,
                documentMandatoryList,
                this
            )
        binding!!.lvMandatory.adapter = mandatoryDocumentsAddAdapter
        mandatoryDocumentsAddAdapter!!.notifyDataSetChanged()
    }

    /**
     * Index of the mandatory row last tapped, written by the list's click listener and read by
     * myMandatoryLauncher; inside the spinner listeners the parameter of the same name hides it.
     */
    var position = 0

    //receive data from MandatoryDocumentDialogScreen
    private val myMandatoryLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult? ->
            if (result != null) {
                // The launcher is registered while the activity is constructed, before onCreate,
                // as the result API requires; a cancelled dialog leaves the row unchanged.
                if (result.resultCode == RESULT_OK) {
                    val data = result.data
                    val path = data!!.getStringExtra("path")
                    // selectedDocument and position are the row tapped before launching, and they
                    // are still the current ones because only one dialog is open at a time.
                    selectedDocument!!.isShowDocName = true
                    selectedDocument!!.path = path
                    documentMandatoryList!![position] = selectedDocument!!
                    // A row already in tempList is not added again: that count is what the
                    // submit check uses.
                    if (!tempList.contains(selectedDocument!!)) tempList.add(selectedDocument!!)
                    // Rebuilding the adapter redraws the row with its document name shown.
                    mandatoryDocumentsAddAdapter =
                        MandatoryDocumentsAddAdapter(
                            mContext,
                            documentMandatoryList,
                            this
                        )
                    binding!!.lvMandatory.adapter = mandatoryDocumentsAddAdapter
                    mandatoryDocumentsAddAdapter!!.notifyDataSetChanged()
                }
            }
        }


    //receive data from VoluntaryDocumentDialogScreen
    private val myVoluntaryLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult? ->
            if (result != null) {
                // Each accepted result appends one document with the returned name and path, and
                // updateIcon checks the limit before the list is redrawn.
                if (result.resultCode == RESULT_OK) {
                    val data = result.data
                    val path = data!!.getStringExtra("path")
                    val docName = data.getStringExtra("docName")
                    documentVoluntaryList.add(
                        VoluntaryDocument_Dto(
                            docName, path
                        )
                    )
                    updateIcon(documentVoluntaryList)
                    sttVoluntaryDocumentsAdapter = STTVoluntaryDocumentsAdapter(
                        mContext,
                        documentVoluntaryList,
                        this
                    )
                    binding!!.lvVoluntary.adapter = sttVoluntaryDocumentsAdapter
                    sttVoluntaryDocumentsAdapter!!.notifyDataSetChanged()
                }
            }
        }

    /**
     * Enables the add icon while fewer than 5 voluntary documents are listed and disables it from
     * 5 on: with 4 it stays active, and adding the fifth turns it inactive.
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

    private val TAG = "AddStudentTransferActivity"
}
