/*
 * Loads the student's committees from the server and lists them. onCreate sets up the view and
 * toolbar, then populateContents starts a call tagged committeeList. The answer returns through
 * onTaskComplete, which branches on the callFor tag, parses the JSON into MyCommittee_Dto rows and
 * attaches a fresh MyCommitteesAdapter. showList links that parse to the row-click handler, which
 * passes the tapped committee on, and the refresh menu item reruns the same call.
 */
package com.oblaro.academiarru.Modules.ServiceAndCommunities.Groups.MyCommittees

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.oblaro.academiarru.Interfaces.OnItemClickListener
import com.oblaro.academiarru.Modules.Dashboard.DashboardActivity
import com.oblaro.academiarru.Modules.ServiceAndCommunities.Groups.MyCommittees.Adapters.MyCommitteesAdapter
import com.oblaro.academiarru.Modules.ServiceAndCommunities.Groups.MyCommittees.Models.MyCommittee_Dto
import com.oblaro.academiarru.Networking.OptimizedServerCallAsyncTask
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.Utils.ConnectionDetector
import com.oblaro.academiarru.Utils.Flags
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.databinding.MyCommitteesActivityBinding
import org.json.JSONObject
import java.util.HashMap
import java.util.Locale

/**
 * The student's committees from the server; a row opens MyCommitteeDetailActivity.
 */
class MyCommitteesActivity : BaseActivity() {

    private lateinit var binding: MyCommitteesActivityBinding
    /**
     * Replaced by each successful parse. The click handler reads it at tap time, and it is the
     * same list object the adapter shows, so positions line up.
     */
    private var showList: ArrayList<MyCommittee_Dto> = ArrayList()
    private val TAG = "MyCommitteesActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MyCommitteesActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Locale.ROOT keeps the upper-casing independent of the device language.
        binding.includeTB.groupToolbar.title = translationManager.MY_COMMITTEES_KEY.uppercase(Locale.ROOT)
        setSupportActionBar(binding.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (Flags.COLOR_FLAG) setScreenThemeColor(R.color.colorGroups, binding.includeTB.groupToolbar)
        binding.includeRV.recyclerView.layoutManager = LinearLayoutManager(this)
        populateContents()
        firebaseEventLog("MY_COMMITTEES")
    }

    private fun populateContents() {
        // When offline, only a message is shown: there is no progress dialog and no call, and
        // whatever list is on screen stays.
        if (ConnectionDetector.isConnectingToInternet(this)) {
            showProgressDialog(this)
            OptimizedServerCallAsyncTask(this, this, "committeeList").execute()
        } else {
            ProjectUtils.showLong(this, "Please Check Your Internet Connection!")
        }
    }

    override fun onTaskComplete(result: HashMap<String, String>?) {
        val callFor = result!!["callFor"]
        val response = result["returnResponse"]
        when (callFor) {
            // A missing callFor is handled as a failed call: the progress dialog is closed and the
            // server error dialog shown.
            null -> {
                hideProgressDialog()
                showServerErrorDialog()
            }
            "committeeList" -> {
                hideProgressDialog()
                try {
                    // A null response becomes the text "null", which JSONObject rejects. That case
                    // and a missing whatever array both land in the catch and show the empty
                    // state.
                    val rows = JSONObject(response.toString()).getJSONArray("whatever")
                    val list = ArrayList<MyCommittee_Dto>()
                    for (i in 0 until rows.length()) {
                        val row = rows.getJSONObject(i)
                        val locations = ArrayList<String>()
                        val locationArray = row.optJSONArray("academyLocations")
                        // A missing academyLocations array gives a count of zero, so the loop is
                        // skipped and the committee gets an empty location list.
                        for (j in 0 until (locationArray?.length() ?: 0)) {
                            locations.add(locationArray!!.optJSONObject(j).optString("value"))
                        }
                        // The opt getters fall back instead of throwing when a key is missing: 0
                        // for the id and both dates, and an empty string for the texts.
                        list.add(MyCommittee_Dto(row.optInt("id"), row.optString("committeeName"),
                                row.optString("committeeCoordinatorName"), row.optString("committeeCode"),
                                row.optString("description"), row.optLong("validFromDate"), row.optLong("validTillDate"), locations))
                    }
                    showList = list
                    // With zero rows the empty state shows, yet the empty adapter is still
                    // attached below.
                    checkEmpty(list.isEmpty())
                    val adapter = MyCommitteesAdapter(this, list)
                    adapter.setOnItemClickListener(object : OnItemClickListener {
                        override fun onItemClick(view: View?, position: Int) {
                            val intent = Intent(this@MyCommitteesActivity, MyCommitteeDetailActivity::class.java)
                            // The tapped committee reaches the detail screen under the key
                            // selected_data.
                            intent.putExtra("selected_data", showList[position])
                            startActivity(intent)
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                        }
                    })
                    binding.includeRV.recyclerView.adapter = adapter
                } catch (e: Exception) {
                    // Any parse failure discards the whole answer: it is logged and the empty
                    // state shown, while an adapter attached earlier stays on the now invisible
                    // list.
                    ProjectUtils.showLog(TAG, "" + e.message)
                    checkEmpty(true)
                }
            }
            "notifications2" -> populateNotificationsList(response)
            "notificationsCount" -> showNotificationCount(response)
        }
    }

    /**
     * INVISIBLE, unlike GONE, keeps each view's space in the layout; the empty title is set only
     * when that view shows.
     */
    private fun checkEmpty(empty: Boolean) {
        binding.includeRV.recyclerView.visibility = if (empty) View.INVISIBLE else View.VISIBLE
        binding.includeRV.superStateView.visibility = if (empty) View.VISIBLE else View.INVISIBLE
        if (empty) binding.includeRV.superStateView.setTitleText(getString(R.string.no_committees))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            R.id.dashboardMenu -> {
                val intent = Intent(this, DashboardActivity::class.java)
                // NEW_TASK together with CLEAR_TASK empties the back stack, so back from the
                // dashboard does not return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
                return true
            }
            // Refresh logs its event, fetches the notifications again and reruns the committee
            // call, which replaces the adapter when its answer arrives.
            R.id.refresh -> {
                firebaseEventLog("REFRESH")
                getNotifications()
                populateContents()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }
}
