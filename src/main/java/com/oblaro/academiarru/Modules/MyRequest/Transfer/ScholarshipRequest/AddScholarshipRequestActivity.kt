/*
 * Builds and submits a scholarship service request: the activity loads the requester's details,
 * the request settings with their mandatory document rules, and the list of scholarships. It then
 * collects a remark, a chosen scholarship and uploaded documents, and posts them as one JSON body.
 * Loading runs as a chain of OptimizedServerCallAsyncTask calls, and each result comes back
 * through onTaskComplete keyed by "callFor". Two activity-result launchers take the file paths
 * picked in the document dialogs and write them into documentMandatoryList and
 * documentVoluntaryList. Submission reads the settings kept in getJsonData, so it works only after
 * the chain's second step has succeeded.
 */
package com.oblaro.academiarru.Modules.MyRequest.Transfer.ScholarshipRequest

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
import com.oblaro.academiarru.Modules.MyRequest.Transfer.ScholarshipRequest.Adapters.SRVoluntaryDocumentsAdapter
import com.oblaro.academiarru.Modules.MyRequest.Transfer.ScholarshipRequest.Adapters.ScholarshipNameAdapter
import com.oblaro.academiarru.Modules.MyRequest.Transfer.ScholarshipRequest.Models.ScholarshipName_Dto
import com.oblaro.academiarru.Networking.OptimizedServerCallAsyncTask
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.Utils.ConnectionDetector
import com.oblaro.academiarru.Utils.Flags
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.databinding.ScholarshipRequestAddActivityBinding

import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/**
 * Screen for raising a scholarship request. As the RemoveItem listener it receives row-removal
 * clicks from the mandatory documents adapter.
 */
class AddScholarshipRequestActivity : BaseActivity(),
    MandatoryDocumentsAddAdapter.RemoveItem {

    var binding: ScholarshipRequestAddActivityBinding? = null
    private var mContext: Context? = null
    var getJsonData: JSONObject? = null

    /**
     * The mandatory adapter is rebuilt from documentMandatoryList after every pick or removal, not
     * only notified.
     */
    var mandatoryDocumentsAddAdapter: MandatoryDocumentsAddAdapter? = null
    var documentMandatoryList: ArrayList<MandatoryDocument_Dto>? = null
    /**
     * position and selectedDocument are set together by a mandatory row click and are read back by
     * myMandatoryLauncher when the picker returns. They stay valid only because a single picker
     * can be open at a time.
     */
    var position = 0
    var selectedDocument: MandatoryDocument_Dto? = null

    var srVoluntaryDocumentsAdapter: SRVoluntaryDocumentsAdapter? = null

    var scholarshipNameAdapter: ScholarshipNameAdapter? = null
    /**
     * The id of the scholarship chosen in the spinner; it stays 0 while the "Select" placeholder
     * at index 0 is chosen, and it is sent as detail.scholarshipId.
     */
    var scholarshipNameId = 0
    var scholarshipNameList: ArrayList<ScholarshipName_Dto>? = null

    var requesterDetails_dto: RequesterDetails_Dto? = null
    var requestId = ""
    /**
     * Mandatory rows that currently have an uploaded file; submission is allowed only when its
     * size equals the size of documentMandatoryList.
     */
    var tempList = ArrayList<MandatoryDocument_Dto>()
    /**
     * Voluntary attachments in the order they were added; updateIcon blocks adding more once it
     * holds 5.
     */
    var documentVoluntaryList: ArrayList<VoluntaryDocument_Dto> = ArrayList()

    private val TAG = "AddScholarshipRequestActivity"

    /**
     * The binding must be inflated before Initialize runs, because Initialize writes to its views.
     * populateContents then starts the loading chain.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ScholarshipRequestAddActivityBinding.inflate(layoutInflater)
        val view = binding!!.root
        setContentView(view)
        ProjectUtils.showLog(TAG, "onCreate start")
        mContext = this@AddScholarshipRequestActivity
        Initialize()
        // getStringExtra returns null when the extra is absent, and Kotlin's toString on a null
        // String? gives the text "null", so requestId is never null. It is read later, when the
        // chain reaches requesterAddBasicDetails.
        requestId = intent.getStringExtra("requestId").toString()
        populateContents()
        firebaseEventLog("SCHOLARSHIP_REQUEST")
    }

    /**
     * Sets up the toolbar and back arrow, sends clicks on the requester row, the add icon and the
     * submit button to onClick, and fills the static labels from translationManager.
     */
    private fun Initialize() {
        binding!!.includeTB.groupToolbar.setTitle("SCHOLARSHIP REQUEST")
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        if (supportActionBar != null) supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        if (Flags.COLOR_FLAG) setScreenThemeColor(R.color.colorPrimary, binding!!.includeTB.groupToolbar)
        // These listeners point at the activity itself, so every click ends up in the onClick
        // override below and is routed there by view id.
        binding!!.rlRequesterDetails.setOnClickListener(this@AddScholarshipRequestActivity)
        binding!!.ivAdd.setOnClickListener(this@AddScholarshipRequestActivity)
        binding!!.btnSubmit.setOnClickListener(this@AddScholarshipRequestActivity)
        binding!!.tvRequesterDetails1.text = translationManager.REQUESTER_DETAILS_KEY
        binding!!.tvRequestAssignedTo1.text = translationManager.ASSIGNED_TO_KEY
        binding!!.tvRequestReason1.text = translationManager.REQUEST_REASON_REMARK_KEY
        binding!!.tvScholarshipName1.text = translationManager.SCHOLARSHIP_NAME_KEY
        binding!!.tvAmount1.text = translationManager.AMOUNT_KEY
        binding!!.tvMandatory.text = translationManager.MANDATORY_DOCUMENTS_KEY
        binding!!.tvVoluntory.text = translationManager.VOLUNTARY_DOCUMENT_KEY
    }

    /**
     * Starts the loading chain with the requesterDetails call. Without a connection only a toast
     * is shown, and the screen stays empty with no progress dialog.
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
     * Receives every OptimizedServerCallAsyncTask result. "callFor" names the call and
     * "returnResponse" carries its raw response text. The notification branches hand off to
     * BaseActivity helpers; the other three branches form the loading chain.
     */
    override fun onTaskComplete(dataHashMap: HashMap<String, String>?) {
        super.onTaskComplete(dataHashMap)
        val callFor = dataHashMap!!["callFor"]
        val res = dataHashMap["returnResponse"]
        // A result without a "callFor" key cannot be routed, so the dialog is closed and a generic
        // server error dialog is shown instead.
        if (callFor == null) {
            hideProgressDialog()
            showServerErrorDialog()
            return
        }

        // Loading is a chain: requesterDetails starts requesterAddBasicDetails, which starts
        // scholarshipName. The progress dialog shown in populateContents stays up until
        // scholarshipName arrives, a step throws or a step finds no connection.
        when (callFor) {
            "notificationsCount" -> showNotificationCount(res)
            "notifications2" -> populateNotificationsList(res)
            "requesterDetails" -> {
                // Fills requesterDetails_dto for the details dialog and shows the printed name on
                // the screen. Each of the three arrays below keeps only its first element, for
                // example printName "A" with admissionCodes ["X1","X2"] gives the name "A(X1)". A
                // non-string element makes the cast throw, which ends the chain in the catch.
                try {
                    val requesterJson = JSONObject(res.toString())
                    requesterDetails_dto = RequesterDetails_Dto()
                    val printName = requesterJson.optString("printName")
                    val mobileNumber = requesterJson.optString("mobileNumber")
                    val emailId = requesterJson.optString("emailId")
                    binding!!.tvRequesterName.text = ProjectUtils.getCorrectedString(printName)
                    requesterDetails_dto!!.requeserName = ProjectUtils.getCorrectedString(printName)
                    requesterDetails_dto!!.mobileNumber = ProjectUtils.getCorrectedString(mobileNumber)
                    requesterDetails_dto!!.emailId = ProjectUtils.getCorrectedString(emailId)

                    val admissionCodesArray = requesterJson.optJSONArray("admissionCodes")
                    // On an empty or missing-first-element array, isNull(0) is true, so the block
                    // is skipped, as it is when the key is absent.
                    if (admissionCodesArray != null && !admissionCodesArray.isNull(0)) {
                        val length = admissionCodesArray.length()
                        if (length > 0) {
                            for (i in 0 until length) {
                                // Every pass reads element 0, so however long the array is, the
                                // stored name ends up as printName with the first code in
                                // parentheses.
                                val admissionCode = admissionCodesArray[0] as String
                                requesterDetails_dto!!.requeserName = ProjectUtils.getCorrectedString(printName + "(" + admissionCode + ")")
                            }
                        }
                    }

                    val programsArray = requesterJson.optJSONArray("programs")
                    if (programsArray != null && programsArray.length() > 0) {
                        val length = programsArray.length()
                        if (length > 0) {
                            for (i in 0 until length) {
                                // Like the admission code, program and batch store element 0 of
                                // their arrays.
                                val program = programsArray[0] as String
                                requesterDetails_dto!!.program = ProjectUtils.getCorrectedString(program)
                            }
                        }
                    }

                    val batchesArray = requesterJson.optJSONArray("batches")
                    if (batchesArray != null && batchesArray.length() > 0) {
                        val length = batchesArray.length()
                        if (length > 0) {
                            for (i in 0 until length) {
                                val batch = batchesArray[0] as String
                                requesterDetails_dto!!.batch = ProjectUtils.getCorrectedString(batch)
                            }
                        }
                    }
                    // This is the second link of the chain. The requestId from the intent is
                    // passed as the task argument.
                    if (ConnectionDetector.isConnectingToInternet(mContext)) {
                        OptimizedServerCallAsyncTask(this@AddScholarshipRequestActivity, this@AddScholarshipRequestActivity, "requesterAddBasicDetails").execute(requestId)
                    } else {
                        hideProgressDialog()
                        ProjectUtils.showLong(
                            mContext,
                            "Please Check Your Internet Connection!"
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    hideProgressDialog()
                    ProjectUtils.showLog(TAG, e.message.toString())
                }
            }
            "requesterAddBasicDetails" -> {
                try {
                    // The parsed settings are kept in getJsonData, because submitRequestDetails
                    // later reads their "id" and "defaultAssignee" again.
                    getJsonData = JSONObject(res.toString())
                    val defaultAssignee = getJsonData!!.optJSONObject("defaultAssignee")
                    if (defaultAssignee != null) {
                        val assignedName =
                            ProjectUtils.getCorrectedString(defaultAssignee.optString("value"))
                        // A blank assignee name, or no defaultAssignee object at all, shows "-".
                        if (!assignedName.equals("", ignoreCase = true)) {
                            binding!!.tvRequestAssignedTo.text = assignedName
                        } else {
                            binding!!.tvRequestAssignedTo.text = "-"
                        }
                    } else {
                        binding!!.tvRequestAssignedTo.text = "-"
                    }
                    val documentRulesArray = getJsonData!!.optJSONArray("documentRules")
                    documentMandatoryList = ArrayList()
                    // A missing "documentRules" key leaves no mandatory rows, and the chain goes on
                    // to the scholarship list.
                    val length = documentRulesArray?.length() ?: 0
                    if (length > 0) {
                        for (i in 0 until length) {
                            // Each rule becomes a row with the documentType id and name and an
                            // empty path. A rule without "documentType" makes the !! throw, and
                            // the catch closes the dialog and stops the chain before the
                            // scholarship list loads.
                            val rulesObject = documentRulesArray.optJSONObject(i)
                            val documentType = rulesObject.optJSONObject("documentType")
                            val id = documentType!!.optInt("id")
                            val documentName = documentType.optString("value")
                            documentMandatoryList!!.add(MandatoryDocument_Dto(id, documentName, ""))
                        }
                    }
                    if (documentMandatoryList != null) {
                        if (documentMandatoryList!!.size > 0) {
                            binding!!.llMandatoryDoc.visibility = View.VISIBLE
                            mandatoryDocumentsAddAdapter = MandatoryDocumentsAddAdapter(
                                mContext,
                                documentMandatoryList,
                                this@AddScholarshipRequestActivity
                            )
                            binding!!.lvMandatory.adapter = mandatoryDocumentsAddAdapter
                            // Tapping a row remembers its index and object, then opens
                            // MandatoryDocumentDialog with the document name as title. The chosen
                            // file path comes back in myMandatoryLauncher.
                            binding!!.lvMandatory.onItemClickListener =
                                AdapterView.OnItemClickListener { parent: AdapterView<*>?, view: View?, pos: Int, l: Long ->
                                    position = pos
                                    selectedDocument = documentMandatoryList!![position]
                                    val title = selectedDocument!!.value
                                    val intent = Intent(
                                        mContext,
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
                    // This is the last link of the chain. Its own branch closes the progress
                    // dialog.
                    if (ConnectionDetector.isConnectingToInternet(mContext)) {
                        OptimizedServerCallAsyncTask(
                            this@AddScholarshipRequestActivity,
                            this@AddScholarshipRequestActivity,
                            "scholarshipName"
                        ).execute()
                    } else {
                        hideProgressDialog()
                        ProjectUtils.showLong(
                            mContext,
                            "Please Check Your Internet Connection!"
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    hideProgressDialog()
                    ProjectUtils.showLog(TAG, e.message.toString())
                }
            }
            "scholarshipName" -> {
                // The dialog is closed before parsing, so it goes away even if the scholarship
                // response cannot be parsed.
                hideProgressDialog()
                try {
                    val scholarshipArray = JSONObject(res!!).getJSONArray("whatever")
                    ProjectUtils.disableSpinner2(binding!!.spnScholarshipName, true)
                    scholarshipNameList = ArrayList()
                    // Index 0 holds the placeholder row with id 0. Its position is what the submit
                    // check treats as "nothing selected".
                    scholarshipNameList!!.add(
                        ScholarshipName_Dto(
                            0,
                            "0",
                            "Select",
                            ""
                        )
                    )
                    val length = scholarshipArray.length()
                    if (length > 0) {
                        for (i in 0 until length) {
                            val scholarshipObject = scholarshipArray.optJSONObject(i)
                            val id = scholarshipObject.optInt("id")
                            val amount = scholarshipObject.optString("amount")
                            val scholarshipName = scholarshipObject.optString("scholarshipName")
                            val amountType =
                                scholarshipObject.optString("scholarshipAmountType")
                            scholarshipNameList!!.add(
                                ScholarshipName_Dto(
                                    id,
                                    amount,
                                    scholarshipName,
                                    amountType
                                )
                            )
                        }
                    }
                    scholarshipNameAdapter =
                        ScholarshipNameAdapter(mContext, scholarshipNameList)
                    binding!!.spnScholarshipName.adapter = scholarshipNameAdapter
                    scholarshipNameAdapter!!.notifyDataSetChanged()
                    // Choosing a real scholarship shows its amount, and submitRequestDetails later
                    // sends that amount. Choosing the placeholder clears the amount and sets
                    // scholarshipNameId back to 0.
                    binding!!.spnScholarshipName.onItemSelectedListener =
                        object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(
                                adapterView: AdapterView<*>?,
                                view: View?,
                                pos: Int,
                                id: Long
                            ) {
                                ProjectUtils.hideKeyboard(this@AddScholarshipRequestActivity)
                                val dto = scholarshipNameList!![pos]
                                scholarshipNameId = dto.id
                                if (pos > 0) {
                                    val amount =
                                        ProjectUtils.getCorrectedString(dto.amount)
                                    binding!!.tvAmount.text = amount
                                } else {
                                    binding!!.tvAmount.text = ""
                                }
                            }

                            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
                        }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.disableSpinner2(binding!!.spnScholarshipName, false)
                    ProjectUtils.showLog(TAG, e.message.toString())
                }
            }
        }
    }

    /**
     * BaseActivity's onClick runs first, then the view id picks the requester dialog, the
     * voluntary document picker or submission.
     */
    override fun onClick(view: View?) {
        super.onClick(view)
        when (view!!.id) {
            R.id.rlRequesterDetails -> showRequesterDetailsDialog()
            R.id.ivAdd -> {
                val intent = Intent(mContext, VoluntaryDocumentDialog::class.java)
                myVoluntaryLauncher.launch(intent)
            }
            R.id.btnSubmit -> {
                val remark = binding!!.etRemark.text.toString()
                // The checks run in order and stop at the first failure: first a non-blank remark,
                // then a scholarship past the placeholder, then one upload per mandatory row.
                if (remark.trim().isEmpty()) {
                    ProjectUtils.showLong(mContext, "Please enter " + translationManager.REQUEST_REASON_REMARK_KEY)
                    binding!!.etRemark.requestFocus()
                } else if (binding!!.spnScholarshipName.selectedItemPosition <= 0) {
                    ProjectUtils.showLong(mContext, "Please select " + translationManager.SCHOLARSHIP_NAME_KEY)
                } else if (documentMandatoryList!!.size != tempList.size) {
                    ProjectUtils.showLong(mContext, "Please upload all mandatory documents")
                } else {
                    firebaseEventLog("SCHOLARSHIP_REQUEST_APPLY")
                    // getJsonData is set only by a successful requesterAddBasicDetails step, so
                    // the !! depends on that step having run.
                    submitRequestDetails(getJsonData!!)
                }
            }
        }
    }

    /**
     * Assembles the request JSON from the shared preferences, the form fields, both document lists
     * and the stored settings. It posts the body with an "Authorization" header built from the
     * token type and access token. Success marks AcademiaApp.IS_UPDATE and closes the screen;
     * failure leaves the screen open with a message.
     */
    private fun submitRequestDetails(getJsonData: JSONObject) {
        val request = JSONObject()
        try {
            // A null "id" and version 0 mark this as a new record in the body.
            request.put("id", JSONObject.NULL)
            request.put("version", 0)
            val enteredBy = JSONObject()
            enteredBy.put("id", sharedPrefrenceManager.userIDFromKey)
            request.put("enteredBy", enteredBy)

            // The same stored user id goes into both "enteredBy" and "requester"; the stored
            // parent flag decides only the requesterType text.
            if (sharedPrefrenceManager.isParentStatusFromKey) {
                request.put("requesterType", "PARENTS")
            } else {
                request.put("requesterType", "STUDENT")
            }
            val requester = JSONObject()
            requester.put("id", sharedPrefrenceManager.userIDFromKey)
            request.put("requester", requester)

            // One timestamp string is used both as the request date and as the submissionDate of
            // every mandatory document.
            val sysDate = ProjectUtils.convertTimestampToDate2(System.currentTimeMillis())
            request.put("requestDate", sysDate)
            val finalRemark = binding!!.etRemark.text.toString()
            // trim with the predicate it <= ' ' removes leading and trailing spaces and control
            // characters, the same rule as Java's String.trim.
            request.put("remarks", finalRemark.trim { it <= ' ' })
            request.put("comment", "")
            request.put("isWithdrawn", false)
            val serviceRequestSetting = JSONObject()
            serviceRequestSetting.put("id", getJsonData.optString("id"))
            request.put("serviceRequestSetting", serviceRequestSetting)
            val documents = JSONArray()
            // Each mandatory row becomes an electronic "EXT_DOCUMENT" entry carrying its uploaded
            // path and documentType id. The submit check has already made sure every row has an
            // upload.
            if (documentMandatoryList != null && documentMandatoryList!!.size > 0) {
                for (i in documentMandatoryList!!.indices) {
                    val document = JSONObject()
                    document.put("isElectronic", true)
                    document.put("isInspectionRequired", false)
                    document.put("path", documentMandatoryList!![i].path)
                    document.put("submissionDate", sysDate)
                    document.put("type", "EXT_DOCUMENT")
                    val documentType = JSONObject()
                    documentType.put("id", documentMandatoryList!![i].id)
                    document.put("documentType", documentType)
                    document.put("validTillDate", "")
                    documents.put(document)
                }
            }

            request.put("documents", documents)
            val voluntaryDocumentArray = JSONArray()
            // Voluntary attachments go into a separate array as plain "DOCUMENT" entries holding
            // only their name and path.
            if (documentVoluntaryList.size > 0) {
                for (i in documentVoluntaryList.indices) {
                    val voluntaryDocument = JSONObject()
                    voluntaryDocument.put("name", documentVoluntaryList[i].value)
                    voluntaryDocument.put("path", documentVoluntaryList[i].path)
                    voluntaryDocument.put("type", "DOCUMENT")
                    voluntaryDocumentArray.put(voluntaryDocument)
                }
            }
            request.put("voluntaryDocuments", voluntaryDocumentArray)
            request.put("followupDetails", JSONObject.NULL)
            request.put("approvalDetails", JSONObject.NULL)
            request.put("feeDetail", JSONObject.NULL)
            request.put("dueDate", JSONObject.NULL)
            val detail = JSONObject()
            val defaultAssignee = getJsonData.optJSONObject("defaultAssignee")
            // Without a defaultAssignee object in the settings, the assignee id is sent as 0.
            val assignedToId = defaultAssignee?.optInt("id") ?: 0
            detail.put("id", "")
            detail.put("version", "")
            val assignee = JSONObject()
            assignee.put("id", assignedToId)
            detail.put("assignee", assignee)
            detail.put("scholarshipId", scholarshipNameId)
            // The amount is read back from the on-screen text, which the spinner listener set from
            // the chosen scholarship.
            val finalAmount = binding!!.tvAmount.text.toString()
            detail.put("scholarshipAmount", finalAmount.trim { it <= ' ' })
            detail.put("serviceRequest", JSONObject.NULL)
            request.put("detail", detail)
            request.put("admissionId", sharedPrefrenceManager.admissionIDFromKey)
            ProjectUtils.showLog(TAG, request.toString())
            val accessToken = sharedPrefrenceManager.accessTokenFromKey
            // The token type and the access token are joined with one space to form the
            // Authorization header value.
            val bearerToken =
                sharedPrefrenceManager.tokenTypeFromKey + " " + accessToken
            showProgressDialog(mContext)
            // The JSON body goes out with high priority, and the reply is read as a plain string.
            // The progress dialog shown just before is closed in both callbacks.
            AndroidNetworking.post("https://portal.example/rest/scholarshipServiceRequest")
                .addHeaders("Authorization", bearerToken)
                .addHeaders("Content-Type", "application/json")
                .addJSONObjectBody(request)
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(object : StringRequestListener {
                    override fun onResponse(response: String) {
                        ProjectUtils.showLog("Submit Response: ", response)
                        hideProgressDialog()
                        ProjectUtils.showLong(
                            mContext,
                            getString(R.string.scholarship_request_submitted_successfully)
                        )
                        // AcademiaApp.IS_UPDATE is set to true before finish(), so the screen is
                        // closed only after the flag has been raised.
                        AcademiaApp.IS_UPDATE = true
                        finish()
                    }

                    override fun onError(anError: ANError) {
                        hideProgressDialog()
                        firebaseEventLog("RAISE_REQUEST_FAIL")
                        // The error body is parsed as a JSON array, and the "key" text of its
                        // first element is shown. An empty array, a missing body or one that is
                        // not an array falls back to the translated server error message.
                        val errorBodyArray = errorList(anError.errorBody)
                        if (errorBodyArray.length() > 0) {
                            val errorObject = errorBodyArray.getJSONObject(0)
                            if (errorObject != null) {
                                val keyValue = errorObject.optString("key")
                                ProjectUtils.showLong(
                                    mContext,
                                    keyValue
                                )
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
            // A failure while building the body, such as a JSONException from put, lands here, so
            // no network call is made and a generic message is shown.
            e.printStackTrace()
            hideProgressDialog()
            ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
            firebaseEventLog("RAISE_REQUEST_FAIL")
        }
    }

    /**
     * Shows the requester details in a dialog that cannot be cancelled, so only the close icon
     * dismisses it. If the requesterDetails step has not filled requesterDetails_dto yet, the
     * value fields keep whatever the layout defines.
     */
    private fun showRequesterDetailsDialog() {
        val dialog = Dialog(mContext!!)
        val inflater = layoutInflater
        val dialogLayout = inflater.inflate(R.layout.leave_requester_details_dialog, null)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(dialogLayout)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val titleTextView = dialogLayout.findViewById<TextView>(R.id.titleTextView)
        val ivClose = dialogLayout.findViewById<AppCompatImageView>(R.id.ivClose)
        val tvRequesterName1 = dialogLayout.findViewById<TextView>(R.id.tvRequesterName1)
        val tvBatch1 = dialogLayout.findViewById<TextView>(R.id.tvBatch1)
        val tvProgram1 = dialogLayout.findViewById<TextView>(R.id.tvProgram1)
        val tvEmailId1 = dialogLayout.findViewById<TextView>(R.id.tvEmailId1)
        val tvMobileNumber1 = dialogLayout.findViewById<TextView>(R.id.tvMobileNumber1)
        titleTextView.text = translationManager.REQUESTER_DETAILS_KEY.uppercase(Locale.ROOT)
        tvRequesterName1.text = translationManager.REQUESTER_NAME_KEY
        tvBatch1.text = translationManager.BATCH_KEY
        tvProgram1.text = translationManager.PROGRAM_KEY
        tvEmailId1.text = translationManager.EMAILID_KEY
        tvMobileNumber1.text = translationManager.MOBILE_NUMBER_KEY
        val tvRequesterName = dialogLayout.findViewById<TextView>(R.id.tvRequesterName)
        val tvBatch = dialogLayout.findViewById<TextView>(R.id.tvBatch)
        val tvProgram = dialogLayout.findViewById<TextView>(R.id.tvProgram)
        val tvEmailId = dialogLayout.findViewById<TextView>(R.id.tvEmailId)
        val tvMobileNumber = dialogLayout.findViewById<TextView>(R.id.tvMobileNumber)
        requesterDetails_dto?.let {
            val requesterName = ProjectUtils.getCorrectedString(it.requeserName)
            val batch = ProjectUtils.getCorrectedString(it.batch)
            val program = ProjectUtils.getCorrectedString(it.program)
            val email = ProjectUtils.getCorrectedString(it.emailId)
            val number = ProjectUtils.getCorrectedString(it.mobileNumber)
            // Each value that comes out blank from getCorrectedString is shown as "-" rather than
            // left empty.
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
            if (!email.equals("", ignoreCase = true)) {
                tvEmailId.text = email
            } else {
                tvEmailId.text = "-"
            }
            if (!number.equals("", ignoreCase = true)) {
                tvMobileNumber.text = number
            } else {
                tvMobileNumber.text = "-"
            }
        }
        ivClose.setOnClickListener {
            dialog.dismiss()
        }
        // The window attributes are copied, widened to the screen width and assigned after show(),
        // so the dialog is no narrower than the screen.
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window!!.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.show()
        dialog.window!!.attributes = layoutParams
    }

    /**
     * The home arrow goes through onBackPressed, so it asks for the same confirmation as the back
     * key. The dashboard item clears the task and starts the dashboard as a new task.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.dashboardMenu -> {
                val intent = Intent(this, DashboardActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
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
     * Registered as a property initializer, so it exists before the activity starts, as the
     * AndroidX result API requires. On RESULT_OK the returned "path" is stored in the tapped row,
     * and the row is marked to show its file name.
     */
    private val myMandatoryLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult? ->
        if (result != null && result.resultCode == RESULT_OK) {
            val returnIntent = result.data
            val path = returnIntent!!.getStringExtra("path")
            selectedDocument!!.isShowDocName = true
            selectedDocument!!.path = path

            // This relies on the item click having set position and selectedDocument just before
            // launching the picker. The picked row is written back at that position with its new
            // path, and the row is also recorded in tempList.
            documentMandatoryList!![position] = selectedDocument!!
            // The same row object picked again is found by contains, so tempList keeps one entry
            // per row, and its size stays comparable with the list size in the submit check.
            if (!tempList.contains(selectedDocument!!)) tempList.add(selectedDocument!!)
            mandatoryDocumentsAddAdapter =
                MandatoryDocumentsAddAdapter(
                    mContext,
                    documentMandatoryList,
                    this@AddScholarshipRequestActivity
                )
            binding!!.lvMandatory.adapter = mandatoryDocumentsAddAdapter
            mandatoryDocumentsAddAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * On RESULT_OK the returned name and path become a new voluntary entry, the add icon is
     * re-checked, and the list adapter is rebuilt.
     */
    private val myVoluntaryLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult? ->
        if (result != null && result.resultCode == RESULT_OK) {
            val returnIntent = result.data
            val path = returnIntent!!.getStringExtra("path")
            val docName = returnIntent.getStringExtra("docName")
            documentVoluntaryList.add(VoluntaryDocument_Dto(docName, path))
            updateIcon(documentVoluntaryList)
            srVoluntaryDocumentsAdapter = SRVoluntaryDocumentsAdapter(
                mContext,
                documentVoluntaryList,
                this@AddScholarshipRequestActivity
            )
            binding!!.lvVoluntary.adapter = srVoluntaryDocumentsAdapter
            srVoluntaryDocumentsAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Keeps the add icon usable while there are fewer than 5 voluntary documents. For example,
     * after the fifth add, size 5 is not below 5, so the icon turns inactive and stops taking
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

    /**
     * The back key never closes the screen directly; it always asks for confirmation first.
     */
    override fun onBackPressed() {
        showPopup()
    }

    /**
     * The positive button dismisses the dialog and finishes with a left-to-right slide; the
     * negative button only dismisses it. The final false is passed straight to
     * ProjectUtils.showDialog.
     */
    private fun showPopup() {
        ProjectUtils.showDialog(mContext, "", getString(R.string.confirmation_message), { dialog: DialogInterface, which: Int ->
            dialog.dismiss()
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
            finish()
        }, { dialog: DialogInterface, which: Int -> dialog.dismiss() }, false)
    }

    /**
     * Called by MandatoryDocumentsAddAdapter when a row's upload is removed. The row object keeps
     * its place in the list, but its path is cleared and its file name is hidden.
     */
    override fun onClickRemove(pos: Int, dto: MandatoryDocument_Dto?) {
        dto!!.isShowDocName = false
        dto.path = ""
        documentMandatoryList!![pos] = dto
        // tempList holds uploaded documents in upload order, so remove by item rather than list position
        tempList.remove(dto)
        // The adapter is rebuilt over the same list, so the cleared row shows as not uploaded.
        mandatoryDocumentsAddAdapter = MandatoryDocumentsAddAdapter(mContext, documentMandatoryList, this@AddScholarshipRequestActivity)
        binding!!.lvMandatory.adapter = mandatoryDocumentsAddAdapter
        mandatoryDocumentsAddAdapter!!.notifyDataSetChanged()
    }
}
