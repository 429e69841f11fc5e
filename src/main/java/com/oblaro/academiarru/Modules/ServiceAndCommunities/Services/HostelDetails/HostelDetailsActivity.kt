/*
 * Shows one hostel allotment record passed in through the intent and, when that record carries a
 * document id, fetches the details of its attached document and lets the user download it.
 * onCreate calls Initialize once; Initialize sets up the toolbar, reads the record and hands it to
 * setData, which fills the value fields and may start an OptimizedServerCallAsyncTask tagged
 * "hostelDetailsDoc". The result returns through onTaskComplete, which shows the attachment row
 * and wires a click that leads to callAPIWithPermission, a second task tagged
 * "hostelDetailsDocDownload" whose result is handled in the same callback. documentId,
 * encryptedDocId and documentName are kept as fields because they are set during the first call
 * and read later by the download and its result handling.
 */
package com.oblaro.academiarru.Modules.ServiceAndCommunities.Services.HostelDetails

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View.GONE
import android.view.View.VISIBLE
import com.oblaro.academiarru.Helpers.ScopedStorageHelper
import com.oblaro.academiarru.Modules.Dashboard.DashboardActivity
import com.oblaro.academiarru.Networking.OptimizedServerCallAsyncTask
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.Utils.ConnectionDetector.isConnectingToInternet
import com.oblaro.academiarru.Utils.Flags
import com.oblaro.academiarru.Utils.PDFActivity2
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.Utils.ProjectUtils.getCorrectedString
import com.oblaro.academiarru.Utils.ProjectUtils.getDateFormat5
import com.oblaro.academiarru.Utils.ProjectUtils.showDocIcon
import com.oblaro.academiarru.Utils.ProjectUtils.showLong
import com.oblaro.academiarru.databinding.HostelDetailsActivityBinding
import java.io.File
import java.util.HashMap
import java.util.Locale
import org.apache.commons.io.FilenameUtils
import org.json.JSONObject

class HostelDetailsActivity : BaseActivity() {
    /**
     * Assigned in onCreate and then read with !! everywhere, so no method that touches it may run
     * before onCreate.
     */
    var binding: HostelDetailsActivityBinding? = null
    private var mContext: Context? = null
    var hostelDetails_dto: HostelDetails_Dto? = null
    /**
     * Filled by setData from the record; an empty value means the record has no attachment and no
     * document request is made.
     */
    var documentId = ""
    var encryptedDocId = ""
    /**
     * File name taken from the last path segment of the document path; it is sent with the
     * download request and gives the extension that decides how a downloaded file is opened.
     */
    var documentName = ""
    private val TAG = "HostelDetailsActivity"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = HostelDetailsActivityBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        ProjectUtils.showLog(TAG, "onCreate Start")
        mContext = this@HostelDetailsActivity
        // Must come after setContentView, because Initialize writes straight into the inflated
        // views.
        Initialize()
        firebaseEventLog("HOSTEL_DETAILS_VIEW")
    }

    private fun Initialize() {
        binding!!.includeTB.groupToolbar.title = translationManager.HOSTEL_DETAILS_KEY.uppercase(Locale.ROOT)
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorServices, binding!!.includeTB.groupToolbar)
        }

        // The caller must put a HostelDetails_Dto under "selected_data"; the cast has no fallback
        // for a missing or different extra.
        hostelDetails_dto = intent.getSerializableExtra("selected_data") as HostelDetails_Dto
        // Runs before the label texts are set, and it can already start the network request for
        // the attachment.
        setData(hostelDetails_dto!!)

        binding!!.tvHostelCode1.text = translationManager.HOSTEL_CODE_NAME_KEY
        binding!!.tvBuildingCode1.text = translationManager.BUILDING_CODE_NAME_KEY
        binding!!.tvFloorNo1.text = translationManager.FLOOR_NO_KEY
        binding!!.tvRoomNo1.text = translationManager.ROOM_NO_KEY
        binding!!.tvRoomType1.text = translationManager.ROOM_TYPE_KEY
        binding!!.tvAllotmentdate1.text = translationManager.ALLOTMENT_DATE_KEY
        binding!!.tvAllotedBy1.text = translationManager.ALLOTTED_BY_KEY
        binding!!.tvStatus1.text = translationManager.STATUS_KEY
        binding!!.tvCheckinDate1.text = translationManager.CHECK_IN_KEY
        binding!!.tvCheckOutDate1.text = translationManager.CHECK_OUT_DATE_KEY
        binding!!.tvBedNo1.text = translationManager.BED_NO_KEY
        binding!!.tvRemark1.text = translationManager.REMARK_KEY
    }

    /**
     * Every value field follows the same rule: an empty corrected string shows "-" instead of a
     * blank.
     */
    private fun setData(hostelDetails_dto: HostelDetails_Dto) {
        val strHostelCode = getCorrectedString(hostelDetails_dto.hostelCode)
        val strHostelName = getCorrectedString(hostelDetails_dto.hostelName)
        // Code and name are joined when both are present, for example code "H1" and name "Block A"
        // give "H1/Block A"; if only one is present it is shown alone, and if neither is, "-" is
        // shown.
        if (!strHostelCode.equals("", ignoreCase = true) && !strHostelName.equals("", ignoreCase = true)) {
            binding!!.tvHostelCode.text = "$strHostelCode/$strHostelName"
        } else if (!strHostelCode.equals("", ignoreCase = true)) {
            binding!!.tvHostelCode.text = strHostelCode
        } else if (!strHostelName.equals("", ignoreCase = true)) {
            binding!!.tvHostelCode.text = strHostelName
        } else {
            binding!!.tvHostelCode.text = "-"
        }
        val strBuildingCode = getCorrectedString(hostelDetails_dto.buildingCode)
        val strBuildingName = getCorrectedString(hostelDetails_dto.buildingName)
        // Same joining rule as the hostel code, applied to building code and name.
        if (!strBuildingCode.equals("", ignoreCase = true) && !strBuildingName.equals("", ignoreCase = true)) {
            binding!!.tvBuildingCode.text = "$strBuildingCode/$strBuildingName"
        } else if (!strBuildingCode.equals("", ignoreCase = true)) {
            binding!!.tvBuildingCode.text = strBuildingCode
        } else if (!strBuildingName.equals("", ignoreCase = true)) {
            binding!!.tvBuildingCode.text = strBuildingName
        } else {
            binding!!.tvBuildingCode.text = "-"
        }
        val strFloorNo = getCorrectedString(hostelDetails_dto.floorNo)
        if (!strFloorNo.equals("", ignoreCase = true)) {
            binding!!.tvFloorNo.text = strFloorNo
        } else {
            binding!!.tvFloorNo.text = "-"
        }
        val strRoomNo = getCorrectedString(hostelDetails_dto.roomNo)
        if (!strRoomNo.equals("", ignoreCase = true)) {
            binding!!.tvRoomNo.text = strRoomNo
        } else {
            binding!!.tvRoomNo.text = "-"
        }
        val strRoomType = getCorrectedString(hostelDetails_dto.roomType)
        if (!strRoomType.equals("", ignoreCase = true)) {
            binding!!.tvRoomType.text = strRoomType
        } else {
            binding!!.tvRoomType.text = "-"
        }
        val strAllotmentdate = getCorrectedString(hostelDetails_dto.allotmentDate)
        // The date is reformatted before the empty check, but the formatted value is only
        // displayed when the raw string is not empty.
        val allotmentdate = getDateFormat5(strAllotmentdate)
        if (!strAllotmentdate.equals("", ignoreCase = true)) {
            binding!!.tvAllotmentdate.text = allotmentdate
        } else {
            binding!!.tvAllotmentdate.text = "-"
        }
        val strAllotedBy = getCorrectedString(hostelDetails_dto.allottedBy)
        if (!strAllotedBy.equals("", ignoreCase = true)) {
            binding!!.tvAllotedBy.text = strAllotedBy
        } else {
            binding!!.tvAllotedBy.text = "-"
        }
        val strStatus = getCorrectedString(hostelDetails_dto.status)
        if (!strStatus.equals("", ignoreCase = true)) {
            binding!!.tvStatus.text = strStatus
        } else {
            binding!!.tvStatus.text = "-"
        }
        val strBedNo = getCorrectedString(hostelDetails_dto.bedNo)
        if (!strBedNo.equals("", ignoreCase = true)) {
            binding!!.tvBedNo.text = strBedNo
        } else {
            binding!!.tvBedNo.text = "-"
        }

        val strCheckinDate = getCorrectedString(hostelDetails_dto.checkInDate)
        val checkinDate = getDateFormat5(strCheckinDate)
        if (!strCheckinDate.equals("", ignoreCase = true)) {
            binding!!.tvCheckinDate.text = checkinDate
        } else {
            binding!!.tvCheckinDate.text = "-"
        }
        val strCheckOutDate = getCorrectedString(hostelDetails_dto.checkOutDate)
        val checkOutDate = getDateFormat5(strCheckOutDate)
        if (!strCheckOutDate.equals("", ignoreCase = true)) {
            binding!!.tvCheckOutDate.text = checkOutDate
        } else {
            binding!!.tvCheckOutDate.text = "-"
        }
        val strRemark = getCorrectedString(hostelDetails_dto.checkInRemark)
        if (!strRemark.equals("", ignoreCase = true)) {
            binding!!.tvRemark.text = strRemark
        } else {
            binding!!.tvRemark.text = "-"
        }

        // Both ids are kept: the plain id fetches the attachment details, and the encrypted id is
        // what the later download request sends.
        documentId = getCorrectedString(hostelDetails_dto.documentId)
        encryptedDocId = getCorrectedString(hostelDetails_dto.encryptedDocId)
        // Without a document id, the attachment row is left in whatever state the layout gives it,
        // and no progress dialog is shown.
        if (!documentId.equals("", ignoreCase = true)) {
            if (isConnectingToInternet(mContext)) {
                // The progress dialog stays up until onTaskComplete receives the
                // "hostelDetailsDoc" result and hides it.
                showProgressDialog(mContext!!)
                OptimizedServerCallAsyncTask(mContext!!, this, "hostelDetailsDoc").execute(documentId)
            } else {
                // Offline, the user only gets a toast; the attachment is not fetched and is not
                // retried later.
                showLong(mContext, "Please Check Your Internet Connection!")
            }
        }
    }

    /**
     * Every server task started here, and the notification calls, report back through this one
     * method, and the callFor tag picks the branch.
     */
    override fun onTaskComplete(response: HashMap<String, String>) {
        val callFor = response["callFor"]
        val returnResponse = response["returnResponse"]

        // A response with no tag cannot be routed, so it is treated as a server error after the
        // progress dialog is closed.
        if (callFor == null) {
            hideProgressDialog()
            showServerErrorDialog()
            return
        }

        when (callFor) {
            "notifications2" -> populateNotificationsList(returnResponse)
            "notificationsCount" -> showNotificationCount(returnResponse)
            "hostelDetailsDoc" -> {
                hideProgressDialog()
                try {
                    // The row is shown before parsing; if parsing throws, the catch block hides it
                    // again, so a bad response never leaves a half-filled row.
                    binding!!.llAttachment.visibility = VISIBLE
                    val jsonObject = JSONObject(returnResponse.toString())
                    val attachment = getCorrectedString(jsonObject.optString("name"))
                    binding!!.tvAttachment.text = attachment

                    val docPath = getCorrectedString(jsonObject.optString("path"))
                    binding!!.ivAttachment.setImageResource(showDocIcon(docPath))

                    // For a path "docs/12/plan.pdf", documentName becomes "plan.pdf"; a path with
                    // no slash makes lastIndexOf return -1, so the whole path is kept.
                    if (!docPath.equals("", ignoreCase = true)) {
                        documentName = docPath.substring(docPath.lastIndexOf("/") + 1)
                    }

                    binding!!.rlAttachment.setOnClickListener {
                        // On Android 10 and later the download starts with no storage permission
                        // check.
                        if (ProjectUtils.hasAndroid10()) {
                            callAPIWithPermission()
                        } else {
                            // The check uses request code 100, the same code that
                            // onRequestPermissionsResult handles. If it returns false, nothing
                            // happens here; the download can still start from the permission
                            // result.
                            if (ProjectUtils.hasPermissionInManifest(
                                    this,
                                    100,
                                    ScopedStorageHelper.permission3
                                )
                            ) {
                                callAPIWithPermission()
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    binding!!.llAttachment.visibility = GONE
                }
            }

            "hostelDetailsDocDownload" -> {
                hideProgressDialog()
                try {
                    val jsonObject = JSONObject(returnResponse.toString())
                    val downloaded = jsonObject.optBoolean("downloaded")
                    val msg = jsonObject.optString("message")
                    val path = jsonObject.optString("path")
                    // For "plan.pdf" this gives "PDF"; an empty documentName gives an empty
                    // extension, which takes the non-PDF branch below.
                    val extension = FilenameUtils.getExtension(documentName).uppercase(Locale.ROOT)

                    if (downloaded) {
                        // On Android 10 and later a successful download only shows the server
                        // message and does not open the file.
                        if (ProjectUtils.hasAndroid10()) {
                            showAlertDialog(mContext, getString(R.string.app_name), msg)
                        } else {
                            // PDFs open in the app's own viewer along with the document id and the
                            // colour; any other type is handed to openFile with the returned path.
                            if (extension.equals("pdf", ignoreCase = true)) {
                                val intent = Intent(mContext, PDFActivity2::class.java)
                                intent.putExtra("filePath", path)
                                intent.putExtra("folderName", "Hostel Details")
                                intent.putExtra("screenName", translationManager.HOSTEL_DETAILS_KEY)
                                intent.putExtra("idForDocument", documentId)
                                intent.putExtra("headerColor", R.color.colorServices)
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                                startActivity(intent)
                            } else {
                                showLong(mContext, msg)
                                openFile(File(path), this)
                            }
                        }
                    } else {
                        // downloaded being false, or missing from the JSON, counts as not found
                        // and shows the server's message.
                        firebaseEventLog("NOT_FOUND_HOSTEL_DETAILS_ATTACHMENT")
                        showLong(mContext, msg)
                    }
                } catch (e: Exception) {
                    // A reply that cannot be parsed is logged under the same not-found event as a
                    // failed download, but shows the generic server error dialog instead.
                    e.printStackTrace()
                    firebaseEventLog("NOT_FOUND_HOSTEL_DETAILS_ATTACHMENT")
                    showServerErrorDialog()
                }
            }
        }
    }

    /**
     * Sends the encrypted id, the file name and the folder label "Hostel Details" as task
     * parameters; the reply comes back in onTaskComplete under "hostelDetailsDocDownload".
     */
    private fun callAPIWithPermission() {
        if (isConnectingToInternet(mContext)) {
            showProgressDialog(mContext)
            OptimizedServerCallAsyncTask(mContext!!, this, "hostelDetailsDocDownload").execute(
                encryptedDocId, documentName, "Hostel Details"
            )
            // The event is logged only when a request is actually sent, not when the device is
            // offline.
            firebaseEventLog("HOSTEL_DETAILS_ATTACHMENT")
        } else {
            showLong(mContext, "Please Check Your Internet Connection!")
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only code 100 belongs to the attachment flow; other request codes get just the
        // superclass handling.
        if (requestCode == 100) {
            var allowed = false
            // An empty result array, as happens when the request is interrupted, is treated as
            // denied.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                allowed = true
            } else {
                // On denial the dialog's first button runs the permission check again and, if it
                // passes, starts the download; the second button just closes the dialog.
                ProjectUtils.showDialog(mContext,
                    getString(R.string.app_name),
                    getString(R.string.allow_all_permissions),
                    DialogInterface.OnClickListener { dialog, which ->
                        dialog.dismiss()
                        if (ProjectUtils.hasPermissionInManifest(this@HostelDetailsActivity, 100, ScopedStorageHelper.permission3)) {
                            callAPIWithPermission()
                        }
                    },
                    DialogInterface.OnClickListener { dialog, which ->
                        dialog.dismiss()
                    },
                    false)
            }

            if (allowed) {
                callAPIWithPermission()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // The refresh item is hidden on this screen, so the refresh branch in
        // onOptionsItemSelected cannot be reached from the menu shown here.
        menu.findItem(R.id.refresh).isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.dashboardMenu -> {
                val dashboardIntent = Intent(this, DashboardActivity::class.java)
                // CLEAR_TASK together with NEW_TASK removes the whole back stack, so the dashboard
                // becomes the only activity, and finish closes this one as well.
                dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(dashboardIntent)
                finish()
            }
            R.id.refresh -> {
                firebaseEventLog("REFRESH")
                getNotifications()
            }
        }
        // Handled items still go on to the superclass, so BaseActivity also sees every selection.
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Plays the slide in reverse of the forward transition, so leaving the screen mirrors how
        // detail screens are entered.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }
}
