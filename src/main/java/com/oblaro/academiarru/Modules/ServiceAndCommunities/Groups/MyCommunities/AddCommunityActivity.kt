/*
 * Screen for adding a community membership for the user. On start it asks the server for community
 * names and fills a spinner, with a "Select" placeholder at position 0; the user then picks a
 * joining date and may type a remark. Submitting checks the choice and the date, builds a JSON
 * body and sends it as "createCommunity". Both requests go through OptimizedServerCallAsyncTask,
 * and their results come back to onTaskComplete, which tells them apart by "callFor". The spinner
 * listener keeps communityId and preSelectedPos up to date, and it jumps back from any id found in
 * the "community_list" extra.
 */
package com.oblaro.academiarru.Modules.ServiceAndCommunities.Groups.MyCommunities

import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.AdapterView

import com.oblaro.academiarru.Helpers.AcademiaApp
import com.oblaro.academiarru.Modules.ServiceAndCommunities.Groups.MyCommunities.Adapters.CommunityNameAdapter
import com.oblaro.academiarru.Modules.ServiceAndCommunities.Groups.MyCommunities.Models.CommunityName_Dto
import com.oblaro.academiarru.Networking.OptimizedServerCallAsyncTask
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.Utils.ConnectionDetector
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.databinding.CommunityAddActivityBinding

import java.util.Calendar

import org.json.JSONException
import org.json.JSONObject

class AddCommunityActivity : BaseActivity() {

    private lateinit var mContext: Context
    private val TAG = "AddCommunityActivity"

    /**
     * Backing list for the spinner. Index 0 is the placeholder with id 0, so spinner positions
     * match indices here one to one.
     */
    var communityNameList: ArrayList<CommunityName_Dto>? = null
    var communityNameAdapter: CommunityNameAdapter? = null
    var binding: CommunityAddActivityBinding? = null

    /**
     * Date picker state. Initialize sets it to today and each pick overwrites it, so a reopened
     * picker starts at the last chosen date.
     */
    var mYear = 0
    var mMonth = 0
    var mDay = 0

    var calendarDefault: Calendar? = null
    /**
     * Long form of the chosen date from ProjectUtils.getLongDateFormat; it is formatted into the
     * text shown in tvDOJ.
     */
    var dateFrom: Long? = null

    /**
     * Last spinner position the listener accepted, used to snap back from a blocked entry. It
     * starts at 0, the placeholder.
     */
    var preSelectedPos: Int = 0
    var jsonObject: JSONObject? = null
    /**
     * Ids from the "community_list" extra. It is null when the extra is absent, and then no entry
     * is blocked.
     */
    var tempCommunityNameIdList: ArrayList<Int>? = null
    /**
     * Id of the current spinner item as text. The selection listener sets it, and submit parses it
     * with toInt.
     */
    var communityId = ""
    /**
     * Displayed joining date. Submit reads tvDOJ's text rather than this field.
     */
    var joiningDate = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before Initialize, which dereferences it with !!.
        binding = CommunityAddActivityBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        ProjectUtils.showLog(TAG, "onCreate Start")
        mContext = this
        Initialize()
        // Initialize has already disabled the spinner, so it stays inert until the names request
        // succeeds.
        populateContents()
        firebaseEventLog("MY_COMMUNITIES_ADD")
    }

    private fun populateContents() {
        // When offline, only a toast appears and the spinner stays disabled; nothing retries
        // later.
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            showProgressDialog(mContext)
            OptimizedServerCallAsyncTask(
                mContext,
                this,
                "communityName"
            ).execute()
        } else {
            ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
        }
    }

    private fun Initialize() {
        // Unchecked cast of the serializable extra; it gives null when the extra is missing.
        tempCommunityNameIdList =
            intent.getSerializableExtra("community_list") as ArrayList<Int>?
        binding!!.header.tvTitle.text = "ADD COMMUNITY"
        ProjectUtils.changeStatusBarColorNew(
            this,
            R.color.colorGroups
        )
        binding!!.tvCommunityName1.text = getTranslationManager().COMMUNITY_NAME_KEY
        binding!!.tvDOJ1.text = getTranslationManager().DATE_OF_JOINING_KEY
        binding!!.tvRemark1.text = getTranslationManager().REMARKS_KEY
        // Today's date seeds the picker. tvDOJ stays empty until the user actually picks a date.
        calendarDefault = Calendar.getInstance()
        mYear = calendarDefault!!.get(Calendar.YEAR)
        mMonth = calendarDefault!!.get(Calendar.MONTH)
        mDay = calendarDefault!!.get(Calendar.DAY_OF_MONTH)
        dateFrom = ProjectUtils.getLongDateFormat(mYear, mMonth, mDay)
        binding!!.header.ivClose.setOnClickListener(this)
        binding!!.tvDOJ.setOnClickListener(this)
        binding!!.btnSubmit.setOnClickListener(this)
        // Disabled here and re-enabled once onTaskComplete has filled the adapter.
        ProjectUtils.disableSpinner2(binding!!.spnCommunityName, false)
    }


    override fun onClick(v: View?) {
        super.onClick(v)
        when (v!!.id) {
            R.id.ivClose -> {
                // Closing asks for confirmation first: the positive action finishes the screen and
                // the negative one just dismisses the dialog.
                ProjectUtils.showDialog2(mContext,"",getString(R.string.confirmation_message),{ _, _ ->
                    finish()
                },{ dialog, _ ->
                    dialog.dismiss()
                }, false)
            }
            R.id.tvDOJ -> {
                ProjectUtils.hideKeyboard(this)
                val datePickerDialog =
                    DatePickerDialog(
                        this,
                        R.style.DatePickerTheme2,
                        { _, year: Int, month: Int, day: Int ->
                            mYear = year
                            // The month is zero-based, as in Calendar (January is 0), and it is
                            // stored as received so it can be passed back to the picker.
                            mMonth = month
                            mDay = day
                            dateFrom = ProjectUtils.getLongDateFormat(year, month, day)
                            joiningDate = ProjectUtils.getAcademiaFormatLongDate(dateFrom!!, mContext)
                            binding!!.tvDOJ.text = joiningDate
                        },
                        mYear,
                        mMonth,
                        mDay
                    )
                datePickerDialog.setTitle("")
                datePickerDialog.show()
            }
            R.id.btnSubmit -> {
                // Position 0 is the placeholder, so submit is refused until a real community is
                // chosen.
                if (binding!!.spnCommunityName.selectedItemPosition == 0) {
                    ProjectUtils.showLong(
                        mContext,
                        "Please select " + getTranslationManager().COMMUNITY_NAME_KEY
                    )
                } else if (binding!!.tvDOJ.text.toString().equals("", ignoreCase = true)) {
                    ProjectUtils.showLong(
                        mContext,
                        "Please select " + getTranslationManager().DATE_OF_JOINING_KEY
                    )
                } else {
                    jsonObject = JSONObject()
                    try {
                        // id and version are sent as empty strings.
                        jsonObject!!.put("id", "")
                        jsonObject!!.put("version", "")

                        // This local shadows the field and turns the spinner's id text into an int
                        // for the body.
                        val communityId = communityId.toInt()
                        val communityObject = JSONObject()
                        communityObject.put("id", communityId)
                        jsonObject!!.put("community", communityObject)

                        // The posted date is parsed back from the displayed text using the app's
                        // display format, so the body depends on that text round-tripping.
                        val date = ProjectUtils.getDateFormat(
                            ProjectUtils.getAcademiaFormatDate(mContext),
                            binding!!.tvDOJ.text.toString().trim()
                        )
                        jsonObject!!.put("joiningDate", date)

                        // isOpted is always sent as true.
                        jsonObject!!.put("isOpted", true)

                        jsonObject!!.put("remark", binding!!.etRemark.text.toString().trim())

                        val personObject = JSONObject()
                        // The person comes from the id stored in shared preferences.
                        personObject.put("id", getSharedPrefrenceManager().getPersonIDFromKey())
                        jsonObject!!.put("person", personObject)

                        val data = jsonObject.toString()
                        ProjectUtils.showLog(TAG, "" + jsonObject)
                        // Connectivity is checked again here; when offline the built body is
                        // dropped after a toast.
                        if (ConnectionDetector.isConnectingToInternet(this)) {
                            showProgressDialog(this)
                            OptimizedServerCallAsyncTask(
                                this,
                                this,
                                "createCommunity"
                            ).execute(
                                data
                            )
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
    }

    override fun onTaskComplete(response: HashMap<String, String>?) {
        super.onTaskComplete(response)
        // The response is assumed non-null. A missing callFor is treated as a server error.
        val callFor = response!!["callFor"]
        val res = response["returnResponse"]
        if (callFor == null) {
            hideProgressDialog()
            showServerErrorDialog()
            return
        }
        if (callFor == "communityName") {
            hideProgressDialog()
            try {
                // The array is read under the key "whatever". If it is absent, getJSONArray
                // throws, and the catch below disables the spinner again.
                val jsonArray = JSONObject(res.toString()).getJSONArray("whatever")
                ProjectUtils.disableSpinner2(binding!!.spnCommunityName, true)
                communityNameList = ArrayList()
                // The placeholder goes first so that position 0 means "nothing chosen" for the
                // submit check.
                communityNameList!!.add(CommunityName_Dto(0, "Select"))
                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.optJSONObject(i)
                    val id = jsonObject.optInt("id")
                    val value = jsonObject.optString("value")
                    communityNameList!!.add(
                        CommunityName_Dto(
                            id,
                            value
                        )
                    )
                }
                // The adapter also receives the blocked id list.
                communityNameAdapter = CommunityNameAdapter(
                    mContext,
                    communityNameList,
                    tempCommunityNameIdList
                )
                binding!!.spnCommunityName.adapter = communityNameAdapter
                binding!!.spnCommunityName.onItemSelectedListener =
                    object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            parent: AdapterView<*>?,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {
                            val data =
                                communityNameList!![position]
                            // communityId is set before the block check, so it briefly holds a
                            // blocked id until the listener fires again.
                            communityId = data.id.toString()
                            // With no ids passed in, every position is accepted.
                            if (tempCommunityNameIdList != null && tempCommunityNameIdList!!.size > 0) {
                                // Communities already in the passed list can't be picked; restore the previous choice
                                if (tempCommunityNameIdList!!.contains(data.id)) {
                                    // setSelection fires this listener again for the old position.
                                    // Example: the previous choice is position 2 (id 7) and the
                                    // user taps position 3 (id 5, listed). communityId becomes
                                    // "5", then setSelection(2) runs and the repeat call sets it
                                    // back to "7".
                                    binding!!.spnCommunityName.setSelection(
                                        preSelectedPos
                                    )
                                } else {
                                    preSelectedPos = position
                                }
                            } else {
                                preSelectedPos = position
                            }
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {}
                    }
            } catch (e: Exception) {
                e.printStackTrace()
                ProjectUtils.showLog(TAG, "" + e.message)
                // Any parse failure leaves the spinner disabled, so submit can't get past the
                // placeholder check.
                ProjectUtils.disableSpinner2(binding!!.spnCommunityName, false)
            }
        } else if (callFor == "createCommunity") {
            hideProgressDialog()
            try {
                val jsonObject = JSONObject(res.toString())
                // optBoolean gives false when "success" is missing, so that case counts as a
                // failure.
                val success = jsonObject.optBoolean("success")
                if (success) {
                    ProjectUtils.showLong(mContext, "Community added successfully!")
                    // A shared flag is raised before leaving so other code can see that a
                    // community was added.
                    AcademiaApp.IS_UPDATE = true
                    // Leaves through onBackPressed, which ends in finish and its slide animation.
                    onBackPressed()
                } else {
                    firebaseEventLog("ADD_COMMUNITY_FAIL")
                    showServerErrorDialog()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                firebaseEventLog("ADD_COMMUNITY_FAIL")
                showServerErrorDialog()
            }
        }
    }


    /**
     * The slide transition is applied each time the screen closes, whether by close confirmation
     * or after success.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(
            R.anim.slide_in_top,
            R.anim.slide_out_top
        )
    }

    override fun onBackPressed() {
        // finish is called after the default handling so that the overridden transition still
        // runs.
        super.onBackPressed()
        finish()
    }
}
