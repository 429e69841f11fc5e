/*
 * Shows one negative disciplinary incident received in the "selected_data" intent extra and lets
 * the user download its attached documents. onCreate translates the labels, then setData fills
 * each value and lists the documents. A tap on a document goes to downloadDocument, which stores
 * documentId and docFileName in fields; callAPIWithPermission and onTaskComplete later read those
 * same fields. Before Android 10, the download starts only after the storage permission check
 * passes, either at once or through onRequestPermissionsResult with request code 100.
 * onTaskComplete reads the JSON reply and shows a message, opens PDFs in PDFActivity2, or hands
 * other files to openFile.
 */
package com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.DisciplinaryAction

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.oblaro.academiarru.Helpers.ScopedStorageHelper
import com.oblaro.academiarru.Modules.Dashboard.DashboardActivity
import com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Adapters.DisciplinaryDocumentAdapter
import com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Models.DisciplinaryDocument_Dto
import com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Models.NegativeIncident_Dto
import com.oblaro.academiarru.Networking.OptimizedServerCallAsyncTask
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.Utils.Flags
import com.oblaro.academiarru.Utils.PDFActivity2
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.databinding.IncidentNegativeDetailsBinding
import java.io.File
import org.apache.commons.io.FilenameUtils
import org.json.JSONObject

class NegativeIncidentDetailsActivity : BaseActivity() {
    var binding: IncidentNegativeDetailsBinding? = null
    var disciplinaryDocumentAdapter: DisciplinaryDocumentAdapter? = null
    /**
     * Set in setData and given to the adapter; the item click listener indexes this same list by
     * position.
     */
    var disciplinaryDocumentList: ArrayList<DisciplinaryDocument_Dto>? = null
    private lateinit var mContext: Context
    var negativeIncident_dto: NegativeIncident_Dto? = null
    /**
     * docFileName and documentId are overwritten on each document tap and read when the request is
     * sent and when its reply arrives.
     */
    var docFileName = ""
    var documentId = ""
    private val TAG = "NegativeIncidentDetailsActivity"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = IncidentNegativeDetailsBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        ProjectUtils.showLog(TAG, "onCreate")
        // mContext must be assigned before setData, which passes it to the date formatter.
        mContext = this
        Initialize()
        // If the extra is absent, the cast yields null and setData then throws at item!!.
        negativeIncident_dto = intent.getSerializableExtra("selected_data") as NegativeIncident_Dto?
        setData(negativeIncident_dto)
    }

    private fun Initialize() {
        // The same translated key is used for the toolbar title (upper-cased) and for the
        // tvIncidentDetail1 label.
        val title = translationManager.INCIDENT_DETAILS_KEY
        binding!!.includeTB.groupToolbar.setTitle(title.uppercase())
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        val actionbar = supportActionBar
        actionbar?.setDisplayHomeAsUpEnabled(true)

        // The theme colour is applied only when the global COLOR_FLAG is set.
        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorPrimary, binding!!.includeTB.groupToolbar)
        }

        binding!!.tvTypeIncident1.text = translationManager.TYPE_OF_INCIDENT_KEY
        binding!!.tvDOI1.text = translationManager.DATE_OF_INCIDENT_KEY
        binding!!.tvDateofAction1.text = translationManager.DATE_OF_ACTION_KEY
        binding!!.tvReportedBy1.text = translationManager.REPORTED_BY_KEY
        binding!!.tvReporterName1.text = translationManager.REPORTER_NAME_KEY
        binding!!.tvStudentInvolve1.text = translationManager.STUDENTS_INVOLVED_KEY
        binding!!.tvRemark1.text = translationManager.REMARKS_KEY
        binding!!.tvRating1.text = translationManager.RATING_KEY
        binding!!.tvDocument1.text = translationManager.DOCUMENT_UPLOADED_KEY
        binding!!.tvIncidentDetail1.text = translationManager.INCIDENT_DETAILS_KEY
        binding!!.tvActionTaken1.text = translationManager.ACTION_TAKEN_KEY
    }



    /**
     * Fills the detail views from the selected incident.
     */
    private fun setData(item: NegativeIncident_Dto?) {
        // Each text field follows the same rule: an empty corrected string shows "-", so a null
        // incidentType displays as "-".
        var strData = ProjectUtils.getCorrectedString(item!!.incidentType)
        if (!strData.equals("", ignoreCase = true)) {
            binding!!.tvTypeIncident.text = strData
        } else {
            binding!!.tvTypeIncident.text = "-"
        }
        // The two dates get no "-" fallback; whatever the formatter returns is shown as is.
        val doi = ProjectUtils.getAcademiaFormatLongDate(item.incidentDate, mContext)
        binding!!.tvDOI.text = doi
        val doa = ProjectUtils.getAcademiaFormatLongDate(item.dateOfAction, mContext)
        binding!!.tvDateofAction.text = doa
        strData = ProjectUtils.getCorrectedString(item.actionTaken)
        if (!strData.equals("", ignoreCase = true)) {
            binding!!.tvActionTaken.text = strData
        } else {
            binding!!.tvActionTaken.text = "-"
        }
        strData = ProjectUtils.getCorrectedString(item.incidentDetails)
        if (!strData.equals("", ignoreCase = true)) {
            binding!!.tvIncidentDetail.text = strData
        } else {
            binding!!.tvIncidentDetail.text = "-"
        }
        strData = ProjectUtils.getCorrectedString(item.remarks)
        if (!strData.equals("", ignoreCase = true)) {
            binding!!.tvRemark.text = strData
        } else {
            binding!!.tvRemark.text = "-"
        }
        strData = ProjectUtils.getCorrectedString(item.rating)
        if (!strData.equals("", ignoreCase = true)) {
            binding!!.tvRating.text = strData
        } else {
            binding!!.tvRating.text = "-"
        }
        strData = ProjectUtils.getCorrectedString(item.studentInvolve)
        if (!strData.equals("", ignoreCase = true)) {
            binding!!.tvStudentInvolve.text = strData
        } else {
            binding!!.tvStudentInvolve.text = "-"
        }
        // A missing (null or "null") reporterUserId gives "" here and takes the "Others" branch.
        strData = ProjectUtils.getCorrectedString(item.reporterUserId)
        val employeeName = ProjectUtils.getCorrectedString(item.reporterUserName)
        // Only the "Reported by" label depends on reporterUserId; the reporter name is shown the
        // same way in both branches, even when it is empty.
        if (!strData.equals("", ignoreCase = true)) {
            binding!!.tvReportedBy.text = "User"
            binding!!.tvReporterName.text = employeeName
        } else {
            binding!!.tvReportedBy.text = "Others"
            binding!!.tvReporterName.text = employeeName
        }
        disciplinaryDocumentList = item.incidentDocument_dtos
        // The documents section appears only for a non-null list with at least one entry; a null
        // or empty list sets it to GONE.
        if (disciplinaryDocumentList != null && disciplinaryDocumentList!!.size > 0) {
            binding!!.llDocuments.visibility = View.VISIBLE
            disciplinaryDocumentAdapter = DisciplinaryDocumentAdapter(
                mContext,
                disciplinaryDocumentList
            )
            binding!!.lvDocument.adapter = disciplinaryDocumentAdapter
            binding!!.lvDocument.setOnItemClickListener { _, _, position, _ ->
                downloadDocument(disciplinaryDocumentList!![position])
            }
        } else {
            binding!!.llDocuments.visibility = View.GONE
        }
    }

    private fun downloadDocument(disciplinaryDocument_dto: DisciplinaryDocument_Dto) {
        documentId = disciplinaryDocument_dto.id.toString()
        val path = ProjectUtils.getCorrectedString(disciplinaryDocument_dto.path)
        // An empty path leaves docFileName empty, never the previous selection's name.
        docFileName = ""
        if (!path.equals("", ignoreCase = true)) {
            // keep only the file name after the last slash
            docFileName = path.substring(path.lastIndexOf("/") + 1)
        }

        // On Android 10 and above, the request is sent without any storage permission check.
        if (ProjectUtils.hasAndroid10()) {
            callAPIWithPermission()
        } else {
            // Request code 100 matches the case handled in onRequestPermissionsResult; when this
            // returns false, nothing is sent from here.
            val isStoragePermitted = ProjectUtils.hasPermissionInManifest(
                this,
                100,
                ScopedStorageHelper.permission3
            )
            if (isStoragePermitted) {
                callAPIWithPermission()
            }
        }
    }

    private fun callAPIWithPermission() {
        // The progress dialog opened here is closed in onTaskComplete, on both the success and the
        // error paths.
        showProgressDialog(mContext)
        OptimizedServerCallAsyncTask(
            this, this,
            "documentDownload"
        ).execute(
            documentId,
            docFileName,
            "Discipinary Action"
        )
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // The refresh item is hidden, so the R.id.refresh branch in onOptionsItemSelected is
        // reached only if something else shows it.
        menu.findItem(R.id.refresh).isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.dashboardMenu -> {
                val intent = Intent(this, DashboardActivity::class.java)
                // NEW_TASK together with CLEAR_TASK removes the existing back stack, so the
                // dashboard becomes the only activity in the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            }
            R.id.refresh -> {
                firebaseEventLog("REFRESH")
                getNotifications()
            }
            else -> {}
        }
        // super is called for every item, including those already handled above.
        return super.onOptionsItemSelected(item)
    }

    override fun onTaskComplete(result: HashMap<String, String>?) {
        super.onTaskComplete(result)
        // A null result throws here; a result without "callFor" gets the generic server error
        // dialog.
        val callFor = result!!["callFor"]
        val response = result["returnResponse"]
        if (callFor == null) {
            hideProgressDialog()
            showServerErrorDialog()
            return
        }
        when (callFor) {
            "documentDownload" -> {
                hideProgressDialog()
                try {
                    val jsonObject = JSONObject(response!!)
                    // optBoolean and optString return false and "" for missing keys, so a reply
                    // without "downloaded" is treated as a failed download.
                    val isDownloaded = jsonObject.optBoolean("downloaded")
                    val filePath = jsonObject.optString("path")
                    // The extension comes from the tapped document's name, not from the returned
                    // path: "report.pdf" gives "pdf", then "PDF".
                    val ext = FilenameUtils.getExtension(docFileName)
                    val extension = ext.uppercase()
                    val message = jsonObject.optString("message")
                    if (isDownloaded) {
                        // On Android 10 and above, a successful download only shows the server
                        // message; no viewer is opened.
                        if (ProjectUtils.hasAndroid10()) {
                            showAlertDialog(
                                mContext,
                                getString(R.string.app_name),
                                message
                            )
                        } else {
                            if (extension.equals("PDF", ignoreCase = true)) {
                                val intent = Intent(mContext, PDFActivity2::class.java)
                                intent.putExtra("filePath", filePath)
                                intent.putExtra(
                                    "folderName",
                                    "Discipinary Action"
                                )
                                intent.putExtra("screenName", "Discipinary Action")
                                intent.putExtra("idForDocument", documentId)
                                intent.putExtra("headerColor", R.color.colorAssignment)
                                startActivity(intent)
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                            } else {
                                ProjectUtils.showLong(mContext, message)
                                openFile(File(filePath), this)
                            }
                        }
                    } else {
                        ProjectUtils.showLong(mContext, message)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    showServerErrorDialog()
                }
            }
            "notifications2" -> populateNotificationsList(response)
            "notificationsCount" -> showNotificationCount(response)
            else -> {}
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            100 -> {
                // An empty grantResults array, as with a cancelled request, counts as denied.
                val allowed =
                    (grantResults.size > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                if (!allowed) {
                    val message = getString(R.string.permission_msg)
                    // The positive button checks the permission again with the same request code,
                    // so the user can be asked repeatedly; the negative button only dismisses, and
                    // no download happens.
                    ProjectUtils.showDialog(mContext,
                        getString(R.string.app_name),
                        message,
                        { dialog, _ ->
                            dialog.dismiss()
                            val isStoragePermitted = ProjectUtils.hasPermissionInManifest(
                                this@NegativeIncidentDetailsActivity,
                                100,
                                ScopedStorageHelper.permission3
                            )
                            if (isStoragePermitted) {
                                callAPIWithPermission()
                            }
                        },
                        { dialog, _ -> dialog.dismiss() },
                        false)
                } else {
                    callAPIWithPermission()
                }
            }
            else -> {}
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The slide-back animation is applied after super.onBackPressed, and finish is then called
        // explicitly.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }
}
