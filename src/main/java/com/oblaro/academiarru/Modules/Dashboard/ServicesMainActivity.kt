/*
 * Landing screen of the Services tile, with two rows. My services opens its screen directly.
 * Hostel details first checks the connection, shows a progress dialog and starts the
 * "hostelDetails" server call. The answer comes back through onTaskComplete, which also receives
 * the notification calls shared with BaseActivity. There the first allotment row becomes a
 * HostelDetails_Dto, which is handed to the hostel screen as "selected_data". An empty list or a
 * bad answer ends in a dialog instead.
 */
package com.oblaro.academiarru.Modules.Dashboard

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.oblaro.academiarru.Modules.ServiceAndCommunities.Services.HostelDetails.HostelDetailsActivity
import com.oblaro.academiarru.Modules.ServiceAndCommunities.Services.HostelDetails.HostelDetails_Dto
import com.oblaro.academiarru.Modules.ServiceAndCommunities.Services.MyServices.MyServicesActivity
import com.oblaro.academiarru.Networking.OptimizedServerCallAsyncTask
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.Utils.ConnectionDetector
import com.oblaro.academiarru.Utils.Flags
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.databinding.ServicesMainActivityBinding
import org.json.JSONObject
import java.util.HashMap

/**
 * Landing screen of the Services tile: My services, or the student's hostel details, which are
 * loaded from the server ("hostelDetails") before their screen opens.
 */
class ServicesMainActivity : BaseActivity() {

    /**
     * Nullable but set in onCreate before Initialize, so every later `!!` reads a bound layout.
     */
    private var binding: ServicesMainActivityBinding? = null
    private val TAG = "ServicesMainActivity"
    private var mContext: Context? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ServicesMainActivityBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        ProjectUtils.showLog(TAG, "onCreate")
        mContext = this
        // Must follow setContentView, since Initialize reads binding and sets the toolbar as the
        // action bar.
        Initialize()
        firebaseEventLog("SERVICES")
    }

    private fun Initialize() {
        binding!!.includeTB.groupToolbar.title = translationManager.SERVICES_KEY.uppercase()
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        if (supportActionBar != null) supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The Services colour is applied only when Flags.COLOR_FLAG is on; otherwise the toolbar
        // keeps its theme colour.
        if (Flags.COLOR_FLAG) setScreenThemeColor(R.color.colorServices, binding!!.includeTB.groupToolbar)

        binding!!.tvMyServices.text = translationManager.MY_SERVICES_KEY
        binding!!.tvHostelDetails.text = translationManager.HOSTEL_DETAILS_KEY

        binding!!.llMyServices.setOnClickListener {
            startActivity(Intent(this, MyServicesActivity::class.java))
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }
        // Offline, only a toast is shown and no progress dialog is opened, so nothing waits for
        // onTaskComplete to hide it.
        binding!!.llHostelDetails.setOnClickListener {
            if (ConnectionDetector.isConnectingToInternet(this)) {
                showProgressDialog(this)
                OptimizedServerCallAsyncTask(this, this, "hostelDetails").execute()
            } else {
                ProjectUtils.showLong(this, "Please Check Your Internet Connection!")
            }
        }
    }

    /**
     * Receives every server result for this screen, keyed by "callFor". A result without "callFor"
     * is treated as a failed call: the progress dialog is hidden and the server error dialog
     * shown.
     */
    override fun onTaskComplete(result: HashMap<String, String>) {
        val callFor = result["callFor"]
        val returnResponse = result["returnResponse"]
        if (callFor == null) {
            hideProgressDialog()
            showServerErrorDialog()
            return
        }
        // Notification results leave the progress dialog alone, and any other callFor value is
        // ignored.
        when (callFor) {
            "notifications2" -> populateNotificationsList(returnResponse)
            "notificationsCount" -> showNotificationCount(returnResponse)
            "hostelDetails" -> {
                // Hidden before parsing, so each exit below (no allotment, success or exception)
                // leaves without the dialog.
                hideProgressDialog()
                try {
                    // The student's allotments, the current one first; none means no hostel.
                    val rows = JSONObject(returnResponse.toString()).getJSONArray("whatever")
                    if (rows.length() == 0) {
                        showAlertDialog(this, translationManager.INFORMATION_TITLE_KEY, getString(R.string.hostel_not_allotted))
                        return
                    }
                    // Only the first row is read. optString gives "" for a missing key, so an
                    // absent field shows empty instead of failing the parse.
                    val row = rows.getJSONObject(0)
                    val dto = HostelDetails_Dto(
                        row.optString("hostelCode"), row.optString("hostelName"), row.optString("buildingCode"),
                        row.optString("buildingName"), row.optString("floorNo"), row.optString("roomNo"),
                        row.optString("roomType"), row.optString("allotmentDate"), row.optString("allottedBy"),
                        row.optString("status"), row.optString("bedNo"), row.optString("checkInDate"),
                        row.optString("checkOutDate"), row.optString("checkInRemark"), row.optString("documentId"),
                        row.optString("encryptedDocId")
                    )
                    val intent = Intent(this, HostelDetailsActivity::class.java)
                    intent.putExtra("selected_data", dto)
                    startActivity(intent)
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                } catch (e: Exception) {
                    ProjectUtils.showLog(TAG, "" + e.message)
                    showServerErrorDialog()
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // This screen has nothing to reload, so the shared menu's refresh item is hidden.
        menu.findItem(R.id.refresh).isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The dashboard menu item also just goes back, returning to the screen that opened
            // this one.
            android.R.id.home, R.id.dashboardMenu -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // The slide-in-left and slide-out-right pair reverses the slide-right and slide-left used
        // when this screen opens its sub-screens.
        super.onBackPressed()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }
}
