/*
 * Builds the form for a course transfer request, loads everything it needs from the server in a
 * fixed chain, and posts the finished request as JSON. onCreate starts the chain through
 * populateContents, and onTaskComplete, keyed by the callFor tag of each call, moves it from
 * requester details to basic details and then to the from-program list. Picking a program loads
 * its courses, and picking a course loads the target courses, so the three spinners are filled one
 * after another. Mandatory and voluntary documents come back from launched dialog activities
 * through two result launchers, which write into lists shared with the submit path. onClick checks
 * the form in a fixed order before submitRequestDetails reads getJsonData, the document lists and
 * the selected ids.
 */
package com.oblaro.academiarru.Modules.MyRequest.Transfer.CourseTransfer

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
import com.oblaro.academiarru.Helpers.AcademiaApp
import com.oblaro.academiarru.Modules.Dashboard.DashboardActivity
import com.oblaro.academiarru.Modules.MyRequest.Dialogs.MandatoryDocumentDialog
import com.oblaro.academiarru.Modules.MyRequest.Dialogs.VoluntaryDocumentDialog
import com.oblaro.academiarru.Modules.MyRequest.Others.Adapters.MandatoryDocumentsAddAdapter
import com.oblaro.academiarru.Modules.MyRequest.Others.Models.MandatoryDocument_Dto
import com.oblaro.academiarru.Modules.MyRequest.Others.Models.RequesterDetails_Dto
import com.oblaro.academiarru.Modules.MyRequest.Others.Models.VoluntaryDocument_Dto
import com.oblaro.academiarru.Modules.MyRequest.Transfer.CourseTransfer.Adapters.CTVoluntaryDocumentsAdapter
import com.oblaro.academiarru.Modules.MyRequest.Transfer.CourseTransfer.Adapters.FromToCourseAdapter
import com.oblaro.academiarru.Modules.MyRequest.Transfer.CourseTransfer.Models.FromToCourse_Dto
import com.oblaro.academiarru.Modules.MyRequest.Transfer.ProgramTransfer.Adapters.FromToProgramAdapter
import com.oblaro.academiarru.Modules.MyRequest.Transfer.ProgramTransfer.Models.FromToProgram_Dto
import com.oblaro.academiarru.Networking.OptimizedServerCallAsyncTask
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.Utils.ConnectionDetector
import com.oblaro.academiarru.Utils.Flags
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.databinding.CourseTransferAddActivityBinding

import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements MandatoryDocumentsAddAdapter.RemoveItem so that a row's remove action in the
 * mandatory list comes back to onClickRemove, which undoes what myMandatoryLauncher did for that
 * row.
 */
class AddCourseTransferActivity : BaseActivity(), MandatoryDocumentsAddAdapter.RemoveItem {

    private val TAG = "AddCourseTransferActivity"
    /**
     * Set to this activity in onCreate and used for every toast, dialog, connectivity check and
     * adapter below, so none of them may run before onCreate.
     */
    private var mContext: Context? = null

    /**
     * Inflated in onCreate before anything else touches it; every later access unwraps it with !!,
     * so using it before that point throws.
     */
    var binding: CourseTransferAddActivityBinding? = null
    /**
     * Holds the whole requesterAddBasicDetails response; submitRequestDetails later reads its id
     * and serviceRequestProgramGroupConfig, so it must be set before submitting.
     */
    var getJsonData: JSONObject? = null
    /**
     * Read from the launching intent and sent only as the argument of the requesterAddBasicDetails
     * call.
     */
    var requestId: String = ""
    /**
     * Built by the requesterDetails branch and read only by showRequesterDetailsDialog; while it
     * is null the dialog shows its labels with no values.
     */
    var requesterDetails_dto: RequesterDetails_Dto? = null

    /**
     * One row per document rule, in the order the rules arrive; a row's path stays empty until an
     * upload for it returns, and its size is the target that the submit check compares with
     * tempList.
     */
    var documentMandatoryList: ArrayList<MandatoryDocument_Dto>? = null
    var mandatoryDocumentsAddAdapter: MandatoryDocumentsAddAdapter? = null
    /**
     * Rows that currently hold an upload; myMandatoryLauncher adds a row at most once and
     * onClickRemove takes it out again.
     */
    var tempList: ArrayList<MandatoryDocument_Dto> = ArrayList()
    /**
     * The row most recently clicked in the mandatory list, held across the launched dialog so the
     * result can be written back to it.
     */
    var selectedDocument: MandatoryDocument_Dto? = null
    /**
     * Voluntary uploads in the order they come back; updateIcon stops new additions once five are
     * held.
     */
    var documentVoluntaryList: ArrayList<VoluntaryDocument_Dto> = ArrayList()
    var ctVoluntaryDocumentsAdapter: CTVoluntaryDocumentsAdapter? = null
    /**
     * Index of selectedDocument in documentMandatoryList, used to put the updated row back in
     * place.
     */
    var position: Int = 0

    /**
     * Each spinner list starts with a "Select" placeholder at index 0 with id 0, so the item at
     * server index i sits at spinner position i + 1.
     */
    var fromProgramList: ArrayList<FromToProgram_Dto>? = null
    var fromProgramAdapter: FromToProgramAdapter? = null
    /**
     * Id of the selected program, or 0 while the placeholder is chosen; it is sent as programId
     * and passed again when target courses are loaded.
     */
    var fromProgramId: Int = 0

    var fromCourseList: ArrayList<FromToCourse_Dto>? = null
    var fromCourseAdapter: FromToCourseAdapter? = null
    /**
     * Id of the selected source course; 0 while the placeholder is selected.
     */
    var fromCourseId: Int = 0

    var toCourseList: ArrayList<FromToCourse_Dto>? = null
    var toCourseAdapter: FromToCourseAdapter? = null
    /**
     * Id of the selected target course; set only by the to-course spinner listener.
     */
    var toCourseId: Int = 0

    /**
     * The order here matters: the binding is inflated and set before Initialize uses it, and
     * requestId is read before populateContents starts a chain that later sends it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CourseTransferAddActivityBinding.inflate(layoutInflater)
        val view = binding!!.root
        setContentView(view)
        ProjectUtils.showLog(TAG, "onCreate start")
        mContext = this@AddCourseTransferActivity
        Initialize()
        // The activity needs a "requestId" string extra; if it is missing, the !! throws here and
        // the activity does not come up.
        requestId = intent.getStringExtra("requestId")!!
        populateContents()
    }

    /**
     * Sets up the toolbar, routes the three clickable views to onClick, and fills the static
     * labels from the translation manager, so the labels follow the selected language rather than
     * layout text.
     */
    private fun Initialize() {
        binding!!.includeTB.groupToolbar.title = "COURSE TRANSFER"
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        // The theme color is applied only when Flags.COLOR_FLAG is set; otherwise the toolbar
        // keeps its layout styling.
        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorPrimary, binding!!.includeTB.groupToolbar)
        }
        // The activity itself is the click listener, so these three view ids are the cases handled
        // in onClick below.
        binding!!.rlRequesterDetails.setOnClickListener(this@AddCourseTransferActivity)
        binding!!.ivAdd.setOnClickListener(this@AddCourseTransferActivity)
        binding!!.btnSubmit.setOnClickListener(this@AddCourseTransferActivity)
        binding!!.tvRequesterDetails1.text = getTranslationManager().REQUESTER_DETAILS_KEY
        binding!!.tvRequestAssignedTo1.text = getTranslationManager().ASSIGNED_TO_KEY
        binding!!.tvRequestReason1.text = getTranslationManager().REQUEST_REASON_REMARK_KEY
        binding!!.tvFromProgram1.text = getTranslationManager().FROM_PROGRAM_KEY
        binding!!.tvFromCourse1.text = getTranslationManager().FROM_COURSE_KEY
        binding!!.tvToCourse1.text = getTranslationManager().TO_COURSE_KEY
        binding!!.tvMandatory.text = getTranslationManager().MANDATORY_DOCUMENTS_KEY
        binding!!.tvVoluntory.text = getTranslationManager().VOLUNTARY_DOCUMENT_KEY
    }

    /**
     * Starts the loading chain. The progress dialog opened here stays up through the
     * requesterDetails and requesterAddBasicDetails steps and is closed by the ctFromProgram
     * branch or by whichever step fails first. With no connection, only a toast is shown and
     * nothing else loads.
     */
    private fun populateContents() {
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            showProgressDialog(this@AddCourseTransferActivity)
            OptimizedServerCallAsyncTask(
                this@AddCourseTransferActivity,
                this@AddCourseTransferActivity,
                "requesterDetails"
            ).execute()
        } else {
            ProjectUtils.showLong(
                mContext,
                "Please Check Your Internet Connection!"
            )
        }
    }

    /**
     * Single handler for every server call, switching on the tag returned as callFor, with the raw
     * body in returnResponse. A result with no tag closes the progress dialog and shows the server
     * error dialog. A tag that matches no branch is ignored.
     */
    override fun onTaskComplete(result: HashMap<String, String>?) {
        val taskCode = result!!["callFor"]
        val response = result["returnResponse"]

        if (taskCode == null) {
            hideProgressDialog()
            showServerErrorDialog()
            return
        }
        when (taskCode) {
            "requesterDetails" -> {
                try {
                    // A null response becomes the text "null", which JSONObject rejects, so it
                    // ends up in the catch below like any malformed body.
                    val jsonObject = JSONObject(response.toString())
                    requesterDetails_dto = RequesterDetails_Dto()

                    // optString gives an empty string for a missing key, so absent fields reach
                    // getCorrectedString as "" rather than null.
                    val printName = jsonObject.optString("printName")
                    val mobileNumber = jsonObject.optString("mobileNumber")
                    val emailId = jsonObject.optString("emailId")

                    // The screen shows the bare print name, while the dto name may still gain an
                    // admission code suffix below.
                    binding!!.tvRequesterName.text = ProjectUtils.getCorrectedString(printName)
                    requesterDetails_dto!!.requeserName = ProjectUtils.getCorrectedString(printName)
                    requesterDetails_dto!!.mobileNumber = ProjectUtils.getCorrectedString(mobileNumber)
                    requesterDetails_dto!!.emailId = ProjectUtils.getCorrectedString(emailId)

                    val codes = jsonObject.optJSONArray("admissionCodes")
                    // A missing array, or an empty or missing first entry, means the name is kept
                    // without an admission code suffix.
                    if (codes != null && !codes.isNull(0) && codes.length() > 0) {
                        var i = 0
                        val len = codes.length()
                        while (i < len) {
                            // Example: printName "Name" with a first admission code "C1" gives the
                            // dto name "Name(C1)"; the same first code is used on every pass of
                            // the loop.
                            val code = codes[0] as String
                            requesterDetails_dto!!.requeserName = ProjectUtils.getCorrectedString(
                                "$printName($code)"
                            )
                            i++
                        }
                    }

                    val programs = jsonObject.optJSONArray("programs")
                    if (programs != null && programs.length() > 0) {
                        var i = 0
                        val len: Int = programs.length()
                        while (i < len) {
                            // The program shown in the requester dialog is taken from the first
                            // entry of programs.
                            val program = programs[0] as String
                            requesterDetails_dto!!.program =
                                ProjectUtils.getCorrectedString(program)
                            i++
                        }
                    }

                    val batches = jsonObject.optJSONArray("batches")
                    if (batches != null && batches.length() > 0) {
                        var i = 0
                        val len: Int = batches.length()
                        while (i < len) {
                            // The batch shown in the requester dialog is taken from the first
                            // entry of batches.
                            val batch = batches[0] as String
                            requesterDetails_dto!!.batch = ProjectUtils.getCorrectedString(batch)
                            i++
                        }
                    }
                    // Second step of the chain, sending requestId; the progress dialog from
                    // populateContents is left open for it.
                    if (ConnectionDetector.isConnectingToInternet(mContext)) {
                        OptimizedServerCallAsyncTask(
                            this@AddCourseTransferActivity,
                            this@AddCourseTransferActivity,
                            "requesterAddBasicDetails"
                        ).execute(requestId)
                    } else {
                        hideProgressDialog()
                        ProjectUtils.showLong(
                            mContext,
                            "Please Check Your Internet Connection!"
                        )
                    }
                } catch (e: Exception) {
                    // Any parse failure ends the chain here: the dialog closes and the error is
                    // only logged, so no later step starts and the spinners stay empty.
                    e.printStackTrace()
                    hideProgressDialog()
                    ProjectUtils.showLog(TAG, "" + e.message)
                }
            }
            "requesterAddBasicDetails" -> {
                try {
                    val jsonObject = JSONObject(response.toString())
                    // Kept for submitRequestDetails, which builds the request from this response.
                    getJsonData = jsonObject
                    val defaultAssignee = jsonObject.optJSONObject("defaultAssignee")
                    if (defaultAssignee != null) {
                        val value = defaultAssignee.optString("value")
                        val assignedTo = ProjectUtils.getCorrectedString(value)
                        // An assignee whose value is empty after correction is shown as "-", the
                        // same as a response with no defaultAssignee at all.
                        if (assignedTo.equals("", ignoreCase = true)) {
                            binding!!.tvRequestAssignedTo.text = "-"
                        } else {
                            binding!!.tvRequestAssignedTo.text = assignedTo
                        }
                    } else {
                        binding!!.tvRequestAssignedTo.text = "-"
                    }

                    val documentRules: JSONArray? = getJsonData!!.optJSONArray("documentRules")
                    // A fresh list is built on every response, so the mandatory rows always match
                    // the latest set of rules.
                    documentMandatoryList = ArrayList()
                    if (documentRules != null && documentRules.length() > 0) {
                        var i = 0
                        val len = documentRules.length()
                        while (i < len) {
                            val rule = documentRules.optJSONObject(i)
                            // Each rule must carry a documentType object; if one does not, the !!
                            // throws, the catch below ends the chain, and the program list is
                            // never requested.
                            val documentType = rule.optJSONObject("documentType")!!
                            val id = documentType.optInt("id")
                            val value: String = documentType.optString("value")
                            // Every row starts with an empty path. Example: two rules give two
                            // rows, and submitting then needs two uploads in tempList.
                            documentMandatoryList!!.add(MandatoryDocument_Dto(id, value, ""))
                            i++
                        }
                    }

                    if (documentMandatoryList != null) {
                        if (documentMandatoryList!!.size > 0) {
                            // The mandatory section is shown only when at least one rule came
                            // back.
                            binding!!.llMandatoryDoc.visibility = View.VISIBLE
                            mandatoryDocumentsAddAdapter = MandatoryDocumentsAddAdapter(
                                mContext, documentMandatoryList, this
                            )
                            binding!!.lvMandatory.adapter = mandatoryDocumentsAddAdapter
                            // A click records the row and its index before the dialog opens,
                            // because myMandatoryLauncher reads both when the result returns. The
                            // row's value is sent as the dialog title.
                            binding!!.lvMandatory.onItemClickListener =
                                AdapterView.OnItemClickListener { _, _, position, _ ->
                                    this@AddCourseTransferActivity.position = position
                                    selectedDocument = documentMandatoryList!![this@AddCourseTransferActivity.position]
                                    val value = selectedDocument!!.value
                                    val intent = Intent(
                                        mContext,
                                        MandatoryDocumentDialog::class.java
                                    )
                                    intent.putExtra("title", value)
                                    myMandatoryLauncher.launch(intent)
                                }
                        } else {
                            binding!!.llMandatoryDoc.visibility = View.GONE
                        }
                    } else {
                        binding!!.llMandatoryDoc.visibility = View.GONE
                    }
                    // Third step of the chain, started only after the document rules were parsed;
                    // the progress dialog is still open at this point.
                    populateFromProgram()
                } catch (je: Exception) {
                    je.printStackTrace()
                    hideProgressDialog()
                    ProjectUtils.showLog(TAG, "" + je.message)
                }
            }
            "ctFromProgram" -> {
                // Closes the progress dialog that has been open since populateContents, before
                // parsing, so a parse failure cannot leave it showing.
                hideProgressDialog()
                try {
                    val jsonObject = JSONObject(response.toString())
                    // getJSONArray throws if the array is missing, which sends control to the
                    // catch below instead of building an empty list.
                    val jsonArray: JSONArray = jsonObject.getJSONArray("whatever")
                    ProjectUtils.disableSpinner2(binding!!.spnFromProgram, true)
                    fromProgramList = ArrayList()
                    // The placeholder is added first, so the list always has at least one entry
                    // even when the server returns none.
                    fromProgramList!!.add(FromToProgram_Dto("Select", "", 0))
                    var i = 0
                    val len = jsonArray.length()
                    while (i < len) {
                        val item = jsonArray.optJSONObject(i)
                        val value = item.optString("value")
                        val code = item.optString("code")
                        val id = item.optInt("id")
                        fromProgramList!!.add(FromToProgram_Dto(value, code, id))
                        i++
                    }
                    fromProgramAdapter =
                        FromToProgramAdapter(
                            mContext,
                            fromProgramList
                        )
                    binding!!.spnFromProgram.adapter = fromProgramAdapter
                    fromProgramAdapter!!.notifyDataSetChanged()
                    // Spinners also report their first selection once an adapter is set. Position
                    // 0 then only stores id 0 and skips the course request, because the fetch
                    // below runs only for real items.
                    binding!!.spnFromProgram.onItemSelectedListener =
                        object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(
                                parent: AdapterView<*>?,
                                view: View?,
                                position: Int,
                                id: Long
                            ) {
                                ProjectUtils.hideKeyboard(this@AddCourseTransferActivity)
                                val dto: FromToProgram_Dto = fromProgramList!![position]
                                fromProgramId = dto.id
                                // Example: choosing the program at position 2 stores the id of
                                // server item 1 and requests its courses.
                                if (position != 0) {
                                    populateFromCourse("" + fromProgramId)
                                }

                                // Any change of program empties both course spinners and resets
                                // them to the first position, so courses of an earlier program
                                // cannot be submitted. These adapters are created in the same
                                // branches as their lists.
                                if (fromCourseList != null) {
                                    fromCourseList!!.clear()
                                    binding!!.spnFromCourse.setSelection(0)
                                    fromCourseAdapter!!.notifyDataSetChanged()
                                }

                                if (toCourseList != null) {
                                    toCourseList!!.clear()
                                    binding!!.spnToCourse.setSelection(0)
                                    toCourseAdapter!!.notifyDataSetChanged()
                                }
                            }

                            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
                        }
                } catch (je: Exception) {
                    je.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + je.message)
                    // On failure the spinner is passed false instead of the true used after a good
                    // parse.
                    ProjectUtils.disableSpinner2(binding!!.spnFromProgram, false)
                }
            }
            "ctFromCourse" -> {
                // Closes the dialog opened by populateFromCourse.
                hideProgressDialog()
                try {
                    val jsonObject = JSONObject(response.toString())
                    val jsonArray = jsonObject.getJSONArray("whatever")
                    ProjectUtils.disableSpinner2(binding!!.spnFromCourse, true)
                    fromCourseList = ArrayList()
                    // Same placeholder rule as the program list: server course i sits at position
                    // i + 1.
                    fromCourseList!!.add(FromToCourse_Dto("Select", "", 0))
                    var i = 0
                    val len = jsonArray.length()
                    while (i < len) {
                        val item = jsonArray.optJSONObject(i)
                        val value = item.optString("value")
                        val code = item.optString("code")
                        val id = item.optInt("id")
                        fromCourseList!!.add(FromToCourse_Dto(value, code, id))
                        i++
                    }
                    fromCourseAdapter =
                        FromToCourseAdapter(
                            mContext,
                            fromCourseList
                        )
                    binding!!.spnFromCourse.adapter = fromCourseAdapter
                    fromCourseAdapter!!.notifyDataSetChanged()
                    // A real course selection requests target courses for the pair of program and
                    // course ids, and any change empties the target list so it cannot refer to
                    // another course.
                    binding!!.spnFromCourse.onItemSelectedListener =
                        object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(
                                parent: AdapterView<*>?,
                                view: View?,
                                position: Int,
                                id: Long
                            ) {
                                ProjectUtils.hideKeyboard(this@AddCourseTransferActivity)
                                val dto: FromToCourse_Dto = fromCourseList!![position]
                                fromCourseId = dto.id
                                if (position != 0) {
                                    populateToCourse("" + fromProgramId, "" + fromCourseId)
                                }

                                if (toCourseList != null) {
                                    toCourseList!!.clear()
                                    binding!!.spnToCourse.setSelection(0)
                                    toCourseAdapter!!.notifyDataSetChanged()
                                }
                            }

                            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
                        }
                } catch (je: Exception) {
                    je.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + je.message)
                    ProjectUtils.disableSpinner2(binding!!.spnFromCourse, false)
                }
            }
            "ctToCourse" -> {
                // Closes the dialog opened by populateToCourse.
                hideProgressDialog()
                try {
                    val jsonObject = JSONObject(response.toString())
                    val jsonArray = jsonObject.getJSONArray("whatever")
                    ProjectUtils.disableSpinner2(binding!!.spnToCourse, true)
                    toCourseList = ArrayList()
                    toCourseList!!.add(FromToCourse_Dto("Select", "", 0))
                    var i = 0
                    val len = jsonArray.length()
                    while (i < len) {
                        val item = jsonArray.optJSONObject(i)
                        val value = item.optString("value")
                        val code = item.optString("code")
                        val id = item.optInt("id")
                        toCourseList!!.add(FromToCourse_Dto(value, code, id))
                        i++
                    }
                    toCourseAdapter =
                        FromToCourseAdapter(
                            mContext,
                            toCourseList
                        )
                    binding!!.spnToCourse.adapter = toCourseAdapter
                    toCourseAdapter!!.notifyDataSetChanged()
                    // Last spinner in the chain: a selection only records toCourseId and starts no
                    // further request, and the placeholder leaves it at 0.
                    binding!!.spnToCourse.onItemSelectedListener =
                        object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(
                                parent: AdapterView<*>?,
                                view: View?,
                                position: Int,
                                id: Long
                            ) {
                                ProjectUtils.hideKeyboard(this@AddCourseTransferActivity)
                                val dto: FromToCourse_Dto = toCourseList!![position]
                                toCourseId = dto.id
                            }

                            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
                        }
                } catch (je: Exception) {
                    je.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + je.message)
                    ProjectUtils.disableSpinner2(binding!!.spnToCourse, false)
                }
            }
            "notifications2" -> {
                populateNotificationsList(response)
            }
            "notificationsCount" -> {
                showNotificationCount(response)
            }
        }
    }

    /**
     * No progress dialog is shown here; the one opened by populateContents is still up and is
     * closed when this result comes in, or here when there is no connection.
     */
    private fun populateFromProgram() {
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            OptimizedServerCallAsyncTask(
                this@AddCourseTransferActivity,
                this@AddCourseTransferActivity,
                "ctFromProgram"
            ).execute()
        } else {
            hideProgressDialog()
            ProjectUtils.showLong(
                mContext,
                "Please Check Your Internet Connection!"
            )
        }
    }

    /**
     * Unlike populateFromProgram, this call opens its own progress dialog, which the ctFromCourse
     * branch closes. With no connection, only a toast is shown and the course spinner keeps its
     * old contents.
     */
    private fun populateFromCourse(fromProgramId: String) {
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            showProgressDialog(mContext)
            OptimizedServerCallAsyncTask(
                this@AddCourseTransferActivity,
                this@AddCourseTransferActivity,
                "ctFromCourse"
            ).execute(fromProgramId)
        } else {
            ProjectUtils.showLong(
                mContext,
                "Please Check Your Internet Connection!"
            )
        }
    }

    /**
     * Sends the program id first and then the course id, and opens a dialog that the ctToCourse
     * branch closes.
     */
    private fun populateToCourse(fromProgramId: String, fromCourseId: String) {
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            showProgressDialog(mContext)
            OptimizedServerCallAsyncTask(
                this@AddCourseTransferActivity,
                this@AddCourseTransferActivity,
                "ctToCourse"
            ).execute(fromProgramId, fromCourseId)
        } else {
            ProjectUtils.showLong(
                mContext,
                "Please Check Your Internet Connection!"
            )
        }
    }

    /**
     * The base class gets the click first. The submit checks run in a fixed order: remark, from
     * program, from course, to course, then documents. Only the first failing check shows its
     * message.
     */
    override fun onClick(view: View?) {
        super.onClick(view)
        when (view!!.id) {
            R.id.rlRequesterDetails -> {
                showRequesterDetailsDialog()
            }

            R.id.ivAdd -> {
                val intent = Intent(mContext, VoluntaryDocumentDialog::class.java)
                myVoluntaryLauncher.launch(intent)
            }

            R.id.btnSubmit -> {
                val remark: String = binding!!.etRemark.text.toString()
                when {
                    // A remark of only spaces counts as empty, because its trimmed length is 0.
                    remark.trim().length == 0 -> {
                        ProjectUtils.showLong(
                            mContext,
                            "Please enter " + getTranslationManager().REQUEST_REASON_REMARK_KEY
                        )
                        // Focus moves only for the remark; spinner failures show just a toast.
                        binding!!.etRemark.requestFocus()
                    }

                    // A position of 0 is the placeholder, and -1 is the AdapterView value for no
                    // selection, which a spinner without an adapter reports; both are rejected.
                    binding!!.spnFromProgram.selectedItemPosition <= 0 -> {
                        ProjectUtils.showLong(
                            mContext,
                            "Please select " + getTranslationManager().FROM_PROGRAM_KEY
                        )
                    }

                    binding!!.spnFromCourse.selectedItemPosition <= 0 -> {
                        ProjectUtils.showLong(
                            mContext,
                            "Please select " + getTranslationManager().FROM_COURSE_KEY
                        )
                    }

                    binding!!.spnToCourse.selectedItemPosition <= 0 -> {
                        ProjectUtils.showLong(
                            mContext,
                            "Please select " + getTranslationManager().TO_COURSE_KEY
                        )
                    }

                    // Submitting is blocked until every mandatory document has a pick, counted as
                    // the number of uploads held in tempList against the number of document rules.
                    // Uploads add a row to tempList once and removals take it out, so both paths
                    // must stay in step for this count to hold.
                    documentMandatoryList!!.size != tempList.size -> {
                        ProjectUtils.showLong(
                            mContext,
                            "Please upload all mandatory documents"
                        )
                    }

                    else -> {
                        // The event is logged before the request is built, so it is also recorded
                        // when building or posting fails.
                        firebaseEventLog("COURSE_TRANSFER_REQUEST_APPLY")
                        // Reaching this branch means the spinners were filled, which only happens
                        // after requesterAddBasicDetails has set getJsonData.
                        submitRequestDetails(getJsonData!!)
                    }
                }
            }
        }
    }

    /**
     * Builds the request body from the form, the stored basic details and the shared preferences,
     * then posts it with the stored token. A JSON failure while building goes to the outer catch,
     * while network results go to the listener.
     */
    private fun submitRequestDetails(getJsonData: JSONObject) {
        val request = JSONObject()
        try {
            // JSONObject.NULL keeps the key in the body with a JSON null, whereas put with a
            // Kotlin null would remove the key.
            request.put("id", JSONObject.NULL)
            request.put("version", 0)
            run {
                val enteredBy = JSONObject()
                // enteredBy and requester both get the same stored user id.
                enteredBy.put("id", sharedPrefrenceManager.getUserIDFromKey())
                request.put("enteredBy", enteredBy)
            }
            // The requester type comes from the parent flag in the shared preferences: PARENTS
            // when it is set, STUDENT otherwise.
            if (sharedPrefrenceManager.isParentStatusFromKey) {
                request.put("requesterType", "PARENTS")
            } else {
                request.put("requesterType", "STUDENT")
            }
            run {
                val requester = JSONObject()
                requester.put("id", sharedPrefrenceManager.getUserIDFromKey())
                request.put("requester", requester)
            }
            // One timestamp is formatted once and reused as every mandatory document's
            // submissionDate, so all the dates in the request agree.
            val requestDate = ProjectUtils.convertTimestampToDate2(System.currentTimeMillis())
            request.put("requestDate", requestDate)
            val remarks = binding!!.etRemark.text.toString()
            request.put("remarks", remarks.trim())
            request.put("comment", "")
            request.put("isWithdrawn", false)

            // The assignee and approver of the last program group config are used
            var defaultAssignee: JSONObject? = null
            var defaultApprover: JSONObject? = null
            val programGroupConfigs = getJsonData.optJSONArray("serviceRequestProgramGroupConfig")
            if (programGroupConfigs != null && programGroupConfigs.length() > 0) {
                var k = 0
                val len = programGroupConfigs.length()
                // Example: with two configs, k runs 0 and then 1, and only index 1's values
                // remain. A last config that lacks either key leaves that value null, because
                // optJSONObject returns null.
                while (k < len) {
                    val config = programGroupConfigs.optJSONObject(k)
                    defaultAssignee = config.optJSONObject("defaultAssignee")
                    defaultApprover = config.optJSONObject("defaultApprover")
                    k++
                }
            }

            run {
                val serviceRequestSetting = JSONObject()
                // The settings id is copied as a string, and is empty when the response has no id.
                serviceRequestSetting.put("id", getJsonData.optString("id"))
                // Both keys are always present, holding either the config object or an explicit
                // JSON null.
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
                request.put("serviceRequestSetting", serviceRequestSetting)
            }
            val documents = JSONArray()
            if (documentMandatoryList != null) {
                if (documentMandatoryList!!.size > 0) {
                    var i = 0
                    // len is the last index, so with <= the loop covers indexes 0 to size-1.
                    // Example: 3 rows give i = 0, 1, 2.
                    val len = documentMandatoryList!!.size - 1
                    while (i <= len) {
                        val document = JSONObject()
                        document.put("isElectronic", true)
                        document.put("isInspectionRequired", false)
                        // Each row's path is the one stored by myMandatoryLauncher, or "" after
                        // onClickRemove.
                        document.put("path", documentMandatoryList!![i].path)
                        document.put("submissionDate", requestDate)
                        document.put("type", "EXT_DOCUMENT")
                        val documentType = JSONObject()
                        documentType.put("id", documentMandatoryList!![i].id)

                        document.put("documentType", documentType)
                        document.put("validTillDate", "")
                        documents.put(document)
                        i++
                    }
                }
            }
            request.put("documents", documents)
            val voluntaryDocuments = JSONArray()
            // Voluntary entries are sent with the name and path given by the dialog; an empty list
            // still sends an empty array.
            if (documentVoluntaryList.size > 0) {
                var j = 0
                val len = documentVoluntaryList.size - 1
                while (j <= len) {
                    val voluntaryDocument = JSONObject()
                    voluntaryDocument.put("name", documentVoluntaryList[j].value)
                    voluntaryDocument.put("path", documentVoluntaryList[j].path)
                    voluntaryDocument.put("type", "DOCUMENT")
                    voluntaryDocuments.put(voluntaryDocument)
                    j++
                }
            }
            request.put("voluntaryDocuments", voluntaryDocuments)
            request.put("followupDetails", JSONObject.NULL)
            request.put("approvalDetails", JSONObject.NULL)
            request.put("dueDate", JSONObject.NULL)
            // With no assignee in the last config, the detail's assignee id is sent as 0.
            var assigneeId = 0
            if (defaultAssignee != null) {
                assigneeId = defaultAssignee.optInt("id")
            }

            val detail = JSONObject()
            detail.put("id", "")
            detail.put("version", "")
            run {
                val assignee = JSONObject()
                assignee.put("id", assigneeId)
                detail.put("assignee", assignee)
            }
            // The three ids are the ones the spinner listeners stored for the current selections.
            detail.put("programId", fromProgramId)
            detail.put("fromCourseId", fromCourseId)
            detail.put("toCourseId", toCourseId)
            detail.put("serviceRequest", JSONObject.NULL)
            request.put("detail", detail)
            ProjectUtils.showLog(TAG, "" + request)
            val access_token: String = sharedPrefrenceManager.accessTokenFromKey
            val token_type: String = sharedPrefrenceManager.tokenTypeFromKey
            // The Authorization value is the token type, a space, then the access token, both read
            // from the shared preferences.
            val token = "$token_type $access_token"
            // This dialog is closed in both onResponse and onError.
            showProgressDialog(mContext)
            AndroidNetworking.post("https://portal.example/rest/courseTransferServiceRequest")
                .addHeaders("Authorization", token)
                .addHeaders("Content-Type", "application/json")
                .addJSONObjectBody(request)
                .setPriority(Priority.HIGH).build()
                .getAsString(object : StringRequestListener {
                    // Any successful response body counts as success: a toast is shown,
                    // AcademiaApp.IS_UPDATE is set and the screen closes without the back
                    // confirmation.
                    override fun onResponse(response: String) {
                        ProjectUtils.showLog("Submit Response: ", response)
                        hideProgressDialog()
                        ProjectUtils.showLong(
                            mContext,
                            getString(R.string.course_transfer_request_submitted_successfully)
                        )
                        AcademiaApp.IS_UPDATE = true
                        finish()
                    }

                    // The failure is logged as an event, and the user sees either the first server
                    // error's key text or the generic server message.
                    override fun onError(anError: ANError) {
                        hideProgressDialog()
                        firebaseEventLog("RAISE_REQUEST_FAIL")
                        // A missing or non-array error body falls back to the generic message
                        val array = errorList(anError.errorBody)
                        if (array.length() > 0) {
                            val firstError = array.getJSONObject(0)
                            // Only the first error is shown, even when the body lists several.
                            if (firstError != null) {
                                val key = firstError.optString("key")
                                ProjectUtils.showLong(mContext, key)
                            }
                        } else {
                            ProjectUtils.showLong(
                                mContext,
                                getTranslationManager().SERVER_ERROR_MESSAGE_KEY
                            )
                        }
                    }
                })
        } catch (e: Exception) {
            // Building the body failed before any request was sent; the user sees a generic
            // message and the failure is logged as the same event as a network error.
            e.printStackTrace()
            hideProgressDialog()
            ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
            firebaseEventLog("RAISE_REQUEST_FAIL")
        }
    }

    /**
     * Shows the requester details in a full-width dialog. Back presses and outside touches are
     * turned off, so only the close icon dismisses it. Each empty field is shown as "-", and when
     * no details have loaded yet only the labels appear.
     */
    private fun showRequesterDetailsDialog() {
        val dialog = Dialog(mContext!!)
        val inflater = this@AddCourseTransferActivity.layoutInflater
        val view = inflater.inflate(R.layout.leave_requester_details_dialog, null)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val tvTitle = view.findViewById<TextView>(R.id.titleTextView)
        val ivClose = view.findViewById<AppCompatImageView>(R.id.ivClose)

        val tvRequesterName1: TextView = view.findViewById(R.id.tvRequesterName1)
        val tvBatch1: TextView = view.findViewById(R.id.tvBatch1)
        val tvProgram1: TextView = view.findViewById(R.id.tvProgram1)
        val tvEmailId1: TextView = view.findViewById(R.id.tvEmailId1)
        val tvMobileNumber1: TextView = view.findViewById(R.id.tvMobileNumber1)

        // The title is the translated requester label in upper case, using the root locale so the
        // result does not depend on the device language.
        tvTitle.text = getTranslationManager().REQUESTER_DETAILS_KEY.uppercase(Locale.ROOT)
        tvRequesterName1.text = getTranslationManager().REQUESTER_NAME_KEY
        tvBatch1.text = getTranslationManager().BATCH_KEY
        tvProgram1.text = getTranslationManager().PROGRAM_KEY
        tvEmailId1.text = getTranslationManager().EMAILID_KEY
        tvMobileNumber1.text = getTranslationManager().MOBILE_NUMBER_KEY

        val tvRequesterName: TextView = view.findViewById(R.id.tvRequesterName)
        val tvBatch: TextView = view.findViewById(R.id.tvBatch)
        val tvProgram: TextView = view.findViewById(R.id.tvProgram)
        val tvEmailId: TextView = view.findViewById(R.id.tvEmailId)
        val tvMobileNumber: TextView = view.findViewById(R.id.tvMobileNumber)
        if (requesterDetails_dto != null) {
            val strRequesterName: String =
                ProjectUtils.getCorrectedString(requesterDetails_dto!!.requeserName)
            val strBatch: String = ProjectUtils.getCorrectedString(requesterDetails_dto!!.batch)
            val strProgram: String =
                ProjectUtils.getCorrectedString(requesterDetails_dto!!.program)
            val strEmailId: String =
                ProjectUtils.getCorrectedString(requesterDetails_dto!!.emailId)
            val strMobileNumber: String =
                ProjectUtils.getCorrectedString(requesterDetails_dto!!.mobileNumber)
            // An empty string after correction shows "-"; the same rule is applied to each of the
            // five fields below.
            if (strRequesterName.equals("", ignoreCase = true)) {
                tvRequesterName.text = "-"
            } else {
                tvRequesterName.text = strRequesterName
            }
            if (strBatch.equals("", ignoreCase = true)) {
                tvBatch.text = "-"
            } else {
                tvBatch.text = strBatch
            }
            if (strProgram.equals("", ignoreCase = true)) {
                tvProgram.text = "-"
            } else {
                tvProgram.text = strProgram
            }
            if (strEmailId.equals("", ignoreCase = true)) {
                tvEmailId.text = "-"
            } else {
                tvEmailId.text = strEmailId
            }
            if (strMobileNumber.equals("", ignoreCase = true)) {
                tvMobileNumber.text = "-"
            } else {
                tvMobileNumber.text = strMobileNumber
            }
        }

        ivClose.setOnClickListener { dialog.dismiss() }
        val layoutParams = WindowManager.LayoutParams()
        // The width and height are copied into new params and applied to the window only after
        // show().
        layoutParams.copyFrom(dialog.window!!.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.show()
        dialog.window!!.attributes = layoutParams
    }

    /**
     * Registered as a property initializer, so the launcher exists before the activity starts, as
     * the Activity Result API requires. A cancelled dialog changes nothing.
     */
    private val myVoluntaryLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult? ->
        if (result != null && result.resultCode == RESULT_OK) {
            val data: Intent = result.data!!
            val path = data.getStringExtra("path")
            val docName = data.getStringExtra("docName")
            // Example: with four entries, this fifth one makes updateIcon disable the add button.
            documentVoluntaryList.add(VoluntaryDocument_Dto(docName, path))
            updateIcon(documentVoluntaryList)
            // A new adapter is built over the same list each time instead of reusing the old one.
            ctVoluntaryDocumentsAdapter = CTVoluntaryDocumentsAdapter(
                mContext, documentVoluntaryList, this
            )
            binding!!.lvVoluntary.adapter = ctVoluntaryDocumentsAdapter
            ctVoluntaryDocumentsAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Also registered at construction. Only an OK result changes state, so a cancelled dialog
     * leaves the row empty and the submit check still fails.
     */
    private val myMandatoryLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult? ->
        if (result != null && result.resultCode == RESULT_OK) {
            val data: Intent = result.data!!
            val path = data.getStringExtra("path")
            // selectedDocument and position are set by the mandatory list's click listener just
            // before the dialog is launched, so this result always belongs to that row.
            selectedDocument!!.isShowDocName = true
            selectedDocument!!.path = path
            documentMandatoryList!![position] = selectedDocument!!
            // The contains check keeps one entry per row. Example: uploading twice for row 0
            // leaves the tempList size at 1, and the new path replaces the old one.
            if (!tempList.contains(selectedDocument!!)) tempList.add(selectedDocument!!)
            // The list is rebuilt with a fresh adapter so the row shows its document name.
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

    /**
     * Home goes through the same confirmation as the back key. The dashboard item starts a new
     * task and clears this one. The method always returns the base class result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }

            R.id.dashboardMenu -> {
                val intent = Intent(this@AddCourseTransferActivity, DashboardActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            }

            R.id.refresh -> {
                firebaseEventLog("REFRESH")
                // The results of this refresh come back through the notification tags in
                // onTaskComplete.
                getNotifications()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Keeps voluntary uploads at five or fewer. Example: sizes 0 to 4 leave the add button active;
     * at size 5 it switches to the inactive icon and stops taking clicks.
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
     * Back never closes the screen directly; the base implementation is not called, and only the
     * confirmation dialog can finish the activity.
     */
    override fun onBackPressed() {
        showPopup()
    }

    /**
     * The confirming action finishes the screen with a slide transition; the other action only
     * closes the dialog and keeps the form.
     */
    private fun showPopup() {
        ProjectUtils.showDialog(mContext,
            "",
            getString(R.string.confirmation_message),
            { dialogInterface, _ ->
                dialogInterface.dismiss()
                overridePendingTransition(
                    R.anim.slide_in_left,
                    R.anim.slide_out_right
                )
                finish()
            },
            { dialogInterface, _ -> dialogInterface.dismiss() },
            false
        )
    }

    /**
     * Undoes an upload: the row's path and name flag are cleared and the row leaves tempList, so
     * submitting is blocked until it is uploaded again. The removal matches by equals, as the
     * contains check in myMandatoryLauncher does.
     */
    override fun onClickRemove(pos: Int, dto: MandatoryDocument_Dto?) {
        dto!!.isShowDocName = false
        dto.path = ""
        documentMandatoryList!![pos] = dto
        // After this, tempList is one shorter than documentMandatoryList, which is the count that
        // the submit check compares.
        tempList.remove(dto)
        // A new adapter is built so the row goes back to its empty state.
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
