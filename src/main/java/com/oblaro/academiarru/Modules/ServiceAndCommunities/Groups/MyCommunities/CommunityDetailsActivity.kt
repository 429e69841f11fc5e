/*
 * Displays one community membership taken from the launching Intent: its name, joining and exit
 * dates and remark. The name is also used, upper-cased, as the toolbar title. onCreate inflates
 * the binding and calls Initialize, which reads the extras, fills the views and wires the edit
 * icon to EditCommunityActivity with the same extras. onTaskComplete handles the notification
 * responses. On each resume the screen closes itself when AcademiaApp.DATA_UPDATE is 0 or 1, and
 * leaves that value for MyCommunitiesActivity to act on and reset.
 */
package com.oblaro.academiarru.Modules.ServiceAndCommunities.Groups.MyCommunities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.oblaro.academiarru.Helpers.AcademiaApp
import com.oblaro.academiarru.Modules.Dashboard.DashboardActivity
import com.oblaro.academiarru.Modules.ServiceAndCommunities.Groups.MyCommunities.Models.MyCommunity_Dto
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.Utils.Flags
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.databinding.CommunityDetailsActivityBinding
import java.util.HashMap
import java.util.Locale

/**
 * @category used for showing the community details
 * @input contains MyCommunity_Dto model class
 */

class CommunityDetailsActivity : BaseActivity() {
    /**
     * Assigned in onCreate before any other use, and every access goes through !!, so using it
     * earlier throws.
     */
    var binding: CommunityDetailsActivityBinding? = null
    private lateinit var mContext: Context
    var title: String = "Community Details"
    var myCommunity_dto: MyCommunity_Dto? = null
    /**
     * Community ids from the caller that are passed unchanged to the edit screen. This is null
     * when the extra is absent.
     */
    var tempCommunityNameIdList: ArrayList<Int>? = null
    /**
     * The initial true is always overwritten in Initialize by the isOptout extra, which defaults
     * to false.
     */
    var isOptOut: Boolean = true
    private val TAG = "CommunityDetailsActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CommunityDetailsActivityBinding.inflate(layoutInflater)
        setContentView(binding!!.root)

        ProjectUtils.showLog(TAG, "onCreate")
        mContext = this

        Initialize()

        // firebase event log
        firebaseEventLog("MY_COMMUNITIES_VIEW")
    }

    private fun Initialize() {
        //getting data from intent
        // The cast is non-null, so starting this screen without a "selected_data" extra of this
        // type throws here; the later myCommunity_dto?.let never sees null.
        myCommunity_dto = intent.getSerializableExtra("selected_data") as MyCommunity_Dto
        tempCommunityNameIdList =
            intent.getSerializableExtra("community_list") as ArrayList<Int>?

        // get isOpt Out flag
        isOptOut = intent.getBooleanExtra("isOptout", false)
        // Edit is offered only when the caller passes isOptout as true. INVISIBLE, unlike GONE,
        // keeps the icon's space in the layout.
        if (isOptOut) {
            binding!!.ivEdit.visibility = View.VISIBLE
        } else {
            binding!!.ivEdit.visibility = View.INVISIBLE
        }

        // populate data in views
        myCommunity_dto?.let {

            // set community name
            title = it.communityName
            binding!!.tvCommunityName.text = title

            // set date of joining
            val joiningDate = it.joiningDate
            // 0 means no date: a joiningDate of 0L shows "-", and any other value is formatted by
            // ProjectUtils.getAcademiaFormatLongDate.
            if (joiningDate != 0L) {
                val date = ProjectUtils.getAcademiaFormatLongDate(joiningDate, mContext)
                binding!!.tvDOJ.text = date
            } else {
                binding!!.tvDOJ.text = "-"
            }

            // set date of exit
            val exitDate = it.exitDate
            if (exitDate != 0L) {
                val date = ProjectUtils.getAcademiaFormatLongDate(exitDate, mContext)
                binding!!.tvDOE.text = date
            } else {
                binding!!.tvDOE.text = "-"
            }

            // set remark
            val remark = ProjectUtils.getCorrectedString(it.remark)
            // A remark that the helper returns as an empty string is shown as "-" rather than as
            // an empty field.
            if (!remark.equals("", ignoreCase = true)) {
                binding!!.tvRemark.text = remark
            } else {
                binding!!.tvRemark.text = "-"
            }
        }


        // set toolbar title
        binding!!.includeTB.groupToolbar.title = title.uppercase(Locale.ROOT)
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // set the toolbar color
        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorGroups, binding!!.includeTB.groupToolbar)
        }

        // init translation values
        binding!!.tvCommunityName1.text = getTranslationManager().COMMUNITY_NAME_KEY
        binding!!.tvDOJ1.text = getTranslationManager().DATE_OF_JOINING_KEY
        binding!!.tvDOE1.text = getTranslationManager().DATE_OF_EXIT_KEY
        binding!!.tvRemark1.text = getTranslationManager().REMARKS_KEY

        // click listener to edit the community details
        binding!!.ivEdit.setOnClickListener {
            // Passes on the same objects this screen received, so the edit screen starts from the
            // values shown here.
            val editIntent = Intent(mContext, EditCommunityActivity::class.java)
            editIntent.putExtra("selected_data", myCommunity_dto)
            editIntent.putExtra("community_list", tempCommunityNameIdList)
            startActivity(editIntent)
            overridePendingTransition(
                R.anim.slide_in_bottom,
                R.anim.slide_out_bottom
            )
        }
    }

    override fun onTaskComplete(response: HashMap<String, String>?) {
        // A null response throws here. A missing callFor is treated as a failed request and shows
        // the server error dialog, and any callFor other than the two below is ignored.
        val callFor = response!!["callFor"]
        val returnResponse = response["returnResponse"]

        if (callFor == null) {
            hideProgressDialog()
            showServerErrorDialog()
            return
        }

        when (callFor) {
            "notifications2" -> {
                populateNotificationsList(returnResponse)
            }
            "notificationsCount" -> {
                showNotificationCount(returnResponse)
            }
        }
    }

    // for creating menu
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        // hiding refresh button
        val refreshMenu = menu.findItem(R.id.refresh)
        // Relies on super having added an item with id refresh. Otherwise findItem returns null
        // and this assignment throws.
        refreshMenu.isVisible = false

        return true
    }

    // back arrow and menu actions
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Respond to the action bar's Up/Home button
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
            R.id.dashboardMenu -> {
                // go to dashboard
                val dashboardIntent = Intent(this, DashboardActivity::class.java)
                // NEW_TASK together with CLEAR_TASK removes every activity in the task, so the
                // dashboard becomes the only screen and back does not return here.
                dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(dashboardIntent)
                finish()
            }
            R.id.refresh -> {
                // refresh the page
                firebaseEventLog("REFRESH")
                getNotifications()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        // Handled items also fall through to the base implementation, whose result is returned.
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }

    override fun onResume() {
        super.onResume()
        // Closes without resetting DATA_UPDATE, so MyCommunitiesActivity's onResume can still read
        // the value, switch tabs and reload. This check also runs right after onCreate, so the
        // screen closes at once if the flag is already 0 or 1.
        if (AcademiaApp.DATA_UPDATE == 0 || AcademiaApp.DATA_UPDATE == 1) {
            finish()
        }
    }

}
