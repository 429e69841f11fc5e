/*
 * Lets a student attach one document to a group assignment, upload it to temporary server storage,
 * and then save it as a draft or submit it. On start it asks a server task for any saved document
 * and shows it in the attachment panel. Picking a new file resolves it to a local path, checks its
 * size, compresses or zips it, and uploads it; the server path from the reply is kept in path.
 * Save and Submit post that path with docFileName as JSON. The panel's visibility is the shared
 * signal that a file is attached: Save and Submit refuse while it is hidden, and cancel, failed
 * uploads, oversize files and empty saved results hide it.
 */
package com.oblaro.academiarru.Modules.Assignments.Assignment

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.androidnetworking.interfaces.StringRequestListener
import com.oblaro.academiarru.Helpers.Consts
import com.oblaro.academiarru.Helpers.FileCompressHelper
import com.oblaro.academiarru.Helpers.ScopedStorageHelper
import com.oblaro.academiarru.Manager.ZipManager
import com.oblaro.academiarru.Modules.Dashboard.DashboardActivity
import com.oblaro.academiarru.Networking.OptimizedServerCallAsyncTask
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.Utils.ConnectionDetector
import com.oblaro.academiarru.Utils.Flags
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.databinding.AssignmentUploadActivityBinding
import java.io.File
import java.io.FileNotFoundException
import java.util.HashMap
import org.apache.commons.io.FilenameUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class AssignmentUploadActivity : BaseActivity() {

    companion object {
        private val TAG = "AssignmentUploadActivity"
    }

    /**
     * Set once in onCreate before any listener can fire, so the later non-null assertions hold for
     * the life of the screen.
     */
    var binding: AssignmentUploadActivityBinding? = null
    private var mContext: Context? = null

    /**
     * The local file that gets uploaded; after a pick it points at the compressed or zipped copy
     * rather than the picked file itself.
     */
    var filePath: File? = null
    var uri: Uri? = null
    private var fileSize: String? = null
    /**
     * Read from the intent with a default of 0 and sent as the id in both the draft and the submit
     * bodies.
     */
    var groupAssignmentId: Int? = 0
    /**
     * Only the value 1 makes a submission go out as ReSubmitted; the default 0 and any other value
     * submit as Submitted.
     */
    var reSubmitStatus: Int? = 0
    /**
     * Name sent with the document; it comes from the picked file, from the zip name, or from the
     * saved document returned by the server.
     */
    var docFileName: String? = ""
    /**
     * Server-side location of the uploaded file, not a local path: it is set from the temporary
     * upload reply or from the saved document, and set to empty on cancel.
     */
    var path: String? = ""
    var assignmentId: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AssignmentUploadActivityBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        ProjectUtils.showLog(TAG,"onCreate")

        mContext = this

        // Listeners and toolbar are set up first; the extras must be read before
        // populateSavedDocument, because that call sends assignmentId.
        Initialize()
        groupAssignmentId = intent.getIntExtra("groupAssignmentId", 0)
        assignmentId = intent.getStringExtra("assignmentId")
        reSubmitStatus = intent.getIntExtra("reSubmitStatus", 0)
        populateSavedDocument()
    }

    private fun Initialize() {

        binding!!.btnBrowse.setOnClickListener(this)
        binding!!.btnSaved.setOnClickListener(this)
        binding!!.btnSubmit.setOnClickListener(this)
        binding!!.ivCancel.setOnClickListener(this)

        binding!!.includeTB.groupToolbar.setTitle(resources.getString(R.string.submit_assignment).uppercase())
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }


        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorAssignment, binding!!.includeTB.groupToolbar)
        }
    }

    private fun populateSavedDocument() {
        if (ConnectionDetector.isConnectingToInternet(this)) {
            // The tag "savedDocument" comes back as callFor in onTaskComplete, which is how the
            // reply reaches the saved-document branch there.
            val optimizedServerCallAsyncTask = OptimizedServerCallAsyncTask(
                mContext,
                this,  
                "savedDocument"
            )
            // The dialog shown here is hidden in onTaskComplete; offline, no dialog is shown and
            // the panel keeps its layout state.
            showProgressDialog(this)
            val userId = sharedPrefrenceManager.userIDFromKey.toString()
            optimizedServerCallAsyncTask.execute(assignmentId, userId)
        } else {
            ProjectUtils.showLong(
                mContext,
                "Please Check Your Internet Connection!"
            )
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v!!.id) {
            R.id.btnBrowse -> {
                // Asks for the storage permission with request code 100 when it is missing; in
                // that case the picker opens later from onRequestPermissionsResult instead of
                // here.
                val hasPermissions = ProjectUtils.hasPermissionInManifest(
                    this,
                    100,
                    ScopedStorageHelper.permission
                )
                if (hasPermissions) pickFileFromStorage()
            }
            R.id.btnSaved -> {
                // Panel visibility is the only check, and path holds whatever the last finished
                // upload or saved document left, so it can still be empty while an upload has not
                // yet answered.
                if (binding!!.llAttachment.visibility == View.VISIBLE) {
                    showProgressDialog(this)
                    getSavedFile(path!!)
                } else {
                    ProjectUtils.showLong(mContext, getString(R.string.please_upload_a_file_first))
                }
            }
            R.id.btnSubmit -> {
                if (binding!!.llAttachment.visibility == View.VISIBLE) {
                    showProgressDialog(this)
                    getSubmitFile(path!!)
                } else {
                    ProjectUtils.showLong(mContext, getString(R.string.please_upload_a_file_first))
                }
            }
            // Clears the attachment only on this screen; nothing is sent to the server, and
            // filePath and the stored size are left as they were.
            R.id.ivCancel -> {
                binding!!.llAttachment.visibility = View.GONE
                binding!!.tvAttachment.text = ""
                path = ""
                uri = null
            }
        }
    }

    private fun pickFileFromStorage() {
        try {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)

            val supportedFiles: Array<String> = arrayOf(
                "application/msword",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "application/pdf",
                "application/vnd.ms-powerpoint",
                "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                "application/vnd.ms-excel",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "image/jpeg", "image/png", "text/plain"
            )
            // The wildcard type together with EXTRA_MIME_TYPES lets the picker offer only the
            // listed document, image and text types.
            intent.type = "*/*"
            intent.putExtra(Intent.EXTRA_MIME_TYPES, supportedFiles)
            myLauncher.launch(intent)
        } catch (ex: Exception) {
            // Any exception while launching the picker sends the user to this app's settings
            // screen instead.
            ProjectUtils.showLong(mContext, getString(R.string.please_give_permission))
            val intent = Intent()
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.data = Uri.fromParts("package", packageName, null)
            startActivity(intent)
        }
    }

    /**
     * Registered as a property initializer, so the launcher exists before the activity starts, as
     * the Activity Result API requires.
     */
    private val myLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result != null && result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            if (data != null) {
                uri = data.data
                if (uri != null) {
                    try {
                        // Turns the content uri into a file path; a null or empty result goes to
                        // the else branch that hides the panel.
                        val fileName = ScopedStorageHelper.getFilePath(mContext!!, uri!!)
                        if (fileName != null && !fileName.equals("", ignoreCase = true)) {
                            filePath = File(fileName)
                            // A resolved path with no file behind it is reported as an error below.
                            if (!filePath!!.exists()) {
                                throw FileNotFoundException(fileName)
                            }
                            // size limit is checked in KB
                            if (filePath!!.length() / 1024 < Consts.FILE_SIZE) {

                                val extension = FilenameUtils.getExtension(fileName).lowercase()
                                // Only types 1 and 2 are handled; for any other value nothing is
                                // shown or uploaded and no message appears.
                                val fileType = ProjectUtils.getExtensionType(extension)
                                // media files are compressed, other files are zipped
                                when (fileType) {
                                    1 -> {
                                        // compressMediaFile is inherited; the size shown and
                                        // stored is that of its result, not of the picked file.
                                        filePath = compressMediaFile(mContext, filePath)


                                        fileSize =
                                            FileCompressHelper.getReadableFileSize(filePath!!.length())
                                        binding!!.tvSize.text = "($fileSize)"
                                        // Stored so the size label can be filled again when the
                                        // saved document is reloaded, because the server reply
                                        // used there carries no size.
                                        sharedPrefrenceManager.setStringValue("size_file", fileSize)
                                        binding!!.llAttachment.visibility = View.VISIBLE
                                        docFileName =
                                            fileName.substring(fileName.lastIndexOf("/") + 1)
                                        binding!!.tvAttachment.text = docFileName
                                        binding!!.ivAttachment.setImageResource(ProjectUtils.showDocIcon(docFileName))

                                        // The upload starts after the panel is already visible;
                                        // path changes only when the server replies.
                                        uploadTempFile(filePath!!)

                                    }
                                    2 -> {

                                        val baseName = FilenameUtils.getBaseName(fileName)
                                        val zipDir = ScopedStorageHelper.getAppSpecificAlbumStorageDir(mContext!!,"Academia"+ File.separator+"Zip")
                                        val filesToZip = arrayOf<String?>(
                                            filePath!!.absolutePath
                                        )
                                        // The archive is named after the picked file without its
                                        // extension, so "/x/essay.docx" becomes "essay.zip" in
                                        // zipDir, and a later pick with the same base name writes
                                        // to the same zip path.
                                        val zipPath = "$zipDir/$baseName.zip"

                                        ZipManager.zip(filesToZip, zipPath)


                                        // The fileSize field is set from the zip file, so the
                                        // shared-preference value and label below show the
                                        // zipped size.
                                        filePath = File(zipPath).also {
                                            fileSize = FileCompressHelper.getReadableFileSize(it.length())
                                        }
                                        binding!!.tvSize.text = "($fileSize)"
                                        sharedPrefrenceManager.setStringValue("size_file", fileSize)
                                        binding!!.llAttachment.visibility = View.VISIBLE
                                        // The name shown and sent is the zip's, for example
                                        // "essay.zip", not the original document's name.
                                        docFileName =
                                            zipPath.substring(zipPath.lastIndexOf("/") + 1)
                                        binding!!.tvAttachment.text = docFileName
                                        binding!!.ivAttachment.setImageResource(ProjectUtils.showDocIcon(docFileName))

                                        uploadTempFile(filePath!!)
                                    }
                                }
                            } else {
                                // Hiding the panel makes Save and Submit refuse, even though path
                                // still holds any earlier upload's value.
                                binding!!.llAttachment.visibility = View.GONE
                                ProjectUtils.showLong(
                                    mContext,
                                    getString(R.string.can_not_upload_document)
                                )
                            }
                        } else {
                            binding!!.llAttachment.visibility = View.GONE
                            ProjectUtils.showLong(
                                mContext,
                                getString(R.string.something_went_wrong)
                            )
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        ProjectUtils.showLog(TAG,"" + ex.message)
                        ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                    }
                } else {
                    ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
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
        // Code 100 matches the request code passed to hasPermissionInManifest in onClick and in
        // the dialog below.
        when (requestCode) {
            100 -> {
                var allPermissionsGranted = false
                // Only the first grant result is checked, so when several permissions were
                // requested the others do not affect the outcome.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = true
                } else {
                    // On denial the positive button checks again, which can prompt once more and
                    // opens the picker when the permission is already held; the negative button
                    // only dismisses.
                    ProjectUtils.showDialog(
                        mContext,
                        getString(R.string.app_name),
                        getString(R.string.allow_all_permissions),
                        { dialog: DialogInterface, _: Int ->
                            dialog.dismiss()

                            //again called permissions callback
                            if (ProjectUtils.hasPermissionInManifest(
                                    this,
                                    100,
                                    ScopedStorageHelper.permission

                                )
                            )
                                pickFileFromStorage()
                        },
                        { dialog: DialogInterface, _: Int ->
                            dialog.dismiss()
                        },
                        false
                    )
                }
                if (allPermissionsGranted) {
                    //reopen file picker after permission by user
                    pickFileFromStorage()
                }
            }
        }
    }

    /**
     * Saves the current attachment as a draft, using the same body shape as getSubmitFile but with
     * status Drafted and empty submission dates.
     */
    private fun getSavedFile(path: String) {
        val jsonObject = JSONObject()
        val accessToken = sharedPrefrenceManager.accessTokenFromKey
        // The header value is the token type, a space, then the token: type "T" and token "abc"
        // give "T abc".
        val authToken = sharedPrefrenceManager.tokenTypeFromKey+" "+accessToken
        try {
            jsonObject.put("id", groupAssignmentId)
            jsonObject.put("docType", "SUBMITED_DOC")
            jsonObject.put("submissionStatus", "Drafted")
            jsonObject.put("submissionDate", "")
            jsonObject.put("uploadedBy", "student")
            val jsonArray = JSONArray()
            val docJSONObject = JSONObject()
            docJSONObject.put("name", docFileName)
            docJSONObject.put("path", path)
            docJSONObject.put("type", "DOCUMENT")
            docJSONObject.put("submissionDate", "")
            jsonArray.put(docJSONObject)
            jsonObject.put("documents", jsonArray)
            // The progress dialog shown by onClick is hidden in both callbacks; the screen stays
            // open after a draft is saved.
            AndroidNetworking.post("https://campus.example/rest/groupHomeworkAssignmentDocument/saveMultipleDocument")
                .addHeaders("Authorization", authToken)
                .addHeaders("Content-Type", "application/json")
                .addJSONObjectBody(jsonObject).setPriority(Priority.HIGH)
                .build().getAsString(object : StringRequestListener {
                    override fun onResponse(response: String) {
                        firebaseEventLog("HOMEWORK_ASSIGNMENT_SAVE_AS_DRAFT")
                        ProjectUtils.showLog("Saved File Response: ",response)
                        hideProgressDialog()
                        ProjectUtils.showLong(mContext, "Document Saved Successfully")
                    }

                    // On failure the user sees no message; only the log and the analytics event
                    // record it.
                    override fun onError(anError: ANError) {
                        hideProgressDialog()
                        firebaseEventLog("HOMEWORK_ASSIGNMENT_SAVE_AS_DRAFT_FAIL")
                        ProjectUtils.showLog(TAG,"" + anError.message)
                    }
                })
        } catch (e: JSONException) {
            e.printStackTrace()
            firebaseEventLog("HOMEWORK_ASSIGNMENT_SAVE_AS_DRAFT_FAIL")
        }
    }

    /**
     * Submits the attachment; the timestamp is taken once, so the form and its document carry the
     * same submission date.
     */
    private fun getSubmitFile(path: String) {
        val jsonObject = JSONObject()
        val accessToken = sharedPrefrenceManager.accessTokenFromKey
        val authToken = sharedPrefrenceManager.tokenTypeFromKey+" "+accessToken
        val dateTime: String = ProjectUtils.getFullFormatDateTime()
        try {
            jsonObject.put("id", groupAssignmentId)
            jsonObject.put("docType", "SUBMITED_DOC")
            if (reSubmitStatus == 1) {
                jsonObject.put("submissionStatus", "ReSubmitted")
            } else {
                jsonObject.put("submissionStatus", "Submitted")
            }
            jsonObject.put("submissionDate", dateTime)
            jsonObject.put("uploadedBy", "student")
            jsonObject.put("resubmissionDate", "")
            val jsonArray = JSONArray()
            val docJSONObject = JSONObject()
            docJSONObject.put("name", docFileName)
            docJSONObject.put("path", path)
            docJSONObject.put("type", "DOCUMENT")
            docJSONObject.put("submissionDate", dateTime)
            jsonArray.put(docJSONObject)
            jsonObject.put("documents", jsonArray)

            // Success closes the screen through onBackPressed; failure leaves it open with the
            // attachment still in place.
            AndroidNetworking.post("https://campus.example/rest/groupHomeworkAssignmentDocument/submitForm")
                .addHeaders("Authorization", authToken)
                .addHeaders("Content-Type", "application/json")
                .addJSONObjectBody(jsonObject).setPriority(Priority.HIGH)
                .build().getAsString(object : StringRequestListener {
                    override fun onResponse(response: String) {
                        firebaseEventLog("HOMEWORK_ASSIGNMENT_SUBMIT")
                        ProjectUtils.showLog("Submit File Response: ",response)
                        hideProgressDialog()
                        ProjectUtils.showLong(mContext, "Document Submitted Successfully")
                        onBackPressed()
                    }

                    override fun onError(anError: ANError) {
                        hideProgressDialog()
                        firebaseEventLog("HOMEWORK_ASSIGNMENT_SUBMIT_FAIL")
                        ProjectUtils.showLog(TAG,"" + anError.message)
                    }
                })
        } catch (e: JSONException) {
            e.printStackTrace()
            firebaseEventLog("HOMEWORK_ASSIGNMENT_SUBMIT_FAIL")
        }
    }

    /**
     * Offline, the panel set up by the picker stays visible while path keeps its earlier value.
     */
    private fun uploadTempFile(filePath: File) {
        if (ConnectionDetector.isConnectingToInternet(this)) {
            showProgressDialog(this)
            uploadTemp(filePath)
        } else {
            ProjectUtils.showLong(
                mContext,
                "Please Check Your Internet Connection!"
            )
        }
    }

    private fun uploadTemp(file: File) {
        val accessToken = sharedPrefrenceManager.accessTokenFromKey
        val authToken = sharedPrefrenceManager.tokenTypeFromKey+" "+accessToken
        // The access token is sent both in the Authorization header and as a multipart field.
        AndroidNetworking.upload("https://campus.example/rest/file/uploadTemp")
            .addHeaders("Authorization", authToken)
            .addHeaders("Content-Type", "application/json")
            .addMultipartParameter("access_token", accessToken)
            .addMultipartParameter("module", "homeworkAssignmentMultipleSubmission")
            .addMultipartParameter("entityId", "")
            .addMultipartParameter("entityType", "homeworkAssignmentMultipleSubmission")
            .addMultipartFile("file", file)
            .setPriority(Priority.HIGH).build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    ProjectUtils.showLog("Upload Temp Response: ",response.toString())
                    hideProgressDialog()
                    try {
                        val jsonObj = JSONObject(response.toString())
                        // optString gives an empty string when the reply has no path field, and
                        // that empty value replaces the previous path.
                        path = jsonObj.optString("path")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onError(error: ANError) {
                    hideProgressDialog()
                    ProjectUtils.showLog(TAG,error.message.toString())
                    ProjectUtils.showLong(
                        mContext,
                        getString(R.string.something_went_wrong)
                    )
                    // Hiding the panel makes Save and Submit refuse until another file is picked
                    // and shown.
                    binding!!.llAttachment.visibility = View.GONE
                }
            })
    }

    /**
     * Replies from server tasks arrive here keyed by the tag given when each task was created; a
     * missing tag is treated as a server error and stops the progress dialog.
     */
    override fun onTaskComplete(response: HashMap<String, String>?) {
        val action: String? = response!!["callFor"]
        val data: String? = response["returnResponse"]
        if (action == null) {
            hideProgressDialog()
            showServerErrorDialog()
            return
        }
        when (action) {
            "notificationsCount" -> {
                showNotificationCount(data)
            }
            "notifications2" -> {
                populateNotificationsList(data)
            }
            "savedDocument" -> {
                hideProgressDialog()
                try {
                    val jsonObject = JSONObject(data.toString())
                    // A missing key throws, and the catch below only logs it, leaving the panel as
                    // the layout or an earlier pick left it.
                    val jsonArray: JSONArray = jsonObject.getJSONArray("whatever")
                    var i = 0
                    // Each entry with documents shows the panel, and each document overwrites the
                    // name and path, so the last document of the last such entry wins; an entry
                    // without documents hides the panel, even after an earlier entry showed it.
                    while (i < jsonArray.length()) {
                        val entry = jsonArray.optJSONObject(i)
                        val documents = entry.optJSONArray("documents")
                        if (documents != null && documents.length() > 0) {
                            binding!!.llAttachment.visibility = View.VISIBLE
                            var i1 = 0
                            while (i1 < documents.length()) {
                                val item = documents.optJSONObject(i1)
                                docFileName = item.optString("name")
                                path = item.optString("path")
                                binding!!.tvAttachment.text = docFileName
                                binding!!.ivAttachment.setImageResource(
                                    ProjectUtils.showDocIcon(
                                        docFileName
                                    )
                                )
                                // The size comes from the value the picker last stored on this
                                // device under "size_file", since the server reply has no size.
                                val fileSize = sharedPrefrenceManager.getStringValue("size_file")
                                binding!!.tvSize.text = "($fileSize)"
                                i1++
                            }
                        } else {
                            binding!!.llAttachment.visibility = View.GONE
                        }
                        i++
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, e.message.toString())
                }
            }
        }
    }

    /**
     * Returns the superclass result for every item, including the ones handled here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> this.onBackPressed()
            R.id.dashboardMenu -> {
                val i = Intent(this, DashboardActivity::class.java)
                // Clearing the task leaves the dashboard as the only activity, and finish also
                // ends this screen.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(i)
                finish()
            }
            R.id.refresh -> {
                firebaseEventLog("REFRESH")
                getNotifications()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Also called after a successful submit, so that path closes the screen too; the transition is
     * set after super so it applies to this close.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }
}
