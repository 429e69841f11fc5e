/*
 * Shows one disciplinary incident passed in through the launching Intent and lets the user
 * download its attached documents. onCreate inflates the binding and labels the fields through the
 * translation manager. setData then fills each value and builds the document list. Tapping a
 * document stores its id and file name in fields, checks storage permission only when
 * ProjectUtils.hasAndroid10() is false, and starts a server task. Its answer returns through
 * onTaskComplete, which reads those same fields to decide how to present the file, while
 * onRequestPermissionsResult resumes a download held up by a permission prompt.
 */
package com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.DisciplinaryAction

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView

import com.oblaro.academiarru.Helpers.ScopedStorageHelper
import com.oblaro.academiarru.Modules.Dashboard.DashboardActivity
import com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Adapters.DisciplinaryDocumentAdapter
import com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Models.DisciplinaryAction_Dto
import com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Models.DisciplinaryDocument_Dto
import com.oblaro.academiarru.Networking.OptimizedServerCallAsyncTask
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.Utils.Flags
import com.oblaro.academiarru.Utils.PDFActivity2
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.databinding.MisconductDetailsBinding

import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

import org.apache.commons.io.FilenameUtils
import org.json.JSONObject

/**
 * Relies on BaseActivity for translationManager, the progress, alert and error dialogs, openFile
 * and the notification helpers called below.
 */
class MisconductDetailsActivity : BaseActivity() {

    /**
     * Set once in onCreate from the Intent extra; this is the item whose fields setData displays.
     */
    var disciplinaryAction_dto: DisciplinaryAction_Dto? = null
    var disciplinaryDocumentAdapter: DisciplinaryDocumentAdapter? = null
    /**
     * The same list instance is handed to the adapter, so a click position indexes both
     * identically.
     */
    var disciplinaryDocumentList: ArrayList<DisciplinaryDocument_Dto>? = null

    /**
     * Holds this activity; it is assigned in onCreate before setData, which passes it to the date
     * formatter and the adapter.
     */
    private var mContext: Context? = null
    var binding: MisconductDetailsBinding? = null
    /**
     * Name and id of the most recently tapped document. downloadDocument writes them,
     * callAPIWithPermission sends them, and onTaskComplete reads docFileName again for the
     * extension, so both reflect the latest tap at the moment an answer is processed.
     */
    var docFileName: String = ""
    var documentId: String = ""

    private val TAG: String = "MisconductDetailsActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MisconductDetailsBinding.inflate(layoutInflater)
        setContentView(binding!!.root)

        ProjectUtils.showLog(TAG, "onCreate")
        // The binding must exist before Initialize uses it, and mContext must be set before
        // setData, which is why these steps run in this order.
        mContext = this
        Initialize()

        // The activity must be started with a DisciplinaryAction_Dto under "selected_data"; a
        // missing extra makes the !! throw before anything is shown.
        disciplinaryAction_dto = intent.getSerializableExtra("selected_data") as DisciplinaryAction_Dto?
        setData(disciplinaryAction_dto!!)
    }

    private fun Initialize() {
        // Uppercasing with Locale.ROOT keeps the title independent of the device locale, whose
        // casing rules can differ, for example for a Turkish "i".
        binding!!.includeTB.groupToolbar.title =
            translationManager.INCIDENT_DETAILS_KEY.uppercase(Locale.ROOT)
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The toolbar is recoloured only when the global colour flag is on; otherwise the layout's
        // own colour stays.
        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorPrimary, binding!!.includeTB.groupToolbar)
        }
        // Each view ending in 1 is a label; its counterpart without the 1 receives the value in
        // setData.
        binding!!.tvTypeIncident1.setText(getTranslationManager().TYPE_OF_INCIDENT_KEY)
        binding!!.tvDOI1.setText(getTranslationManager().DATE_OF_INCIDENT_KEY)
        binding!!.tvDOA1.setText(getTranslationManager().DATE_OF_ACTION_KEY)
        binding!!.tvRemark1.setText(getTranslationManager().REMARKS_KEY)
        binding!!.tvReporterName1.setText(getTranslationManager().REPORTER_NAME_KEY)
        binding!!.tvReportedBy1.setText(getTranslationManager().REPORTED_BY_KEY)
        binding!!.tvStudentInvolve1.setText(getTranslationManager().STUDENTS_INVOLVED_KEY)
        binding!!.tvDocument1.setText(getTranslationManager().DOCUMENT_UPLOADED_KEY)
        binding!!.tvIncidentDetail1.setText(getTranslationManager().INCIDENT_DETAILS_KEY)
        binding!!.tvActionTaken1.setText(getTranslationManager().ACTION_TAKEN_KEY)
    }

    /**
     * Text fields show the corrected string and fall back to "-" when it is empty; the ignoreCase
     * equals against "" is only an emptiness test. Dates get no fallback and show whatever the
     * formatter returns.
     */
    private fun setData(item: DisciplinaryAction_Dto) {
        var strType = ProjectUtils.getCorrectedString(item.incidentType)
        if (!strType.equals("", ignoreCase = true)) {
            binding!!.tvTypeIncident.text = strType
        } else {
            binding!!.tvTypeIncident.text = "-"
        }

        var strAction = ProjectUtils.getCorrectedString(item.actionTaken)
        if (!strAction.equals("", ignoreCase = true)) {
            binding!!.tvActionTaken.text = strAction
        } else {
            binding!!.tvActionTaken.text = "-"
        }

        val incidentDate = item.incidentDate
        var formattedDate = ProjectUtils.getAcademiaFormatLongDate(incidentDate, mContext)
        binding!!.tvDOI.text = formattedDate

        val actionDate = item.dateOfAction
        formattedDate = ProjectUtils.getAcademiaFormatLongDate(actionDate, mContext)
        binding!!.tvDOA.text = formattedDate

        // A non-empty code marks a reporter who is a user: the label reads "User" and the name is
        // code/value, so code "T7" and value "Maths" give "T7/Maths". With an empty code the label
        // reads "Others" and reporterName is shown with no "-" fallback.
        val code = ProjectUtils.getCorrectedString(item.code)
        val value = ProjectUtils.getCorrectedString(item.value)
        if (!code.equals("", ignoreCase = true)) {
            binding!!.tvReportedBy.text = "User"
            binding!!.tvReporterName.text = "$code/$value"
        } else {
            binding!!.tvReportedBy.text = "Others"
            val reporterName = ProjectUtils.getCorrectedString(item.reporterName)
            binding!!.tvReporterName.text = reporterName
        }

        // strType is reused for the remaining free-text fields; each value is written to its view
        // before the next assignment.
        strType = ProjectUtils.getCorrectedString(item.incidentDetails)
        if (!strType.equals("", ignoreCase = true)) {
            binding!!.tvIncidentDetail.text = strType
        } else {
            binding!!.tvIncidentDetail.text = "-"
        }

        strType = ProjectUtils.getCorrectedString(item.remarks)
        if (!strType.equals("", ignoreCase = true)) {
            binding!!.tvRemark.text = strType
        } else {
            binding!!.tvRemark.text = "-"
        }

        strType = ProjectUtils.getCorrectedString(item.studentInvolve)
        if (!strType.equals("", ignoreCase = true)) {
            binding!!.tvStudentInvolve.text = strType
        } else {
            binding!!.tvStudentInvolve.text = "-"
        }

        // The documents section is shown only for a non-null, non-empty list. The return skips the
        // GONE below, which therefore covers both the null and the empty case.
        disciplinaryDocumentList = item.disciplinaryDocument_dtos
        if (disciplinaryDocumentList != null) {
            if (disciplinaryDocumentList!!.size > 0) {
                binding!!.llDocuments.visibility = View.VISIBLE
                disciplinaryDocumentAdapter = DisciplinaryDocumentAdapter(
                    mContext, disciplinaryDocumentList
                )
                binding!!.lvDocument.adapter = disciplinaryDocumentAdapter
                // position indexes the same list given to the adapter, so the tapped row's dto
                // goes to downloadDocument.
                binding!!.lvDocument.onItemClickListener =
                    AdapterView.OnItemClickListener { parent, view, position, id ->
                        downloadDocument(disciplinaryDocumentList!![position])
                    }
                return
            }
        }
        binding!!.llDocuments.visibility = View.GONE
    }

    private fun downloadDocument(disciplinaryDocument_dto: DisciplinaryDocument_Dto) {

        documentId = disciplinaryDocument_dto.id.toString()
        val docName = ProjectUtils.getCorrectedString(disciplinaryDocument_dto.path)
        // An empty path leaves docFileName empty, never the previous document's name.
        docFileName = ""
        if (!docName.equals("", ignoreCase = true)) {
            // The file name is the text after the last slash: "docs/2/report.pdf" splits into
            // three parts and yields "report.pdf". A path without a slash is used whole, and a
            // trailing slash gives an empty name.
            val separated =
                docName.split("/").toTypedArray()
            docFileName = separated[separated.size - 1]
        }

        // When hasAndroid10() is true, the request goes out with no permission check. Otherwise,
        // request code 100 ties the check to the case in onRequestPermissionsResult, and a false
        // result makes no call here.
        if (ProjectUtils.hasAndroid10()) {
            callAPIWithPermission()
        } else {
            val res: Boolean = ProjectUtils.hasPermissionInManifest(this, 100, ScopedStorageHelper.permission3)
            if (res) {
                callAPIWithPermission()
            }
        }
    }

    private fun callAPIWithPermission() {
        // The progress dialog opened here is hidden in onTaskComplete.
        showProgressDialog(mContext)
        val download_task = OptimizedServerCallAsyncTask(
            this, this,
            "documentDownload"
        )
        // Sends the id, the file name and a folder name to a task tagged "documentDownload", the
        // tag onTaskComplete switches on.
        download_task.execute(
            documentId,
            docFileName,
            "Discipinary Action"
        )
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // The menu built by super must contain R.id.refresh, since findItem's result is used
        // without a null check.
        menu.findItem(R.id.refresh).isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.dashboardMenu -> {
                val intent = Intent(this, DashboardActivity::class.java)
                // NEW_TASK with CLEAR_TASK removes the task's existing activities so the dashboard
                // starts alone; finish ends this one as well.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            }
            R.id.refresh ->
            {
                firebaseEventLog("REFRESH")
                getNotifications()
            }
            // Respond to the action bar's Up/Home button
            android.R.id.home -> onBackPressed()
        }
        // The superclass result is returned for every item, including those handled above.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Dispatches a server answer by its callFor tag. A null map makes the !! throw. A missing tag
     * hides the progress dialog and shows the server error, and tags other than the three listed
     * are ignored.
     */
    override fun onTaskComplete(response: HashMap<String, String>?) {
        val callFor = response!!["callFor"]
        val returnResponse = response["returnResponse"]
        if (callFor == null) {
            hideProgressDialog()
            showServerErrorDialog()
            return
        }
        when (callFor) {
            "notifications2" -> populateNotificationsList(returnResponse)
            "documentDownload" -> {
                hideProgressDialog()
                try {
                    // Both values are parsed from the JSON returned for this call: optBoolean
                    // gives false and optString gives "" when a key is absent. A null or
                    // non-JSON answer throws, and the catch shows the server error dialog.
                    val jsonObject = JSONObject(returnResponse)
                    val downloaded = jsonObject.optBoolean("downloaded")
                    val path = jsonObject.optString("path")
                    // The extension comes from docFileName as set by the last downloadDocument
                    // call, not from the returned path; a document with an empty path has none.
                    val extension = FilenameUtils.getExtension(docFileName)
                    val upperExtension = extension.uppercase(Locale.getDefault())
                    val message = jsonObject.optString("message")
                    // When downloaded is false, only the server message is shown, as a long toast.
                    if (downloaded) {
                        // When hasAndroid10() is true, the file is not opened here; the server
                        // message is shown in an alert instead.
                        if (ProjectUtils.hasAndroid10()) {
                            showAlertDialog(
                                mContext, this.resources.getString(R.string.app_name), message
                            )
                        } else {
                            // A name such as "report.pdf" gives "pdf", uppercased to "PDF", and
                            // opens PDFActivity2 with the returned path and the document id. Any
                            // other extension, or none, shows the message and opens the returned
                            // path with openFile.
                            if (upperExtension.equals("PDF", ignoreCase = true)) {
                                val intent = Intent(mContext, PDFActivity2::class.java)
                                intent.putExtra("filePath", path)
                                intent.putExtra("folderName", "Discipinary Action")
                                intent.putExtra("screenName", "Discipinary Action")
                                intent.putExtra("idForDocument", documentId)
                                intent.putExtra("headerColor", R.color.colorAssignment)
                                startActivity(intent)
                                overridePendingTransition(
                                    R.anim.slide_in_right, R.anim.slide_out_left
                                )
                            } else {
                                ProjectUtils.showLong(mContext, message)
                                openFile(File(path), this)
                            }
                        }
                    } else {
                        ProjectUtils.showLong(mContext, message)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    showServerErrorDialog()
                }
            }
            "notificationsCount" -> showNotificationCount(returnResponse)
        }
    }

    /**
     * Only request code 100, the code used by downloadDocument, is handled. A granted first result
     * leaves permissionGranted true. A denial or an empty result shows a dialog whose positive
     * button checks again and calls the API if that check passes, while its negative button only
     * dismisses.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        var permissionGranted = true
        when (requestCode) {
            100 -> {
                if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    permissionGranted = false
                    ProjectUtils.showDialog(
                        mContext,
                        this.resources.getString(R.string.app_name),
                        this.resources.getString(R.string.permission_msg),
                        { dialogInterface, i ->
                            dialogInterface.dismiss()
                            val res: Boolean =
                                ProjectUtils.hasPermissionInManifest(this, 100, ScopedStorageHelper.permission3)
                            if (res) {
                                callAPIWithPermission()
                            }
                        },
                        { dialogInterface, i -> dialogInterface.dismiss() },
                        false
                    )
                }
                // Reached after either outcome; only the granted path still has permissionGranted
                // true here.
                if (permissionGranted) {
                    //call the api
                    callAPIWithPermission()
                }
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // These slides run opposite to the right-to-left slide used when this screen opens
        // PDFActivity2.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }
}
