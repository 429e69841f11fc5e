/*
 * Shows one positive incident handed over in the launching intent and lets the user download the
 * documents attached to it. onCreate inflates the layout and sets the field captions through
 * Initialize. It then reads the "selected_data" extra and fills the views in setData. Tapping a
 * document stores its id and file name in documentId and docFileName, then starts the download,
 * checking the storage permission first below Android 10. The server result comes back through
 * onTaskComplete under callFor "documentDownload", which reads docFileName again to choose between
 * the PDF viewer and a generic file opener.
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
import com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Models.PositiveIncident_Dto
import com.oblaro.academiarru.Networking.OptimizedServerCallAsyncTask
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.Utils.Flags
import com.oblaro.academiarru.Utils.PDFActivity2
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.databinding.IncidentPositiveDetailsBinding

import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

import org.apache.commons.io.FilenameUtils
import org.json.JSONObject

class PositiveIncidentDetailsActivity : BaseActivity() {
    lateinit var binding: IncidentPositiveDetailsBinding
    private lateinit var mContext: Context
    var positiveIncident_dto: PositiveIncident_Dto? = null
    /**
     * Documents of the shown incident; the list click listener indexes this list by row position,
     * so it must be the same list the adapter was built from.
     */
    var disciplinaryDocumentList: ArrayList<DisciplinaryDocument_Dto>? = null
    var disciplinaryDocumentAdapter: DisciplinaryDocumentAdapter? = null
    /**
     * docFileName and documentId describe the most recently tapped document; downloadDocument sets
     * them and both the download request and its result read them later, even after a permission
     * prompt in between.
     */
    var docFileName = ""
    var documentId = ""
    private val TAG = PositiveIncidentDetailsActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = IncidentPositiveDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ProjectUtils.showLog(TAG, "onCreate")
        mContext = this@PositiveIncidentDetailsActivity
        // Initialize only sets the toolbar and captions and does not touch the incident data, so
        // it can run before the extra is read.
        Initialize()
        // Precondition: the intent must carry a PositiveIncident_Dto under "selected_data"; if it
        // is missing the cast yields null and the !! on the next line throws.
        positiveIncident_dto = intent.getSerializableExtra("selected_data") as PositiveIncident_Dto?
        setData(positiveIncident_dto!!)
    }

    private fun Initialize() {
        binding.includeTB.groupToolbar.setTitle(translationManager.INCIDENT_DETAILS_KEY.uppercase())
        setSupportActionBar(binding.includeTB.groupToolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        // The screen theme color is applied only when Flags.COLOR_FLAG is set; otherwise the
        // toolbar keeps its layout styling.
        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorPrimary, binding.includeTB.groupToolbar)
        }
        // Each view ending in 1 is a translated caption; setData fills the matching value view
        // without the suffix.
        binding.tvTypeIncident1.text = translationManager.TYPE_OF_INCIDENT_KEY
        binding.tvDOI1.text = translationManager.DATE_OF_INCIDENT_KEY
        binding.tvReportedBy1.text = translationManager.REPORTED_BY_KEY
        binding.tvStudentInvolve1.text = translationManager.STUDENTS_INVOLVED_KEY
        binding.tvRemark1.text = translationManager.REMARKS_KEY
        binding.tvReporterName1.text = translationManager.REPORTER_NAME_KEY
        binding.tvRating1.text = translationManager.RATING_KEY
        binding.tvDocument1.text = translationManager.DOCUMENT_UPLOADED_KEY
        binding.tvCategoryIncident1.text = translationManager.CATEGORY_OF_INCIDENT_KEY
        binding.tvHonour1.text = translationManager.AWARD_NAME_KEY
        binding.tvIncidentDetail1.text = translationManager.INCIDENT_DETAILS_KEY
    }

    private fun setData(item: PositiveIncident_Dto) {
        val incidentType = item.incidentType
        // Each text field follows one pattern: a value that getCorrectedString turns into an empty
        // string is shown as "-", and any other value is shown unchanged.
        val incidentTypeCorr = ProjectUtils.getCorrectedString(incidentType)
        if (!incidentTypeCorr.equals("", ignoreCase = true)) {
            binding.tvTypeIncident.text = incidentTypeCorr
        } else {
            binding.tvTypeIncident.setText("-")
        }
        val incidentDate = item.incidentDate
        // The date has no "-" fallback, so whatever getAcademiaFormatLongDate returns for a
        // missing date is displayed as is.
        val incidentDateFormated: String = ProjectUtils.getAcademiaFormatLongDate(incidentDate, mContext)
        binding.tvDOI.text = incidentDateFormated
        val categoryIncident = item.categoryIncident
        val categoryIncidentCorr = ProjectUtils.getCorrectedString(categoryIncident)
        if (!categoryIncidentCorr.equals("", ignoreCase = true)) {
            binding.tvCategoryIncident.text = categoryIncidentCorr
        } else {
            binding.tvCategoryIncident.setText("-")
        }
        val incidentDetails = item.incidentDetails
        val incidentDetailsCorr = ProjectUtils.getCorrectedString(incidentDetails)
        if (!incidentDetailsCorr.equals("", ignoreCase = true)) {
            binding.tvIncidentDetail.text = incidentDetailsCorr
        } else {
            binding.tvIncidentDetail.setText("-")
        }
        val remarks = item.remarks
        val remarksCorr = ProjectUtils.getCorrectedString(remarks)
        if (!remarksCorr.equals("", ignoreCase = true)) {
            binding.tvRemark.text = remarksCorr
        } else {
            binding.tvRemark.setText("-")
        }
        val rating = item.rating
        val ratingCorr = ProjectUtils.getCorrectedString(rating)
        if (!ratingCorr.equals("", ignoreCase = true)) {
            binding.tvRating.text = ratingCorr
        } else {
            binding.tvRating.setText("-")
        }
        val studentInvolve = item.studentInvolve
        val studentInvolveCorr = ProjectUtils.getCorrectedString(studentInvolve)
        if (!studentInvolveCorr.equals("", ignoreCase = true)) {
            binding.tvStudentInvolve.text = studentInvolveCorr
        } else {
            binding.tvStudentInvolve.setText("-")
        }
        val honourName = item.honourName
        val honourNameCorr = ProjectUtils.getCorrectedString(honourName)
        if (!honourNameCorr.equals("", ignoreCase = true)) {
            binding.tvHonour.text = honourNameCorr
        } else {
            binding.tvHonour.setText("-")
        }
        val reporterId = ProjectUtils.getCorrectedString(item.reporterUserId)
        val reporterName = item.reporterUserName
        val reporterNameCorr = ProjectUtils.getCorrectedString(reporterName)
        // A missing (null or "null") reporterUserId reads as "", which takes the "Others" branch.
        if (!reporterId.equals("", ignoreCase = true)) {
            // The reporter name is shown in both branches; only the "User" or "Others" label
            // depends on whether a reporter id is present.
            binding.tvReportedBy.setText("User")
            binding.tvReporterName.text = reporterNameCorr
        } else {
            binding.tvReportedBy.setText("Others")
            binding.tvReporterName.text = reporterNameCorr
        }
        disciplinaryDocumentList = item.incidentDocument_dtos
        // A null list and an empty list both hide the documents section, so the adapter and click
        // listener are set up only when there is at least one document.
        if (disciplinaryDocumentList != null) {
            if (disciplinaryDocumentList!!.size > 0) {
                binding.llDocuments.visibility = View.VISIBLE
                disciplinaryDocumentAdapter =
                    DisciplinaryDocumentAdapter(mContext, disciplinaryDocumentList)
                binding.lvDocument.adapter = disciplinaryDocumentAdapter
                // The row position i maps directly to an index in disciplinaryDocumentList, so the
                // list must keep its order and length after it is given to the adapter.
                binding.lvDocument.setOnItemClickListener { _, _, i, _ ->
                    val disciplinaryDocument_dto = disciplinaryDocumentList!![i]
                    downloadDocument(disciplinaryDocument_dto)
                }
            } else {
                binding.llDocuments.visibility = View.GONE
            }
        } else {
            binding.llDocuments.visibility = View.GONE
        }
    }

    private fun downloadDocument(disciplinaryDocument_dto: DisciplinaryDocument_Dto) {
        documentId = disciplinaryDocument_dto.id.toString()
        var path = disciplinaryDocument_dto.path
        path = ProjectUtils.getCorrectedString(path)
        // When the path is empty, docFileName is empty, never the previously tapped document's
        // name.
        docFileName = ""
        if (!path.equals("", ignoreCase = true)) {
            // Keeps the text after the last slash, for example "uploads/incidents/report.pdf"
            // gives "report.pdf"; a path with no slash gives index -1 + 1 = 0 and is kept whole.
            docFileName = path.substring(path.lastIndexOf("/") + 1)
        }

        // On Android 10 and later the download starts without a permission check. Below that it
        // starts here only if hasPermissionInManifest returns true. Otherwise
        // onRequestPermissionsResult handles request code 100 and starts it later.
        if (ProjectUtils.hasAndroid10()) {
            callAPIWithPermission()
        } else {
            if (ProjectUtils.hasPermissionInManifest(this, 100, ScopedStorageHelper.permission3)) {
                callAPIWithPermission()
            }
        }
    }

    private fun callAPIWithPermission() {
        // The progress dialog is hidden in onTaskComplete, either in the "documentDownload" branch
        // or when callFor is null.
        showProgressDialog(mContext)
        val optimizedServerCallAsyncTask = OptimizedServerCallAsyncTask(
            this@PositiveIncidentDetailsActivity,
            this@PositiveIncidentDetailsActivity,
            "documentDownload"
        )
        // The third argument is a folder label; the same string is passed to PDFActivity2 as
        // folderName and screenName when a PDF is opened.
        optimizedServerCallAsyncTask.execute(documentId, docFileName, "Discipinary Action")
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // super must run first so the menu exists before the refresh item is looked up and hidden.
        menu.findItem(R.id.refresh).isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }

            R.id.refresh -> {
                firebaseEventLog("REFRESH")
                getNotifications()
            }

            R.id.dashboardMenu -> {
                val intent = Intent(this@PositiveIncidentDetailsActivity, DashboardActivity::class.java)
                // Clearing the task makes the dashboard the only screen left, and finish ends this
                // one as well.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            }
        }
        // Every branch, including those handled above, still falls through to the base
        // implementation.
        return super.onOptionsItemSelected(item)
    }

    override fun onTaskComplete(response: HashMap<String, String>?) {
        super.onTaskComplete(response)
        // A null response map throws here. A map without "callFor" is treated as a server failure:
        // the dialog is hidden and an error is shown.
        val callFor = response!!["callFor"]
        val returnResponse = response["returnResponse"]
        if (callFor == null) {
            hideProgressDialog()

            showServerErrorDialog()

            return
        }
        when (callFor) {
            "notificationsCount" -> {
                showNotificationCount(returnResponse)
            }

            "notifications2" -> {
                populateNotificationsList(returnResponse)
            }

            "documentDownload" -> {
                hideProgressDialog()
                try {
                    // A null or malformed returnResponse throws here, and the catch below shows the
                    // server error dialog.
                    val jsonObject = JSONObject(returnResponse!!)
                    val downloaded = jsonObject.optBoolean("downloaded")
                    val filePath = jsonObject.optString("path")
                    // The extension comes from the stored docFileName, not from the returned path,
                    // so "report.pdf" gives "PDF" here.
                    val fileExtension = FilenameUtils.getExtension(docFileName)
                    val extension = fileExtension.uppercase(Locale.getDefault())
                    val message = jsonObject.optString("message")
                    if (downloaded) {
                        // On Android 10 and later a successful download only shows the server
                        // message in an alert; no file is opened.
                        if (ProjectUtils.hasAndroid10()) {
                            showAlertDialog(mContext, getString(R.string.app_name), message)
                        } else {
                            // PDF files open in PDFActivity2 with a slide transition. Any other
                            // extension, including an empty one, shows the message and goes to
                            // openFile.
                            if (extension.equals("PDF", ignoreCase = true)) {
                                val intent = Intent(mContext, PDFActivity2::class.java)
                                intent.putExtra("filePath", filePath)
                                intent.putExtra("folderName", "Discipinary Action")
                                intent.putExtra("screenName", "Discipinary Action")
                                intent.putExtra("idForDocument", documentId)
                                intent.putExtra("headerColor", R.color.colorAssignment)
                                startActivity(intent)
                                overridePendingTransition(
                                    R.anim.slide_in_right,
                                    R.anim.slide_out_left
                                )
                            } else {
                                ProjectUtils.showLong(mContext, message)
                                openFile(File(filePath), this)
                            }
                        }
                    } else {
                        // optBoolean yields false when "downloaded" is absent, so a missing flag
                        // also ends here with just the server message.
                        ProjectUtils.showLong(mContext, message)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    showServerErrorDialog()
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 100 is the request code passed to hasPermissionInManifest in downloadDocument and in the
        // retry dialog below.
        if (requestCode == 100) {
            var isAccess = false
            // An empty grantResults array, as when the request is interrupted, counts as a denial.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                isAccess = true
            } else {
                // On denial the dialog's positive button checks the permission again and starts
                // the download if it is now held; the negative button only dismisses.
                ProjectUtils.showDialog(
                    mContext, getString(R.string.app_name),
                    getString(R.string.permission_msg),
                    { dialog, which ->
                        dialog.dismiss()
                        if (ProjectUtils.hasPermissionInManifest(
                                this@PositiveIncidentDetailsActivity,
                                100,
                                ScopedStorageHelper.permission3
                            )
                        ) {
                            callAPIWithPermission()
                        }
                    },
                    { dialog, which -> dialog.dismiss() }, false
                )
            }
            if (isAccess) {
                // The download uses the documentId and docFileName stored when the document was
                // tapped before the prompt.
                callAPIWithPermission()
            }
        }
    }

    override fun onBackPressed() {
        // The toolbar's home button also goes through here, so both ways of leaving play the same
        // slide-out transition.
        super.onBackPressed()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }
}
