/*
 * Shows one homework assignment's details, its attachment and the student's submission state, and
 * decides whether the submit button opens the upload screen. onCreate takes the Assignment_Dto
 * from the intent, fills the header fields and asks the server for the documents; that reply
 * triggers the description request, and only the description reply runs populateData, which builds
 * the attachment list. onResume separately fetches the student's saved submission, whose status,
 * together with the publish, due and resubmission times, sets the button and its message. Tapping
 * an attachment stores documentId and documentName in fields, and the download reply later reads
 * them to choose how to open the file. Every server reply arrives in onTaskComplete, told apart by
 * its callFor string.
 */
package com.oblaro.academiarru.Modules.Assignments.Assignment

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import androidx.core.content.ContextCompat
import com.oblaro.academiarru.Helpers.ScopedStorageHelper
import com.oblaro.academiarru.Modules.Assignments.Assignment.Adapters.DocumentAdapter
import com.oblaro.academiarru.Modules.Assignments.Assignment.Models.AssignmentDocument_Dto
import com.oblaro.academiarru.Modules.Assignments.Assignment.Models.Assignment_Dto
import com.oblaro.academiarru.Modules.Dashboard.DashboardActivity
import com.oblaro.academiarru.Networking.OptimizedServerCallAsyncTask
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.Utils.ConnectionDetector
import com.oblaro.academiarru.Utils.Flags
import com.oblaro.academiarru.Utils.PDFActivity2
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.databinding.AssignmentDetailActivityBinding
import java.io.File
import java.util.Locale
import org.apache.commons.io.FilenameUtils
import org.json.JSONObject

class AssignmentDetailActivity : BaseActivity() {
    var binding:AssignmentDetailActivityBinding? = null
    var documentAdapter: DocumentAdapter? = null
    private val TAG = AssignmentDetailActivity::class.java.simpleName
    /**
     * Parsed reply to the "homeworkAssignmentDescription" call; it stays null until that reply
     * arrives, and populateData reads its description field.
     */
    var hwDescription: JSONObject? = null
    /**
     * Set by downloadDocument and sent as the first argument of the "documentDownload" call, so it
     * always refers to the most recently tapped attachment.
     */
    var documentId: String? = ""
    /**
     * Parsed reply to the "assignmentDocuments" call. It stays null if that reply could not be
     * parsed, and populateData reads its "rows" array.
     */
    var hwDocument: JSONObject? = null
    /**
     * Rebuilt from scratch each time populateData runs. It holds at most one entry, because only
     * the first row of the reply is read.
     */
    var assignmentDocumentList: ArrayList<AssignmentDocument_Dto>? = null
    /**
     * The assignment passed in through the intent. Many later steps use it with !!, so they all
     * depend on onCreate having set it.
     */
    var assignment_dto: Assignment_Dto? = null
    /**
     * Id of the student's submission record, taken from the last entry of the "savedDocument"
     * reply. The submit listeners read the field when tapped, so a later reply changes what they
     * send.
     */
    var groupAssignmentId: Int = 0
    /**
     * File name cut from the tapped attachment's path. The download call sends it, and the
     * download reply takes its extension from it to decide whether to open the PDF viewer.
     */
    var documentName: String? = ""
    var assignmentId: String? = ""
    /**
     * Raw status text from the server. It is compared case-insensitively with the pending, saved,
     * completed, submitted and reSubmitted string resources.
     */
    var submissionStatus: String = ""
    /**
     * Due date in epoch milliseconds, set in showAssignmentData. The "savedDocument" branch reads
     * it, which works because onCreate runs before onResume.
     */
    var submissionDate: Long = 0
    /**
     * Publish time in epoch milliseconds. It is set together with submissionDate and compared with
     * the current time in getPublishStatus.
     */
    var publishDate: Long = 0
    /**
     * Resubmission deadline from the "savedDocument" reply. optLong gives 0 when the key is
     * missing, so getReSubmitStatus then returns 0.
     */
    var reSubmitDate: Long = 0
    private var mContext: Context? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AssignmentDetailActivityBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        ProjectUtils.showLog(TAG, "onCreate")
        mContext = this

        // Runs before the extra is read so the toolbar and fixed labels are ready before any
        // assignment data is written into the views.
        Initialize()

        // The launching intent must carry an Assignment_Dto under "assignment_list". If the extra
        // is missing or has another type, the cast throws and the screen fails to open.
        assignment_dto = intent.getSerializableExtra("assignment_list") as Assignment_Dto

        showAssignmentData(assignment_dto!!)

        firebaseEventLog("HOMEWORK_ASSIGNMENT_DETAIL")
    }

    private fun Initialize() {
        // Sets the toolbar title and the translated fixed labels. These labels sit next to the
        // value views that showAssignmentData and the "savedDocument" reply fill in later.
        binding!!.includeTB.groupToolbar.setTitle(translationManager.HOMEWORK_ASSIGNMENT_KEY.uppercase(Locale.ROOT))
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Change Toolbar Theme Color
        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorAssignment, binding!!.includeTB.groupToolbar)
        }
        binding!!.tvCourseVariant1.text = translationManager.COURSE_VARIANT_KEY
        binding!!.tvFacultyName1.text = translationManager.FACULTY_KEY
        // The " - " suffix separates this label from the status text that the "savedDocument"
        // reply writes into tvCourseStatus.
        binding!!.tvCourseStatus1.text = translationManager.COURSE_STATUS_KEY + " - "
        binding!!.tvAttachment1.text = translationManager.ATTACHMENT_KEY
        binding!!.tvPublishedDate1.text = translationManager.PUBLISH_DATE_KEY
        binding!!.tvDueOn1.text = translationManager.DUE_ON_KEY
    }

    /**
     * Writes each text field only when its cleaned value is non-empty, so a blank field keeps the
     * layout's default text. It also stores publishDate and submissionDate for the status checks,
     * then starts the documents call, which is the first link of the documents-then-description
     * chain.
     */
    private fun showAssignmentData(assignment_dto: Assignment_Dto) {

        val courseNameData = ProjectUtils.getCorrectedString(assignment_dto.courseName)
        if (!courseNameData.equals("", ignoreCase = true)) binding!!.tvCourseName.text = courseNameData

        val assignmentNameData = ProjectUtils.getCorrectedString(assignment_dto.assignmentName)
        if (!assignmentNameData.equals("", ignoreCase = true)) binding!!.tvAssignmentName.text = assignmentNameData

        val courseVariantData = ProjectUtils.getCorrectedString(assignment_dto.courseVariant)
        if (!courseVariantData.equals("", ignoreCase = true)) binding!!.tvCourseVariant.text = courseVariantData

        val facultyNameData = ProjectUtils.getCorrectedString(assignment_dto.facultyName)
        if (!facultyNameData.equals("", ignoreCase = true)) binding!!.tvFacultyName.text = facultyNameData

        publishDate = assignment_dto.publish_date_long
        val datePublish = ProjectUtils.getAcademiaFormatLongDate(publishDate, mContext)
        val timePublish = ProjectUtils.getAcademiaFormatLongTime(publishDate, mContext)
        // Date and time are joined with a space. The field is written only if the date part is
        // non-empty, whatever the time part returns.
        if (!datePublish.equals("", ignoreCase = true)) binding!!.tvPublishedDate.text = "$datePublish $timePublish"

        submissionDate = assignment_dto.submission_last_date_long
        val dueDate = ProjectUtils.getAcademiaFormatLongDate(submissionDate, mContext)
        val dueTime = ProjectUtils.getAcademiaFormatLongTime(submissionDate, mContext)
        if (!dueDate.equals("", ignoreCase = true)) binding!!.tvDueOn.text = "$dueDate $dueTime"

        if (ConnectionDetector.isConnectingToInternet(this)) {
            // The progress dialog opened here stays up through the documents reply; on the success
            // path it is closed only by the description branch, or on the error path by the
            // documents branch itself.
            showProgressDialog(this)
            // The id is stored in the assignmentId field because the PDF viewer intent later sends
            // it as "idForDocument".
            assignmentId = assignment_dto.id.toString()
            OptimizedServerCallAsyncTask(mContext,
                    this,
                    "assignmentDocuments").execute(assignmentId)
        } else ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
    }

    /**
     * Returns 1 while the current time is strictly before the deadline. For example, with due_date
     * = 1000, a current time of 999 gives 1 and 1000 gives 0. getReSubmitStatus follows the same
     * rule, and getPublishStatus is its mirror, giving 1 only once the publish time has passed.
     */
    private fun getDueStatus(due_date: Long): Int = if (System.currentTimeMillis() < due_date) 1 else 0
    private fun getPublishStatus(publishDate: Long): Int = if (System.currentTimeMillis() > publishDate) 1 else 0
    private fun getReSubmitStatus(reSubmitDate: Long): Int = if (System.currentTimeMillis() < reSubmitDate) 1 else 0

    /**
     * Asks for the submission state each time the screen comes to the foreground, including on
     * return from AssignmentUploadActivity, so the status and button reflect any upload made
     * there. The reply is the "savedDocument" branch of onTaskComplete.
     */
    override fun onResume() {
        super.onResume()
        if (ConnectionDetector.isConnectingToInternet(this)) {

            val assignmentId = assignment_dto!!.id.toString()
            // The logged-in user's id is sent as the student id, so the reply describes this
            // user's own submission.
            val studentId = sharedPrefrenceManager.userIDFromKey.toString()

            OptimizedServerCallAsyncTask(mContext,
                    this,
                    "savedDocument").execute(assignmentId, studentId)
        } else ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
    }


    /**
     * Single callback for every server call on this screen. It requires a non-null map whose
     * "callFor" matches the tag the call was started with. A missing tag closes the progress
     * dialog and shows the server error dialog.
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
            "notificationsCount" -> showNotificationCount(returnResponse)
            "notifications2" -> populateNotificationsList(returnResponse)
            "homeworkAssignmentDescription" -> {
                hideProgressDialog()
                try {
                    hwDescription = JSONObject(returnResponse.toString())
                    // populateData reads both hwDescription and hwDocument, which is why it
                    // only runs after both responses have arrived.
                    populateData()
                } catch (e: Exception) {
                    e.printStackTrace()
                    binding!!.llDescription.visibility = View.GONE
                }
            }
            "assignmentDocuments" -> try {
                hwDocument = JSONObject(returnResponse.toString())
                populateDescription()
            } catch (e: Exception) {
                e.printStackTrace()
                // The description is still requested after a bad documents response; hwDocument
                // then stays null and populateData drops into its catch.
                populateDescription()
                hideProgressDialog()
                binding!!.llAttachment.visibility = View.GONE
            }
            "documentDownload" -> {
                hideProgressDialog()
                try {
                    // The reply is expected to carry "downloaded", "path" and "message".
                    // optBoolean gives false when "downloaded" is missing, which leads to the
                    // plain message toast.
                    val jsonObject = JSONObject(returnResponse)
                    val downloaded = jsonObject.optBoolean("downloaded")
                    val path = jsonObject.optString("path")

                    // For a documentName of "notes.pdf" this gives "PDF". For a name with no dot,
                    // the extension is empty and the file goes to openFile.
                    val fileExtension: String = FilenameUtils.getExtension(documentName).uppercase(Locale.ROOT)

                    val message = jsonObject.optString("message")

                    if (downloaded) {

                        // On Android 10 and above the file is not opened here. The server's
                        // message is only shown in a dialog.
                        if (ProjectUtils.hasAndroid10()) {
                            showAlertDialog(mContext, getString(R.string.app_name), message)
                        } else {

                            if (fileExtension.equals("PDF", ignoreCase = true)) {

                                // PDF files open in the in-app viewer with the local path, the
                                // folder and screen labels, the assignment id and the toolbar
                                // colour. Any other file type is shown as a toast and passed to
                                // openFile.
                                val intent = Intent(mContext, PDFActivity2::class.java)
                                intent.putExtra("filePath", path)
                                intent.putExtra("folderName", "Assignment")
                                intent.putExtra("screenName", "Assignment")
                                intent.putExtra("idForDocument", assignmentId)
                                intent.putExtra("headerColor", R.color.colorAssignment)
                                startActivity(intent)
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)

                            } else {
                                ProjectUtils.showLong(mContext, message)
                                openFile(File(path), this)
                            }
                        }
                    } else ProjectUtils.showLong(mContext, message)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                }
            }
            "savedDocument" -> {
                hideProgressDialog()
                try {
                    // getJSONArray throws when the "whatever" key is missing, which sends the
                    // branch into the catch and leaves the status views unchanged.
                    val jArray = JSONObject(returnResponse.toString()).getJSONArray("whatever")
                    if (jArray != null && jArray.length() > 0) {
                        val length = jArray.length()
                        if (length > 0) {
                            // Each entry overwrites the same fields and views, so with several
                            // entries the last one decides the shown status, the submit button and
                            // the ids sent to the upload screen.
                            for (i in 0 until length) {
                                val jsonObject = jArray.optJSONObject(i)
                                groupAssignmentId = jsonObject.optInt("id")
                                submissionStatus = jsonObject.optString("submissionStatus")
                                reSubmitDate = jsonObject.optLong("resubmissionDueDate")

                                binding!!.tvCourseStatus.text = submissionStatus

                                when {
                                    // Only the text colour depends on the status, and reSubmitted
                                    // shares the submitted colour.
                                    submissionStatus.equals(getString(R.string.pending), ignoreCase = true) -> binding!!.tvCourseStatus.setTextColor(ContextCompat.getColor(mContext!!, R.color.colorPending))
                                    submissionStatus.equals(getString(R.string.saved), ignoreCase = true) -> binding!!.tvCourseStatus.setTextColor(ContextCompat.getColor(mContext!!, R.color.colorSaved))
                                    submissionStatus.equals(getString(R.string.completed), ignoreCase = true) -> binding!!.tvCourseStatus.setTextColor(ContextCompat.getColor(mContext!!, R.color.colorCompleted))
                                    submissionStatus.equals(getString(R.string.submitted), ignoreCase = true) -> binding!!.tvCourseStatus.setTextColor(ContextCompat.getColor(mContext!!, R.color.colorSubmitted))
                                    submissionStatus.equals(getString(R.string.reSubmitted), ignoreCase = true) -> binding!!.tvCourseStatus.setTextColor(ContextCompat.getColor(mContext!!, R.color.colorSubmitted))
                                    else -> {
                                        // An unknown status is shown as pending, but
                                        // submissionStatus still holds the raw value. The pending
                                        // branches below therefore do not match it, and it lands
                                        // in the final else.
                                        binding!!.tvCourseStatus.text = getString(R.string.pending)
                                        binding!!.tvCourseStatus.setTextColor(ContextCompat.getColor(mContext!!, R.color.colorPending))
                                    }
                                }

                                // Online submission is allowed only when this flag equals "Yes",
                                // ignoring case. Any other value hides the button entirely.
                                val hasHWSubmissionFlag = assignment_dto!!.hwOnlineSubmissions
                                val dueStatus = getDueStatus(submissionDate)
                                val publishStatus = getPublishStatus(publishDate)
                                // Each status is computed on every pass, so two identical replies
                                // can give different results if a deadline passes between them.
                                val reSubmitStatus = getReSubmitStatus(reSubmitDate)

                                if (hasHWSubmissionFlag.equals("Yes", ignoreCase = true)) {
                                    binding!!.btnSubmit.visibility = View.VISIBLE
                                    // Pending, published and still before the deadline: the button
                                    // is enabled and opens the upload screen. The listener
                                    // captures this pass's reSubmitStatus, but it reads
                                    // groupAssignmentId from the field at tap time.
                                    if (dueStatus == 1 && publishStatus == 1 && submissionStatus.equals(getString(R.string.pending), ignoreCase = true)) {
                                        binding!!.btnSubmit.isEnabled = true
                                        binding!!.tvSubmitMsg.visibility = View.GONE
                                        binding!!.btnSubmit.background = resources.getDrawable(R.drawable.bg_submit)
                                        binding!!.btnSubmit.setOnClickListener {

                                            val assignmentId = assignment_dto!!.id.toString()

                                            val intent = Intent(mContext, AssignmentUploadActivity::class.java)
                                            intent.putExtra("groupAssignmentId", groupAssignmentId)
                                            intent.putExtra("assignmentId", assignmentId)
                                            intent.putExtra("reSubmitStatus", reSubmitStatus)
                                            startActivity(intent)
                                        }
                                    } else if (dueStatus == 0 && publishStatus == 1 && submissionStatus.equals(getString(R.string.pending), ignoreCase = true)) {

                                        if (reSubmitStatus == 1) { // Re-Submit

                                            binding!!.btnSubmit.isEnabled = true
                                            binding!!.tvSubmitMsg.visibility = View.GONE
                                            binding!!.btnSubmit.background = resources.getDrawable(R.drawable.bg_submit)
                                            binding!!.btnSubmit.setOnClickListener {
                                                val assignmentId = assignment_dto!!.id.toString()
                                                val intent = Intent(mContext, AssignmentUploadActivity::class.java)
                                                intent.putExtra("groupAssignmentId", groupAssignmentId)
                                                intent.putExtra("assignmentId", assignmentId)
                                                intent.putExtra("reSubmitStatus", reSubmitStatus)
                                                startActivity(intent)
                                            }
                                        } else {
                                            binding!!.btnSubmit.isEnabled = false
                                            binding!!.tvSubmitMsg.visibility = View.VISIBLE
                                            binding!!.tvSubmitMsg.text = getString(R.string.you_cannot_submit_this_assignment)
                                            binding!!.btnSubmit.background = resources.getDrawable(R.drawable.bg_submit_disable)
                                        }
                                    } else if (dueStatus == 1 && publishStatus == 1 && submissionStatus.equals(getString(R.string.saved), ignoreCase = true)) {
                                        binding!!.btnSubmit.isEnabled = true
                                        binding!!.tvSubmitMsg.visibility = View.GONE
                                        binding!!.btnSubmit.background = resources.getDrawable(R.drawable.bg_submit)
                                        binding!!.btnSubmit.setOnClickListener {
                                            val assignmentId = assignment_dto!!.id.toString()
                                            val intent = Intent(mContext, AssignmentUploadActivity::class.java)
                                            intent.putExtra("groupAssignmentId", groupAssignmentId)
                                            intent.putExtra("assignmentId", assignmentId)
                                            intent.putExtra("reSubmitStatus", reSubmitStatus)
                                            startActivity(intent)
                                        }
                                    } else if (((dueStatus == 1 || dueStatus == 0) && publishStatus == 1) && submissionStatus.equals(getString(R.string.submitted), ignoreCase = true)) {
                                        // Re-Submit Due Date is there
                                        if (reSubmitStatus == 1) {
                                            binding!!.btnSubmit.isEnabled = true
                                            binding!!.tvSubmitMsg.visibility = View.GONE
                                            binding!!.btnSubmit.background = resources.getDrawable(R.drawable.bg_submit)
                                            binding!!.btnSubmit.setOnClickListener {
                                                val assignmentId = assignment_dto!!.id.toString()
                                                val intent = Intent(mContext, AssignmentUploadActivity::class.java)
                                                intent.putExtra("groupAssignmentId", groupAssignmentId)
                                                intent.putExtra("assignmentId", assignmentId)
                                                intent.putExtra("reSubmitStatus", reSubmitStatus)
                                                startActivity(intent)
                                            }
                                        } else {
                                            binding!!.btnSubmit.isEnabled = false
                                            binding!!.btnSubmit.background = resources.getDrawable(R.drawable.bg_submit_disable)
                                            binding!!.tvSubmitMsg.visibility = View.VISIBLE
                                            binding!!.tvSubmitMsg.text = getString(R.string.you_have_already_submitted_this_assignment)
                                            // The already-submitted message uses the completed
                                            // colour, so it reads as done rather than as an error.
                                            binding!!.tvSubmitMsg.setTextColor(ContextCompat.getColor(mContext!!, R.color.colorCompleted))
                                        }
                                    } else if (((dueStatus == 1 || dueStatus == 0) && publishStatus == 1) && submissionStatus.equals(getString(R.string.completed), ignoreCase = true)) {
                                        binding!!.btnSubmit.isEnabled = false
                                        binding!!.btnSubmit.background = resources.getDrawable(R.drawable.bg_submit_disable)
                                        binding!!.tvSubmitMsg.visibility = View.VISIBLE
                                        binding!!.tvSubmitMsg.text = getString(R.string.you_have_already_submitted_this_assignment)
                                        binding!!.tvSubmitMsg.setTextColor(ContextCompat.getColor(mContext!!, R.color.colorCompleted))
                                    } else if (((dueStatus == 1 || dueStatus == 0) && publishStatus == 1) && submissionStatus.equals(getString(R.string.reSubmitted), ignoreCase = true)) {
                                        binding!!.btnSubmit.isEnabled = false
                                        binding!!.btnSubmit.background = resources.getDrawable(R.drawable.bg_submit_disable)
                                        binding!!.tvSubmitMsg.visibility = View.VISIBLE
                                        binding!!.tvSubmitMsg.text = getString(R.string.you_have_already_submitted_this_assignment)
                                        binding!!.tvSubmitMsg.setTextColor(ContextCompat.getColor(mContext!!, R.color.colorCompleted))
                                    } else {
                                        // Covers the remaining cases, such as not yet published,
                                        // saved after the deadline, or an unknown status. The
                                        // message view is shown but its text is not set here, so
                                        // it keeps whatever text it already held.
                                        binding!!.tvSubmitMsg.visibility = View.VISIBLE
                                        binding!!.btnSubmit.isEnabled = false
                                        binding!!.btnSubmit.background = resources.getDrawable(R.drawable.bg_submit_disable)
                                    }
                                } else {
                                    // Without online submission the button is hidden, and only a
                                    // pending assignment whose deadline has passed gets the
                                    // cannot-submit message. Every other case leaves the message
                                    // view as it was.
                                    binding!!.btnSubmit.visibility = View.GONE
                                    if (dueStatus == 0 && publishStatus == 1 && submissionStatus.equals(getString(R.string.pending), ignoreCase = true)) {
                                        binding!!.tvSubmitMsg.visibility = View.VISIBLE
                                        binding!!.tvSubmitMsg.text = getString(R.string.you_cannot_submit_this_assignment)
                                    }
                                }
                            }
                        }
                    } else { // Return response is Empty
                        // An empty array means no submission record exists, so the status is shown
                        // as pending. The button and message views are left untouched.
                        binding!!.tvCourseStatus.text = getString(R.string.pending)
                        binding!!.tvCourseStatus.setTextColor(ContextCompat.getColor(mContext!!, R.color.colorPending))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Second link of the chain, started from the documents branch whether or not that reply
     * parsed. Its reply is handled in the "homeworkAssignmentDescription" branch, which closes the
     * progress dialog.
     */
    fun populateDescription() {
        if (ConnectionDetector.isConnectingToInternet(this)) {
            val assignmentId = assignment_dto!!.id.toString()
            OptimizedServerCallAsyncTask(mContext,
                    this,
                    "homeworkAssignmentDescription").execute(assignmentId)
        } else ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
    }

    /**
     * Fills the description and the attachment list from the two stored replies. The description
     * section is hidden when the cleaned text is empty.
     */
    private fun populateData() {
        try {
            val description = ProjectUtils.getCorrectedString(hwDescription?.optString("description"))
            if (!description.equals("", ignoreCase = true)) {
                binding!!.llDescription.visibility = View.VISIBLE
                binding!!.tvDescription.text = description
            } else
                binding!!.llDescription.visibility = View.GONE

            // If the documents response failed, hwDocument is null and the !! on rows throws
            // into the catch at the end, leaving the attachment view as it was.
            val rows = hwDocument?.getJSONArray("rows")
            assignmentDocumentList = ArrayList()

            if (rows!!.length() > 0) {
                // Only the first row is turned into a document; any further rows in the reply are
                // not shown.
                val jsonObject = rows.optJSONObject(0)
                val docId = jsonObject.optString("documentId")
                val docName = jsonObject.optString("documentName")
                val docPath = jsonObject.optString("path")

                val assignmentDocumentDto = AssignmentDocument_Dto(docId, docName, docPath)

                assignmentDocumentList!!.add(assignmentDocumentDto)
            }

            // A rows array of length 0 leaves the list empty, which hides the attachment section.
            if (assignmentDocumentList != null && assignmentDocumentList!!.size > 0) {
                binding!!.llAttachment.visibility = View.VISIBLE
                documentAdapter = DocumentAdapter(mContext, assignmentDocumentList)
                binding!!.attachmentsListView.adapter = documentAdapter

                // The position maps straight into assignmentDocumentList because the adapter was
                // built from that same list.
                binding!!.attachmentsListView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                    val assignmentDocumentDto = assignmentDocumentList!![position]
                    downloadDocument(assignmentDocumentDto)
                }
            } else
                binding!!.llAttachment.visibility = View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
            ProjectUtils.showLog(TAG, e.message.toString())
        }
    }

    /**
     * Stores the tapped document's id and file name in fields, then starts the download either
     * directly or after the storage permission check.
     */
    private fun downloadDocument(assignmentDocument_dto: AssignmentDocument_Dto) {
        documentId = assignmentDocument_dto.documentId.toString()

        val filePath = ProjectUtils.getCorrectedString(assignmentDocument_dto.path)
        if (!filePath.equals("", ignoreCase = true)) {
            // Keeps the text after the last '/'. For example, "uploads/hw/notes.pdf" gives
            // "notes.pdf", and a path with no '/' is kept whole. An empty path leaves documentName
            // as it was, which is "" before the first tap.
            documentName = filePath.substring(filePath.lastIndexOf("/") + 1)
        }

        // On Android 10 and above the download starts without a storage permission check. Below
        // that, it starts only once hasPermissionInManifest returns true.
        if (ProjectUtils.hasAndroid10()) {
            callAPIWithPermission()
        } else {
            // Request code 100 is the one onRequestPermissionsResult checks before retrying the
            // download.
            if (ProjectUtils.hasPermissionInManifest(this, 100, ScopedStorageHelper.permission3)) {
                callAPIWithPermission()
            }
        }
    }

    /**
     * Sends the id, the file name and the "Assignment" folder label to the download call, whose
     * reply is handled in the "documentDownload" branch. documentId and documentName must already
     * have been set by downloadDocument.
     */
    private fun callAPIWithPermission() {
        showProgressDialog(mContext)
        OptimizedServerCallAsyncTask(this,
                this,
                "documentDownload").execute(documentId, documentName, "Assignment")
        firebaseEventLog("HOMEWORK_ASSIGNMENT_ATTACHMENT")
    }

    /**
     * Only the first entry of grantResults is checked. A refusal shows a dialog whose positive
     * button checks the permission again and starts the download once it is granted; the negative
     * button just closes the dialog.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 100) {
            val hasAllPermissions = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
            if (!hasAllPermissions) {
                ProjectUtils.showDialog(mContext,
                        getString(R.string.app_name),
                        getString(R.string.allow_all_permissions),
                        { dialog, _ ->
                            dialog.dismiss()
                            if (ProjectUtils.hasPermissionInManifest(this, 100, ScopedStorageHelper.permission3)) {
                                callAPIWithPermission()
                            }
                        },
                        { dialog, _ ->
                            dialog.dismiss()
                        },
                        false)
            }
            if (hasAllPermissions) {
                callAPIWithPermission()
            }
        }
    }

    /**
     * Hides the refresh item on this screen. The item must already be in the menu after super has
     * run, otherwise findItem has nothing to hide.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menu.findItem(R.id.refresh).isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.dashboardMenu -> {
                val intent = Intent(this, DashboardActivity::class.java)
                // Clearing the task makes the dashboard the only screen left, so Back from it does
                // not return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                finish()
            }
            R.id.refresh -> {
                firebaseEventLog("REFRESH")
                getNotifications()
            }
        }
        // Every item, including the ones handled above, is also passed on to the base class, and
        // its result is returned.
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The slide-in-left and slide-out-right animation reverses the slide used when opening the
        // PDF viewer.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }
}
