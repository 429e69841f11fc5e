/*
 * Loads the student's drive documents and shows them in a DriveDocumentFragment. onCreate sets up
 * the toolbar, then populateContents starts the "academiaDriveDocuments" call behind a progress
 * dialog. onTaskComplete routes each answer by its "callFor" value: documents, notification count,
 * or notification list. The documents are parsed into DriveFile_Dto items and passed to a new
 * fragment through its arguments. Refresh repeats both the notification and document loads.
 */
package com.oblaro.academiarru.Modules.Dashboard

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import com.oblaro.academiarru.Modules.AcademiaDrive.Fragments.DriveDocumentFragment
import com.oblaro.academiarru.Modules.AcademiaDrive.Models.DriveFile_Dto
import com.oblaro.academiarru.Networking.OptimizedServerCallAsyncTask
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.Utils.ConnectionDetector
import com.oblaro.academiarru.Utils.Flags
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.databinding.DriveMainActivityBinding
import java.util.HashMap
import java.util.Locale
import org.json.JSONObject

/**
 * The drive (the dashboard's drive tile): loads the student's drive documents from the server and
 * shows them in DriveDocumentFragment, which downloads the tapped one.
 */
class DriveMainActivity : BaseActivity() {

    /**
     * Set in onCreate before any other use, which the !! accesses depend on.
     */
    private var binding: DriveMainActivityBinding? = null
    private val TAG = "DriveMainActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DriveMainActivityBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        ProjectUtils.showLog(TAG, "onCreate")

        // Locale.ROOT keeps the upper-casing the same whatever the device language.
        binding!!.includeTB.groupToolbar.setTitle(translationManager.ACADEMIA_DRIVE_KEY.uppercase(Locale.ROOT))
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        if (supportActionBar != null) supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The drive colour is applied to the toolbar only when COLOR_FLAG is on.
        if (Flags.COLOR_FLAG) setScreenThemeColor(R.color.colorDrive, binding!!.includeTB.groupToolbar)
        populateContents()
    }

    private fun populateContents() {
        // When offline, no call or progress dialog starts. The message shows, and any fragment
        // already on screen stays.
        if (ConnectionDetector.isConnectingToInternet(this)) {
            showProgressDialog(this)
            OptimizedServerCallAsyncTask(this, this, "academiaDriveDocuments").execute()
        } else ProjectUtils.showLong(this, "Please Check Your Internet Connection!")
    }

    override fun onTaskComplete(result: HashMap<String?, String?>?) {
        // The answer text for whichever call finished. Which call it was is read from "callFor"
        // below.
        val returnResponse = result!!["returnResponse"]
        when (result["callFor"]) {
            "academiaDriveDocuments" -> {
                hideProgressDialog()
                val documentList = ArrayList<DriveFile_Dto>()
                try {
                    // getJSONArray throws when "whatever" is missing or not an array. The catch
                    // below turns that into an empty list.
                    val whatever = JSONObject(returnResponse).getJSONArray("whatever")
                    for (i in 0 until whatever.length()) {
                        val document = whatever.getJSONObject(i)
                        // optInt gives 0 and optString gives "" for missing fields, so an
                        // incomplete entry still becomes a document.
                        documentList.add(DriveFile_Dto(document.optInt("id"), document.optString("imageName"),
                            document.optString("fileType"), document.optString("path")))
                    }
                } catch (e: Exception) {
                    // An unreadable answer shows the drive's empty state.
                    documentList.clear()
                    // Prefixing "" turns a null message into the text "null" instead of passing
                    // null.
                    ProjectUtils.showLog(TAG, "" + e.message)
                }
                // This also runs after a failure, so the fragment always receives a list, possibly
                // empty.
                showDocuments(documentList)
            }
            "notificationsCount" -> showNotificationCount(returnResponse)
            "notifications2" -> populateNotificationsList(returnResponse)
            // An answer without "callFor" is treated as a server failure: the progress dialog
            // closes and the error dialog shows.
            null -> {
                hideProgressDialog()
                showServerErrorDialog()
            }
        }
    }

    /** Shows the documents in a new DriveDocumentFragment, which replaces the one shown before. */
    private fun showDocuments(documentList: ArrayList<DriveFile_Dto>) {
        // A new fragment each time, so a refresh replaces the old list instead of merging with it.
        val fragment = DriveDocumentFragment()
        val args = Bundle()
        // The list travels as a Serializable argument under "DocumentList".
        args.putSerializable("DocumentList", documentList)
        fragment.arguments = args
        // The answer may come after the screen was stopped; the list is loaded again on refresh.
        supportFragmentManager.beginTransaction().replace(R.id.driveContainer, fragment).commitAllowingStateLoss()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.refresh -> {
                // Refresh logs the event, then reloads notifications and documents.
                firebaseEventLog("REFRESH")
                getNotifications()
                populateContents()
            }
            R.id.dashboardMenu -> {
                // NEW_TASK together with CLEAR_TASK leaves the dashboard as the only screen in the
                // task.
                val intent = Intent(this, DashboardActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        // Reached only for handled items. Any other item falls through to the base class.
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Plays the slide-back animation after the system back handling.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }
}
