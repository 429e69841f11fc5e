/*
 * Lets a user add a service for the signed-in person by choosing a service, a date range and a
 * chain of fee plan, rule and stage, with the fee amount filled in from the server. onCreate sets
 * labels and default dates, then fetches service names. Each spinner choice starts the next fetch,
 * and every reply comes back through onTaskComplete, which fills the next spinner and installs its
 * listener. The four spinners start disabled and are enabled only when a list is parsed. On submit
 * the form is checked, built into the jsonObject field and sent to checkPersonCovered. Only a
 * successful reply resends that same object to createService, whose success closes the screen.
 */
package com.oblaro.academiarru.Modules.ServiceAndCommunities.Services.MyServices

import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import com.oblaro.academiarru.CommonClass.ParentAdapter
import com.oblaro.academiarru.CommonClass.Parent_Dto
import com.oblaro.academiarru.Helpers.AcademiaApp
import com.oblaro.academiarru.Networking.OptimizedServerCallAsyncTask
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.Utils.ConnectionDetector
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.databinding.ServiceAddActivityBinding
import java.util.Calendar
import java.util.HashMap
import org.json.JSONException
import org.json.JSONObject

class AddServiceActivity : BaseActivity() {
    private val TAG = "AddServiceActivity"
    lateinit var binding: ServiceAddActivityBinding

    private lateinit var mContext: Context

    /**
     * Read once in Initialize to get today's year, month and day for both pickers' starting
     * values.
     */
    lateinit var calendarDefault: Calendar
    /**
     * Start date picker state. The month is zero-based, as in Calendar.MONTH and DatePickerDialog,
     * so January is 0. These values open the picker and are overwritten by each pick, so the
     * picker reopens at the last chosen day.
     */
    var mYear = 0
    var mMonth = 0
    var mDay = 0

    /**
     * End date picker state, kept apart from the start set so each picker reopens at its own last
     * pick.
     */
    var mYear1 = 0
    var mMonth1 = 0
    var mDay1 = 0

    /**
     * Millisecond values from getLongDateFormat. dateFrom becomes the end picker's minDate and
     * dateTo the start picker's maxDate.
     */
    var dateCurrent: Long? = null
    var dateFrom: Long? = null
    var dateTo: Long? = null
    /**
     * Set when an end date is picked and never cleared. Until then the start picker has no upper
     * bound.
     */
    var isToDateSet = false
    /**
     * Formatted text for the chosen dates. Initialize fills these but does not write them into the
     * views: only the picker callbacks set the view text, and submit reads the view text.
     */
    var startDate: String = ""
    var endDate: String = ""

    //Service Name spinner
    var serviceNameAdapter: ParentAdapter? = null
    /**
     * Each list is rebuilt on every reply, with the "Select" placeholder at index 0 and then the
     * server rows in order.
     */
    var serviceNameList: ArrayList<Parent_Dto>? = null
    /**
     * Id of the last non-placeholder pick, held as a string. It is kept until the next pick and
     * turned into an Int when the payload is built.
     */
    var serviceNameId: String = ""

    //Fee Plan spinner
    var feePlanAdapter: ParentAdapter? = null
    var feePlanList: ArrayList<Parent_Dto>? = null
    var feePlanId: String = ""

    //Fee Plan Rule spinner
    var feePlanRuleAdapter: ParentAdapter? = null
    var feePlanRuleList: ArrayList<Parent_Dto>? = null
    var feePlanRuleId: String = ""

    //Fee Plan Stage spinner
    var feePlanStageAdapter: ParentAdapter? = null
    var feePlanStageList: ArrayList<Parent_Dto>? = null
    var feePlanStageId: String = ""

    /**
     * Payload built on submit. It is kept in a field so that the checkPersonCovered reply can
     * forward the identical data to createService.
     */
    var jsonObject: JSONObject? = null

    /**
     * Dates as sent to the server, converted from the displayed text on submit.
     */
    var fromDate: String = ""
    var tillDate: String = ""

    /**
     * binding must be inflated and mContext set before Initialize, which writes views and formats
     * dates with mContext.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ServiceAddActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ProjectUtils.showLog(TAG, "onCreate")
        mContext = this
        Initialize()
        populateContents()
        firebaseEventLog("MY_SERVICES_ADD")
    }

    /**
     * Sets labels and listeners, makes both date ranges default to today and disables the spinners
     * until their lists arrive.
     */
    private fun Initialize() {
        binding.header.tvTitle.text = "ADD SERVICE"
        ProjectUtils.changeStatusBarColorNew(this, R.color.colorServices)

        binding.tvServiceName1.text = translationManager.SERVICE_NAME_KEY
        binding.tvStartDate1.text = translationManager.START_DATE_KEY
        binding.tvEndDate1.text = translationManager.END_DATE_KEY
        binding.tvFeePlan1.text = translationManager.FEE_PLAN_KEY
        binding.tvFeePlanRule1.text = translationManager.FEE_PLAN_RULE_KEY
        binding.tvFeePlanStage1.text = translationManager.FEE_PLAN_STAGE_KEY
        binding.tvAmountToBePaid1.text = translationManager.AMOUNT_KEY
        binding.tvRemark1.text = translationManager.REMARK_KEY

        binding.header.ivClose.setOnClickListener(this)
        binding.tvStartDate.setOnClickListener(this)
        binding.tvEndDate.setOnClickListener(this)
        binding.btnSubmit.setOnClickListener(this)

        calendarDefault = Calendar.getInstance()

        mYear = calendarDefault[Calendar.YEAR]
        mMonth = calendarDefault[Calendar.MONTH]
        mDay = calendarDefault[Calendar.DAY_OF_MONTH]
        dateCurrent = ProjectUtils.getLongDateFormat(mYear, mMonth, mDay)

        // Start Date will default from Today's Date
        dateFrom = ProjectUtils.getLongDateFormat(mYear, mMonth, mDay)
        startDate = ProjectUtils.getAcademiaFormatLongDate(dateFrom!!, mContext)

        // The end date also defaults to today, so until a pick both dateFrom and dateTo hold the
        // same day.
        mYear1 = calendarDefault[Calendar.YEAR]
        mMonth1 = calendarDefault[Calendar.MONTH]
        mDay1 = calendarDefault[Calendar.DAY_OF_MONTH]
        dateTo = ProjectUtils.getLongDateFormat(mYear1, mMonth1, mDay1)
        endDate = ProjectUtils.getAcademiaFormatLongDate(dateTo!!, mContext)

        ProjectUtils.disableSpinner2(binding.spnServiceName, false) //Disable Service Spinner
        ProjectUtils.disableSpinner2(binding.spnFeePlan, false) //Disable Fee Plan Spinner
        ProjectUtils.disableSpinner2(binding.spnFeePlanRule, false) //Disable Fee Plan Rule Spinner
        ProjectUtils.disableSpinner2(binding.spnFeePlanStage, false) //Disable Fee Plan Stage Spinner
    }

    /**
     * Starts the only fetch that is not triggered by a selection. Offline, just a toast is shown,
     * and the service spinner stays disabled with no retry in this class.
     */
    private fun populateContents() {
        if (ConnectionDetector.isConnectingToInternet(this)) {
            showProgressDialog(this)
            OptimizedServerCallAsyncTask(
                this, this,
                "serviceName"
            ).execute()
        } else {
            ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v!!.id) {
            // Closing asks for confirmation. The positive answer calls finish, which plays the
            // slide-out animation. The negative answer only dismisses the dialog.
            R.id.ivClose -> ProjectUtils.showDialog2(mContext, "",
                getString(R.string.confirmation_message),
                { _, _ -> finish() },
                { di, _ -> di.dismiss() }, false
            )
            R.id.tvStartDate -> {
                ProjectUtils.hideKeyboard(this)
                val datePickerDialog = DatePickerDialog(
                    this, R.style.DatePickerTheme1,
                    { _, year, monthOfYear, dayOfMonth ->
                        mYear = year
                        mMonth = monthOfYear
                        mDay = dayOfMonth
                        dateFrom = ProjectUtils.getLongDateFormat(mYear, mMonth, mDay)
                        startDate = ProjectUtils.getAcademiaFormatLongDate(dateFrom!!, mContext)
                        binding.tvStartDate.text = startDate
                    }, mYear, mMonth, mDay
                )
                // The start date can be bounded only by an end date the user actually picked, not
                // by the today default.
                if (isToDateSet) {
                    datePickerDialog.datePicker.maxDate = dateTo!!
                }
                datePickerDialog.setTitle("")
                datePickerDialog.show()
            }
            R.id.tvEndDate -> {
                ProjectUtils.hideKeyboard(this)
                val datePickerDialog = DatePickerDialog(
                    this, R.style.DatePickerTheme1,
                    { _, year, monthOfYear, dayOfMonth ->
                        mYear1 = year
                        mMonth1 = monthOfYear
                        mDay1 = dayOfMonth
                        dateTo = ProjectUtils.getLongDateFormat(mYear1, mMonth1, mDay1)
                        endDate = ProjectUtils.getAcademiaFormatLongDate(dateTo!!, mContext)
                        binding.tvEndDate.text = endDate
                        isToDateSet = true
                    }, mYear1, mMonth1, mDay1
                )
                // Once a start date is shown, the end picker cannot go earlier than it. For
                // example, if the start is set three days ahead, the end picker's first allowed
                // day is that same day.
                if (binding.tvStartDate.text.isNotEmpty()) {
                    datePickerDialog.datePicker.minDate = dateFrom!!
                }
                datePickerDialog.setTitle("")
                datePickerDialog.show()
            }
            R.id.btnSubmit -> {
                // Runs before validation, so it applies even when a check below fails and returns.
                ProjectUtils.preventTwoClick(binding.btnSubmit)
                // Position 0 is always the "Select" placeholder added when each list is built.
                // Choosing it counts as no selection, as does -1 for a list that has not come.
                if (binding.spnServiceName.selectedItemPosition <= 0) {
                    ProjectUtils.showLong(mContext, "Please select " + translationManager.SERVICE_NAME_KEY)
                    return
                }
                // Uses the view text rather than startDate, so the date counts only after a picker
                // has written it.
                val startDateText = binding.tvStartDate.text.toString()
                // Trimming characters at or below a space and comparing with "" means blank or
                // whitespace-only text is rejected.
                if (startDateText.trim { it <= ' ' }.equals("", ignoreCase = true)) {
                    ProjectUtils.showLong(mContext, "Please select " + translationManager.START_DATE_KEY)
                    return
                }
                val endDateText = binding.tvEndDate.text.toString()
                if (endDateText.trim { it <= ' ' }.equals("", ignoreCase = true)) {
                    ProjectUtils.showLong(mContext, "Please select " + translationManager.END_DATE_KEY)
                    return
                }
                if (binding.spnFeePlan.selectedItemPosition <= 0) {
                    ProjectUtils.showLong(mContext, "Please select " + translationManager.FEE_PLAN_KEY)
                    return
                }
                if (binding.spnFeePlanRule.selectedItemPosition <= 0) {
                    ProjectUtils.showLong(mContext, "Please select " + translationManager.FEE_PLAN_RULE_KEY)
                    return
                }
                if (binding.spnFeePlanStage.selectedItemPosition <= 0) {
                    ProjectUtils.showLong(mContext, "Please select " + translationManager.FEE_PLAN_STAGE_KEY)
                    return
                }
                // A fresh object on each submit replaces any payload left from an earlier attempt.
                jsonObject = JSONObject()
                try {
                    jsonObject!!.put("id", "")
                    jsonObject!!.put("version", "")
                    jsonObject!!.put("billedUserType", "STUDENT")

                    val serviceModel = JSONObject()
                    // serviceNameId came from Parent_Dto.id.toString() in the spinner listener, so
                    // for example "12" becomes 12 here.
                    val serviceID = serviceNameId.toInt()
                    serviceModel.put("id", serviceID)
                    jsonObject!!.put("service", serviceModel)

                    // Convert the displayed dates using the academia date format
                    val dateFormat = ProjectUtils.getAcademiaFormatDate(mContext)
                    fromDate = ProjectUtils.getDateFormat(dateFormat, startDateText.trim { it <= ' ' })
                    tillDate = ProjectUtils.getDateFormat(dateFormat, endDateText.trim { it <= ' ' })
                    jsonObject!!.put("fromDate", fromDate)
                    jsonObject!!.put("tillDate", tillDate)

                    val feePlanModel = JSONObject()
                    val feePlanID = feePlanId.toInt()
                    feePlanModel.put("id", feePlanID)
                    jsonObject!!.put("feePlan", feePlanModel)

                    val feePlanRuleStageModel = JSONObject()
                    val stageID = feePlanStageId.toInt()
                    feePlanRuleStageModel.put("id", stageID)
                    // "feePlanRuleStage" is the chosen stage (the rule follows from it).
                    jsonObject!!.put("feePlanRuleStage", feePlanRuleStageModel)

                    // The amount is sent as trimmed text, whether typed or filled in by the
                    // feePlanAmount reply. It is not parsed into a number.
                    jsonObject!!.put(
                        "amountToBePaid",
                        binding.etAmountToBePaid.text.toString().trim { it <= ' ' })
                    jsonObject!!.put("isOpted", true)
                    jsonObject!!.put("remarks", binding.etRemark.text.toString().trim { it <= ' ' })

                    val person = JSONObject()
                    // The person id comes from the stored preferences, so the service is created
                    // for the signed-in person.
                    person.put("id", sharedPrefrenceManager.personIDFromKey)
                    jsonObject!!.put("person", person)
                    val jsonData = jsonObject.toString()
                    // The progress dialog shown here stays up through the checkPersonCovered reply
                    // and the createService request. It is hidden in those branches or on their
                    // failure paths.
                    if (ConnectionDetector.isConnectingToInternet(this)) {
                        showProgressDialog(this)
                        OptimizedServerCallAsyncTask(
                            this, this,
                            "checkPersonCovered"
                        ).execute(jsonData)
                    } else {
                        ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    hideProgressDialog()
                    ProjectUtils.showLog(TAG, e.message)
                }
            }
        }
    }

    /**
     * Handles every server reply started in this class.
     */
    override fun onTaskComplete(response: HashMap<String, String>?) {
        super.onTaskComplete(response)
        // The map carries the request tag under "callFor" and the body under "returnResponse". A
        // missing tag is treated as a server error.
        val callFor = response!!["callFor"]
        val returnResponse = response["returnResponse"]
        if (callFor == null) {
            hideProgressDialog()
            showServerErrorDialog()
            return
        }
        // Each branch name matches a tag passed to OptimizedServerCallAsyncTask in this class. A
        // tag with no branch does nothing, and the progress dialog is left as it was.
        when (callFor) {
            "checkPersonCovered" -> {
                try {
                    // This local jsonObject hides the field of the same name, which is why the
                    // payload is read through this.jsonObject below.
                    val jsonObject = JSONObject(returnResponse.toString())
                    val success = jsonObject.optBoolean("success")
                    // A false or missing "success" is reported as a duplicate, and nothing is
                    // created.
                    if (success) {
                        val jsonData = this.jsonObject.toString()
                        // No new progress dialog is shown here, because the one from submit is
                        // still up until the createService branch hides it.
                        if (ConnectionDetector.isConnectingToInternet(this)) {
                            OptimizedServerCallAsyncTask(
                                this, this,
                                "createService"
                            ).execute(jsonData)
                        } else {
                            hideProgressDialog()
                            ProjectUtils.showLong(
                                mContext,
                                "Please Check Your Internet Connection!"
                            )
                        }
                    } else {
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
            "serviceName" -> {
                // The dialog is hidden before parsing, so it goes away even when the reply cannot
                // be parsed.
                hideProgressDialog()
                try {
                    val jsonObject = JSONObject(returnResponse.toString())
                    // optInt and optString give 0 and "" for missing keys, so a row without them
                    // still yields an entry.
                    val retArray = jsonObject.getJSONArray("whatever")
                    ProjectUtils.disableSpinner2(binding.spnServiceName, true)
                    serviceNameList = ArrayList()
                    serviceNameList!!.add(Parent_Dto(0, "Select"))
                    for (i in 0 until retArray.length()) {
                        val row = retArray.optJSONObject(i)
                        val id = row.optInt("id")
                        val value = row.optString("value")
                        serviceNameList!!.add(Parent_Dto(id, value))
                    }
                    serviceNameAdapter = ParentAdapter(mContext, serviceNameList)
                    binding.spnServiceName.adapter = serviceNameAdapter
                    serviceNameAdapter!!.notifyDataSetChanged()
                    // The listener is installed after the new adapter. A fresh adapter leaves
                    // position 0, the placeholder, selected, which the value check below ignores.
                    binding.spnServiceName.onItemSelectedListener = object :
                        AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            parent: AdapterView<*>?,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {
                            val dto = binding.spnServiceName.selectedItem as Parent_Dto
                            // The placeholder is recognised by its text, so any entry whose value
                            // is "Select" in any letter case is also ignored.
                            if (!dto.value.equals("Select", ignoreCase = true)) {
                                serviceNameId = dto.id.toString()
                                // After a new service is chosen, the lower spinners are put back
                                // on their placeholders and the amount is cleared. For example, if
                                // the service is changed after all four were chosen, submit stops
                                // at the fee plan check until a fee plan is picked again.
                                populateFeePlanContent(serviceNameId)
                                binding.spnFeePlan.setSelection(0)
                                binding.spnFeePlanRule.setSelection(0)
                                binding.spnFeePlanStage.setSelection(0)
                                binding.etAmountToBePaid.setText("")
                            }
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {}
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    // On a bad reply the spinner is disabled again, and it is not refilled until
                    // the request is repeated.
                    ProjectUtils.disableSpinner2(binding.spnServiceName, false)
                }
            }
            "feePlanAmountDetails" -> {
                // Reply to populateFeePlanContent, which fills the fee plan spinner for the chosen
                // service.
                hideProgressDialog()
                try {
                    val jsonObject = JSONObject(returnResponse.toString())
                    val retArray = jsonObject.getJSONArray("whatever")
                    ProjectUtils.disableSpinner2(binding.spnFeePlan, true)
                    feePlanList = ArrayList()
                    feePlanList!!.add(Parent_Dto(0, "Select"))
                    for (i in 0 until retArray.length()) {
                        val row = retArray.optJSONObject(i)
                        val id = row.optInt("id")
                        val value = row.optString("value")
                        feePlanList!!.add(Parent_Dto(id, value))
                    }
                    feePlanAdapter = ParentAdapter(mContext, feePlanList)
                    binding.spnFeePlan.adapter = feePlanAdapter
                    feePlanAdapter!!.notifyDataSetChanged()
                    binding.spnFeePlan.onItemSelectedListener = object :
                        AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            parent: AdapterView<*>?,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {
                            val dto = binding.spnFeePlan.selectedItem as Parent_Dto
                            if (!dto.value.equals("Select", ignoreCase = true)) {
                                // A new fee plan fetches its rules and sends the rule and stage
                                // spinners back to their placeholders, clearing the amount as
                                // well.
                                feePlanId = dto.id.toString()
                                populateFeePlanRuleContent(feePlanId)
                                binding.spnFeePlanRule.setSelection(0)
                                binding.spnFeePlanStage.setSelection(0)
                                binding.etAmountToBePaid.setText("")
                            }
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {}
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    ProjectUtils.disableSpinner2(binding.spnFeePlan, false)
                }
            }
            "feePlanRule" -> {
                // Reply to populateFeePlanRuleContent, which fills the rule spinner for the chosen
                // fee plan.
                hideProgressDialog()
                try {
                    val jsonObject = JSONObject(returnResponse.toString())
                    val retArray = jsonObject.getJSONArray("whatever")
                    ProjectUtils.disableSpinner2(binding.spnFeePlanRule, true)
                    feePlanRuleList = ArrayList()
                    feePlanRuleList!!.add(Parent_Dto(0, "Select"))
                    for (i in 0 until retArray.length()) {
                        val row = retArray.optJSONObject(i)
                        val id = row.optInt("id")
                        val value = row.optString("value")
                        feePlanRuleList!!.add(Parent_Dto(id, value))
                    }
                    feePlanRuleAdapter = ParentAdapter(mContext, feePlanRuleList)
                    binding.spnFeePlanRule.adapter = feePlanRuleAdapter
                    feePlanRuleAdapter!!.notifyDataSetChanged()
                    binding.spnFeePlanRule.onItemSelectedListener = object :
                        AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            parent: AdapterView<*>?,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {
                            val dto = binding.spnFeePlanRule.selectedItem as Parent_Dto
                            if (!dto.value.equals("Select", ignoreCase = true)) {
                                // feePlanRuleId is used here only to fetch the stages. The submit
                                // payload carries the stage id.
                                feePlanRuleId = dto.id.toString()
                                populateFeePlanStageContent(feePlanRuleId)
                                binding.spnFeePlanStage.setSelection(0)
                                binding.etAmountToBePaid.setText("")
                            }
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {}
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    ProjectUtils.disableSpinner2(binding.spnFeePlanRule, false)
                }
            }
            "feePlanStage" -> {
                // Reply to populateFeePlanStageContent, which fills the stage spinner for the
                // chosen rule.
                hideProgressDialog()
                try {
                    val jsonObject = JSONObject(returnResponse.toString())
                    val retArray = jsonObject.getJSONArray("whatever")
                    ProjectUtils.disableSpinner2(binding.spnFeePlanStage, true)
                    feePlanStageList = ArrayList()
                    feePlanStageList!!.add(Parent_Dto(0, "Select"))
                    for (i in 0 until retArray.length()) {
                        val row = retArray.optJSONObject(i)
                        val id = row.optInt("id")
                        val value = row.optString("value")
                        feePlanStageList!!.add(Parent_Dto(id, value))
                    }
                    feePlanStageAdapter = ParentAdapter(mContext, feePlanStageList)
                    binding.spnFeePlanStage.adapter = feePlanStageAdapter
                    feePlanStageAdapter!!.notifyDataSetChanged()
                    binding.spnFeePlanStage.onItemSelectedListener = object :
                        AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            parent: AdapterView<*>?,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {
                            val dto = binding.spnFeePlanStage.selectedItem as Parent_Dto
                            if (!dto.value.equals("Select", ignoreCase = true)) {
                                feePlanStageId = dto.id.toString()
                                // A stage choice only fetches the amount. No spinner sits below
                                // it, so nothing is reset.
                                populateFeePlanAmountContent(feePlanStageId)
                            }
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {}
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    ProjectUtils.disableSpinner2(binding.spnFeePlanStage, false)
                }
            }
            "feePlanAmount" -> {
                // Reply to populateFeePlanAmountContent, which puts the stage's total into the
                // amount field.
                hideProgressDialog()
                try {
                    val jsonObject = JSONObject(returnResponse.toString())
                    val retArray = jsonObject.getJSONArray("whatever")
                    // Only the first row is used. An empty array throws here: the amount field
                    // keeps whatever it held, which is empty after any earlier selection reset it,
                    // and the user is told.
                    val row = retArray.getJSONObject(0)
                    // optDouble gives NaN when the key is missing or not a number. Double.toString
                    // turns 1500 into "1500.0" before getCorrectedString processes it.
                    val amount = row.optDouble("sumofFeeStageHeadAmount").toString()
                    val cAmount = ProjectUtils.getCorrectedString(amount)
                    binding.etAmountToBePaid.setText(cAmount)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                }
            }
            "createService" -> {
                hideProgressDialog()
                try {
                    val jsonObject = JSONObject(returnResponse.toString())
                    val success = jsonObject.optBoolean("success")
                    if (success) {
                        ProjectUtils.showLong(mContext, "Service added successfully!")
                        // IS_UPDATE is set to true on the shared AcademiaApp before the screen is
                        // left.
                        AcademiaApp.IS_UPDATE = true
                        // Goes back through onBackPressed, which also calls finish and its slide
                        // animation.
                        onBackPressed()
                    } else {
                        // The failure is logged as an event and an error dialog is shown, while
                        // the screen stays open with the form filled in so it can be submitted
                        // again.
                        firebaseEventLog("ADD_SERVICE_FAIL")
                        showServerErrorDialog()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    firebaseEventLog("ADD_SERVICE_FAIL")
                    showServerErrorDialog()
                }
            }
        }
    }

    /**
     * Each populate method below follows the same pattern: online, it shows the progress dialog
     * and starts a request tagged for its onTaskComplete branch, with the parent id as argument.
     * Offline, it shows only a toast, so the dependent spinner keeps its old list or stays
     * disabled.
     */
    private fun populateFeePlanContent(serviceId: String) {
        if (ConnectionDetector.isConnectingToInternet(this)) {
            showProgressDialog(this)
            OptimizedServerCallAsyncTask(
                this, this,
                "feePlanAmountDetails"
            ).execute(serviceId)
        } else {
            ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
        }
    }

    /**
     * Fetches the rules for a fee plan. The reply is handled under "feePlanRule".
     */
    private fun populateFeePlanRuleContent(feePlanId: String) {
        if (ConnectionDetector.isConnectingToInternet(this)) {
            showProgressDialog(this)
            OptimizedServerCallAsyncTask(
                this, this,
                "feePlanRule"
            ).execute(feePlanId)
        } else {
            ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
        }
    }

    /**
     * Fetches the stages for a rule. The reply is handled under "feePlanStage".
     */
    private fun populateFeePlanStageContent(feePlanRuleId: String) {
        if (ConnectionDetector.isConnectingToInternet(this)) {
            showProgressDialog(this)
            OptimizedServerCallAsyncTask(
                this, this,
                "feePlanStage"
            ).execute(feePlanRuleId)
        } else {
            ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
        }
    }

    /**
     * Fetches the amount for a stage. The reply is handled under "feePlanAmount", which fills the
     * amount field.
     */
    private fun populateFeePlanAmountContent(feePlanStageId: String) {
        if (ConnectionDetector.isConnectingToInternet(this)) {
            showProgressDialog(this)
            OptimizedServerCallAsyncTask(
                this, this,
                "feePlanAmount"
            ).execute(feePlanStageId)
        } else {
            ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
        }
    }

    /**
     * Every exit that reaches finish here plays the slide-out animation: the close dialog, back
     * and a successful create.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top)
    }

    /**
     * After the default back handling, finish is called, so the override above and its animation
     * always run on back.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}
