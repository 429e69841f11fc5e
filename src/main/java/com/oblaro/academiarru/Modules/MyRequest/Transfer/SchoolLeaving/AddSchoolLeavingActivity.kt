/*
 * Collects and submits a school-leaving service request. On start, a chain of four server calls
 * loads the requester details, the assignee and mandatory document rules, the reasons for leaving
 * and the programs. Each result arrives in onTaskComplete, which starts the next call. Picking a
 * program fetches its notice terms, and picking a term fills the term end date. Mandatory
 * documents are picked row by row through an activity-result launcher and tracked in tempList,
 * while voluntary ones are appended up to five. btnSubmit checks the form in a fixed order before
 * submitRequestDetails builds the JSON body and posts it, and back or home goes through a
 * confirmation popup.
 */
package com.oblaro.academiarru.Modules.MyRequest.Transfer.SchoolLeaving

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.RadioButton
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
import com.oblaro.academiarru.Modules.MyRequest.Transfer.ProgramTransfer.Adapters.FromToProgramAdapter
import com.oblaro.academiarru.Modules.MyRequest.Transfer.ProgramTransfer.Models.FromToProgram_Dto
import com.oblaro.academiarru.Modules.MyRequest.Transfer.SchoolLeaving.Adapters.NoticeTermAdapter
import com.oblaro.academiarru.Modules.MyRequest.Transfer.SchoolLeaving.Adapters.SLVoluntaryDocumentsAdapter
import com.oblaro.academiarru.Modules.MyRequest.Transfer.SchoolLeaving.Models.NoticeTerm_Dto
import com.oblaro.academiarru.Networking.OptimizedServerCallAsyncTask
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.Utils.ConnectionDetector
import com.oblaro.academiarru.Utils.Flags
import com.oblaro.academiarru.Utils.ProjectUtils.convertTimestampToDate2
import com.oblaro.academiarru.Utils.ProjectUtils.disableSpinner2
import com.oblaro.academiarru.Utils.ProjectUtils.getAcademiaFormatLongDate
import com.oblaro.academiarru.Utils.ProjectUtils.getCorrectedString
import com.oblaro.academiarru.Utils.ProjectUtils.getLongDateFormat
import com.oblaro.academiarru.Utils.ProjectUtils.hideKeyboard
import com.oblaro.academiarru.Utils.ProjectUtils.showDialog
import com.oblaro.academiarru.Utils.ProjectUtils.showLog
import com.oblaro.academiarru.Utils.ProjectUtils.showLong
import com.oblaro.academiarru.databinding.SchoolLeavingAddActivityBinding

import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements MandatoryDocumentsAddAdapter.RemoveItem so the mandatory list adapter can call
 * onClickRemove when a row's document is cleared. The activity is also the click listener of
 * several views and receives every server result through onTaskComplete.
 */
class AddSchoolLeavingActivity : BaseActivity(),
    MandatoryDocumentsAddAdapter.RemoveItem {

    /**
     * Set in onCreate before any other method runs, which is why the rest of the class
     * dereferences it with !!.
     */
    var binding: SchoolLeavingAddActivityBinding? = null
    private var mContext: Context? = null
    var requesterDetails_dto: RequesterDetails_Dto? = null
    /**
     * Read from the launching intent in onCreate and sent only as the argument of the
     * requesterAddBasicDetails call.
     */
    var requestId: String = ""
    var reasonAdapter: ParentAdapter? = null
    var noticeTermAdapter: NoticeTermAdapter? = null
    /**
     * Both lists keep a "Select" entry at index 0, so a spinner position is also an index into its
     * list, and position 0 always means nothing chosen.
     */
    var reasonList: ArrayList<Parent_Dto>? = null
    var noticeTermList: ArrayList<NoticeTerm_Dto>? = null
    /**
     * reasonId, noticeTermId and fromProgramId hold the id of the selected row. Each is 0 while
     * the "Select" row is chosen, and all three are sent in the detail object on submit.
     */
    var reasonId = 0
    var noticeTermId = 0
    /**
     * Defaults in Initialize to the uppercased unknown string and is replaced by the uppercased,
     * trimmed text of whichever radio button is checked. It is sent as detail.leavingTo.
     */
    var leavingToValue: String = ""
    var radio_group: RadioGroup? = null
    /**
     * Body of the requesterAddBasicDetails response, kept so submit can read its id and
     * serviceRequestProgramGroupConfig. It stays null until that step of the load chain parses.
     */
    var getJsonData: JSONObject? = null
    /**
     * The reasons and programs responses are parked here because populateData needs both, and it
     * runs only after the fromProgram call, the last one in the chain.
     */
    var jsonReasonForLeaving: JSONObject? = null
    var jsonFrom: JSONObject? = null
    var fromProgramList: ArrayList<FromToProgram_Dto>? = null
    var fromProgramAdapter: FromToProgramAdapter? = null
    var fromProgramId = 0

    /**
     * Two separate sets of picker state: mYear, mMonth and mDay for the date of transfer, and the
     * ...1 set for the term end date. Both start at today in Initialize and are overwritten by
     * each pick, so a picker reopens at its own last chosen date. Months are zero-based, as in
     * Calendar.
     */
    var mYear: Int = 0
    var mMonth: Int = 0
    var mDay: Int = 0
    var mYear1: Int = 0
    var mMonth1: Int = 0
    var mDay1: Int = 0
    var calendarDefault: Calendar? = null
    var stringDOT: String = ""
    var stringTED: String = ""
    /**
     * Submitted values behind tvDOT and tvTermEndDate. They go through convertTimestampToDate2,
     * the same converter applied to System.currentTimeMillis(), and are left out of the body when
     * null or 0.
     */
    var longDOT: Long? = null
    var longTED: Long? = null

    /**
     * Holds one row per document rule from requesterAddBasicDetails. Each row starts with an empty
     * path and gets one from the mandatory picker.
     */
    var documentMandatoryList: ArrayList<MandatoryDocument_Dto>? = null
    /**
     * Grows by one per successful voluntary pick; updateIcon stops further adds at five entries.
     */
    var documentVoluntaryList: ArrayList<VoluntaryDocument_Dto> = ArrayList()
    var mandatoryDocumentsAddAdapter: MandatoryDocumentsAddAdapter? = null
    var slVoluntaryDocumentsAdapter: SLVoluntaryDocumentsAdapter? = null
    /**
     * position and selectedDocument are written by the mandatory list's item click right before
     * the picker launches, and are read back in myMandatoryLauncher.
     */
    var position = 0
    var selectedDocument: MandatoryDocument_Dto? = null
    /**
     * Holds a row once its first pick succeeds; onClickRemove takes the row out again.
     */
    var tempList = ArrayList<MandatoryDocument_Dto>()

    private val TAG = "AddSchoolLeavingActivity"


    /**
     * Handles the result of the mandatory document picker. It relies on position and
     * selectedDocument having been set by the mandatory list's item click just before launch, so
     * it writes the returned path back into that same row.
     */
    private val myMandatoryLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result != null) {
                // Any other result code, such as a cancel from the dialog, leaves the selected row
                // and tempList as they were.
                if (result.resultCode == Activity.RESULT_OK) {
                    val data: Intent? = result.data
                    val path = data!!.getStringExtra("path")
                    selectedDocument!!.isShowDocName = true
                    selectedDocument!!.path = path
                    // The row is replaced in place and added to tempList if it isn't there. At
                    // submit, the size of tempList is compared with the size of
                    // documentMandatoryList to decide whether every mandatory document has been
                    // uploaded.
                    documentMandatoryList!!.set(position, selectedDocument!!)
                    if (!tempList.contains(selectedDocument!!)) tempList.add(selectedDocument!!)
                    // The adapter is rebuilt over the same list and reattached, so the ListView
                    // redraws every row from documentMandatoryList, including the new path.
                    mandatoryDocumentsAddAdapter =
                        MandatoryDocumentsAddAdapter(mContext, documentMandatoryList, this)
                    binding!!.lvMandatory.adapter = mandatoryDocumentsAddAdapter
                    mandatoryDocumentsAddAdapter!!.notifyDataSetChanged()
                }
            }
        }

    /**
     * Handles the voluntary document picker. Each OK result appends one entry built from the
     * "docName" and "path" extras, refreshes the add icon and rebinds lvVoluntary. There is no row
     * bookkeeping here, unlike the mandatory launcher.
     */
    private val myVoluntaryLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result != null) {
                if (result.resultCode == Activity.RESULT_OK) {
                    val data: Intent? = result.data
                    val path = data!!.getStringExtra("path")
                    val documentName = data.getStringExtra("docName")
                    documentVoluntaryList.add(VoluntaryDocument_Dto(documentName, path))
                    // Runs after the add, so when the fifth entry arrives the add button is
                    // disabled before a sixth picker can be opened.
                    updateIcon(documentVoluntaryList)
                    slVoluntaryDocumentsAdapter =
                        SLVoluntaryDocumentsAdapter(
                            mContext,
                            documentVoluntaryList,
                            this,
                        )
                    binding!!.lvVoluntary.adapter = slVoluntaryDocumentsAdapter
                    slVoluntaryDocumentsAdapter!!.notifyDataSetChanged()
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding is inflated first because Initialize and every later step read views through
        // it.
        binding = SchoolLeavingAddActivityBinding.inflate(layoutInflater)
        val view = binding!!.root
        setContentView(view)
        showLog(TAG, "onCreate start")
        mContext = this
        Initialize()
        // Read after Initialize and before populateContents, so it is set before the second call
        // of the chain sends it.
        requestId = intent.getStringExtra("requestId").toString()
        // Starts the load chain: requesterDetails, then requesterAddBasicDetails, then
        // dropdownValue, then fromProgram. The progress dialog shown here is hidden only when
        // fromProgram completes or one of the steps throws or finds no connection.
        populateContents()
        // Logged once for each creation of this screen.
        firebaseEventLog("SCHOOL_LEAVING_REQUEST")
    }

    /**
     * Sets up the toolbar, click listeners, picker defaults, the leaving-to radio handling and
     * translated labels. It makes no server calls and must run before populateContents.
     */
    private fun Initialize() {
        binding!!.includeTB.groupToolbar.title = "SCHOOL LEAVING"
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        val ab = supportActionBar
        ab?.setDisplayHomeAsUpEnabled(true)
        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorPrimary, binding!!.includeTB.groupToolbar)
        }
        // radio_group is looked up by id instead of through binding; the three branches below each
        // read their own button's label.
        radio_group = findViewById(R.id.radio_group)
        binding!!.rlRequesterDetails.setOnClickListener(this)
        binding!!.ivAdd.setOnClickListener(this)
        binding!!.btnSubmit.setOnClickListener(this)
        binding!!.tvDOT.setOnClickListener(this)
        binding!!.tvTermEndDate.setOnClickListener(this)
        calendarDefault = Calendar.getInstance()
        mYear = calendarDefault!!.get(Calendar.YEAR)
        mMonth = calendarDefault!!.get(Calendar.MONTH)
        mDay = calendarDefault!!.get(Calendar.DAY_OF_MONTH)
        mYear1 = calendarDefault!!.get(Calendar.YEAR)
        mMonth1 = calendarDefault!!.get(Calendar.MONTH)
        mDay1 = calendarDefault!!.get(Calendar.DAY_OF_MONTH)
        leavingToValue = getString(R.string.unknown).uppercase(Locale.ROOT)
        // No branch runs until the user checks a button, so submitting without touching the group
        // sends the default set on the line above.
        radio_group?.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.radio_private_school -> {
                    leavingToValue =
                        findViewById<RadioButton>(R.id.radio_private_school).text.toString().trim()
                            .uppercase(Locale.ROOT)
                }

                R.id.radio_public_school -> {
                    leavingToValue =
                        findViewById<RadioButton>(R.id.radio_public_school).text.toString().trim()
                            .uppercase(Locale.ROOT)
                }

                R.id.radio_unknown -> {
                    leavingToValue =
                        findViewById<RadioButton>(R.id.radio_unknown).text.toString().trim()
                            .uppercase(Locale.ROOT)
                }
            }
        }
        // Label texts come from translationManager, and the submit checks reuse the same keys in
        // their messages, so each label matches its error text.
        binding!!.tvRequesterDetails1.text = translationManager.REQUESTER_DETAILS_KEY
        binding!!.tvRequestAssignedTo1.text = translationManager.ASSIGNED_TO_KEY
        binding!!.tvRequestReason1.text = translationManager.REQUEST_REASON_REMARK_KEY
        binding!!.tvSchoolLeavingTo1.text = translationManager.SCHOOL_LEAVING_TO_KEY
        binding!!.tvReasonForLeaving1.text = translationManager.REASON_FOR_LEAVING_KEY
        binding!!.tvProgram1.text = translationManager.PROGRAM_KEY
        binding!!.tvDOT1.text = translationManager.DATE_OF_TRANSFER_KEY
        binding!!.tvNoticeTerm1.text = translationManager.NOTICE_TERM_KEY
        binding!!.tvTermEndDate1.text = translationManager.TERM_END_DATE_KEY
        binding!!.tvMandatory.text = translationManager.MANDATORY_DOCUMENTS_KEY
        binding!!.tvVoluntory.text = translationManager.VOLUNTARY_DOCUMENT_KEY
    }

    /**
     * First link of the load chain. Without a connection only a toast is shown, nothing else
     * loads, and this class makes no later attempt.
     */
    private fun populateContents() {
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            showProgressDialog(mContext)
            OptimizedServerCallAsyncTask(this, this, "requesterDetails").execute()
        } else {
            showLong(mContext, "Please Check Your Internet Connection!")
        }
    }

    /**
     * The branch is chosen by response["callFor"], and the names below match those passed when
     * each OptimizedServerCallAsyncTask is created in this class. A missing callFor closes the
     * progress dialog and shows the server error dialog.
     */
    override fun onTaskComplete(response: HashMap<String, String>?) {
        super.onTaskComplete(response)
        val callFor = response!!["callFor"]
        val returnResponse = response["returnResponse"]
        if (callFor == null) {
            hideProgressDialog()
            showServerErrorDialog()
            return
        }
        when (callFor) {
            "notificationsCount" -> showNotificationCount(returnResponse)

            "notifications2" -> populateNotificationsList(returnResponse)

            "noticeTerm" -> {
                // Hidden before parsing, so the dialog opened by populateNoticeTerm closes whether
                // or not the body parses.
                hideProgressDialog()
                try {
                    val json = JSONObject(returnResponse!!)
                    // If the rows key is missing, getJSONArray throws and control goes to the
                    // catch below.
                    val rows = json.getJSONArray("whatever")
                    disableSpinner2(binding!!.spnNoticeTerm, true)
                    noticeTermList = ArrayList()
                    // Placeholder with id 0 and end date 0 at index 0; the submit check rejects
                    // position 0.
                    noticeTermList!!.add(NoticeTerm_Dto(0, "Select", 0))
                    var i = 0
                    val rowslength = rows.length()
                    // A do-while body runs at least once, so the length check keeps an empty array
                    // from reaching optJSONObject(0). For two rows the loop adds indexes 0 and 1,
                    // giving a list of three with the placeholder.
                    if (rowslength > 0) {
                        do {
                            val data = rows.optJSONObject(i)
                            val value = data.optString("printName")
                            val id = data.optInt("id")
                            val endDate = data.optLong("endDate")
                            noticeTermList!!.add(NoticeTerm_Dto(id, value, endDate))
                            ++i
                        } while (i < rowslength)
                    }
                    noticeTermAdapter = NoticeTermAdapter(mContext, noticeTermList)
                    binding!!.spnNoticeTerm.adapter = noticeTermAdapter
                    noticeTermAdapter!!.notifyDataSetChanged()
                    // The listener is replaced on every notice-term load and reads noticeTermList
                    // through the field, so it always indexes the latest list.
                    binding!!.spnNoticeTerm.onItemSelectedListener =
                        object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(
                                parent: AdapterView<*>?,
                                view: View?,
                                position: Int,
                                id: Long
                            ) {
                                hideKeyboard(this@AddSchoolLeavingActivity)
                                // noticeTermId is updated for every position, including the
                                // placeholder, which resets it to 0.
                                val clickItem: NoticeTerm_Dto = noticeTermList!![position]
                                noticeTermId = clickItem.id
                                if (position > 0) {
                                    val date = clickItem.endDate
                                    longTED = date
                                    stringTED =
                                        getAcademiaFormatLongDate(date, mContext)
                                    // longTED, the value that is submitted, takes the term's end
                                    // date too, so the date shown is the one sent; the term end
                                    // date picker can still change it.
                                    binding!!.tvTermEndDate.setText(stringTED)
                                } else {
                                    // Choosing "Select" clears the shown date but leaves longTED
                                    // at its last value. The empty text is what the submit check
                                    // rejects.
                                    binding!!.tvTermEndDate.setText("")
                                }
                            }

                            override fun onNothingSelected(parent: AdapterView<*>?) {
                            }
                        }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    showLog(TAG, "" + ex.message)
                    // On a parse failure the spinner is passed to disableSpinner2 with false,
                    // while a successful load passes true before filling it.
                    disableSpinner2(binding!!.spnNoticeTerm, false)
                }
            }

            "requesterDetails" -> try {
                // Second step after populateContents. It fills requesterDetails_dto for the
                // details dialog, then starts requesterAddBasicDetails. tvRequesterName gets the
                // plain name here, while the dialog's copy may get an admission code appended
                // below.
                val json = JSONObject(returnResponse!!)
                requesterDetails_dto = RequesterDetails_Dto()
                val requesterName = json.optString("printName")
                val mobileNumber = json.optString("mobileNumber")
                val emailId = json.optString("emailId")
                binding!!.tvRequesterName.text = getCorrectedString(requesterName)
                requesterDetails_dto!!.setRequeserName(getCorrectedString(requesterName))
                requesterDetails_dto!!.setMobileNumber(
                    getCorrectedString(
                        mobileNumber
                    )
                )
                requesterDetails_dto!!.setEmailId(getCorrectedString(emailId))
                // optJSONArray returns null when "admissionCodes" is absent, and the name is then
                // kept without a code.
                val admissionCodes = json.optJSONArray("admissionCodes")
                // The block runs only when the array exists and its first element is not JSON
                // null. For printName "A" and admissionCodes ["X1"], the stored name becomes
                // "A(X1)".
                if (admissionCodes != null && !admissionCodes.isNull(0)) {
                    var i = 0
                    if (admissionCodes.length() > 0) {
                        do {
                            val admissionCode = admissionCodes[0] as String
                            requesterDetails_dto!!.setRequeserName(
                                getCorrectedString(
                                    "$requesterName($admissionCode)"
                                )
                            )
                            ++i
                        } while (i < admissionCodes.length())
                    }
                }
                // programs and batches each set a single value on the DTO; an absent or empty
                // array leaves that value unset.
                val programs = json.optJSONArray("programs")
                if (programs != null && programs.length() > 0) {
                    var i = 0
                    if (programs.length() > 0) {
                        do {
                            val program = programs[0] as String
                            requesterDetails_dto!!.setProgram(getCorrectedString(program))
                            ++i
                        } while (i < programs.length())
                    }
                }
                val batches = json.optJSONArray("batches")
                if (batches != null && batches.length() > 0) {
                    var i = 0
                    if (batches.length() > 0) {
                        do {
                            val batch = batches[0] as String
                            requesterDetails_dto!!.setBatch(getCorrectedString(batch))
                            ++i
                        } while (i < batches.length())
                    }
                }
                // requesterAddBasicDetails API call
                if (ConnectionDetector.isConnectingToInternet(mContext)) {
                    // requestId is the only argument. Without a connection the chain stops here
                    // and the progress dialog is closed.
                    OptimizedServerCallAsyncTask(
                        this,
                        this,
                        "requesterAddBasicDetails"
                    ).execute(requestId)
                } else {
                    hideProgressDialog()
                    showLong(mContext, "Please Check Your Internet Connection!")
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                // A parse error ends the chain at this step. The dialog is closed, but the user
                // gets no message, only a log line.
                hideProgressDialog()
                showLog(TAG, "" + ex.message)
            }

            "requesterAddBasicDetails" -> try {
                // Kept in getJsonData for submit. Its defaultAssignee only sets the assigned-to
                // label; the assignee sent on submit comes from serviceRequestProgramGroupConfig
                // instead.
                getJsonData = JSONObject(returnResponse!!)
                val assignedTo = getJsonData!!.optJSONObject("defaultAssignee")
                if (assignedTo != null) {
                    val assigneeName = assignedTo.optString("value")
                    // A blank or missing assignee name shows "-".
                    if (!getCorrectedString(assigneeName).equals("", ignoreCase = true))
                        binding!!.tvRequestAssignedTo.text = getCorrectedString(assigneeName)
                    else binding!!.tvRequestAssignedTo.text = "-"
                } else binding!!.tvRequestAssignedTo.text = "-"
                val documentRules = getJsonData!!.optJSONArray("documentRules")
                documentMandatoryList = ArrayList()
                // A missing documentRules array counts as 0 rules and leaves documentMandatoryList
                // empty. The mandatory section is then hidden, and the submit count check passes
                // with 0 equal to 0.
                val docRulesLen = documentRules?.length() ?: 0
                if (docRulesLen > 0) {
                    for (i in 0..docRulesLen - 1) {
                        val documentRulesObject = documentRules.optJSONObject(i)
                        // Each rule supplies a document type id and label; the path starts empty
                        // and is filled by the picker.
                        val documentTypeObject =
                            documentRulesObject!!.optJSONObject("documentType")
                        val listId = documentTypeObject!!.optInt("id")
                        val listValue = documentTypeObject.optString("value")
                        documentMandatoryList!!.add(
                            MandatoryDocument_Dto(
                                listId,
                                listValue,
                                ""
                            )
                        )
                    }
                }
                if (documentMandatoryList != null && documentMandatoryList!!.size > 0) {
                    binding!!.llMandatoryDoc.visibility = View.VISIBLE
                    mandatoryDocumentsAddAdapter = MandatoryDocumentsAddAdapter(
                        mContext, documentMandatoryList, this
                    )
                    binding!!.lvMandatory.adapter = mandatoryDocumentsAddAdapter
                    // Stores the row before launching, so myMandatoryLauncher writes the result
                    // back to the same index. The dialog gets the document label as its "title"
                    // extra.
                    binding!!.lvMandatory.onItemClickListener =
                        AdapterView.OnItemClickListener { parent, view, position, id ->
                            this@AddSchoolLeavingActivity.position = position
                            selectedDocument = documentMandatoryList!![position]
                            val listTitle = selectedDocument!!.value
                            val intent = Intent(mContext, MandatoryDocumentDialog::class.java)
                            intent.putExtra("title", listTitle)
                            myMandatoryLauncher.launch(intent)
                        }
                } else {
                    binding!!.llMandatoryDoc.visibility = View.GONE
                }

                //for reasonForLeaving dropdown
                if (ConnectionDetector.isConnectingToInternet(mContext)) {
                    // The dropdown type name is the argument; the next branch only stores the
                    // response and does not read its rows.
                    OptimizedServerCallAsyncTask(this, this, "dropdownValue").execute("ReasonForLeaving")
                } else {
                    hideProgressDialog()
                    showLong(mContext, "Please Check Your Internet Connection!")
                }

            } catch (ex: Exception) {
                ex.printStackTrace()
                hideProgressDialog()
                showLog(TAG, "" + ex.message)
            }

            "dropdownValue" -> try {
                // Only JSON syntax is checked here, and the rows are read later in populateData. A
                // syntax error stops the chain before programs are fetched.
                jsonReasonForLeaving = JSONObject(returnResponse!!)
                //for From dropdown
                if (ConnectionDetector.isConnectingToInternet(mContext)) {
                    OptimizedServerCallAsyncTask(
                        this,
                        this,
                        "fromProgram"
                    ).execute()
                } else {
                    hideProgressDialog()
                    showLong(mContext, "Please Check Your Internet Connection!")
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                hideProgressDialog()
                disableSpinner2(binding!!.spnReasonForLeaving, false)
                showLog(TAG, "" + ex.message)
            }

            "fromProgram" -> {
                // Closed before parsing, so a malformed body still ends the wait.
                hideProgressDialog()
                try {
                    jsonFrom = JSONObject(returnResponse!!)
                    // populateData needs both jsonReasonForLeaving and jsonFrom, and both are set
                    // only once the chain reaches this point.
                    populateData()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    showLog(TAG, "" + ex.message)
                    disableSpinner2(binding!!.spnProgram, false)
                }
            }
        }
    }

    /**
     * Called each time a real program is chosen. It shows its own progress dialog, which the
     * noticeTerm branch closes, and passes the program id as a string.
     */
    private fun populateNoticeTerm(programID: String) {
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            showProgressDialog(mContext)
            OptimizedServerCallAsyncTask(this, this, "noticeTerm").execute(programID)
        } else {
            showLong(mContext, "Please Check Your Internet Connection!")
        }
    }

    /**
     * Fills the reason and program spinners from the two stored responses inside one try. If the
     * reason part throws, the program spinner is not filled either.
     */
    private fun populateData() {
        //for reasonForLeaving dropdown
        try {
            val json = jsonReasonForLeaving!!
            var rows: JSONArray
            // Reason rows are read from "whatever" when present and otherwise from "rows". If
            // neither key exists, getJSONArray throws and the catch below only logs.
            if (json.has("whatever")) {
                rows = json.getJSONArray("whatever")
            } else {
                rows = json.getJSONArray("rows")
            }
            disableSpinner2(binding!!.spnReasonForLeaving, true)
            reasonList = ArrayList()
            reasonList!!.add(Parent_Dto(0, "Select"))
            // 0..rows.length() - 1 is an empty range for an empty array, which leaves just the
            // placeholder.
            for (i in 0..rows.length() - 1) {
                val data = rows.getJSONObject(i)
                val id = data.optInt("id")
                val value =  data.optString("value")
                reasonList!!.add(Parent_Dto(id, value))
            }
            reasonAdapter =
                ParentAdapter(
                    mContext,
                    reasonList
                )
            binding!!.spnReasonForLeaving.adapter = reasonAdapter
            reasonAdapter!!.notifyDataSetChanged()
            binding!!.spnReasonForLeaving.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        hideKeyboard(this@AddSchoolLeavingActivity)
                        val clickItem: Parent_Dto = reasonList!![position]
                        // Reset to 0 when the placeholder is chosen; the submit check reads
                        // selectedItemPosition rather than this id.
                        reasonId = clickItem.id
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {
                    }
                }

            // Program rows come only from "whatever", with no fallback key.
            val rowsList = jsonFrom!!.getJSONArray("whatever")
            disableSpinner2(binding!!.spnProgram, true)
            fromProgramList = ArrayList()
            // Placeholder with an empty code and id 0.
            fromProgramList!!.add(FromToProgram_Dto("Select", "", 0))
            var i = 0
            val rowslength = rowsList.length()
            if (rowslength > 0) {
                do {
                    val data = rowsList.optJSONObject(i)
                    val programName = data.optString("value")
                    val programCode = data.optString("code")
                    val id = data.optInt("id")
                    fromProgramList!!.add(FromToProgram_Dto(programName, programCode, id))
                    ++i
                } while (i < rowslength)
            }
            fromProgramAdapter = FromToProgramAdapter(mContext, fromProgramList)
            binding!!.spnProgram.adapter = fromProgramAdapter
            fromProgramAdapter!!.notifyDataSetChanged()
            binding!!.spnProgram.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        hideKeyboard(this@AddSchoolLeavingActivity)
                        val clickItem: FromToProgram_Dto = fromProgramList!![position]
                        fromProgramId = clickItem.id
                        // Skipping position 0 avoids a notice-term request for the placeholder,
                        // which a Spinner reports on its first layout. fromProgramId is still
                        // reset to 0.
                        if (position != 0) {
                            populateNoticeTerm("" + fromProgramId)
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {
                    }
                }
        } catch (ex: Exception) {
            ex.printStackTrace()
            showLog(TAG, "" + ex.message)
        }
    }

    /**
     * Runs BaseActivity's handler first, then dispatches on the view ids registered in Initialize.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v!!.id) {
            R.id.rlRequesterDetails -> showRequesterDetailsDialog()

            R.id.ivAdd -> {
                val intent = Intent(mContext, VoluntaryDocumentDialog::class.java)
                myVoluntaryLauncher.launch(intent)
            }

            // Checks run in screen order and stop at the first failure. With text entered but no
            // reason chosen, only the reason message appears and nothing is sent.
            R.id.btnSubmit -> {
                val schoolLeavingTo = binding!!.etSchoolLeavingTo.text.toString()
                if (schoolLeavingTo.trim().isEmpty()) {
                    showLong(mContext, "Please enter ${translationManager.SCHOOL_LEAVING_TO_KEY}")
                    binding!!.etSchoolLeavingTo.requestFocus()
                    return
                }
                // <= 0 rejects both the "Select" row and -1, which a Spinner reports when nothing
                // is selected.
                if (binding!!.spnReasonForLeaving.selectedItemPosition <= 0) {
                    showLong(mContext, "Please select ${translationManager.REASON_FOR_LEAVING_KEY}")
                    return
                }
                val remark = binding!!.etRemark.text.toString()
                if (remark.trim().isEmpty()) {
                    showLong(mContext, "Please enter ${translationManager.REQUEST_REASON_REMARK_KEY}")
                    binding!!.etRemark.requestFocus()
                    return
                }
                if (binding!!.spnProgram.selectedItemPosition <= 0) {
                    showLong(mContext, "Please select ${translationManager.PROGRAM_KEY}")
                    return
                }
                // tvDOT gets text only from its picker, and tvTermEndDate only from its picker or
                // a notice term choice, so non-empty text means a date was set.
                val dateOfTransfer = binding!!.tvDOT.text.toString()
                if (dateOfTransfer.trim().isEmpty()) {
                    showLong(mContext, "Please select ${translationManager.DATE_OF_TRANSFER_KEY}")
                    return
                }
                if (binding!!.spnNoticeTerm.selectedItemPosition <= 0) {
                    showLong(mContext, "Please select ${translationManager.NOTICE_TERM_KEY}")
                    return
                }
                val ted = binding!!.tvTermEndDate.text.toString()
                if (ted.trim().isEmpty()) {
                    showLong(mContext, "Please select ${translationManager.TERM_END_DATE_KEY}")
                    return
                }
                // Counts match only when every mandatory row has a path. A row enters tempList
                // once, on its first successful pick.
                if (documentMandatoryList!!.size != tempList.size) {
                    showLong(mContext, "Please upload all mandatory documents")
                    return
                }
                firebaseEventLog("SCHOOL_LEAVING_REQUEST_APPLY")
                // getJsonData is set by the requesterAddBasicDetails step, and the spinners
                // checked above are filled only after that step, so it is present once the checks
                // pass.
                submitRequestDetails(getJsonData!!)
            }

            R.id.tvDOT -> {
                hideKeyboard(this@AddSchoolLeavingActivity)
                // Opens at the last picked date, or today. On set, the date goes through
                // getLongDateFormat into longDOT and is shown in the academia format.
                val pickerSDate = DatePickerDialog(
                    this,
                    R.style.DatePickerTheme,
                    DatePickerDialog.OnDateSetListener { view, year, month, day ->
                        mYear = year
                        mMonth = month
                        mDay = day
                        longDOT =
                            getLongDateFormat(mYear, mMonth, mDay)
                        stringDOT = getAcademiaFormatLongDate(longDOT!!, mContext)
                        binding!!.tvDOT.setText(stringDOT)
                    },
                    mYear,
                    mMonth,
                    mDay
                )
                pickerSDate.setTitle("")
                pickerSDate.show()
            }

            R.id.tvTermEndDate -> {
                hideKeyboard(this@AddSchoolLeavingActivity)
                // Uses the separate ...1 fields, so it opens at today or its own last pick, not at
                // a date filled from a notice term.
                val pickerTerm = DatePickerDialog(
                    this,
                    R.style.DatePickerTheme,
                    DatePickerDialog.OnDateSetListener { view, year, month, day ->
                        mYear1 = year
                        mMonth1 = month
                        mDay1 = day
                        longTED =
                            getLongDateFormat(mYear1, mMonth1, mDay1)
                        stringTED = getAcademiaFormatLongDate(longTED!!, mContext)
                        binding!!.tvTermEndDate.setText(stringTED)
                    },
                    mYear1,
                    mMonth1,
                    mDay1
                )
                pickerTerm.setTitle("")
                pickerTerm.show()
            }
        }
    }

    /**
     * Builds the request body from the form, the stored requesterAddBasicDetails response and
     * shared preferences, then posts it. The progress dialog opened before posting is closed in
     * both callbacks.
     */
    private fun submitRequestDetails(dataJsonObj: JSONObject) {
        val jsonBodyParams = JSONObject()
        try {
            // A null id and version 0 describe a new request; the current user is both enteredBy
            // and requester.
            jsonBodyParams.put("id", JSONObject.NULL)
            jsonBodyParams.put("version", 0)
            val enteredByJobj = JSONObject()
            enteredByJobj.put("id", sharedPrefrenceManager.userIDFromKey)
            jsonBodyParams.put("enteredBy", enteredByJobj)
            // requesterType is PARENTS when the stored parent flag is set, and STUDENT otherwise.
            if (sharedPrefrenceManager.isParentStatusFromKey) {
                jsonBodyParams.put("requesterType", "PARENTS")
            } else {
                jsonBodyParams.put("requesterType", "STUDENT")
            }
            val requesterJobj = JSONObject()
            requesterJobj.put("id", sharedPrefrenceManager.userIDFromKey)
            jsonBodyParams.put("requester", requesterJobj)
            // One timestamp is taken per submit and reused as each mandatory document's
            // submissionDate.
            val requestDate = convertTimestampToDate2(System.currentTimeMillis())
            jsonBodyParams.put("requestDate", requestDate)
            val remarks = binding!!.etRemark.text.toString()
            jsonBodyParams.put("remarks", remarks.trim())
            jsonBodyParams.put("comment", "")
            jsonBodyParams.put("isWithdrawn", false)

            //   serviceRequestSetting Object
            var defaultAssignee: JSONObject? = null
            var defaultApprover: JSONObject? = null
            // Each config entry overwrites both variables, so the last entry decides. With two
            // entries, the second one's assignee and approver are sent, and if the last entry
            // lacks one of them, JSON null is sent for it.
            val groupConfig = dataJsonObj.optJSONArray("serviceRequestProgramGroupConfig")
            if (groupConfig != null && groupConfig.length() > 0) {
                var i = 0
                val len = groupConfig.length()
                if (len > 0) {
                    do {
                        val groupConfigObj = groupConfig.optJSONObject(i)
                        defaultAssignee = groupConfigObj.optJSONObject("defaultAssignee")
                        defaultApprover = groupConfigObj.optJSONObject("defaultApprover")
                        ++i
                    } while (i < len)
                }
            }
            val serviceReqSetting = JSONObject()
            // optString gives "" when the response has no id.
            serviceReqSetting.put("id", dataJsonObj.optString("id"))
            if (defaultAssignee != null) {
                serviceReqSetting.put("defaultAssignee", defaultAssignee)
            } else {
                serviceReqSetting.put("defaultAssignee", JSONObject.NULL)
            }
            if (defaultApprover != null) {
                serviceReqSetting.put("defaultApprover", defaultApprover)
            } else {
                serviceReqSetting.put("defaultApprover", JSONObject.NULL)
            }
            jsonBodyParams.put("serviceRequestSetting", serviceReqSetting)

            //   documents Object
            val documentsList = JSONArray()
            // The do-while runs until i passes len, which is size - 1. For two rows it writes
            // index 0, tests 0 < 1 and moves to 1, writes index 1, then tests 1 < 1 and stops, so
            // each row is written once.
            if (documentMandatoryList != null) {
                if (documentMandatoryList!!.size > 0) {
                    var i = 0
                    val len = documentMandatoryList!!.size - 1
                    if (len >= 0) {
                        do {
                            val documentsListObj = JSONObject()
                            documentsListObj.put("isElectronic", true)
                            documentsListObj.put("isInspectionRequired", false)
                            documentsListObj.put("path", documentMandatoryList!![i].path)
                            documentsListObj.put("submissionDate", requestDate)
                            documentsListObj.put("type", "EXT_DOCUMENT")
                            val documentTypeObj = JSONObject()
                            documentTypeObj.put("id", documentMandatoryList!![i].id)
                            documentsListObj.put("documentType", documentTypeObj)
                            documentsListObj.put("validTillDate", "")
                            documentsList.put(documentsListObj)
                        } while (i++ < len)
                    }
                }
            }
            jsonBodyParams.put("documents", documentsList)

            //   voluntaryDocuments Object
            val voluntariesDocumentsList = JSONArray()
            // Same loop shape as the documents above; an empty list sends an empty array, not
            // null.
            if (documentVoluntaryList.size > 0) {
                var i = 0
                val len = documentVoluntaryList.size - 1
                if (len >= 0) {
                    do {
                        val voluntariesDocumentsListObj = JSONObject()
                        voluntariesDocumentsListObj.put("name", documentVoluntaryList[i].value)
                        voluntariesDocumentsListObj.put("path", documentVoluntaryList[i].path)
                        voluntariesDocumentsListObj.put("type", "DOCUMENT")
                        voluntariesDocumentsList.put(voluntariesDocumentsListObj)
                    } while (i++ < len)
                }
            }
            jsonBodyParams.put("voluntaryDocuments", voluntariesDocumentsList)
            jsonBodyParams.put("followupDetails", JSONObject.NULL)
            jsonBodyParams.put("approvalDetails", JSONObject.NULL)
            jsonBodyParams.put("dueDate", JSONObject.NULL)

            //   Details Object
            var assigneeId = 0
            if (defaultAssignee != null) {
                assigneeId = defaultAssignee.optInt("id")
            }
            val detailsObj = JSONObject()
            // The detail's id and version are sent as empty strings, unlike the top-level id and
            // version.
            detailsObj.put("id", "")
            detailsObj.put("version", "")
            val assigneeJobj = JSONObject()
            assigneeJobj.put("id", assigneeId)
            detailsObj.put("assignee", assigneeJobj)
            // leavingTo is the radio choice, while schoolLeavingTo below is the free text from
            // etSchoolLeavingTo.
            detailsObj.put("leavingTo", leavingToValue)
            val schoolLeavingTo = binding!!.etSchoolLeavingTo.text.toString()
            detailsObj.put("schoolLeavingTo", schoolLeavingTo.trim())
            val reasonForLeavingObj = JSONObject()
            reasonForLeavingObj.put("id", reasonId)
            detailsObj.put("reasonForLeaving", reasonForLeavingObj)
            detailsObj.put("programId", fromProgramId)
            detailsObj.put("noticeTermId", noticeTermId)
            // Both dates are left out when unset or 0; once the checks in onClick pass, longDOT
            // has been set by its picker.
            if (longDOT != null && longDOT != 0L) {
                val dateOfTransfer = convertTimestampToDate2(longDOT!!)
                detailsObj.put("dateOfTransfer", dateOfTransfer)
            }

            if (longTED != null && longTED != 0L) {
                val termEndDate = convertTimestampToDate2(longTED!!)
                detailsObj.put("termEndDate", termEndDate)
            }
            detailsObj.put("serviceRequest", JSONObject.NULL)
            jsonBodyParams.put("detail", detailsObj)
            showLog(TAG, "" + jsonBodyParams)
            // The Authorization header is the stored token type, a space, then the token.
            val token = sharedPrefrenceManager.accessTokenFromKey
            val auth = sharedPrefrenceManager.tokenTypeFromKey + " " + token
            showProgressDialog(mContext)
            // Sent as a JSON body, and the reply is read as a plain string.
            AndroidNetworking.post("https://school-portal.example/rest/schoolLeavingServiceRequest")
                .addHeaders("Authorization", auth)
                .addHeaders("Content-Type", "application/json")
                .addJSONObjectBody(jsonBodyParams)
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(object : StringRequestListener {
                    // Shows a success toast and closes the screen. AcademiaApp.IS_UPDATE is
                    // reached through the class rather than an instance, so it stays set after
                    // this activity is gone.
                    override fun onResponse(response: String) {
                        showLog("Submit Response: ", response)
                        hideProgressDialog()
                        showLong(
                            mContext,
                            getString(R.string.school_leaving_request_submitted_successfully)
                        )
                        AcademiaApp.IS_UPDATE = true
                        finish()
                    }

                    override fun onError(anError: ANError) {
                        hideProgressDialog()
                        firebaseEventLog("RAISE_REQUEST_FAIL")
                        // The error body is parsed as a JSON array, and the "key" of its first
                        // object is shown to the user. A missing body or one that is not an array
                        // shows the server error message.
                        val jsonarrayError = errorList(anError.errorBody)
                        if (jsonarrayError.length() > 0) {
                            val firstObj = jsonarrayError.getJSONObject(0)
                            if (firstObj != null) {
                                val error = firstObj.optString("key")
                                showLong(mContext, error)
                            }
                        } else {
                            showLong(mContext, translationManager.SERVER_ERROR_MESSAGE_KEY)
                        }
                    }
                })
        } catch (e: Exception) {
            // Catches only errors raised while building the body or starting the request; the
            // callbacks run later, outside this try.
            e.printStackTrace()
            hideProgressDialog()
            showLong(mContext, getString(R.string.something_went_wrong))
            firebaseEventLog("RAISE_REQUEST_FAIL")
        }
    }

    /**
     * Shows a non-cancellable dialog that only ivClose dismisses. It is labelled from
     * translationManager and filled from requesterDetails_dto.
     */
    private fun showRequesterDetailsDialog() {
        val dialog = Dialog(mContext!!)
        val mInflater = layoutInflater
        val dialogView = mInflater.inflate(R.layout.leave_requester_details_dialog, null)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(dialogView)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val titleTextView = dialogView.findViewById<TextView>(R.id.titleTextView)
        val ivClose = dialogView.findViewById<AppCompatImageView>(R.id.ivClose)
        val tvRequesterName1 = dialogView.findViewById<TextView>(R.id.tvRequesterName1)
        val tvBatch1 = dialogView.findViewById<TextView>(R.id.tvBatch1)
        val tvProgram1 = dialogView.findViewById<TextView>(R.id.tvProgram1)
        val tvEmailId1 = dialogView.findViewById<TextView>(R.id.tvEmailId1)
        val tvMobileNumber1 = dialogView.findViewById<TextView>(R.id.tvMobileNumber1)
        titleTextView.text = translationManager.REQUESTER_DETAILS_KEY.uppercase(Locale.ROOT)
        tvRequesterName1.text = translationManager.REQUESTER_NAME_KEY
        tvBatch1.text = translationManager.BATCH_KEY
        tvProgram1.text = translationManager.PROGRAM_KEY
        tvEmailId1.text = translationManager.EMAILID_KEY
        tvMobileNumber1.text = translationManager.MOBILE_NUMBER_KEY
        val tvRequesterName = dialogView.findViewById<TextView>(R.id.tvRequesterName)
        val tvBatch = dialogView.findViewById<TextView>(R.id.tvBatch)
        val tvProgram = dialogView.findViewById<TextView>(R.id.tvProgram)
        val tvEmailId = dialogView.findViewById<TextView>(R.id.tvEmailId)
        val tvMobileNumber = dialogView.findViewById<TextView>(R.id.tvMobileNumber)
        // If the details call has not finished, the value views keep their layout text; otherwise
        // each empty value shows "-".
        if (requesterDetails_dto != null) {
            val requesterName = getCorrectedString(requesterDetails_dto!!.getRequeserName())
            val batch = getCorrectedString(requesterDetails_dto!!.getBatch())
            val program = getCorrectedString(requesterDetails_dto!!.getProgram())
            val emailId = getCorrectedString(requesterDetails_dto!!.getEmailId())
            val mobileNumber = getCorrectedString(requesterDetails_dto!!.getMobileNumber())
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
        val lp = WindowManager.LayoutParams()
        val window = dialog.window
        // copyFrom keeps the window's other attributes, so only the width and height change; the
        // result is assigned after show().
        lp.copyFrom(window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.show()
        dialog.window!!.attributes = lp
    }

    /**
     * Home goes through onBackPressed and so through the confirmation popup. The result of super
     * is returned for every item.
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
                // NEW_TASK with CLEAR_TASK clears the current task, so the dashboard starts alone
                // and this screen is dropped without the confirmation.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Keeps the add button active while fewer than five voluntary documents are listed. At four it
     * stays active; at five it greys out and stops taking clicks.
     */
    fun updateIcon(documentVoluntaryList: ArrayList<VoluntaryDocument_Dto>) {
        if (documentVoluntaryList.size < 5) { // 0 1 2 3 4
            binding!!.ivAdd.setImageResource(R.drawable.ic_plus_active)
            binding!!.ivAdd.isEnabled = true
        } else {
            binding!!.ivAdd.setImageResource(R.drawable.ic_plus_inactive)
            binding!!.ivAdd.isEnabled = false
        }
    }

    /**
     * Never calls super, so back closes the screen only through the popup's positive button.
     */
    override fun onBackPressed() {
        showPopup()
    }

    /**
     * The first listener dismisses the popup and finishes with a slide transition; the second only
     * dismisses it.
     */
    private fun showPopup() {
        val msg = getString(R.string.confirmation_message)

        showDialog(mContext,
            "",
            msg,
            DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
                overridePendingTransition(R.anim.slide_in_left,
                    R.anim.slide_out_right
                )
                finish()
            },
            DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
            },
            false
        )

    }

    //for mandatory docs
    override fun onClickRemove(pos: Int, dto: MandatoryDocument_Dto?) {
        // Called by MandatoryDocumentsAddAdapter. Clearing the path and removing the row from
        // tempList makes the counts differ again: with three rules all picked, one removal leaves
        // tempList at two, and submit asks for all documents.
        dto!!.isShowDocName = false
        dto.path = ""
        documentMandatoryList!!.set(pos, dto)
        tempList.remove(dto)
        mandatoryDocumentsAddAdapter =
            MandatoryDocumentsAddAdapter(mContext, documentMandatoryList, this)
        // The adapter is rebuilt and reattached in the same way as in myMandatoryLauncher.
        binding!!.lvMandatory.adapter = mandatoryDocumentsAddAdapter
        mandatoryDocumentsAddAdapter!!.notifyDataSetChanged()
    }
}
