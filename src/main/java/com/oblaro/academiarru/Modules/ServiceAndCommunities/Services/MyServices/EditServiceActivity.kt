/*
 * Edits one saved service record: it fills the form from the MyService_Dto passed in the intent,
 * loads a chain of spinners from the server, then posts the edited record. Each request goes
 * through OptimizedServerCallAsyncTask with a tag string, and onTaskComplete switches on the same
 * string under "callFor", so control hops between the when branches instead of running straight
 * through. The chain runs serviceName, feePlanAmountDetails, feePlanRule, feePlanStage and
 * feePlanAmount, and each step is sent the id chosen in the spinner filled by the step before.
 * Submitting first sends the payload to checkPersonCovered2 and only on success resends the stored
 * jsonObject to updateService. Start and end dates are held as parts in the mYear and mYear1
 * groups and as Long values in dateFrom and dateTo, which also bound the two date pickers.
 */
package com.oblaro.academiarru.Modules.ServiceAndCommunities.Services.MyServices

import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.core.content.ContextCompat
import com.oblaro.academiarru.CommonClass.ParentAdapter
import com.oblaro.academiarru.CommonClass.Parent_Dto
import com.oblaro.academiarru.Helpers.AcademiaApp
import com.oblaro.academiarru.Modules.ServiceAndCommunities.Services.MyServices.Models.MyService_Dto
import com.oblaro.academiarru.Networking.OptimizedServerCallAsyncTask
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.Utils.ConnectionDetector
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.databinding.ServiceEditActivityBinding
import java.util.Calendar
import org.json.JSONObject

/**
 * The fields are state shared by onClick, the date picker callbacks and onTaskComplete; one
 * handler writes a value and another reads it later, so their meaning depends on which replies
 * have already arrived.
 */
class EditServiceActivity : BaseActivity() {
    lateinit var binding: ServiceEditActivityBinding

    /**
     * Record being edited; Initialize sets it from the intent, and its id and version are copied
     * into the submit payload.
     */
    var myService_dto: MyService_Dto? = null
    /**
     * Read only in Initialize, to seed both dates with today's date.
     */
    var calendarDefault: Calendar? = null
    /**
     * Start date parts, with the month 0-based as Calendar and DatePickerDialog use it; they also
     * seed the start picker, so it reopens on the last chosen day.
     */
    var mYear: Int = 0
    var mMonth: Int = 0
    var mDay: Int = 0
    /**
     * End date parts, same convention as the start fields above; they seed the end picker.
     */
    var mYear1: Int = 0
    var mMonth1: Int = 0
    var mDay1: Int = 0
    /**
     * startDate is the displayed start text; startDate1 is the raw day-month-year text built from
     * the record before it is split.
     */
    var startDate: String? = ""
    var startDate1: String? = ""
    var endDate: String? = ""
    var endDate1: String? = ""
    /**
     * Long values from getLongDateFormat; dateFrom becomes the end picker's minDate and dateTo the
     * start picker's maxDate.
     */
    var dateFrom: Long? = null
    var dateTo: Long? = null
    var dateCurrent: Long? = null
    /**
     * Set to true only after the user picks an end date in this screen; until then the start
     * picker has no upper bound.
     */
    var isToDateSet: Boolean? = false
    /**
     * Each of the four spinner groups follows one pattern: the list and adapter; Id, the id of the
     * current selection as text, which later requests and the payload use; Id1, the id saved on
     * the record; and Id2, the list position where Id1 was found.
     */
    var serviceNameList: ArrayList<Parent_Dto>? = null
    var serviceNameAdapter: ParentAdapter? = null
    var serviceNameId: String? = ""
    var serviceNameId1: Int? = 0
    var serviceNameId2: Int? = 0
    var feePlanList: ArrayList<Parent_Dto>? = null
    var feePlanAdapter: ParentAdapter? = null
    var feePlanId: String? = ""
    var feePlanId1: Int? = 0
    var feePlanId2: Int? = 0
    var feePlanRuleList: ArrayList<Parent_Dto>? = null
    var feePlanRuleAdapter: ParentAdapter? = null
    var feePlanRuleId: String? = ""
    var feePlanRuleId1: Int? = 0
    var feePlanRuleId2: Int? = 0
    var feePlanStageList: ArrayList<Parent_Dto>? = null
    var feePlanStageAdapter: ParentAdapter? = null
    var feePlanStageId: String? = ""
    var feePlanStageId1: Int? = 0
    var feePlanStageId2: Int? = 0
    /**
     * Dates rewritten by getDateFormat from the displayed text, and placed in the payload as
     * fromDate and tillDate.
     */
    var fromDate: String? = ""
    var tillDate: String? = ""
    /**
     * Submit payload; kept as a field because the checkPersonCovered2 reply sends this same object
     * on to updateService.
     */
    var jsonObject: JSONObject? = null

    /**
     * Inverse of the opt-out checkbox, set on submit and read again after a successful update to
     * choose the DATA_UPDATE value.
     */
    var isOpted : Boolean ?= true


    private val TAG = EditServiceActivity::class.java.getSimpleName()
    /**
     * Set to this in onCreate before Initialize runs, since Initialize formats dates with it.
     */
    private lateinit var mContext : Context
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ServiceEditActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ProjectUtils.showLog(TAG, "onCreate")
        mContext = this
        // Initialize must run first: setData stores the saved ids (the Id1 fields) that the
        // serviceName reply searches for, and it fills the dates that the pickers start from.
        Initialize()
        populateContents()
        firebaseEventLog("MY_SERVICES_EDIT")
    }

    /**
     * Sets labels and click listeners, puts today's date in both date fields, disables the three
     * fee spinners until their lists arrive, then overwrites the defaults from the record.
     */
    private fun Initialize() {
        binding.header.tvTitle.setText("EDIT SERVICE")
        ProjectUtils.changeStatusBarColorNew(this,
            R.color.colorServices
        )
        binding.tvServiceName1.setText(getTranslationManager().SERVICE_NAME_KEY)
        binding.tvStartDate1.setText(getTranslationManager().START_DATE_KEY)
        binding.tvEndDate1.setText(getTranslationManager().END_DATE_KEY)
        binding.tvFeePlan1.setText(getTranslationManager().FEE_PLAN_KEY)
        binding.tvFeePlanRule1.setText(getTranslationManager().FEE_PLAN_RULE_KEY)
        binding.tvFeePlanStage1.setText(getTranslationManager().FEE_PLAN_STAGE_KEY)
        binding.tvAmountToBePaid1.setText(getTranslationManager().AMOUNT_KEY)
        binding.tvRemark1.setText(getTranslationManager().REMARK_KEY)

        binding.header.ivClose.setOnClickListener(this)
        binding.tvStartDate.setOnClickListener(this)
        binding.tvEndDate.setOnClickListener(this)
        binding.btnSubmit.setOnClickListener(this)

        // Start and end both begin as today, so a record with no date leaves today's date showing
        // in that field.
        calendarDefault = Calendar.getInstance()
        mYear = calendarDefault!!.get(Calendar.YEAR)
        mMonth = calendarDefault!!.get(Calendar.MONTH)
        mDay = calendarDefault!!.get(Calendar.DAY_OF_MONTH)

        dateCurrent = ProjectUtils.getLongDateFormat(mYear, mMonth, mDay)

        dateFrom = ProjectUtils.getLongDateFormat(mYear, mMonth, mDay)
        startDate = ProjectUtils.getAcademiaFormatLongDate(dateFrom!!, mContext)
        binding.tvStartDate.setText(startDate)

        mYear1 = calendarDefault!!.get(Calendar.YEAR)
        mMonth1 = calendarDefault!!.get(Calendar.MONTH)
        mDay1 = calendarDefault!!.get(Calendar.DAY_OF_MONTH)

        dateTo = ProjectUtils.getLongDateFormat(mYear1, mMonth1, mDay1)
        endDate = ProjectUtils.getAcademiaFormatLongDate(dateTo!!, mContext)

        binding.tvEndDate.setText(endDate)

        // disableSpinner2 is called with false here; each fee spinner's own reply branch calls it
        // with true once its list has loaded.
        ProjectUtils.disableSpinner2(binding.spnFeePlan, false)
        ProjectUtils.disableSpinner2(binding.spnFeePlanRule, false)
        ProjectUtils.disableSpinner2(binding.spnFeePlanStage, false)

        // The caller must put a MyService_Dto under "selected_data"; the non-null cast throws if
        // the extra is missing or of another type.
        myService_dto = intent.getSerializableExtra("selected_data") as MyService_Dto
        setData(myService_dto)
    }

    /**
     * Starts the spinner chain. The progress dialog shown here is hidden in the serviceName
     * branch; when offline only a toast is shown, and nothing in this screen retries the load.
     */
    private fun populateContents() {
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            showProgressDialog(mContext)
            OptimizedServerCallAsyncTask(mContext, this, "serviceName").execute()
        } else {
            ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
        }
    }

    /**
     * Copies the saved ids into the Id1 fields and the saved dates into the date fields; a null
     * record leaves today's defaults.
     */
    private fun setData(myService_dto: MyService_Dto?) {
        if (myService_dto != null) {

            serviceNameId1 = myService_dto.serviceNameId
            feePlanId1 = myService_dto.feePlanId
            feePlanRuleId1 = myService_dto.feePlanRuleId
            feePlanStageId1 = myService_dto.feePlanRuleStageId

            binding.etRemark.setText(ProjectUtils.getCorrectedString(myService_dto.remark))

//            Start Date........
            startDate1 = ProjectUtils.convertTimestampToDate3(myService_dto.startDate)
            // An empty string means no start date, so today's default stays. The text is split on
            // "-" in day, month, year order; for example parts "07", "11" and a year give mDay 7
            // and mMonth 10, because Calendar months start at 0.
            if (!startDate1.equals("", ignoreCase = true)) {
                val separated = startDate1!!.split("-".toRegex())
                    .toTypedArray()

                mDay = separated[0].toInt()
                mMonth = separated[1].toInt() - 1
                mYear = separated[2].toInt()

                dateCurrent = ProjectUtils.getLongDateFormat(mYear, mMonth, mDay)

                // Rebuilt from the parsed parts, so the end picker's minDate reflects the saved
                // start and not today's date.
                dateFrom = ProjectUtils.getLongDateFormat(mYear, mMonth, mDay)
                startDate = ProjectUtils.getAcademiaFormatLongDate(dateFrom!!, mContext)
                binding.tvStartDate.setText(startDate)
            }

//            End Date.............
            endDate1 = ProjectUtils.convertTimestampToDate3(myService_dto.endDate)
            // Same parsing for the end date. isToDateSet is left false, so the saved end does not
            // cap the start picker until the user picks an end date here.
            if (!endDate1.equals("", ignoreCase = true)) {
                val separated = endDate1!!.split("-".toRegex())
                    .toTypedArray()

                mDay1 = separated[0].toInt()
                mMonth1 = separated[1].toInt() - 1
                mYear1 = separated[2].toInt()

                dateTo = ProjectUtils.getLongDateFormat(mYear1, mMonth1, mDay1)
                endDate = ProjectUtils.getAcademiaFormatLongDate(dateTo!!, mContext)
                binding.tvEndDate.setText(endDate)
            }
        }
    }

    /**
     * The base class handles the click first; v is forced non-null, and the id picks the action.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v!!.id) {
            // Builds the whole payload first and sends nothing until every field is in place; any
            // exception while building jumps to the catch below.
            R.id.btnSubmit -> {
                    jsonObject = JSONObject()
                    try {
                        // The id and version are sent as strings, by concatenating each with an
                        // empty string.
                        jsonObject!!.put("id","" + myService_dto!!.id)
                        jsonObject!!.put("version", "" + myService_dto!!.version)
                        jsonObject!!.put("billedUserType", "STUDENT")

                        val serviceName = JSONObject()
                        // These ids come from the spinner selections. If a cascade step never
                        // completed, its id is still "" and toInt throws NumberFormatException,
                        // which the handler below catches, so nothing is sent.
                        serviceName.put("id", serviceNameId!!.toInt())
                        jsonObject!!.put("service", serviceName)

                        // The dates are read back from the text the pickers and setData wrote with
                        // getAcademiaFormatLongDate, so this format has to match the one used for
                        // display for getDateFormat to parse it.
                        val format = ProjectUtils.getAcademiaFormatDate(mContext)

                        fromDate = ProjectUtils.getDateFormat(format, binding.tvStartDate.text.toString().trim())
                        tillDate = ProjectUtils.getDateFormat(format, binding.tvEndDate.text.toString().trim())
                        jsonObject!!.put("fromDate", fromDate)
                        jsonObject!!.put("tillDate", tillDate)

                        val feePlan = JSONObject()
                        feePlan.put("id", feePlanId!!.toInt())
                        jsonObject!!.put("feePlan", feePlan)

                        val feePlanRuleStage = JSONObject()
                        // The id chosen in the stage spinner is sent under "feePlanRuleStage"; the
                        // rule id in feePlanRuleId only drives the stage request and is not added
                        // to the payload.
                        feePlanRuleStage.put("id", feePlanStageId!!.toInt())
                        jsonObject!!.put("feePlanRuleStage", feePlanRuleStage)

                        // The amount goes into the payload as trimmed text, not as a number.
                        jsonObject!!.put("amountToBePaid", binding.etAmountToBePaid.text.toString().trim())

                        // A checked opt-out box means the person is not opted, so isOpted becomes
                        // false.
                        if(binding.cbOptOut.isChecked()){
                            isOpted = false
                        }
                        else{
                            isOpted = true
                        }

                        jsonObject!!.put("isOpted", isOpted!!)

                        jsonObject!!.put("remarks", binding.etRemark.text.toString().trim())

                        val person = JSONObject()
                        // The person id comes from sharedPrefrenceManager, not from the record
                        // being edited.
                        person.put("id", sharedPrefrenceManager.getPersonIDFromKey())
                        jsonObject!!.put("person", person)

                        val jsonStr = jsonObject!!.toString()

                        // The progress dialog shown here stays up through checkPersonCovered2 and
                        // is hidden only when that step fails or when updateService replies.
                        if (ConnectionDetector.isConnectingToInternet(mContext)) {
                            showProgressDialog(mContext)
                            OptimizedServerCallAsyncTask(mContext, this, "checkPersonCovered2").execute(jsonStr)
                        } else {
                            ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        hideProgressDialog()
                        ProjectUtils.showLog(TAG, e.message)
                    }
            }

            R.id.ivClose -> {
                // Asks for confirmation first; the first listener finishes the screen and the
                // second only dismisses the dialog.
                ProjectUtils.showDialog2(mContext,"",
                    getString(R.string.confirmation_message),
                    { dialog, id -> finish() },
                    { dialog, id -> dialog.dismiss() },
                    false
                )
            }

            R.id.tvEndDate -> {
                ProjectUtils.hideKeyboard(this)
                // The dialog opens on the current end date parts; a pick updates them, dateTo and
                // the shown text, and sets isToDateSet, which lets the start picker cap itself.
                val endDateDialog = DatePickerDialog(
                    this,
                    R.style.DatePickerTheme1, { view, year, monthOfYear, dayOfMonth ->
                    mYear1 = year
                    mMonth1 = monthOfYear
                    mDay1 = dayOfMonth

                    dateTo = ProjectUtils.getLongDateFormat(mYear1, mMonth1, mDay1)

                    endDate = ProjectUtils.getAcademiaFormatLongDate(dateTo!!, mContext)
                    binding.tvEndDate.setText(endDate)
                    isToDateSet = true
                }, mYear1, mMonth1, mDay1
                )
                // Stops an end date earlier than the start. Initialize always writes start text,
                // so in the shown flow this bound is set whenever the start text has not been
                // emptied.
                if (binding.tvStartDate.text.toString().length != 0) {
                    endDateDialog.datePicker.minDate = dateFrom!!
                }

                endDateDialog.setTitle("")
                endDateDialog.show()

            }

            R.id.tvStartDate -> {
                ProjectUtils.hideKeyboard(this)
                // The dialog opens on the current start parts; a pick updates them, dateFrom and
                // the shown text, and so raises the end picker's next minDate.
                val startDateDialog = DatePickerDialog(
                    this,
                    R.style.DatePickerTheme1, { view, year, monthOfYear, dayOfMonth ->
                    mYear = year
                    mMonth = monthOfYear
                    mDay = dayOfMonth

                    dateFrom = ProjectUtils.getLongDateFormat(mYear, mMonth, mDay)

                    startDate = ProjectUtils.getAcademiaFormatLongDate(dateFrom!!, mContext)
                    binding.tvStartDate.setText(startDate)
                }, mYear, mMonth, mDay
                )
                // The start date is capped only after an end date has been picked in this screen;
                // an end date loaded by setData does not set isToDateSet.
                if (isToDateSet!!) {
                    startDateDialog.datePicker.maxDate = dateTo!!
                }
                startDateDialog.setTitle("")
                startDateDialog.show()
            }

        }
    }

    /**
     * One callback for every request. The response map is forced non-null; a missing "callFor"
     * closes the dialog and shows the server error.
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
            "serviceName" -> {
                // Reply to the first request, which is the only cascade step that opened the
                // progress dialog.
                hideProgressDialog()
                try {
                    val jsonObjectFrom = JSONObject(returnResponse.toString())
                    val jsonArray = jsonObjectFrom.getJSONArray("whatever")

                    serviceNameList = ArrayList()
                    // Each element becomes an id and value pair. optJSONObject returns null for an
                    // element that is not an object, and the optInt call on it then throws into
                    // the catch.
                    for (i in 0 until jsonArray.length()) {
                        val jsonObject = jsonArray.optJSONObject(i)
                        val id = jsonObject.optInt("id")
                        val value = jsonObject.optString("value")
                        serviceNameList!!.add(Parent_Dto(id, value))
                    }

                    ProjectUtils.spinnerModified(serviceNameList!!.size, binding.spnServiceName)

                    if (serviceNameList != null) {
                        if (serviceNameList!!.size > 0) {

                            // Linear search for the saved id. For example, saved id 42 in a list
                            // with ids 10, 42, 57 gives position 1; with no match serviceNameId2
                            // keeps 0, so the first entry is selected.
                            for (i in 0 until serviceNameList!!.size) {
                                if (serviceNameId1 == serviceNameList!![i].id) {
                                    serviceNameId2 = i
                                    break
                                }
                            }

                            serviceNameAdapter = object : ParentAdapter(this,serviceNameList){
                                override fun getDropDownView(
                                    position: Int,
                                    convertView: View?,
                                    parent: ViewGroup
                                ): View {
                                    // Passing null instead of convertView builds a fresh row for
                                    // each call, so a row's background depends only on its own
                                    // position.
                                    val view: View = super.getDropDownView(position, null, parent)

                                    if (serviceNameId2 != null && position == serviceNameId2) {
                                        // Highlight the item saved on this service
                                        view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorGreylight))
                                    } else {
                                        // Set the spinner item color during the scrolling of the items in the spinner
                                        view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorWhite))
                                    }
                                    return view
                                }
                            }

                            ProjectUtils.disableSpinner3(binding.spnServiceName)
                            // No selection listener is set on this spinner, so choosing another
                            // service neither changes serviceNameId nor reloads the fee plans.
                            binding.spnServiceName.setAdapter(serviceNameAdapter)
                            serviceNameAdapter!!.notifyDataSetChanged()
                            binding.spnServiceName.setSelection(serviceNameId2!!)
                        }
                    }

                    // The selection is read straight after setSelection. An empty list leaves no
                    // selected item, the cast throws, and the catch disables the spinner, which
                    // stops the chain.
                    val dto1 = binding.spnServiceName.selectedItem as Parent_Dto
                    serviceNameId = dto1.id.toString()

                    if (ConnectionDetector.isConnectingToInternet(mContext)) {
                        // The chosen service id is the argument of the next request; this and the
                        // later chain steps open no progress dialog of their own.
                        OptimizedServerCallAsyncTask(mContext, this, "feePlanAmountDetails").execute(serviceNameId)
                    } else {
                        ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    ProjectUtils.disableSpinner2(binding.spnServiceName, false)
                }
            }

            "feePlanAmountDetails" -> {
                // Fills and enables the fee plan spinner; this reply arrives once, after the
                // serviceName step.
                hideProgressDialog()
                try {
                    val jsonObjectFrom = JSONObject(returnResponse.toString())
                    val jsonArray = jsonObjectFrom.getJSONArray("whatever")
                    ProjectUtils.disableSpinner2(binding.spnFeePlan, true)

                    feePlanList = ArrayList()
                    for (i in 0 until jsonArray.length()) {
                        val jsonObject = jsonArray.optJSONObject(i)
                        val id = jsonObject.optInt("id")
                        val value = jsonObject.optString("value")
                        feePlanList!!.add(Parent_Dto(id, value))
                    }

                    ProjectUtils.spinnerModified(feePlanList!!.size, binding.spnFeePlan)

                    if (feePlanList != null) {
                        if (feePlanList!!.size > 0) {

                            // feePlanId2 is written only on a match, so without one it keeps its
                            // earlier value, starting at 0.
                            for (i in 0 until feePlanList!!.size) {
                                if (feePlanId1 == feePlanList!![i].id) {
                                    feePlanId2 = i
                                    break
                                }
                            }
                            feePlanAdapter = object : ParentAdapter(this,feePlanList){
                                override fun getDropDownView(
                                    position: Int,
                                    convertView: View?,
                                    parent: ViewGroup
                                ): View {
                                    val view: View = super.getDropDownView(position, null, parent)

                                    if (feePlanId2 != null && position == feePlanId2) {
                                        // Highlight the item saved on this service
                                        view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorGreylight))
                                    } else {
                                        // Set the spinner item color during the scrolling of the items in the spinner
                                        view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorWhite))
                                    }
                                    return view
                                }
                            }
                            binding.spnFeePlan.setAdapter(feePlanAdapter)
                            feePlanAdapter!!.notifyDataSetChanged()
                            binding.spnFeePlan.setSelection(feePlanId2!!)
                        }
                    }

                    ProjectUtils.showLog(TAG, "Hello")
                    // Set after setSelection, but the spinner still reports its selection when it
                    // next lays out, so the rule request starts without a tap; every later pick
                    // sends a new rule request too.
                    binding.spnFeePlan.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            adapterView: AdapterView<*>?,
                            view: View?,
                            i: Int,
                            l: Long
                        ) {
                            // The selected item is read from the spinner rather than from the
                            // position argument.
                            val dto = binding.spnFeePlan.selectedItem as Parent_Dto
                            feePlanId = dto.id.toString()
                            if (ConnectionDetector.isConnectingToInternet(mContext)) {
                                OptimizedServerCallAsyncTask(mContext, this@EditServiceActivity, "feePlanRule").execute(feePlanId)
                            } else {
                                ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
                            }
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    ProjectUtils.disableSpinner2(binding.spnFeePlan, false)
                }
            }

            "feePlanRule" -> {
                // Arrives after each fee plan pick, so the rule list, adapter and listener are
                // rebuilt every time, and feePlanRuleId2 keeps its last matched position when
                // there is no new match.
                hideProgressDialog()
                try {
                    val jsonObjectFrom = JSONObject(returnResponse.toString())
                    val jsonArray = jsonObjectFrom.getJSONArray("whatever")
                    ProjectUtils.disableSpinner2(binding.spnFeePlanRule, true)

                    feePlanRuleList = ArrayList()
                    for (i in 0 until jsonArray.length()) {
                        val jsonObject = jsonArray.optJSONObject(i)
                        val id = jsonObject.optInt("id")
                        val value = jsonObject.optString("value")
                        feePlanRuleList!!.add(Parent_Dto(id, value))
                    }

                    ProjectUtils.spinnerModified(feePlanRuleList!!.size, binding.spnFeePlanRule)

                    if (feePlanRuleList != null) {
                        if (feePlanRuleList!!.size > 0) {

                            for (i in 0 until feePlanRuleList!!.size) {
                                if (feePlanRuleId1 == feePlanRuleList!![i].id) {
                                    feePlanRuleId2 = i
                                    break
                                }
                            }
                            feePlanRuleAdapter = object : ParentAdapter(this,feePlanRuleList){
                                override fun getDropDownView(
                                    position: Int,
                                    convertView: View?,
                                    parent: ViewGroup
                                ): View {
                                    val view: View = super.getDropDownView(position, null, parent)

                                    if (feePlanRuleId2 != null && position == feePlanRuleId2) {
                                        // Highlight the item saved on this service
                                        view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorGreylight))
                                    } else {
                                        // Set the spinner item color during the scrolling of the items in the spinner
                                        view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorWhite))
                                    }
                                    return view
                                }
                            }
                            binding.spnFeePlanRule.setAdapter(feePlanRuleAdapter)
                            feePlanRuleAdapter!!.notifyDataSetChanged()
                            binding.spnFeePlanRule.setSelection(feePlanRuleId2!!)
                        }
                    }

                    // Each rule pick, including the restored one reported after layout, stores
                    // feePlanRuleId and requests that rule's stages.
                    binding.spnFeePlanRule.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            adapterView: AdapterView<*>?,
                            view: View?,
                            i: Int,
                            l: Long
                        ) {
                            val dto = binding.spnFeePlanRule.selectedItem as Parent_Dto
                            feePlanRuleId = dto.id.toString()
                            if (ConnectionDetector.isConnectingToInternet(mContext)) {
                                OptimizedServerCallAsyncTask(mContext, this@EditServiceActivity, "feePlanStage").execute(feePlanRuleId)
                            } else {
                                ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
                            }
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    ProjectUtils.disableSpinner2(binding.spnFeePlanRule, false)
                }
            }

            "feePlanStage" -> {
                // Arrives after each rule pick and rebuilds the stage spinner the same way as the
                // rule branch.
                hideProgressDialog()
                try {
                    val jsonObjectFrom = JSONObject(returnResponse.toString())
                    val jsonArray = jsonObjectFrom.getJSONArray("whatever")
                    ProjectUtils.disableSpinner2(binding.spnFeePlanStage, true)

                    feePlanStageList = ArrayList()
                    for (i in 0 until jsonArray.length()) {
                        val jsonObject = jsonArray.optJSONObject(i)
                        val id = jsonObject.optInt("id")
                        val value = jsonObject.optString("value")
                        feePlanStageList!!.add(Parent_Dto(id, value))
                    }

                    ProjectUtils.spinnerModified(feePlanStageList!!.size, binding.spnFeePlanStage)

                    if (feePlanStageList != null) {
                        if (feePlanStageList!!.size > 0) {

                            for (i in 0 until feePlanStageList!!.size) {
                                if (feePlanStageId1 == feePlanStageList!![i].id) {
                                    feePlanStageId2 = i
                                    break
                                }
                            }
                            feePlanStageAdapter = object : ParentAdapter(this,feePlanStageList){
                                override fun getDropDownView(
                                    position: Int,
                                    convertView: View?,
                                    parent: ViewGroup
                                ): View {
                                    val view: View = super.getDropDownView(position, null, parent)

                                    if (feePlanStageId2 != null && position == feePlanStageId2) {
                                        // Highlight the item saved on this service
                                        view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorGreylight))
                                    } else {
                                        // Set the spinner item color during the scrolling of the items in the spinner
                                        view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorWhite))
                                    }
                                    return view
                                }
                            }
                            binding.spnFeePlanStage.setAdapter(feePlanStageAdapter)
                            binding.spnFeePlanStage.setSelection(feePlanStageId2!!)
                        }
                    }

                    // Each stage pick stores feePlanStageId, the id sent as "feePlanRuleStage" on
                    // submit, and requests the amount for that stage.
                    binding.spnFeePlanStage.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            adapterView: AdapterView<*>?,
                            view: View?,
                            i: Int,
                            l: Long
                        ) {
                            val dto = binding.spnFeePlanStage.selectedItem as Parent_Dto
                            feePlanStageId = dto.id.toString()

                            if (ConnectionDetector.isConnectingToInternet(mContext)) {
                                OptimizedServerCallAsyncTask(mContext, this@EditServiceActivity, "feePlanAmount").execute(feePlanStageId)
                            } else {
                                ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
                            }
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    ProjectUtils.disableSpinner2(binding.spnFeePlanStage, false)
                }
            }

            "feePlanAmount" -> {
                // Each stage pick ends here, so the amount field is overwritten by every reply,
                // including any value typed in it before.
                hideProgressDialog()
                try {
                    val jsonObjectFrom = JSONObject(returnResponse.toString())
                    // Only the first element of the array is read. An empty array throws, the
                    // user is told, and the field keeps its previous value.
                    val feeStageArray = jsonObjectFrom.getJSONArray("whatever")
                    val feeStageJsonObject = feeStageArray.getJSONObject(0)
                    // optDouble returns NaN when the key is missing, which becomes the text "NaN";
                    // an amount of 1250 becomes "1250.0" before getCorrectedString.
                    val amount = feeStageJsonObject.optDouble("sumofFeeStageHeadAmount")
                    binding.etAmountToBePaid.setText(ProjectUtils.getCorrectedString(amount.toString()))
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                }
            }

            "updateService" -> {
                // Final step of submit; hides the dialog that stayed open since the submit click.
                hideProgressDialog()
                try {
                    val jsonObjectFrom = JSONObject(returnResponse.toString())

                    val success = jsonObjectFrom.optBoolean("success")
                    if (success) {
                        ProjectUtils.showLong(mContext, "Service updated successfully!")

                        // Stores 0 in AcademiaApp.DATA_UPDATE when the record stays opted and 1
                        // when it was opted out.
                        if (isOpted!!){
                            AcademiaApp.DATA_UPDATE = 0
                        }
                        else{
                            AcademiaApp.DATA_UPDATE = 1
                        }

                        // Leaves the screen through onBackPressed, which also runs the slide
                        // transition in finish.
                        onBackPressed()
                    } else {
                        // Both a false success flag and an unreadable reply log the same event and
                        // show the server error.
                        firebaseEventLog("EDIT_SERVICE_FAIL")
                        showServerErrorDialog()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    firebaseEventLog("EDIT_SERVICE_FAIL")
                    showServerErrorDialog()
                }
            }

            "checkPersonCovered2" -> {
                // Does not hide the dialog on success, since the flow goes on to updateService and
                // the dialog stays up.
                try {
                    val jsonObjectFrom = JSONObject(returnResponse.toString())

                    val success = jsonObjectFrom.optBoolean("success")
                    if (success) {
                        // Sends the jsonObject field as it was built on submit, so both requests
                        // carry the same payload; a new submit click replaces it.
                        val jsonStr = jsonObject.toString()

                        if (ConnectionDetector.isConnectingToInternet(mContext)) {
                            OptimizedServerCallAsyncTask(mContext, this, "updateService").execute(jsonStr)
                        } else {
                            hideProgressDialog()
                            ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
                        }
                    } else {
                        // A reply without success is reported as a duplicate record and nothing is
                        // updated.
                        hideProgressDialog()
                        ProjectUtils.showLong(mContext, "Duplicate Record")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    hideProgressDialog()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                }
            }

        }
    }

    /**
     * Every exit path, the close dialog, a successful update and the back key, ends here, so the
     * slide-out animation always plays.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top)
    }

    /**
     * The base call handles the back press, and finish then runs the slide transition.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}
