/*
 * Drives a screen where a requester raises a general request by walking a chain of network calls:
 * requester details, then request categories, then types for the chosen category, then the
 * document rules for the chosen type. Each step is started from the response of the step before,
 * and every response arrives in onTaskComplete, which dispatches on its callFor entry. Mandatory
 * document rows get their files through a picker activity and are tracked in tempList, while
 * voluntary documents are appended through a second picker, up to five. Submit checks the remark,
 * category, type and upload count in that order, then posts one JSON body with the bearer token
 * and closes the screen on success.
 */
package com.oblaro.academiarru.Modules.MyRequest.General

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
import com.oblaro.academiarru.Modules.MyRequest.General.Adapters.GRVoluntaryDocumentsAdapter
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
import com.oblaro.academiarru.databinding.GeneralRequestAddActivityBinding
import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

/**
 * Implements the mandatory adapter's RemoveItem callback, so a row's remove action comes back to
 * onClickRemove; button clicks reach onClick because Initialize registers this activity as their
 * listener.
 */
class AddGeneralRequestActivity : BaseActivity(), MandatoryDocumentsAddAdapter.RemoveItem {

    lateinit var binding: GeneralRequestAddActivityBinding
    private lateinit var mContext: Context

    /**
     * One row per document rule of the selected type, rebuilt on each generalRequestBasicDetails
     * response; a row's path stays empty until an upload result fills it, and the whole list is
     * sent in the submit body.
     */
    var documentMandatoryList: ArrayList<MandatoryDocument_Dto>? = null
    var mandatoryDocumentsAddAdapter: MandatoryDocumentsAddAdapter? = null
    /**
     * Index of the last tapped mandatory row, written by the list click and read by
     * myMandatoryLauncher to put the updated row back at the same index.
     */
    var position = 0
    /**
     * Row opened by the last list click; the mandatory result callback writes the returned path
     * into it, so a result without a prior click would hit a null here.
     */
    var selectedDocument: MandatoryDocument_Dto? = null
    /**
     * Rows that currently hold an uploaded file; submit compares its size with
     * documentMandatoryList, so a row must be added once per upload and removed again when
     * cleared.
     */
    var tempList = ArrayList<MandatoryDocument_Dto>()
    var grVoluntaryDocumentsAdapter: GRVoluntaryDocumentsAdapter? = null
    /**
     * Voluntary uploads in the order they were added, sent as-is in the submit body; updateIcon
     * caps the add button at five entries.
     */
    var documentVoluntaryList = ArrayList<VoluntaryDocument_Dto>()

    var requestCategoryAdapter: ParentAdapter? = null
    var requestTypeAdapter: ParentAdapter? = null
    /**
     * Both spinner lists keep a Select entry with id 0 at index 0, so a spinner position is also a
     * list index and position 0 means nothing chosen.
     */
    var requestCategoryList: ArrayList<Parent_Dto>? = null
    var requestTypeList: ArrayList<Parent_Dto>? = null
    var requesterDetails_dto: RequesterDetails_Dto? = null
    /**
     * Latest generalRequestBasicDetails response; submitRequestDetails reads its top-level id and
     * is called with a non-null assertion on this field.
     */
    var getJsonData: JSONObject? = null
    /**
     * Ids of the current spinner choices, 0 for the Select entry; both are sent in the detail part
     * of the submit body.
     */
    var requestCategoryId = 0
    var requestTypeId = 0

    private val TAG = "AddGeneralRequestActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = GeneralRequestAddActivityBinding.inflate(layoutInflater)
        val view: View = binding.root
        setContentView(view)

        ProjectUtils.showLog(TAG, "onCreate start")
        mContext = this
        // Initialize runs before populateContents so the listeners and translated labels are in
        // place before the first network reply can touch the views.
        Initialize()
        populateContents()
    }

    private fun Initialize() {

        binding.includeTB.groupToolbar.setTitle("GENERAL REQUEST")
        setSupportActionBar(binding.includeTB.groupToolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }

        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorPrimary, binding.includeTB.groupToolbar)
        }

        // All three views share this activity as listener; onClick tells them apart by view id.
        binding.rlRequesterDetails.setOnClickListener(this)
        binding.ivAdd.setOnClickListener(this)
        binding.btnSubmit.setOnClickListener(this)

        // Field captions come from translationManager rather than layout strings, so they follow
        // the app's loaded translations.
        binding.tvRequesterDetails1.text = translationManager.REQUESTER_DETAILS_KEY
        binding.tvRequestAssignedTo1.text = translationManager.ASSIGNED_TO_KEY
        binding.tvRequestCategory1.text = translationManager.REQUEST_CATEGORY_KEY
        binding.tvRequestType1.text = translationManager.REQUEST_TYPE_KEY
        binding.tvRequestReason1.text = translationManager.REQUEST_REASON_REMARK_KEY
        binding.tvMandatory.text = translationManager.MANDATORY_DOCUMENTS_KEY
        binding.tvVoluntory.text = translationManager.VOLUNTARY_DOCUMENT_KEY
    }

    private fun populateContents() {
        // The progress dialog shown here stays up through the chained category request and is
        // hidden in that response branch, or earlier if the requester branch fails or finds no
        // connection.
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            showProgressDialog(this@AddGeneralRequestActivity)
            OptimizedServerCallAsyncTask(this@AddGeneralRequestActivity, this, "requesterDetails").execute()
        } else {
            ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
        }
    }

    /**
     * Every async call on this screen reports back here; callFor names the request that finished
     * and returnResponse carries its raw body. A missing callFor hides the progress dialog and
     * shows the server error dialog, and a callFor not listed below is ignored.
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

            "notificationsCount" -> {
                showNotificationCount(returnResponse)
            }

            "notifications2" -> {
                populateNotificationsList(returnResponse)
            }

            "requesterDetails" -> {
                try {
                    // optString yields empty text for a missing field instead of throwing, so a
                    // sparse body still fills the dto without reaching the catch.
                    val jObject = JSONObject(returnResponse.toString())
                    requesterDetails_dto = RequesterDetails_Dto()

                    val printName = jObject.optString("printName")
                    val mobileNumber = jObject.optString("mobileNumber")
                    val emailId = jObject.optString("emailId")
                    binding.tvRequesterName.text = ProjectUtils.getCorrectedString(printName)
                    requesterDetails_dto!!.requeserName = ProjectUtils.getCorrectedString(printName)
                    requesterDetails_dto!!.mobileNumber = ProjectUtils.getCorrectedString(mobileNumber)
                    requesterDetails_dto!!.emailId = ProjectUtils.getCorrectedString(emailId)
                    // When admission codes are present the stored name becomes the print name
                    // followed by a code in parentheses, so print name X with code 12 gives X(12);
                    // the on-screen label set above keeps the bare name, while the details dialog
                    // shows the suffixed one.
                    val admissionCodes = jObject.optJSONArray("admissionCodes")
                    if (admissionCodes != null && !admissionCodes.isNull(0)) {
                        val codeslen: Int = admissionCodes.length()
                        if (codeslen > 0) {
                            for (j in 0 until codeslen) {
                                val code: String = admissionCodes.get(0) as String
                                requesterDetails_dto!!.requeserName = ProjectUtils.getCorrectedString("$printName($code)")
                            }
                        }
                    }
                    // Program and batch entries are cast to String; an element of another JSON
                    // type throws a ClassCastException, which the catch below handles by stopping
                    // the chain.
                    val programsArray = jObject.optJSONArray("programs")
                    if (programsArray != null && programsArray.length() > 0) {
                        val programLen = programsArray.length()
                        if (programLen > 0) {
                            for (j in 0 until programLen) {
                                val programName = programsArray.get(0) as String
                                requesterDetails_dto!!.program = ProjectUtils.getCorrectedString(programName)
                            }
                        }
                    }
                    val batchesArray = jObject.optJSONArray("batches")
                    if (batchesArray != null && batchesArray.length() > 0) {
                        val batchLen = batchesArray.length()
                        if (batchLen > 0) {
                            for (j in 0 until batchLen) {
                                val name = batchesArray.get(0) as String
                                requesterDetails_dto!!.batch = ProjectUtils.getCorrectedString(name)
                            }
                        }
                    }

                    // Categories are requested only after the requester details parse, keeping the
                    // progress dialog up; without a connection it is hidden here because no
                    // further reply will come to hide it.
                    if (ConnectionDetector.isConnectingToInternet(mContext)) {
                        OptimizedServerCallAsyncTask(this, this, "generalRequestCategory").execute()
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

            "generalRequestCategory" -> {
                hideProgressDialog()
                try {
                    val jObject = JSONObject(returnResponse.toString())
                    // getJSONArray throws when the key is absent, which lands in the catch and
                    // disables the category spinner.
                    val categoryArray = jObject.getJSONArray("whatever")
                    if (categoryArray != null && categoryArray.length() > 0) {
                        ProjectUtils.disableSpinner2(binding.spnRequestCategory, true)
                        requestCategoryList = ArrayList()
                        // With two server categories A and B the list becomes [Select(0), A, B],
                        // so spinner position 1 selects A and sets requestCategoryId to A's id.
                        requestCategoryList!!.add(Parent_Dto(0, "Select"))
                        val jsonArrayLength = categoryArray.length()
                        if (jsonArrayLength > 0) {
                            for (j in 0 until jsonArrayLength) {
                                val categoryObj = categoryArray.optJSONObject(j)
                                val categoryId = categoryObj.optInt("id")
                                val categoryName = categoryObj.optString("value")
                                requestCategoryList!!.add(Parent_Dto(categoryId, categoryName))
                            }
                        }
                        requestCategoryAdapter = ParentAdapter(mContext, requestCategoryList)
                        binding.spnRequestCategory.adapter = requestCategoryAdapter
                        requestCategoryAdapter!!.notifyDataSetChanged()
                        binding.spnRequestCategory.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                            // Position 0 is the Select entry and fetches nothing. The type list is
                            // cleared right after populateType is called, but that call answers
                            // later through onTaskComplete, so the clear acts on the previous
                            // category's types and the reply builds a fresh list; the adapter is
                            // non-null here because it is created together with the list.
                            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                                ProjectUtils.hideKeyboard(this@AddGeneralRequestActivity)
                                val requestCategory_dto: Parent_Dto = requestCategoryList!!.get(position)
                                requestCategoryId = requestCategory_dto.id
                                if (position != 0) {
                                    populateType("$requestCategoryId")
                                }
                                if (requestTypeList != null) {
                                    requestTypeList!!.clear()
                                    binding.spnRequestType.setSelection(0)
                                    requestTypeAdapter!!.notifyDataSetChanged()
                                    ProjectUtils.disableSpinner2(binding.spnRequestType, false)
                                    binding.llMandatoryDoc.visibility = View.GONE
                                }
                            }

                            override fun onNothingSelected(parent: AdapterView<*>?) {}
                        }
                    } else {
                        // An empty category array clears a list left from an earlier load and
                        // disables the spinner; on the first load the list is still null and
                        // nothing changes.
                        if (requestCategoryList != null) {
                            requestCategoryList!!.clear()
                            binding.spnRequestCategory.setSelection(0)
                            requestCategoryAdapter!!.notifyDataSetChanged()
                            ProjectUtils.disableSpinner2(binding.spnRequestCategory, false)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    ProjectUtils.disableSpinner2(binding.spnRequestCategory, false)
                }
            }

            "generalRequestType" -> {
                hideProgressDialog()
                try {
                    val jObject = JSONObject(returnResponse.toString())
                    // Missing array key throws into the catch, which disables the type spinner;
                    // the list layout mirrors the category one, with Select at index 0.
                    val typeArray = jObject.getJSONArray("whatever")
                    if (typeArray != null && typeArray.length() > 0) {
                        ProjectUtils.disableSpinner2(binding.spnRequestType, true)
                        requestTypeList = ArrayList()
                        requestTypeList!!.add(Parent_Dto(0, "Select"))
                        val jsonArrayLength = typeArray.length()
                        if (jsonArrayLength > 0) {
                            for (j in 0 until jsonArrayLength) {
                                val typeObj = typeArray.optJSONObject(j)
                                val typeId = typeObj.optInt("id")
                                val typeName = typeObj.optString("value")
                                requestTypeList!!.add(Parent_Dto(typeId, typeName))
                            }
                        }
                        requestTypeAdapter = ParentAdapter(mContext, requestTypeList)
                        binding.spnRequestType.adapter = requestTypeAdapter
                        requestTypeAdapter!!.notifyDataSetChanged()
                        binding.spnRequestType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                            // Choosing a type requests its document rules and hides the mandatory
                            // block at once; the block is shown again only when the reply carries
                            // rules, so rows from the previous type are not visible while loading.
                            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                                ProjectUtils.hideKeyboard(this@AddGeneralRequestActivity)
                                val requestType_dto: Parent_Dto = requestTypeList!!.get(position)
                                requestTypeId = requestType_dto.id
                                if (position != 0) {
                                    populateMandatoryDocument("$requestTypeId")
                                }
                                binding.llMandatoryDoc.visibility = View.GONE
                            }

                            override fun onNothingSelected(parent: AdapterView<*>?) {}
                        }
                    } else {
                        if (requestTypeList != null) {
                            requestTypeList!!.clear()
                            binding.spnRequestType.setSelection(0)
                            requestTypeAdapter!!.notifyDataSetChanged()
                            ProjectUtils.disableSpinner2(binding.spnRequestType, false)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    ProjectUtils.disableSpinner2(binding.spnRequestType, false)
                }
            }

            "generalRequestBasicDetails" -> {
                hideProgressDialog()
                try {
                    val jObject = JSONObject(returnResponse.toString())
                    // Kept whole because submitRequestDetails later reads its top-level id as the
                    // service request setting.
                    getJsonData = jObject
                    // The assignee label falls back to a dash when the field is missing or its
                    // value corrects to empty text.
                    val assignedobj = jObject.optJSONObject("defaultAssignee")
                    if (assignedobj != null) {
                        val value = assignedobj.optString("value")
                        val assignedName = ProjectUtils.getCorrectedString(value)
                        if (!assignedName.equals("", ignoreCase = true)) {
                            binding.tvRequestAssignedTo.text = assignedName
                        } else {
                            binding.tvRequestAssignedTo.text = "-"
                        }
                    } else {
                        binding.tvRequestAssignedTo.text = "-"
                    }
                    // Each document rule becomes a row with an empty path; the path is filled in
                    // only when a file is uploaded for it. Uploads counted for the previous type
                    // are dropped.
                    val jsonArray = getJsonData!!.optJSONArray("documentRules")
                    documentMandatoryList = ArrayList()
                    tempList.clear()
                    val jsonArrayLength = jsonArray.length()
                    if (jsonArrayLength > 0) {
                        for (j in 0 until jsonArrayLength) {
                            val jObject2 = jsonArray.optJSONObject(j)
                            val docobj = jObject2.optJSONObject("documentType")
                            val id = docobj.optInt("id")
                            val docName = docobj.optString("value")
                            val dto = MandatoryDocument_Dto(id, docName, "")
                            documentMandatoryList!!.add(dto)
                        }
                    }
                    // The adapter receives this activity as its RemoveItem callback, which is how
                    // a row's clear action reaches onClickRemove.
                    if (documentMandatoryList != null && documentMandatoryList!!.size > 0) {
                        binding.llMandatoryDoc.visibility = View.VISIBLE
                        mandatoryDocumentsAddAdapter = MandatoryDocumentsAddAdapter(mContext, documentMandatoryList, this)
                        binding.lvMandatory.adapter = mandatoryDocumentsAddAdapter
                        // The tapped row and its index are saved before the picker opens, because
                        // the result callback has no other way to know which row the returned path
                        // belongs to.
                        binding.lvMandatory.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                                this@AddGeneralRequestActivity.position = position
                                selectedDocument = documentMandatoryList!![this@AddGeneralRequestActivity.position]
                                val docName = selectedDocument!!.value
                                val intent = Intent(mContext, MandatoryDocumentDialog::class.java)
                                intent.putExtra("title", docName)
                                myMandatoryLauncher.launch(intent)
                            }
                    } else {
                        binding.llMandatoryDoc.visibility = View.GONE
                    }
                } catch (e: Exception) {
                    // Errors raised after getJsonData is assigned leave that new response in place
                    // while the document rows may be only partly rebuilt.
                    e.printStackTrace()
                    hideProgressDialog()
                    ProjectUtils.showLog(TAG, "" + e.message)
                }
            }
        }
    }

    /**
     * The category id travels as the task's execute argument, and the reply comes back through
     * onTaskComplete under generalRequestType.
     */
    private fun populateType(categoryId: String) {
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            showProgressDialog(mContext)
            OptimizedServerCallAsyncTask(this, this, "generalRequestType").execute(categoryId)
        } else {
            ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
        }
    }

    /**
     * The type id travels as the execute argument; the reply arrives under
     * generalRequestBasicDetails and rebuilds the mandatory rows.
     */
    private fun populateMandatoryDocument(typeId: String) {
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            showProgressDialog(mContext)
            OptimizedServerCallAsyncTask(this, this, "generalRequestBasicDetails").execute(typeId)
        } else {
            ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
        }
    }

    /**
     * Registered as a property initializer, so registration happens before the activity starts, as
     * the result API requires. On RESULT_OK the returned path is written into the row saved by the
     * list click, the row is counted once in tempList, and the adapter is rebuilt so the row shows
     * its document name; any other result leaves the row untouched.
     */
    private val myMandatoryLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result != null && result.resultCode == RESULT_OK) {
                val data = result.data
                val path = data!!.getStringExtra("path")
                selectedDocument!!.isShowDocName = true
                selectedDocument!!.path = path
                documentMandatoryList!![position] = selectedDocument!!
                if (!tempList.contains(selectedDocument!!)) tempList.add(selectedDocument!!)
                mandatoryDocumentsAddAdapter = MandatoryDocumentsAddAdapter(mContext, documentMandatoryList, this)
                binding.lvMandatory.adapter = mandatoryDocumentsAddAdapter
                mandatoryDocumentsAddAdapter!!.notifyDataSetChanged()
            }
    }

    /**
     * Each accepted pick appends a name and path pair; updateIcon runs before the adapter rebuild,
     * so the add button turns off as soon as the fifth entry lands.
     */
    private val myVoluntaryLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result != null && result.resultCode == RESULT_OK) {
                val data = result.data
                val path = data!!.getStringExtra("path")
                val docName = data.getStringExtra("docName")
                val dto = VoluntaryDocument_Dto(docName, path)
                documentVoluntaryList.add(dto)
                updateIcon(documentVoluntaryList)
                grVoluntaryDocumentsAdapter = GRVoluntaryDocumentsAdapter(mContext, documentVoluntaryList, this)
                binding.lvVoluntary.adapter = grVoluntaryDocumentsAdapter
                grVoluntaryDocumentsAdapter!!.notifyDataSetChanged()
            }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v!!.id) {
            R.id.rlRequesterDetails -> showRequesterDetailsDialog()
            R.id.ivAdd -> {
                val intent = Intent(mContext, VoluntaryDocumentDialog::class.java)
                myVoluntaryLauncher.launch(intent)
            }
            // Checks stop at the first failure, in this order: blank or whitespace-only remark,
            // Select category, Select type, then the upload count.
            R.id.btnSubmit -> {
                val remark = binding.etRemark.text.toString()
                if (remark.trim().length == 0) {
                    ProjectUtils.showLong(mContext, "Please enter " + translationManager.REQUEST_REASON_REMARK_KEY)
                    binding.etRemark.requestFocus()
                } else if (binding.spnRequestCategory.selectedItemPosition <= 0) {
                    ProjectUtils.showLong(mContext, "Please select " + translationManager.REQUEST_CATEGORY_KEY)
                } else if (binding.spnRequestType.selectedItemPosition <= 0) {
                    ProjectUtils.showLong(mContext, "Please select " + translationManager.REQUEST_TYPE_KEY)
                } else {
                    // every mandatory document needs an uploaded file before submitting
                    if (documentMandatoryList?.size != tempList.size) {
                        // With three rules and two uploads the sizes are 3 and 2 and submit is
                        // blocked; before any rules load the list is null, and a null size never
                        // equals tempList's size, so submit is blocked then too.
                        ProjectUtils.showLong(mContext, "Please upload all mandatory documents")
                    } else {
                        firebaseEventLog("GENERAL_REQUEST_APPLY")
                        submitRequestDetails(getJsonData!!)
                    }
                }
            }
        }
    }

    /**
     * Builds the create body from the form and the stored type response: requester and enteredBy
     * both carry the logged-in user id, the setting id comes from jsonObject's top-level id, and
     * every mandatory row is listed with its path. Any exception while building the body lands in
     * the outer catch, which hides the dialog, shows a generic failure and logs the fail event.
     */
    private fun submitRequestDetails(jsonObject: JSONObject) {
        val jObject = JSONObject()
        try {
            jObject.put("id", JSONObject.NULL)
            jObject.put("version", 0)
            var jsonObj = JSONObject()
            jsonObj.put("id", sharedPrefrenceManager.userIDFromKey)
            jObject.put("enteredBy", jsonObj)
            // The requester type is chosen from the stored parent flag: PARENTS when it is set,
            // STUDENT otherwise.
            if (sharedPrefrenceManager.isParentStatusFromKey) {
                jObject.put("requesterType", "PARENTS")
            } else {
                jObject.put("requesterType", "STUDENT")
            }
            jsonObj = JSONObject()
            jsonObj.put("id", sharedPrefrenceManager.userIDFromKey)
            jObject.put("requester", jsonObj)
            // One formatted timestamp is used both as the request date and as every document's
            // submission date, so they always match within a request.
            val currentDate = ProjectUtils.convertTimestampToDate2(System.currentTimeMillis())
            jObject.put("requestDate", currentDate)
            val remark = binding.etRemark.text.toString()
            jObject.put("remarks", remark.trim())
            jObject.put("comment", "")
            jObject.put("isWithdrawn", false)
            val id = jsonObject.optInt("id")
            jsonObj = JSONObject()
            jsonObj.put("id", id)
            jObject.put("serviceRequestSetting", jsonObj)

            run {
                val documentJSONArray = JSONArray()
                // Mandatory rows are sent in list order, each with its stored path and a nested
                // documentType holding the rule's id.
                if (documentMandatoryList != null && documentMandatoryList!!.size > 0) {
                    var j = 0
                    while (j < documentMandatoryList!!.size) {
                        val jObject2 = JSONObject()
                        jObject2.put("isElectronic", true)
                        jObject2.put("isInspectionRequired", false)
                        jObject2.put("path", documentMandatoryList!!.get(j).path)
                        jObject2.put("submissionDate", currentDate)
                        jObject2.put("type", "EXT_DOCUMENT")
                        val jsonObj2 = JSONObject()
                        jsonObj2.put("id", documentMandatoryList!!.get(j).id)
                        jObject2.put("documentType", jsonObj2)
                        jObject2.put("validTillDate", "")
                        jObject2.put("documentNote", "")
                        documentJSONArray.put(jObject2)
                        j++
                    }
                }
                jObject.put("documents", documentJSONArray)
            }

            run {
                val voluntaryDocJSONArray = JSONArray()
                var j = 0
                while (j < documentVoluntaryList.size) {
                    // This local jObject shadows the request body only inside the loop; after the
                    // loop, jObject again refers to the outer body that receives
                    // voluntaryDocuments.
                    val jObject = JSONObject()
                    jObject.put("name", documentVoluntaryList.get(j).value)
                    jObject.put("path", documentVoluntaryList.get(j).path)
                    jObject.put("type", "DOCUMENT")
                    voluntaryDocJSONArray.put(jObject)
                    j++
                }
                jObject.put("voluntaryDocuments", voluntaryDocJSONArray)
            }

            // These keys are sent as explicit JSON nulls rather than left out, so the body always
            // carries them.
            jObject.put("followupDetails", JSONObject.NULL)
            jObject.put("approvalDetails", JSONObject.NULL)
            jObject.put("dueDate", JSONObject.NULL)
            run {
                val data = JSONObject()
                // The detail block carries the spinner ids chosen at submit time, 0 for a Select
                // entry, next to empty id and version strings.
                data.put("id", "")
                data.put("version", "")
                data.put("assignee", JSONObject.NULL)
                data.put("freeFormRequestCategoryId", requestCategoryId)
                data.put("freeFormRequestTypeId", requestTypeId)
                data.put("serviceRequest", JSONObject.NULL)
                jObject.put("detail", data)
                ProjectUtils.showLog(TAG, "" + jObject)
            }

            val accessToken = sharedPrefrenceManager.accessTokenFromKey
            val tokenType = sharedPrefrenceManager.tokenTypeFromKey
            // The header value is the stored token type and access token joined by one space, so
            // Bearer and abc123 give "Bearer abc123".
            val bearerToken = "$tokenType $accessToken"
            showProgressDialog(mContext)
            // The body is posted at high priority and the reply is read as text; any reply routed
            // to onResponse counts as success without its body being inspected.
            AndroidNetworking.post("https://portal.example/rest/freeFormServiceRequest")
                .addHeaders("Authorization", bearerToken)
                .addHeaders("Content-Type", "application/json")
                .addJSONObjectBody(jObject)
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(object : StringRequestListener {
                    override fun onResponse(response: String) {
                        ProjectUtils.showLog("Submit Response: ", response)
                        hideProgressDialog()
                        ProjectUtils.showLong(mContext, getString(R.string.general_request_submitted_successfully))
                        // Sets the app-wide IS_UPDATE flag before the screen closes.
                        AcademiaApp.IS_UPDATE = true
                        finish()
                    }

                    override fun onError(anError: ANError) {
                        // The error body is read as a JSON array and the key field of its first
                        // object is shown as the message; an empty array shows the translated
                        // server error text instead.
                        hideProgressDialog()
                        firebaseEventLog("RAISE_REQUEST_FAIL")
                        try {
                            val errorBody = JSONArray(anError.errorBody)
                            if (errorBody.length() > 0) {
                                val jsonObject = errorBody.getJSONObject(0)
                                if (jsonObject != null) {
                                    val message = jsonObject.optString("key")
                                    ProjectUtils.showLong(mContext, message)
                                }
                            } else {
                                ProjectUtils.showLong(mContext, translationManager.SERVER_ERROR_MESSAGE_KEY)
                            }
                        } catch (e: Exception) {
                            // error body missing or not a JSON array
                            ProjectUtils.showLong(mContext, translationManager.SERVER_ERROR_MESSAGE_KEY)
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

    private fun showRequesterDetailsDialog() {
        // Not cancellable by back press or outside touch, so the close icon is the only way to
        // dismiss it.
        val dialog = Dialog(mContext)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.leave_requester_details_dialog, null)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(dialogView)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val titleTextView: TextView = dialogView.findViewById(R.id.titleTextView)
        val ivClose: AppCompatImageView = dialogView.findViewById(R.id.ivClose)
        val tvRequesterName1: TextView = dialogView.findViewById(R.id.tvRequesterName1)
        val tvBatch1: TextView = dialogView.findViewById(R.id.tvBatch1)
        val tvProgram1: TextView = dialogView.findViewById(R.id.tvProgram1)
        val tvEmailId1: TextView = dialogView.findViewById(R.id.tvEmailId1)
        val tvMobileNumber1: TextView = dialogView.findViewById(R.id.tvMobileNumber1)

        val requesterDetails = translationManager.REQUESTER_DETAILS_KEY
        // Uppercasing with Locale.ROOT keeps the title independent of the device's language rules.
        val capAllCharsInWord = requesterDetails.uppercase(Locale.ROOT)

        titleTextView.text = capAllCharsInWord
        tvRequesterName1.text = translationManager.REQUESTER_NAME_KEY
        tvBatch1.text = translationManager.BATCH_KEY
        tvProgram1.text = translationManager.PROGRAM_KEY
        tvEmailId1.text = translationManager.EMAILID_KEY
        tvMobileNumber1.text = translationManager.MOBILE_NUMBER_KEY

        val tvRequesterName: TextView = dialogView.findViewById(R.id.tvRequesterName)
        val tvBatch: TextView = dialogView.findViewById(R.id.tvBatch)
        val tvProgram: TextView = dialogView.findViewById(R.id.tvProgram)
        val tvEmailId: TextView = dialogView.findViewById(R.id.tvEmailId)
        val tvMobileNumber: TextView = dialogView.findViewById(R.id.tvMobileNumber)
        val obj = requesterDetails_dto
        // If the details never loaded, the value views keep whatever the layout defines; otherwise
        // each field that corrects to empty text shows a dash.
        if (obj != null) {
            val requesterName = ProjectUtils.getCorrectedString(obj.requeserName)
            val batch = ProjectUtils.getCorrectedString(obj.batch)
            val program = ProjectUtils.getCorrectedString(obj.program)
            val emailId = ProjectUtils.getCorrectedString(obj.emailId)
            val mobileNumber = ProjectUtils.getCorrectedString(obj.mobileNumber)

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

        // The dialog window's attributes are copied, widened to full width with content height,
        // and reapplied after show.
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window!!.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.show()
        dialog.window!!.attributes = layoutParams
    }

    /**
     * Home goes through onBackPressed and so to the confirmation popup; the dashboard item clears
     * the task before starting the dashboard and then finishes this screen. Every branch still
     * falls through to the superclass handler.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }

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
        return super.onOptionsItemSelected(menuItem)
    }

    /**
     * Five entries is the cap: with four the add button stays active, with five it is greyed and
     * disabled.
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
     * Back never closes the screen directly; it always asks first through showPopup.
     */
    override fun onBackPressed() {
        showPopup()
    }

    private fun showPopup() {
        // The positive action dismisses the dialog, sets the slide transition and finishes; the
        // negative action only dismisses, leaving the form as it was.
        ProjectUtils.showDialog(mContext, "", getString(R.string.confirmation_message), { dialog, _ ->
            dialog.dismiss()
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
            finish()
        }, { dialog, _ -> dialog.dismiss() }, false)
    }

    /**
     * Clearing a row empties its path and drops it from tempList, which puts the upload count
     * below the row count and blocks submit again until that row is re-uploaded; the adapter is
     * rebuilt so the row shows its empty state.
     */
    override fun onClickRemove(pos: Int, dto: MandatoryDocument_Dto?) {
        dto!!.isShowDocName = false
        dto.path = ""
        documentMandatoryList!!.set(pos, dto)
        tempList.remove(dto)
        mandatoryDocumentsAddAdapter = MandatoryDocumentsAddAdapter(mContext, documentMandatoryList, this)
        binding.lvMandatory.adapter = mandatoryDocumentsAddAdapter
        mandatoryDocumentsAddAdapter!!.notifyDataSetChanged()
    }
}
