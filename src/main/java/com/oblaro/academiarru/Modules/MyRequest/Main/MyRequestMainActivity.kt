/*
 * Shows the signed-in user's service requests and lets them raise new ones through a three-panel
 * dialog. Loading runs in two chained steps: populateContent posts the current filters and keeps
 * the returned rows in requestRows. It then calls loadRaiseRequestCategory, whose async result
 * reaches onTaskComplete and fills categoryRows. populateData renders both fields together, so the
 * list and the raise-request button are always refreshed as a pair. Picking a category in the
 * dialog starts another async call whose "raiseRequestType" result fills the type panel. A type
 * click opens the matching add activity with the chosen requestId. The dialog's view fields are
 * assigned in showRequestCategoryDialog, and later callbacks rely on them.
 */
package com.oblaro.academiarru.Modules.MyRequest.Main

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.oblaro.academiarru.Helpers.AcademiaApp
import com.oblaro.academiarru.Modules.Dashboard.DashboardActivity
import com.oblaro.academiarru.Modules.MyRequest.Filter.MyRequestFilterDialog
import com.oblaro.academiarru.Modules.MyRequest.General.AddGeneralRequestActivity
import com.oblaro.academiarru.Modules.MyRequest.Main.Adapters.MyRequestAdapter
import com.oblaro.academiarru.Modules.MyRequest.Main.Adapters.MyRequestCategoryAdapter
import com.oblaro.academiarru.Modules.MyRequest.Main.Adapters.MyRequestSubCategoryAdapter
import com.oblaro.academiarru.Modules.MyRequest.Main.Adapters.RaiseRequestTypeAdapter
import com.oblaro.academiarru.Modules.MyRequest.Main.Models.MyRequestType_Dto
import com.oblaro.academiarru.Modules.MyRequest.Main.Models.MyRequest_Dto
import com.oblaro.academiarru.Modules.MyRequest.Main.Models.RequestFilter_Dto
import com.oblaro.academiarru.Modules.MyRequest.Others.HostelLeaveRequest.AddHostelLeaveRequestActivity
import com.oblaro.academiarru.Modules.MyRequest.Others.LeaveRequest.AddLeaveRequestActivity
import com.oblaro.academiarru.Modules.MyRequest.Transfer.CourseTransfer.AddCourseTransferActivity
import com.oblaro.academiarru.Modules.MyRequest.Transfer.ProgramTransfer.AddProgramTransferActivity
import com.oblaro.academiarru.Modules.MyRequest.Transfer.ScholarshipRequest.AddScholarshipRequestActivity
import com.oblaro.academiarru.Modules.MyRequest.Transfer.SchoolLeaving.AddSchoolLeavingActivity
import com.oblaro.academiarru.Modules.MyRequest.Transfer.SectionTransfer.AddSectionTransferActivity
import com.oblaro.academiarru.Modules.MyRequest.Transfer.StudentTransfer.AddStudentTransferActivity
import com.oblaro.academiarru.Modules.MyRequest.Transfer.WithdrawCourse.AddWithdrawCourseActivity
import com.oblaro.academiarru.Modules.MyRequest.Transfer.WithdrawProgram.AddWithdrawProgramActivity
import com.oblaro.academiarru.Networking.OptimizedServerCallAsyncTask
import com.oblaro.academiarru.Networking.ServiceCalls
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.Utils.ConnectionDetector
import com.oblaro.academiarru.Utils.Flags
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.databinding.MyrequestMainListBinding
import org.json.JSONArray
import org.json.JSONObject
import java.util.Collections
import java.util.HashMap
import java.util.Locale

/**
 * Acts as the click listener for the filter and raise-request buttons. It also receives
 * OptimizedServerCallAsyncTask results in onTaskComplete, where the callFor value matches the name
 * each task was created with.
 */
class MyRequestMainActivity : BaseActivity(), View.OnClickListener {
    private val TAG: String = "MyRequestMainActivity"
    /**
     * Set to this in onCreate. Many methods dereference it with !!, so it must be assigned before
     * any of them run.
     */
    private var mContext: Context? = null
    var serviceCalls: ServiceCalls? = null
    var binding: MyrequestMainListBinding? = null
    /**
     * Starts as an empty list in Initialize and is replaced by the filter dialog's result. Every
     * populateContent call sends it, so refreshes keep the last chosen filters.
     */
    var requestFilterList: ArrayList<RequestFilter_Dto>? = null
    /**
     * Written only by the list request's callbacks and read by populateData. A null value means
     * the empty state is shown.
     */
    var requestRows: JSONArray? = null
    /**
     * Written only by the "raiseRequestCategoryType" result. The offline branch of
     * loadRaiseRequestCategory leaves it untouched, so the button reflects the last categories
     * fetched.
     */
    var categoryRows: JSONArray? = null
    /**
     * Holds only the "value" strings of categoryRows. While it is null or empty, tapping the
     * raise-request button does nothing.
     */
    var myRequestCategoryList: ArrayList<String>? = null
    private var myRequestList: ArrayList<MyRequest_Dto>? = null
    /**
     * Holds the REQUEST_ID of every rendered row, in server order. It is saved to preferences
     * under "request_id_list" after each non-empty load.
     */
    var requestIdList: ArrayList<String>? = null
    var myRequestCategoryAdapter: MyRequestCategoryAdapter? = null
    var myRequestAdapter: MyRequestAdapter? = null
    var myRequestSubCategoryAdapter: MyRequestSubCategoryAdapter? = null
    var raiseRequestTypeAdapter: RaiseRequestTypeAdapter? = null
    /**
     * These panel views are looked up again each time showRequestCategoryDialog runs, and every
     * use dereferences them with !!. updatePopupUI and the "raiseRequestType" branch therefore
     * need the dialog to have been built first.
     */
    var llRequestCategory: LinearLayout? = null
    var lvRequestCategory: ListView? = null
    var llRequestSubCategory: LinearLayout? = null
    var ivBackCategory: AppCompatImageView? = null
    var tvCategory: TextView? = null
    var lvRequestSubCategory: ListView? = null
    var llRequestType: LinearLayout? = null
    var ivBackSubCategory: AppCompatImageView? = null
    var tvSubCategory: TextView? = null
    var lvRequestType: ListView? = null
    var linearLayoutManager: LinearLayoutManager? = null
    var myRequestSubCategoryList: ArrayList<String>? = null
    /**
     * The dialog currently on screen. Each branch that launches an add activity dismisses it.
     */
    var alertDialog: Dialog? = null
    /**
     * Rebuilt on every "raiseRequestType" response. The type click listener indexes it by row
     * position, so its order must match the adapter's order.
     */
    var myRequestTypeList: ArrayList<MyRequestType_Dto>? = null
    /**
     * Kept as a field rather than a local because the hostel check-in callback runs later and
     * still needs the id of the type the user tapped.
     */
    var requestId: String = ""

    /**
     * The binding is inflated before Initialize because Initialize touches its views. serviceCalls
     * is created before getRequesterData because populateContent dereferences it with !!.
     */
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MyrequestMainListBinding.inflate(
            getLayoutInflater()
        )
        val view: View = binding!!.getRoot()
        setContentView(view)
        ProjectUtils.showLog(TAG, "onCreate")
        mContext = this
        serviceCalls = ServiceCalls()
        Initialize()
        getRequesterData()
    }

    /**
     * Sets up the toolbar, the list and the button texts. The title is uppercased with Locale.ROOT
     * so the result does not depend on the device language, which avoids changes such as the
     * Turkish dotted i.
     */
    private fun Initialize() {
        requestFilterList = ArrayList()
        binding!!.includeTB.groupToolbar.setTitle(
            getTranslationManager().MY_REQUESTS_KEY
                .uppercase(Locale.ROOT)
        )
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        getSupportActionBar()?.setDisplayHomeAsUpEnabled(true)
        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorMyRequest, binding!!.includeTB.groupToolbar)
        }

        linearLayoutManager = LinearLayoutManager(mContext)
        binding!!.includeRV.recyclerView.setLayoutManager(linearLayoutManager)
        binding!!.includeRV.recyclerView.setItemAnimator(DefaultItemAnimator())
        binding!!.includeRV.recyclerView.setNestedScrollingEnabled(false)
        ProjectUtils.showHideFloating(
            binding!!.includeRV.recyclerView,
            binding!!.ivFilter
        )
        binding!!.ivFilter.setOnClickListener(this)
        binding!!.tvRaiseRequest.setOnClickListener(this)
        binding!!.tvRaiseRequest.setText(getTranslationManager().RAISE_REQUEST_KEY)
        binding!!.tvRequestList.setText(getTranslationManager().REQUEST_LIST_KEY)
    }

    /**
     * Clears the saved request id list before reloading, so an empty result leaves no stale ids
     * behind. When offline, it shows the empty state and makes no network call.
     */
    private fun getRequesterData() {
        if (ConnectionDetector.isConnectingToInternet(this)) {
            getSharedPrefrenceManager().clearPreferences("request_id_list")
            populateContent(requestFilterList)
        } else {
            checkEmpty(true)
            ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
        }
    }

    /**
     * AcademiaApp.IS_UPDATE is a process-wide flag that asks for a reload on return. It is reset
     * after every resume, whether or not a reload ran, so a second resume does not reload again.
     */
    protected override fun onResume() {
        super.onResume()
        if (AcademiaApp.IS_UPDATE) {
            getRequesterData()
        }
        AcademiaApp.IS_UPDATE = false
    }

    /**
     * Opens the progress dialog that later steps close: either the "raiseRequestCategoryType"
     * branch of onTaskComplete, or the offline branch of loadRaiseRequestCategory. The
     * Authorization value is the token type, a space, then the access token. For example, a type
     * of Bearer and a token of xyz give "Bearer xyz".
     */
    private fun populateContent(requestFilterList: ArrayList<RequestFilter_Dto>?) {
        showProgressDialog(this)
        var token: String? = getSharedPrefrenceManager().getAccessTokenFromKey()
        token = getSharedPrefrenceManager().getTokenTypeFromKey() + " " + token
        val jsonObject: JSONObject? = serviceCalls!!.getJSONMyRequestService(
            mContext,
            requestFilterList
        )
        // The JSON body comes from serviceCalls.getJSONMyRequestService built with the current
        // filters. Both callbacks continue to loadRaiseRequestCategory, so categories load after
        // every list attempt.
        AndroidNetworking.post("https://erp.example/rest/cb/executeBasicSearch")
            .addHeaders("Authorization", token)
            .addHeaders("Content-Type", "application/json")
            .addJSONObjectBody(jsonObject)
            .addQueryParameter("page", "1")
            .addQueryParameter("start", "0")
            .addQueryParameter("limit", "-1")
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                public override fun onResponse(response: JSONObject?) {
                    // A missing "rows" array leaves requestRows null, which populateData shows as
                    // the empty state; the category call runs next in either case so the list and
                    // the raise-request button are both refreshed together.
                    requestRows = response!!.optJSONArray("rows")
                    loadRaiseRequestCategory()
                }

                public override fun onError(anError: ANError?) {
                    // Even when the list request fails, the category call still runs so the
                    // raise-request button can be shown; rows from any earlier load are dropped
                    // first, so populateData shows the empty state.
                    requestRows = null
                    loadRaiseRequestCategory()
                    checkEmpty(true)
                    hideProgressDialog()
                    ProjectUtils.showLog(TAG, "" + anError!!.message)
                }
            })
    }

    /**
     * This is the second loading step. When offline, it renders with whatever requestRows now
     * holds and with the categories from any earlier load.
     */
    private fun loadRaiseRequestCategory() {
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            OptimizedServerCallAsyncTask(
                this,
                this,
                "raiseRequestCategoryType"
            ).execute()
        } else {
            hideProgressDialog()
            populateData()
            ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
        }
    }

    /**
     * A null callFor gives up with the server error dialog. Every other result is routed by name
     * to the branch for the call that started it.
     */
    override fun onTaskComplete(response: HashMap<String, String?>?) {
        super.onTaskComplete(response)
        val callFor: String? = response!!.get("callFor")
        val returnResponse = response.get("returnResponse")

        if (callFor == null) {
            hideProgressDialog()
            showServerErrorDialog()
            return
        }

        when (callFor) {
            "raiseRequestCategoryType" -> {
                hideProgressDialog()
                try {
                    // If returnResponse is null, toString yields the text "null". The JSONObject
                    // constructor rejects that text, so a missing body takes the catch path.
                    val jsonObject = JSONObject(returnResponse.toString())
                    // A missing key leaves categoryRows null, and populateData then hides the
                    // raise-request button.
                    categoryRows = jsonObject.optJSONArray("whatever")
                    populateData()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    // A response that cannot be parsed still lets the request list render from
                    // requestRows, but hides the raise-request button since no categories are
                    // known.
                    populateData()
                    binding!!.tvRaiseRequest.setVisibility(View.INVISIBLE)
                }
            }

            "raiseRequestType" -> {
                hideProgressDialog()
                try {
                    val jsonObject = JSONObject(returnResponse.toString())
                    val jsonArray = jsonObject.optJSONArray("whatever")
                    // A missing or empty type array rebuilds nothing and sends the dialog back to
                    // the category panel.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        updatePopupUI(3)
                        myRequestTypeList = ArrayList()
                        for (i in 0..<jsonArray.length()) {
                            val jsonObj = jsonArray.optJSONObject(i)
                            val value = jsonObj.optString("value")
                            val code = jsonObj.optString("code")
                            // optInt returns 0 when "id" is absent, so such a type would pass "0"
                            // as its requestId.
                            val id = jsonObj.optInt("id")
                            val myRequestType_dto = MyRequestType_Dto(value, code, id)
                            myRequestTypeList!!.add(myRequestType_dto)
                        }

                        raiseRequestTypeAdapter = RaiseRequestTypeAdapter(
                            mContext,
                            myRequestTypeList
                        )
                        lvRequestType!!.setAdapter(raiseRequestTypeAdapter)
                        // The listener is replaced on each response. Codes are compared ignoring
                        // case, and a code not listed here does nothing and leaves the dialog
                        // open. Only some branches log an analytics event.
                        lvRequestType!!.setOnItemClickListener { adapterView: AdapterView<*>?, view: View?, position: Int, l: Long ->
                            val myRequestType_dto =
                                myRequestTypeList!![position]
                            val code = myRequestType_dto.getCode()
                            // The id is stored before the code is checked, so the HLR branch can
                            // read it once the check-in answer arrives.
                            requestId = myRequestType_dto.getId().toString()
                            if (code.equals("LR", ignoreCase = true)) {
                                val intent = Intent(mContext, AddLeaveRequestActivity::class.java)
                                intent.putExtra("requestId", requestId)
                                startActivity(intent)
                                firebaseEventLog("LEAVE_REQUEST")
                                alertDialog!!.dismiss()
                            } else if (code.equals("HLR", ignoreCase = true)) {
                                // The hostel leave form opens only after the server confirms a
                                // check-in. The dialog stays open until then, and it is dismissed
                                // in the "hostelLeaveWhetherCheckedin" branch.
                                whetherCheckedIn()
                                firebaseEventLog("HOSTEL_LEAVE_REQUEST")
                            } else if (code.equals("PT", ignoreCase = true)) {
                                val intent =
                                    Intent(mContext, AddProgramTransferActivity::class.java)
                                intent.putExtra("requestId", requestId)
                                startActivity(intent)
                                firebaseEventLog("PROGRAM_TRANSFER_REQUEST")
                                alertDialog!!.dismiss()
                            } else if (code.equals("STDTRAN", ignoreCase = true)) {
                                val intent =
                                    Intent(mContext, AddStudentTransferActivity::class.java)
                                intent.putExtra("requestId", requestId)
                                startActivity(intent)
                                firebaseEventLog("STUDENT_TRANSFER_REQUEST")
                                alertDialog!!.dismiss()
                            } else if (code.equals("CT", ignoreCase = true)) {
                                val intent = Intent(mContext, AddCourseTransferActivity::class.java)
                                intent.putExtra("requestId", requestId)
                                startActivity(intent)
                                firebaseEventLog("COURSE_TRANSFER_REQUEST")
                                alertDialog!!.dismiss()
                            } else if (code.equals("ST", ignoreCase = true)) {
                                val intent =
                                    Intent(mContext, AddSectionTransferActivity::class.java)
                                intent.putExtra("requestId", requestId)
                                startActivity(intent)
                                firebaseEventLog("SECTION_TRANSFER_REQUEST")
                                alertDialog!!.dismiss()
                            } else if (code.equals("SCHLVR", ignoreCase = true)) {
                                val intent = Intent(mContext, AddSchoolLeavingActivity::class.java)
                                intent.putExtra("requestId", requestId)
                                startActivity(intent)
                                alertDialog!!.dismiss()
                            } else if (code.equals("SR", ignoreCase = true)) {
                                val intent =
                                    Intent(mContext, AddScholarshipRequestActivity::class.java)
                                intent.putExtra("requestId", requestId)
                                startActivity(intent)
                                alertDialog!!.dismiss()
                            } else if (code.equals("WFPO", ignoreCase = true)) {
                                val intent =
                                    Intent(mContext, AddWithdrawProgramActivity::class.java)
                                intent.putExtra("requestId", requestId)
                                startActivity(intent)
                                firebaseEventLog("WITHDRAW_FROM_PROGRAM_REQUEST")
                                alertDialog!!.dismiss()
                            } else if (code.equals("WFC", ignoreCase = true)) {
                                val intent = Intent(mContext, AddWithdrawCourseActivity::class.java)
                                intent.putExtra("requestId", requestId)
                                startActivity(intent)
                                firebaseEventLog("WITHDRAW_FROM_COURSE_REQUEST")
                                alertDialog!!.dismiss()
                            }
                        }

                        // The back arrow uses the panel title to decide where to return. "Leave"
                        // was reached from the Other sub-category panel, so it goes to panel 2.
                        // Titles such as "Transfer" or "Exam Related" came straight from the
                        // category list and go to panel 1.
                        ivBackSubCategory!!.setOnClickListener { view: View? ->
                            if (tvSubCategory!!.getText().toString()
                                    .equals("Leave", ignoreCase = true)
                            ) {
                                updatePopupUI(2)
                            } else {
                                updatePopupUI(1)
                            }
                        }
                    } else {
                        updatePopupUI(1)
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    // A response that cannot be parsed returns the dialog to the category panel so
                    // the user can pick again.
                    updatePopupUI(1)
                    ProjectUtils.showLog(TAG, "" + ex.message)
                }
            }

            "hostelLeaveWhetherCheckedin" -> {
                hideProgressDialog()
                try {
                    val jsonObject = JSONObject(returnResponse.toString())
                    val whetherCheckedIn = jsonObject.optString("whetherCheckedIn")
                    // parseBoolean is true only for the text "true", ignoring case. A missing key
                    // yields an empty string, which counts as not checked in and shows the toast.
                    if (java.lang.Boolean.parseBoolean(whetherCheckedIn)) {
                        val intent = Intent(mContext, AddHostelLeaveRequestActivity::class.java)
                        intent.putExtra("requestId", requestId)
                        startActivity(intent)
                        alertDialog!!.dismiss()
                    } else {
                        ProjectUtils.showLong(mContext, "Student is not checked in Hostel")
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + ex.message)
                }
            }

            "notifications2" -> {
                // Notification responses share this callback with the request calls and are passed
                // on without touching the request list.
                populateNotificationsList(returnResponse)
            }

            "notificationsCount" -> {
                showNotificationCount(returnResponse)
            }

            else -> {}
        }
    }

    /**
     * The request list and the category button are updated independently. For example, three rows
     * with no categories show three requests and hide the button. With zero rows the empty state
     * shows, no ids are saved, and the categories are still processed.
     */
    private fun populateData() {
        if (requestRows != null) {
            if (requestRows!!.length() > 0) {
                checkEmpty(false)
                myRequestList = ArrayList()
                requestIdList = ArrayList()
                // Each row becomes one MyRequest_Dto, and its REQUEST_ID is kept in the same pass.
                // Three rows give three DTOs and three saved ids.
                var j = 0
                val j_Length = requestRows!!.length()
                while (j < j_Length) {
                    val jsonObject = requestRows!!.optJSONObject(j)
                    val ID = jsonObject.optInt("ID")
                    val REQUEST_BY = jsonObject.optString("REQUEST_BY")
                    val REQUEST_ID = jsonObject.optString("REQUEST_ID")
                    val REQUEST_ASSIGNED_TO = jsonObject.optString("REQUEST_ASSIGNED_TO")
                    val SERVICE_REQUEST_STATUS = jsonObject.optString("SERVICE_REQUEST_STATUS")
                    val REQUEST_TYPE = jsonObject.optString("REQUEST_TYPE")
                    val REQUEST_DATE = jsonObject.optString("REQUEST_DATE")
                    val myRequest_dto = MyRequest_Dto(
                        ID,
                        REQUEST_BY,
                        REQUEST_ID,
                        REQUEST_ASSIGNED_TO,
                        SERVICE_REQUEST_STATUS,
                        REQUEST_TYPE,
                        REQUEST_DATE
                    )
                    myRequestList!!.add(myRequest_dto)
                    requestIdList!!.add(REQUEST_ID)
                    j++
                }

                // The order comes from the MyRequest_Dto.sortByDate comparator, not from the
                // server. A new adapter is built on each load, so the previous one is discarded.
                Collections.sort(myRequestList, MyRequest_Dto.sortByDate)
                myRequestAdapter = MyRequestAdapter(mContext!!, myRequestList)
                binding!!.includeRV.recyclerView.setAdapter(myRequestAdapter)
                myRequestAdapter!!.notifyDataSetChanged()
                getSharedPrefrenceManager().setRequestIdList("request_id_list", requestIdList)
            } else {
                checkEmpty(true)
            }
        } else {
            checkEmpty(true)
        }

        // Only each category's "value" text is kept. showRequestCategoryDialog later matches those
        // texts, such as TRANSFER or OTHER, to choose what a tap does.
        if (categoryRows != null) {
            if (categoryRows!!.length() > 0) {
                binding!!.tvRaiseRequest.setVisibility(View.VISIBLE)
                myRequestCategoryList = ArrayList()
                var j = 0
                val j_Length = categoryRows!!.length()
                while (j < j_Length) {
                    val jsonObject = categoryRows!!.optJSONObject(j)
                    val value = jsonObject.optString("value")
                    myRequestCategoryList!!.add(value)
                    j++
                }
            } else {
                binding!!.tvRaiseRequest.setVisibility(View.INVISIBLE)
            }
        } else {
            binding!!.tvRaiseRequest.setVisibility(View.INVISIBLE)
        }
    }

    /**
     * The filter button sends the current filters to MyRequestFilterDialog, and its result comes
     * back through myLauncher. The raise-request button opens the dialog only after categories
     * have loaded.
     */
    override fun onClick(view: View?) {
        super.onClick(view)
        when (view!!.getId()) {
            R.id.ivFilter -> {
                ProjectUtils.preventTwoClick(binding!!.ivFilter)
                val intent = Intent(mContext, MyRequestFilterDialog::class.java)
                intent.putExtra("request_filter_list", requestFilterList)
                myLauncher.launch(intent)
            }

            R.id.tvRaiseRequest -> {
                ProjectUtils.preventTwoClick(binding!!.tvRaiseRequest)
                if (myRequestCategoryList != null) {
                    if (myRequestCategoryList!!.size > 0) {
                        showRequestCategoryDialog(myRequestCategoryList!!)
                    }
                }
            }
        }
    }

    /**
     * Registered in a property initializer so registration happens while the activity is being
     * constructed, which the Activity Result API requires before the activity starts. Only
     * RESULT_OK replaces the filters and reloads. A cancel keeps the previous filters and the
     * current list.
     */
    private val myLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result != null && result.getResultCode() == Activity.RESULT_OK) {
                val data: Intent? = result.getData()
                requestFilterList =
                    data!!.getSerializableExtra("requestFilter") as ArrayList<RequestFilter_Dto>?
                populateContent(requestFilterList)
            }
        }

    /**
     * A new dialog is built on every open, and its panel views are stored in the fields used by
     * later callbacks. Back presses and outside touches cannot close it; only the close icon or
     * launching an add activity does.
     */
    private fun showRequestCategoryDialog(myRequestCategoryList: ArrayList<String>) {
        alertDialog = Dialog(mContext!!)
        val inflater: LayoutInflater = getLayoutInflater()
        val dialogView: View = inflater.inflate(R.layout.myrequest_categorylist_dialog, null)
        alertDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog!!.setContentView(dialogView)
        alertDialog!!.setCancelable(false)
        alertDialog!!.setCanceledOnTouchOutside(false)

        val tvTitle = dialogView.findViewById<TextView>(R.id.titleTextView)
        val ivClose = dialogView.findViewById<AppCompatImageView>(R.id.ivClose)
        llRequestCategory = dialogView.findViewById<LinearLayout>(R.id.llRequestCategory)
        lvRequestCategory = dialogView.findViewById<ListView>(R.id.lvRequestCategory)
        llRequestSubCategory = dialogView.findViewById<LinearLayout>(R.id.llRequestSubCategory)
        ivBackCategory = dialogView.findViewById<AppCompatImageView>(R.id.ivBackCategory)
        tvCategory = dialogView.findViewById<TextView>(R.id.tvCategory)
        lvRequestSubCategory = dialogView.findViewById<ListView>(R.id.lvRequestSubCategory)
        llRequestType = dialogView.findViewById<LinearLayout>(R.id.llRequestType)
        ivBackSubCategory = dialogView.findViewById<AppCompatImageView>(R.id.ivBackSubCategory)
        tvSubCategory = dialogView.findViewById<TextView>(R.id.tvSubCategory)
        lvRequestType = dialogView.findViewById<ListView>(R.id.lvRequestType)

        tvTitle.setText("New Request")
        myRequestCategoryAdapter = MyRequestCategoryAdapter(
            mContext,
            myRequestCategoryList
        )
        lvRequestCategory!!.setAdapter(myRequestCategoryAdapter)
        // FREE_FORM opens the general request form directly, with no requestId. TRANSFER and
        // EXAM_RELATED fetch their types using the category name. OTHER shows a local sub-category
        // panel instead of calling the server.
        lvRequestCategory!!.setOnItemClickListener { adapterView: AdapterView<*>?, view: View?, position: Int, l: Long ->
            val requestCategory = myRequestCategoryList[position]
            if (requestCategory.equals("FREE_FORM", ignoreCase = true)) {
                startActivity(Intent(mContext, AddGeneralRequestActivity::class.java))
                alertDialog!!.dismiss()
            } else if (requestCategory.equals("CERTIFICATE", ignoreCase = true)) {
            } else if (requestCategory.equals("TRANSFER", ignoreCase = true)) {
                populateCategoryData(requestCategory)
                // The title is set before the type response arrives, because the back arrow on the
                // type panel reads it to pick its target panel.
                tvSubCategory!!.setText("Transfer")
            } else if (requestCategory.equals("OTHER", ignoreCase = true)) {
                updatePopupUI(2)
                tvCategory!!.setText("Other")
                myRequestSubCategoryList = ArrayList()
                // Leave is the only entry, so it sits at position 0. Tapping it fetches types with
                // "OTHER" as the category and titles the type panel "Leave".
                myRequestSubCategoryList!!.add("Leave")
                myRequestSubCategoryAdapter = MyRequestSubCategoryAdapter(
                    mContext,
                    myRequestSubCategoryList
                )
                lvRequestSubCategory!!.setAdapter(myRequestSubCategoryAdapter)
                lvRequestSubCategory!!.setOnItemClickListener { adapterView: AdapterView<*>?, view: View?, position: Int, l: Long ->
                    if (position == 0) {
                        populateCategoryData("OTHER")
                        tvSubCategory!!.setText("Leave")
                    }
                }
                ivBackCategory!!.setOnClickListener { view: View? -> updatePopupUI(1) }
            } else if (requestCategory.equals("PERSONAL_DATA_CHANGE", ignoreCase = true)) {
            } else if (requestCategory.equals("EXAM_RELATED", ignoreCase = true)) {
                populateCategoryData(requestCategory)
                tvSubCategory!!.setText("Exam Related")
            }
        }

        ivClose.setOnClickListener { view: View? -> alertDialog!!.dismiss() }
        // Attributes are copied from the dialog's own window so only the width and height change,
        // making the dialog full width and as tall as its content.
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(alertDialog!!.getWindow()!!.getAttributes())
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        alertDialog!!.show()
        alertDialog!!.getWindow()!!.setAttributes(lp)
    }

    /**
     * The category is passed to the async task as its execute argument. The progress dialog shown
     * here is hidden in the "raiseRequestType" branch of onTaskComplete.
     */
    private fun populateCategoryData(category: String) {
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            showProgressDialog(mContext)
            OptimizedServerCallAsyncTask(this, this, "raiseRequestType").execute(category)
        } else {
            ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
        }
    }

    /**
     * Checks hostel check-in status before a hostel leave form may open. The answer arrives in the
     * "hostelLeaveWhetherCheckedin" branch, which reads requestId.
     */
    private fun whetherCheckedIn() {
        if (ConnectionDetector.isConnectingToInternet(this)) {
            showProgressDialog(this)
            OptimizedServerCallAsyncTask(
                this,
                this,
                "hostelLeaveWhetherCheckedin"
            ).execute()
        } else {
            ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
        }
    }

    /**
     * The dashboard item clears the task, so the dashboard becomes the only screen left. Refresh
     * reloads notifications and the list with the current filters, but it does not clear the saved
     * id list the way getRequesterData does.
     */
    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            android.R.id.home -> onBackPressed()
            R.id.dashboardMenu -> {
                val intent_dashboard = Intent(
                    this,
                    DashboardActivity::class.java
                )
                intent_dashboard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent_dashboard)
                finish()
            }

            R.id.refresh -> {
                firebaseEventLog("REFRESH")
                getNotifications()
                populateContent(requestFilterList)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // 1 = category list, 2 = sub-category list, 3 = request type list
    private fun updatePopupUI(layout: Int) {
        when (layout) {
            1 -> {
                llRequestCategory!!.setVisibility(View.VISIBLE)
                llRequestSubCategory!!.setVisibility(View.GONE)
                llRequestType!!.setVisibility(View.GONE)
            }

            2 -> {
                llRequestCategory!!.setVisibility(View.GONE)
                llRequestSubCategory!!.setVisibility(View.VISIBLE)
                llRequestType!!.setVisibility(View.GONE)
            }

            3 -> {
                llRequestCategory!!.setVisibility(View.GONE)
                llRequestSubCategory!!.setVisibility(View.GONE)
                llRequestType!!.setVisibility(View.VISIBLE)
            }
        }
    }

    /**
     * INVISIBLE keeps the hidden view's layout space, so switching between the list and the empty
     * state does not shift the screen.
     */
    private fun checkEmpty(is_empty: Boolean) {
        if (is_empty) {
            binding!!.includeRV.recyclerView.setVisibility(View.INVISIBLE)
            binding!!.includeRV.superStateView.setVisibility(View.VISIBLE)
        } else {
            binding!!.includeRV.recyclerView.setVisibility(View.VISIBLE)
            binding!!.includeRV.superStateView.setVisibility(View.INVISIBLE)
        }
    }

    /**
     * The slide animation is set right after super so it replaces the default exit transition for
     * this finish.
     */
    public override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }
}
