/*
 * Shows one committee passed in through the launching intent, lists its academy locations at once
 * and fetches its participants from the server. onCreate inflates the binding and calls
 * Initialize, which reads the "selected_data" extra into myCommittee_dto, fills the header through
 * setData and then starts populateParticipants. The reply is handled in onTaskComplete under the
 * "participantsList" call name, which parses each row into a Participants_Dto kept in showList.
 * Both the list adapter and the item click handler read showList, so tapping a row opens a detail
 * dialog for that same entry. A second dialog shows the committee's own fields, and the refresh
 * menu item runs the notification and participant fetches again.
 */
package com.oblaro.academiarru.Modules.ServiceAndCommunities.Groups.MyCommittees

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.oblaro.academiarru.Modules.Dashboard.DashboardActivity
import com.oblaro.academiarru.Modules.ServiceAndCommunities.Groups.MyCommittees.Adapters.ParticipantsAdapter
import com.oblaro.academiarru.Modules.ServiceAndCommunities.Groups.MyCommittees.Models.MyCommittee_Dto
import com.oblaro.academiarru.Modules.ServiceAndCommunities.Groups.MyCommittees.Models.Participants_Dto
import com.oblaro.academiarru.Networking.OptimizedServerCallAsyncTask
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.Utils.ConnectionDetector
import com.oblaro.academiarru.Utils.Flags
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.databinding.MyCommitteeDetailActivityBinding

import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

class MyCommitteeDetailActivity : BaseActivity() {

    /**
     * Assigned in onCreate before any other method runs; every later access uses !!, so nothing
     * here may touch the views before onCreate.
     */
    var binding: MyCommitteeDetailActivityBinding? = null
    private var mContext: Context? = null
    /**
     * Set once in Initialize from the intent; populateParticipants takes the id from it and the
     * details dialog reads every field from it.
     */
    var myCommittee_dto: MyCommittee_Dto? = null
    /**
     * Replaced by a new list on each non-empty participants response; the click handler indexes it
     * by row position, so it must stay the same list the adapter was built from.
     */
    var showList: ArrayList<Participants_Dto>? = null
    var participantsAdapter: ParticipantsAdapter? = null
    private val TAG = MyCommitteeDetailActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MyCommitteeDetailActivityBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        ProjectUtils.showLog(TAG, "onCreate Start")
        // The activity itself serves as the context for both dialogs, the adapter and toast
        // messages.
        mContext = this@MyCommitteeDetailActivity
        Initialize()
        firebaseEventLog("MY_COMMITTEES_VIEW")
    }

    private fun Initialize() {
        // Locale.ROOT keeps the upper-casing independent of the device locale.
        binding!!.includeTB.groupToolbar.title = translationManager.MY_COMMITTEES_KEY.uppercase(Locale.ROOT)
        setSupportActionBar(binding!!.includeTB.groupToolbar)

        // Up navigation is enabled only when an action bar exists; its android.R.id.home click is
        // routed to onBackPressed.
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorGroups, binding!!.includeTB.groupToolbar)
        }

        binding!!.tvAcademyLocation1.text = translationManager.ACADEMY_LOCATION_KEY
        // The launching intent must carry a MyCommittee_Dto under "selected_data"; without it this
        // non-null cast fails before any view is filled.
        myCommittee_dto = intent.getSerializableExtra("selected_data") as MyCommittee_Dto
        // The header is filled before the network call starts, so the name and locations show
        // while participants load.
        setData(myCommittee_dto!!)
        populateParticipants()

        binding!!.rlCommitteeDetails.setOnClickListener {
            showCommitteeDetailsDialog()
        }
    }

    private fun populateParticipants() {
        // When offline only a toast is shown; no progress dialog is opened, so there is nothing
        // for onTaskComplete to hide.
        val isInternetPresent = ConnectionDetector.isConnectingToInternet(this@MyCommitteeDetailActivity)
        if (isInternetPresent) {
            val committeeId: String = myCommittee_dto!!.id.toString()
            // The progress dialog opened here is hidden in onTaskComplete, in both the null
            // callFor branch and the participantsList branch.
            showProgressDialog(this@MyCommitteeDetailActivity)
            // The third argument is the call name that onTaskComplete matches; the committee id is
            // the only execute argument.
            OptimizedServerCallAsyncTask(this@MyCommitteeDetailActivity, this@MyCommitteeDetailActivity, "participantsList").execute(committeeId)
        } else {
            ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
        }
    }

    private fun showCommitteeDetailsDialog() {
        // Builds a modal dialog that can only be closed through ivClose, because back-press cancel
        // and outside touches are both turned off.
        val dialog = Dialog(mContext!!)
        val inflater = this@MyCommitteeDetailActivity.layoutInflater
        val layout: View = inflater.inflate(R.layout.my_committee_details_dialog, null)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layout)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val titleTextView = layout.findViewById<TextView>(R.id.titleTextView)
        val ivClose = layout.findViewById<AppCompatImageView>(R.id.ivClose)
        val tvCommitteeCode = layout.findViewById<TextView>(R.id.tvCommitteeCode)
        val tvCommitteeName = layout.findViewById<TextView>(R.id.tvCommitteeName)
        val tvCommitteeCoordinator = layout.findViewById<TextView>(R.id.tvCommitteeCoordinator)
        val tvStartDate = layout.findViewById<TextView>(R.id.tvStartDate)
        val tvToDate = layout.findViewById<TextView>(R.id.tvToDate)
        val tvDescription = layout.findViewById<TextView>(R.id.tvDescription)

        titleTextView.text = "COMMITTEE DETAILS"

        // Each committee field is shown as read, and any field that comes out empty is shown as
        // "-".
        if (myCommittee_dto != null) {
            val committeeCode: String = ProjectUtils.getCorrectedString(myCommittee_dto!!.committeeCode)
            val committeeName: String = ProjectUtils.getCorrectedString(myCommittee_dto!!.committeeName)
            val committeeCoordinator: String = ProjectUtils.getCorrectedString(myCommittee_dto!!.committeeCoordinatorName)
            val description: String = ProjectUtils.getCorrectedString(myCommittee_dto!!.description)
            // A stored date of 0 counts as no date: it becomes "" here and "-" below, so
            // validFromDate 0 shows "-" while any other value is formatted.
            val startDate: String = if (myCommittee_dto!!.validFromDate != 0L) ProjectUtils.getAcademiaFormatLongDate(myCommittee_dto!!.validFromDate, mContext) else ""
            val toDate: String = if (myCommittee_dto!!.validTillDate != 0L) ProjectUtils.getAcademiaFormatLongDate(myCommittee_dto!!.validTillDate, mContext) else ""

            if (!committeeCode.equals("", ignoreCase = true))
                tvCommitteeCode.text = committeeCode
            else
                tvCommitteeCode.text = "-"
            if (!committeeName.equals("", ignoreCase = true))
                tvCommitteeName.text = committeeName
            else
                tvCommitteeName.text = "-"
            if (!committeeCoordinator.equals("", ignoreCase = true))
                tvCommitteeCoordinator.text = committeeCoordinator
            else
                tvCommitteeCoordinator.text = "-"
            if (!description.equals("", ignoreCase = true))
                tvDescription.text = description
            else
                tvDescription.text = "-"
            if (!startDate.equals("", ignoreCase = true))
                tvStartDate.text = startDate
            else
                tvStartDate.text = "-"
            if (!toDate.equals("", ignoreCase = true))
                tvToDate.text = toDate
            else
                tvToDate.text = "-"
        }


        ivClose.setOnClickListener { dialog.dismiss() }
        // Starts from a copy of the window's current attributes so only width and height change:
        // full screen width, height fitted to the content.
        val wmlp = WindowManager.LayoutParams()
        wmlp.copyFrom(dialog.window!!.attributes)
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT
        // The widened attributes are assigned after show(), onto the window the dialog is now
        // shown in.
        dialog.show()
        dialog.window!!.attributes = wmlp
    }

    private fun setData(myCommittee_dto: MyCommittee_Dto) {
        // The parameter shadows the field of the same name; Initialize passes that field in.
        val committeeName: String = ProjectUtils.getCorrectedString(myCommittee_dto.committeeName)
        if (!committeeName.equals("", ignoreCase = true))
            binding!!.tvCommitteeName.text = committeeName
        else
            binding!!.tvCommitteeName.text = "-"

        val locationList = myCommittee_dto.academyLocationList
        // A null or empty location list leaves lvAcademyLocation without an adapter and makes
        // tvParticipantError visible instead.
        if (locationList != null && locationList.size > 0) {
            // ArrayAdapter writes each item's toString() into tvAcademyLocation inside one
            // academy_location_name row.
            val locationAdapter = ArrayAdapter(this, R.layout.academy_location_name, R.id.tvAcademyLocation, locationList)
            binding!!.lvAcademyLocation.adapter = locationAdapter
        } else {
            binding!!.tvParticipantError.visibility = View.VISIBLE
        }
    }

    override fun onTaskComplete(result: HashMap<String, String>?) {
        // result must not be null; a null callFor key means no usable reply and shows the server
        // error dialog, while unknown call names fall through the when and do nothing.
        val callfor: String? = result!!["callFor"]
        val response: String? = result["returnResponse"]
        if (callfor == null) {
            hideProgressDialog()
            showServerErrorDialog()
        } else {
            when (callfor) {
                "participantsList" -> {
                    hideProgressDialog()
                    try {
                        // A null response turns into the text "null", which JSONObject cannot
                        // parse, so the catch below hides the participant card.
                        val res = JSONObject(response.toString())
                        val data: JSONArray
                        // Rows are read from "whatever" when that key exists and from "rows"
                        // otherwise; if neither key is present getJSONArray throws and the card is
                        // hidden.
                        if (res.has("whatever")) {
                            data = res.getJSONArray("whatever")
                        } else {
                            data = res.getJSONArray("rows")
                        }
                        // For example, three rows make the card visible and give showList three
                        // Participants_Dto entries in reply order.
                        if (data.length() > 0) {
                            checkEmpty(false)
                            showList = ArrayList()
                            var participant: String = ""
                            for (i in 0 until data.length()) {
                                val p = data.optJSONObject(i)
                                // A row without a participant object shows no name, never the
                                // name of an earlier row.
                                participant = if (p.optJSONObject("participant") != null)
                                    p.optJSONObject("participant").optString("value") else ""
                                // optString yields "" for a missing key and optLong yields 0 for a
                                // missing date, which the detail dialog later shows as "-".
                                val designation: String = p.optString("designation")
                                val responsibility: String = p.optString("responsibility")
                                val userType: String = p.optString("userType")
                                val fromDate: Long = p.optLong("fromDate")
                                val toDate: Long = p.optLong("toDate")
                                val model = Participants_Dto(participant, designation, responsibility, userType, fromDate, toDate)
                                showList!!.add(model)
                            }
                            // A fresh adapter is built over the new list on every successful
                            // response, so a refresh replaces rows instead of appending them.
                            participantsAdapter = ParticipantsAdapter(mContext, showList)
                            binding!!.lvParticipants.adapter = participantsAdapter
                            participantsAdapter!!.notifyDataSetChanged()
                            // The clicked position indexes showList directly, which holds because
                            // the adapter was built from that same list.
                            binding!!.lvParticipants.onItemClickListener =
                                    AdapterView.OnItemClickListener { parent, view, position, id ->
                                        showParticipantsDetail(showList!!.get(position))
                                    }
                        } else {
                            // A reply with zero rows hides the whole participant card.
                            checkEmpty(true)
                        }
                    } catch (e: Exception) {
                        // Any parse failure, including a missing array or a bad row, hides the
                        // card and logs the message.
                        e.printStackTrace()
                        checkEmpty(true)
                        ProjectUtils.showLog(TAG, "" + e.message)
                    }
                }
                "notifications2" -> {
                    // Notification replies are handed on unchanged to the notification handlers.
                    populateNotificationsList(response)
                }
                "notificationsCount" -> {
                    showNotificationCount(response)
                }
            }
        }
    }

    /**
     * Shows one participant in the same kind of modal dialog. Its title is the participant name.
     */
    private fun showParticipantsDetail(item: Participants_Dto) {
        // Opens the same modal style as the committee dialog, closable only through ivClose.
        val dialog = Dialog(mContext!!)
        val inflater = this@MyCommitteeDetailActivity.layoutInflater
        val layout: View = inflater.inflate(R.layout.participants_details, null)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layout)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val titleTextView = layout.findViewById<TextView>(R.id.titleTextView)
        val ivClose = layout.findViewById<AppCompatImageView>(R.id.ivClose)
        val tvUserType = layout.findViewById<TextView>(R.id.tvUserType)
        val tvDesignation = layout.findViewById<TextView>(R.id.tvDesignation)
        val tvResponsibilities = layout.findViewById<TextView>(R.id.tvResponsibilities)
        val tvFromDate = layout.findViewById<TextView>(R.id.tvFromDate)
        val tvTillDate = layout.findViewById<TextView>(R.id.tvTillDate)
        // The name is used as it arrived, not passed through getCorrectedString, so a row without
        // a participant gives an empty title rather than "-".
        titleTextView.text = item.participant

        val userType: String = ProjectUtils.getCorrectedString(item.userType)
        val designation: String = ProjectUtils.getCorrectedString(item.designation)
        val responsibilities: String = ProjectUtils.getCorrectedString(item.responsibility)
        // As in the committee dialog, a 0 date means no date and ends up as "-".
        val fromDate: String = if (item.fromDate != 0L) ProjectUtils.getAcademiaFormatLongDate(item.fromDate, mContext) else ""
        val toDate: String = if (item.toDate != 0L) ProjectUtils.getAcademiaFormatLongDate(item.toDate, mContext) else ""

        if (!userType.equals("", ignoreCase = true))
            tvUserType.text = userType
        else
            tvUserType.text = "-"
        if (!designation.equals("", ignoreCase = true))
            tvDesignation.text = designation
        else
            tvDesignation.text = "-"
        if (!responsibilities.equals("", ignoreCase = true))
            tvResponsibilities.text = responsibilities
        else
            tvResponsibilities.text = "-"
        if (!fromDate.equals("", ignoreCase = true))
            tvFromDate.text = fromDate
        else
            tvFromDate.text = "-"
        if (!toDate.equals("", ignoreCase = true))
            tvTillDate.text = toDate
        else
            tvTillDate.text = "-"

        ivClose.setOnClickListener {
            dialog.dismiss()
        }
        val wmlp = WindowManager.LayoutParams()
        wmlp.copyFrom(dialog.window!!.attributes)
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.show()
        dialog.window!!.attributes = wmlp
    }

    private fun checkEmpty(is_empty: Boolean) {
        // GONE removes the card from the layout entirely; false shows it again after a later
        // successful reply.
        if (is_empty) {
            binding!!.cardParticipants.visibility = View.GONE
        } else {
            binding!!.cardParticipants.visibility = View.VISIBLE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every item, handled or not, still falls through to the superclass result below.
        when (item.itemId) {
            // Up navigation goes through onBackPressed, so it gets the same slide animation.
            android.R.id.home -> onBackPressed()
            R.id.dashboardMenu -> {
                val intent = Intent(this, DashboardActivity::class.java)
                // NEW_TASK together with CLEAR_TASK empties the back stack, so the dashboard
                // becomes the only screen; finish() also closes this one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            }
            R.id.refresh -> {
                // A refresh starts a notification fetch and a new participants fetch; the latter
                // shows the progress dialog again and rebuilds the list when its reply arrives.
                firebaseEventLog("REFRESH")
                getNotifications()
                populateParticipants()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The slide-out animation is set after the default back handling and before finish().
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }
}
