/*
 * Edits one community membership passed in the "selected_data" extra and sends the update to the
 * server. onCreate reads the entry, and Initialize fills the labels, the fixed name and joining
 * date, the exit date and the remark, then seeds the picker's year, month and day. The exit date
 * picker writes back into those fields and the exit label. submit builds the JSON from the labels,
 * the remark and the opt-out box and starts the "updateCommunity" call, and onTaskComplete reads
 * the result and closes the form on success.
 */
package com.oblaro.academiarru.Modules.ServiceAndCommunities.Groups.MyCommunities

import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.view.View
import com.oblaro.academiarru.Helpers.AcademiaApp
import com.oblaro.academiarru.Modules.ServiceAndCommunities.Groups.MyCommunities.Models.MyCommunity_Dto
import com.oblaro.academiarru.Networking.OptimizedServerCallAsyncTask
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.Utils.ConnectionDetector
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.databinding.CommunityEditActivityBinding
import org.json.JSONObject
import java.util.Calendar
import java.util.HashMap

/**
 * Edit form of one of the student's current communities: the exit date, the remark and opting
 * out. On success it sets AcademiaApp.DATA_UPDATE (0 still current, 1 opted out, so moved to past)
 * and closes; the details screen then closes and My communities reloads on the matching tab.
 */
class EditCommunityActivity : BaseActivity() {

    private lateinit var mContext: Context
    private lateinit var binding: CommunityEditActivityBinding
    /**
     * Set in onCreate from the intent; a missing extra makes the cast throw, so the screen cannot
     * start without it.
     */
    private lateinit var myCommunity_dto: MyCommunity_Dto
    private val TAG = "EditCommunityActivity"
    /**
     * Year, month (0-based, as Calendar and DatePickerDialog use it) and day the picker opens on;
     * they keep the last pick, so reopening the picker shows it.
     */
    private var mYear = 0
    private var mMonth = 0
    private var mDay = 0
    /**
     * True while the student stays in the community; submit sets it from the opt-out box and
     * onTaskComplete reads it to choose the update flag.
     */
    private var isOpted = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CommunityEditActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        mContext = this
        myCommunity_dto = intent.getSerializableExtra("selected_data") as MyCommunity_Dto
        Initialize()
        firebaseEventLog("MY_COMMUNITIES_EDIT")
    }

    private fun Initialize() {
        binding.header.tvTitle.text = "EDIT COMMUNITY"
        ProjectUtils.changeStatusBarColorNew(this, R.color.colorGroups)
        binding.tvCommunityName1.text = getTranslationManager().COMMUNITY_NAME_KEY
        binding.tvDOJ1.text = getTranslationManager().DATE_OF_JOINING_KEY
        binding.tvDOE1.text = getTranslationManager().DATE_OF_EXIT_KEY
        binding.tvRemark1.text = getTranslationManager().REMARKS_KEY

        binding.tvCommunityName.text = myCommunity_dto.communityName
        if (myCommunity_dto.joiningDate != 0L) {
            binding.tvDOJ.text = ProjectUtils.getAcademiaFormatLongDate(myCommunity_dto.joiningDate, mContext)
        }
        // The exit picker opens on the saved exit date, else on today.
        val calendar = Calendar.getInstance()
        if (myCommunity_dto.exitDate != 0L) {
            calendar.timeInMillis = myCommunity_dto.exitDate
            binding.tvDOE.text = ProjectUtils.getAcademiaFormatLongDate(myCommunity_dto.exitDate, mContext)
        }
        mYear = calendar.get(Calendar.YEAR)
        mMonth = calendar.get(Calendar.MONTH)
        mDay = calendar.get(Calendar.DAY_OF_MONTH)
        binding.etRemark.setText(ProjectUtils.getCorrectedString(myCommunity_dto.remark))

        binding.header.ivClose.setOnClickListener(this)
        binding.tvDOE.setOnClickListener(this)
        binding.btnSubmit.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v!!.id) {
            R.id.ivClose -> {
                // Closing asks first: confirming finishes without saving, and the other button
                // only dismisses the dialog.
                ProjectUtils.showDialog2(mContext, "", getString(R.string.confirmation_message),
                    { _, _ -> finish() }, { dialog, _ -> dialog.dismiss() }, false)
            }
            R.id.tvDOE -> {
                ProjectUtils.hideKeyboard(this)
                val datePickerDialog = DatePickerDialog(this, R.style.DatePickerTheme2, { _, year, month, day ->
                    mYear = year
                    mMonth = month
                    mDay = day
                    // The picked date is shown formatted; submit later reads this label, not
                    // mYear, mMonth or mDay.
                    binding.tvDOE.text = ProjectUtils.getAcademiaFormatLongDate(ProjectUtils.getLongDateFormat(year, month, day), mContext)
                }, mYear, mMonth, mDay)
                // A community is not left before it was joined.
                if (myCommunity_dto.joiningDate != 0L) {
                    datePickerDialog.datePicker.minDate = myCommunity_dto.joiningDate
                }
                datePickerDialog.setTitle("")
                datePickerDialog.show()
            }
            R.id.btnSubmit -> submit()
        }
    }

    private fun submit() {
        // A checked opt-out box makes isOpted false, and then an exit date is required; for
        // example, a checked box with an empty exit label shows the prompt and nothing is sent.
        isOpted = !binding.cbOptOut.isChecked
        val exitText = binding.tvDOE.text.toString().trim()
        if (!isOpted && exitText.isEmpty()) {
            ProjectUtils.showLong(mContext, "Please select " + getTranslationManager().DATE_OF_EXIT_KEY)
            return
        }
        // Both dates are sent by passing the label text and this format to
        // ProjectUtils.getDateFormat.
        val format = ProjectUtils.getAcademiaFormatDate(mContext)
        val jsonObject = JSONObject()
        jsonObject.put("id", "" + myCommunity_dto.id)
        // id and version are sent as strings built from the record read in onCreate.
        jsonObject.put("version", "" + myCommunity_dto.version)
        jsonObject.put("community", JSONObject().put("id", myCommunity_dto.communityNameId))
        jsonObject.put("joiningDate", ProjectUtils.getDateFormat(format, binding.tvDOJ.text.toString().trim()))
        jsonObject.put("exitDate", ProjectUtils.getDateFormat(format, exitText))
        jsonObject.put("isOpted", isOpted)
        jsonObject.put("remark", binding.etRemark.text.toString().trim())
        jsonObject.put("person", JSONObject().put("id", getSharedPrefrenceManager().getPersonIDFromKey()))
        ProjectUtils.showLog(TAG, "" + jsonObject)
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            showProgressDialog(mContext)
            // The progress dialog stays up until onTaskComplete hides it; offline, nothing is sent
            // and the form stays open.
            OptimizedServerCallAsyncTask(mContext, this, "updateCommunity").execute(jsonObject.toString())
        } else {
            ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
        }
    }

    override fun onTaskComplete(response: HashMap<String, String>?) {
        super.onTaskComplete(response)
        // A response with no callFor counts as a failed call: the dialog is hidden and the server
        // error is shown.
        val callFor = response!!["callFor"]
        if (callFor == null) {
            hideProgressDialog()
            showServerErrorDialog()
            return
        }
        if (callFor == "updateCommunity") {
            hideProgressDialog()
            // An unparseable body and a missing success field both count as failure.
            val success = try {
                JSONObject(response["returnResponse"].toString()).optBoolean("success")
            } catch (e: Exception) {
                false
            }
            if (success) {
                ProjectUtils.showLong(mContext, "Community updated successfully!")
                // isOpted still holds the value submit set for this request, so the flag matches
                // what was sent.
                AcademiaApp.DATA_UPDATE = if (isOpted) 0 else 1
                finish()
            } else {
                firebaseEventLog("EDIT_COMMUNITY_FAIL")
                showServerErrorDialog()
            }
        }
    }

    /** Every close path slides the form out to the top, as the add form does. */
    override fun finish() {
        super.finish()
        // The transition is set right after super.finish, so it applies to this closing.
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top)
    }
}
