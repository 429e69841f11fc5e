/*
 * Shows one service taken from the "selected_data" intent extra and fills the value views from its
 * getters. It then asks the server, with call tag "feePlan", for the fee plan rules.
 * onTaskComplete shows the value of the rule whose id matches the service's rule id. The edit icon
 * shows only when the "isOptout" extra is true, and it opens EditServiceActivity with the same
 * service. On resume the activity closes itself when AcademiaApp.DATA_UPDATE is 0 or 1.
 */
package com.oblaro.academiarru.Modules.ServiceAndCommunities.Services.MyServices

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import com.oblaro.academiarru.Helpers.AcademiaApp
import com.oblaro.academiarru.Modules.Dashboard.DashboardActivity
import com.oblaro.academiarru.Modules.ServiceAndCommunities.Services.MyServices.Models.MyService_Dto
import com.oblaro.academiarru.Networking.OptimizedServerCallAsyncTask
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.Utils.ConnectionDetector
import com.oblaro.academiarru.Utils.Flags
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.databinding.ServiceDetailActivityBinding

import java.util.HashMap
import java.util.Locale

import org.json.JSONObject

class ServiceDetailActivity : BaseActivity() {
    lateinit var binding: ServiceDetailActivityBinding
    /**
     * Read from the "selected_data" extra in Initialize, and passed unchanged to
     * EditServiceActivity.
     */
    var myService_dto: MyService_Dto? = null
    /**
     * Used as the toolbar title. It is replaced by the service name when a service is present.
     */
    var title: String = "Service Details"
    /**
     * Overwritten in Initialize, where a missing "isOptout" extra gives false and so hides the
     * edit icon.
     */
    var isOptOut: Boolean = true
    private var mContext: Context? = null
    private val TAG = "ServiceDetailActivity"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ServiceDetailActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ProjectUtils.showLog(TAG, "onCreate")
        mContext = this@ServiceDetailActivity
        Initialize()

        firebaseEventLog("MY_SERVICES_VIEW")
    }

    private fun Initialize() {

        myService_dto = intent.getSerializableExtra("selected_data") as MyService_Dto

        isOptOut = intent.getBooleanExtra("isOptout", false)
        if (isOptOut) {
            binding.ivEdit.visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the icon's space in the layout, so the views around it do not move.
            binding.ivEdit.visibility = View.INVISIBLE
        }

        if (myService_dto != null) {
            title = myService_dto!!.getServiceName()
            binding.tvServiceName.setText(title)
            binding.tvStartDate.setText(
                ProjectUtils.getAcademiaFormatLongDate(
                    myService_dto!!.getStartDate(), mContext!!
                )
            )
            binding.tvEndDate.setText(
                ProjectUtils.getAcademiaFormatLongDate(
                    myService_dto!!.getEndDate(), mContext!!
                )
            )
            binding.tvFeePlan.setText(ProjectUtils.getCorrectedString(myService_dto!!.getFeePlan()))
            binding.tvFeePlanStage.setText(
                ProjectUtils.getCorrectedString(
                    myService_dto!!.getFeePlanRuleStage()
                )
            )
            binding.tvAmount.setText(myService_dto!!.getAmountToBePaid().toString())
            val remark = ProjectUtils.getCorrectedString(myService_dto!!.getRemark())
            // An empty remark is shown as "-".
            if (!remark.equals("", ignoreCase = true)) {
                binding.tvRemark.setText(remark)
            } else {
                binding.tvRemark.setText("-")
            }

            // Without a connection the user gets a message instead, and the fee plan rule view is
            // left unfilled.
            if (ConnectionDetector.isConnectingToInternet(mContext!!)) {
                val feePlanId = myService_dto!!.getFeePlanId().toString()
                // The dialog opened here is closed in onTaskComplete, in the "feePlan" branch or
                // the branch for a missing callFor.
                showProgressDialog(mContext!!)
                // The "feePlan" tag comes back as callFor in onTaskComplete. The fee plan id is
                // sent as a string.
                OptimizedServerCallAsyncTask(mContext!!, this, "feePlan").execute(feePlanId)
            } else {
                ProjectUtils.showLong(mContext!!, "Please Check Your Internet Connection!")
            }
        }

        // Runs after the service block so that the toolbar shows the service name rather than the
        // default.
        binding.includeTB.groupToolbar.title = title.uppercase(Locale.ROOT)
        setSupportActionBar(binding.includeTB.groupToolbar)

        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorServices, binding.includeTB.groupToolbar)
        }

        // These are the caption views beside each value, filled from translationManager.
        binding.tvServiceName1.setText(translationManager.SERVICE_NAME_KEY)
        binding.tvStartDate1.setText(translationManager.START_DATE_KEY)
        binding.tvEndDate1.setText(translationManager.END_DATE_KEY)
        binding.tvFeePlan1.setText(translationManager.FEE_PLAN_KEY)
        binding.tvFeePlanRule1.setText(translationManager.FEE_PLAN_RULE_KEY)
        binding.tvFeePlanStage1.setText(translationManager.FEE_PLAN_STAGE_KEY)
        binding.tvAmount1.setText(translationManager.AMOUNT_KEY)
        binding.tvRemark1.setText(translationManager.REMARKS_KEY)

        // This activity stays open under the edit screen. The DATA_UPDATE check in onResume
        // decides whether it closes on return.
        binding.ivEdit.setOnClickListener { view ->
            val intent = Intent(mContext, EditServiceActivity::class.java)
            intent.putExtra("selected_data", myService_dto)
            startActivity(intent)
        }
    }

    override fun onTaskComplete(response: HashMap<String, String>) {
        val callFor = response["callFor"]
        val responseData = response["returnResponse"]
        if (callFor == null) {
            hideProgressDialog()
            showServerErrorDialog()
            return
        }

        when (callFor) {
            "notifications2" -> {
                populateNotificationsList(responseData)
            }
            "notificationsCount" -> {
                showNotificationCount(responseData)
            }
            "feePlan" -> {
                // Closed before parsing, so the dialog also goes away when the JSON fails to
                // parse.
                hideProgressDialog()
                try {
                    val jResponse = JSONObject(responseData.toString())
                    // The array under "whatever" is searched for the first entry whose "id" equals
                    // the service's fee plan rule id. For example, entries {id 3, value "A"} and
                    // {id 7, value "B"} with rule id 7 show "B". If no entry matches,
                    // tvFeePlanRule is left unchanged, and any parse error is caught below.
                    val jArray = jResponse.getJSONArray("whatever")
                    val feePlanRuleId = myService_dto!!.getFeePlanRuleId()
                    for (i in 0 until jArray.length()) {
                        val jObject = jArray.optJSONObject(i)
                        // optInt gives 0 when the entry has no "id".
                        val id = jObject.optInt("id")
                        if (id == feePlanRuleId) {
                            val value = jObject.optString("value")
                            binding.tvFeePlanRule.setText(value)
                            break
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // Looks up R.id.refresh in the menu built by the superclass call and hides it on this
        // screen.
        menu.findItem(R.id.refresh).isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
            R.id.dashboardMenu -> {
                val intent = Intent(this@ServiceDetailActivity, DashboardActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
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

    override fun onResume() {
        super.onResume()
        // The flag is left set so MyServicesActivity, resumed after this one closes, can act on it
        // and reset it.
        if (AcademiaApp.DATA_UPDATE == 0 || AcademiaApp.DATA_UPDATE == 1) {
            finish()
        }

    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Slides to the right on exit, the same way as on the services list.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }
}
