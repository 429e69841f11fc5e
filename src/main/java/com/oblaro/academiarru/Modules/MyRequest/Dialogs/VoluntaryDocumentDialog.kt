/*
 * Runs as a dialog-styled activity where the user names a document, attaches one file, uploads it
 * to a temporary endpoint and hands the stored server path back to the caller. Browse checks
 * storage permission and opens the system picker, and the launcher callback then checks the file's
 * size. It compresses media files or zips other documents before showing them in the attachment
 * row. OK checks the name, the attachment and connectivity, then calls uploadTemp, whose success
 * callback sets the result and finishes. The attachment row's visibility is the only record that a
 * file is ready, and fileUpload holds the file that will be sent.
 */
package com.oblaro.academiarru.Modules.MyRequest.Dialogs

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.oblaro.academiarru.Helpers.Consts
import com.oblaro.academiarru.Helpers.FileCompressHelper.Companion.getReadableFileSize
import com.oblaro.academiarru.Helpers.ScopedStorageHelper.getAppSpecificAlbumStorageDir
import com.oblaro.academiarru.Helpers.ScopedStorageHelper.getFilePath
import com.oblaro.academiarru.Helpers.ScopedStorageHelper.permission
import com.oblaro.academiarru.Manager.SharedPrefrenceManager
import com.oblaro.academiarru.Manager.TranslationManager
import com.oblaro.academiarru.Manager.ZipManager
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.Utils.ConnectionDetector
import com.oblaro.academiarru.Utils.ProjectUtils.getExtensionType
import com.oblaro.academiarru.Utils.ProjectUtils.hasPermissionInManifest
import com.oblaro.academiarru.Utils.ProjectUtils.hideKeyboard
import com.oblaro.academiarru.Utils.ProjectUtils.showDialog
import com.oblaro.academiarru.Utils.ProjectUtils.showDocIcon
import com.oblaro.academiarru.Utils.ProjectUtils.showLog
import com.oblaro.academiarru.Utils.ProjectUtils.showLong
import com.oblaro.academiarru.databinding.LeaveRequestVoluntoryDocDialogBinding
import org.apache.commons.io.FilenameUtils
import org.json.JSONObject
import java.io.File

/**
 * The caller gets RESULT_OK with "path" and "docName" extras only after a successful upload;
 * closing by the close button returns no result.
 */
open class VoluntaryDocumentDialog : AppCompatActivity(), View.OnClickListener {
    var translationManager: TranslationManager? = null

    var binding: LeaveRequestVoluntoryDocDialogBinding? = null

    private var mContext: Context? = null
    var baseActivity: BaseActivity? = null
    /**
     * After a pick this points to the compressed or zipped copy, not the file the user chose.
     */
    var fileUpload: File? = null
    var uri: Uri? = null
    private var fileSize: String? = null
    /**
     * Last path segment of the file as shown in the attachment row.
     */
    var docFileName = ""
    /**
     * Server path taken from the upload response; the cancel icon clears it.
     */
    var path = ""
    /**
     * Registered as a property initializer so the launcher exists before the activity starts,
     * which AndroidX requires of registerForActivityResult.
     */
    private val myLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            val data = result.data
            if (data != null) {
                uri = data.data
                try {
                    if (uri != null) {
                        // Resolves the content URI to a filesystem path; a null or empty result
                        // falls to the generic error branch below.
                        val filePath = getFilePath(mContext!!, uri!!)
                        if (filePath != null && !filePath.equals("", ignoreCase = true)) {
                            fileUpload = File(filePath)
                            // A resolved path with no file behind it is refused like an unresolved
                            // one: the attachment row is hidden and a generic error is shown.
                            if (!fileUpload!!.exists()) {
                                binding!!.llAttachment.visibility = View.GONE
                                showLong(mContext, getString(R.string.something_went_wrong))
                                return@registerForActivityResult
                            }
                            // File size in KB
                            val fileSizeInKB = fileUpload!!.length() / 1024
                            if (fileSizeInKB < Consts.FILE_SIZE) {
                                val extension = FilenameUtils.getExtension(filePath)
                                // Media files are compressed, other documents are zipped
                                when (getExtensionType(extension.lowercase())) {
                                    // Media: the compressed file replaces fileUpload, and the
                                    // displayed size is the compressed size, while the displayed
                                    // name comes from the original path.
                                    1 -> {
                                        fileUpload = baseActivity!!.compressMediaFile(
                                            mContext, fileUpload
                                        )
                                        fileSize =
                                            getReadableFileSize(fileUpload!!.length())
                                        binding!!.tvSize.text = "($fileSize)"
                                        binding!!.llAttachment.visibility = View.VISIBLE
                                        // For example "/storage/docs/photo.jpg" gives "photo.jpg".
                                        docFileName = filePath.substring(
                                            filePath.lastIndexOf(
                                                "/"
                                            ) + 1
                                        )
                                        binding!!.tvAttachment.text = docFileName
                                        binding!!.ivAttachment.setImageResource(
                                            showDocIcon(docFileName)
                                        )
                                    }

                                    // Other documents: the single file is zipped into the
                                    // app-specific Academia/Zip folder under its base name, so
                                    // "report.pdf" becomes "report.zip", and the row shows the
                                    // zip's name, size and icon.
                                    2 -> {
                                        val baseName =
                                            FilenameUtils.getBaseName(filePath)
                                        val zipDir = getAppSpecificAlbumStorageDir(
                                            mContext!!,
                                            "Academia" + File.separator + "Zip"
                                        )
                                        // ZipManager.zip takes an array of source paths; here it
                                        // holds only the picked file.
                                        val files = arrayOfNulls<String>(1)
                                        files[0] = fileUpload!!.absolutePath
                                        val destPath =
                                            zipDir.toString() + "/" + baseName + ".zip"
                                        ZipManager.zip(files, destPath)
                                        fileUpload = File(destPath)
                                        val fileSizeInBytes =
                                            fileUpload!!.length()
                                        fileSize = getReadableFileSize(fileSizeInBytes)
                                        binding!!.tvSize.text = "($fileSize)"
                                        binding!!.llAttachment.visibility = View.VISIBLE
                                        docFileName = destPath.substring(
                                            destPath.lastIndexOf(
                                                "/"
                                            ) + 1
                                        )
                                        binding!!.tvAttachment.text = docFileName
                                        binding!!.ivAttachment.setImageResource(
                                            showDocIcon(docFileName)
                                        )
                                    }
                                }
                            } else {
                                // Over the limit the row is hidden, so OK answers with "Please
                                // choose file" until a smaller file is picked.
                                binding!!.llAttachment.visibility = View.GONE
                                showLong(
                                    mContext,
                                    getString(R.string.can_not_upload_document)
                                )
                            }
                        } else {
                            binding!!.llAttachment.visibility = View.GONE
                            showLong(mContext, getString(R.string.something_went_wrong))
                        }
                    } else {
                        showLong(mContext, getString(R.string.something_went_wrong))
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    showLog(TAG, "" + ex.message)
                    showLong(mContext, getString(R.string.something_went_wrong))
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showLog(TAG, "onCreate")
        // requestWindowFeature has to run before setContentView, which is why it comes first here.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        mContext = this
        translationManager = TranslationManager(mContext)
        // Created directly and used only for its helpers: media compression and the progress
        // dialog.
        baseActivity = BaseActivity()
        // Taps outside the dialog do not close it; with the back press ignored below, only the
        // close icon finishes without a result.
        setFinishOnTouchOutside(false)
        binding = LeaveRequestVoluntoryDocDialogBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        // The portrait lock is requested only below API 26.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        IntializeView()
    }

    private fun IntializeView() {
        // Makes the dialog full width with height fitted to its content; it runs after
        // setContentView has attached the layout.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        binding!!.tvTitle.text =
            translationManager!!.VOLUNTARY_DOCUMENT_KEY
        binding!!.ivClose.setOnClickListener(this)
        binding!!.ivCancel.setOnClickListener(this)
        binding!!.btnBrowse.setOnClickListener(this)
        binding!!.btnOk.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.ivClose -> {
                finish()
            }

            R.id.btnBrowse -> {
                // Request code 100 matches the case handled in onRequestPermissionsResult; the
                // picker opens here only when the check passes.
                if (hasPermissionInManifest(
                        this, 100,
                        permission
                    )
                ) {
                    pickFileFromStorage()
                }
            }

            R.id.btnOk -> {
                hideKeyboard(this)
                // Checks run in order: name, then attachment, then connectivity, and only the
                // first failing one is reported.
                if (binding!!.etDocName.text.toString().length == 0) {
                    showLong(mContext, "Please enter name")
                } else if (binding!!.llAttachment.visibility != View.VISIBLE) {
                    showLong(mContext, "Please choose file")
                } else {
                    if (ConnectionDetector.isConnectingToInternet(this)) {
                        // The progress dialog shown here is hidden in both the success and error
                        // callbacks of uploadTemp.
                        baseActivity!!.showProgressDialog(this)
                        uploadTemp(fileUpload)
                    } else {
                        showLong(mContext, "Please Check Your Internet Connection!")
                    }
                }
            }

            R.id.ivCancel -> {
                // fileUpload is not cleared, but because OK checks the row's visibility, the old
                // file is not uploaded until a new pick shows the row again.
                binding!!.llAttachment.visibility = View.GONE
                binding!!.tvAttachment.text = ""
                path = ""
                uri = null
            }
        }
    }

    private fun pickFileFromStorage() {
        try {
            // ACTION_GET_CONTENT with CATEGORY_OPENABLE limits the picker to content that can be
            // opened as a stream.
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            val mimeTypes = arrayOf(
                "application/msword",  //doc
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document",  // docx
                "application/pdf",  //pdf
                "application/vnd.ms-powerpoint",  //ppt
                "application/vnd.openxmlformats-officedocument.presentationml.presentation",  //pptx
                "application/vnd.ms-excel",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "image/jpeg",  //jpeg
                "image/png",  //png
                "text/plain" // Plain text
            )
            // The wildcard type lets the picker accept the list in EXTRA_MIME_TYPES, which narrows
            // the choice to the document, sheet, slide, image and text types above.
            intent.type = "*/*"
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
            myLauncher.launch(intent)
        } catch (ex: Exception) {
            // If the picker cannot be launched, the user is sent to this app's system settings
            // page to grant access.
            showLong(mContext, getString(R.string.please_give_permission))
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            val uri =
                Uri.fromParts("package", this.packageName, null)
            intent.data = uri
            startActivity(intent)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            100 -> {
                // Only the first result is checked, so an empty array counts as denied.
                val granted =
                    grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                if (!granted) {
                    // On denial a non-cancelable dialog explains the need; the positive action
                    // checks again and opens the picker if that passes, and the negative one just
                    // dismisses.
                    showDialog(mContext,
                        getString(R.string.app_name),
                        getString(R.string.allow_all_permissions),
                        { dialog: DialogInterface, which: Int ->
                            dialog.dismiss()
                            if (hasPermissionInManifest(
                                    this, 100,
                                    permission
                                )
                            ) {
                                pickFileFromStorage()
                            }
                        }, { dialog: DialogInterface, which: Int -> dialog.dismiss() },
                        false)
                } else {
                    pickFileFromStorage()
                }
            }
        }
    }

    /**
     * Sends the file as multipart with the stored token both in the Authorization header, as
     * "<tokenType> <accessToken>", and as an access_token part; the user ID from preferences is
     * sent as entityId.
     */
    private fun uploadTemp(file_upload: File?) {
        val sharedPrefrenceManager = SharedPrefrenceManager(mContext)
        val access_token = sharedPrefrenceManager.accessTokenFromKey
        val token_type = sharedPrefrenceManager.tokenTypeFromKey
        val employee_id = sharedPrefrenceManager.userIDFromKey.toString()
        val bearer_token = "$token_type $access_token"
        val url = "https://portal.example/rest/file/uploadTemp"
        AndroidNetworking.upload(url)
            .addHeaders("Authorization", bearer_token)
            .addHeaders("Content-Type", "application/json")
            .addMultipartParameter("access_token", access_token)
            .addMultipartParameter("moduleName", "service_request")
            .addMultipartParameter("entityId", employee_id)
            .addMultipartParameter("entityType", "service_request")
            .addMultipartFile("file", file_upload)
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    showLog("Upload Temp Response: ", response.toString())

                    baseActivity!!.hideProgressDialog()
                    try {
                        // optString returns an empty string when "path" is missing, so a response
                        // without it still finishes with RESULT_OK and an empty path.
                        val jsonObject = JSONObject(
                            response.toString()
                        )
                        path = jsonObject.optString("path")

                        val intent = Intent()
                        intent.putExtra("path", path)
                        intent.putExtra(
                            "docName",
                            binding!!.etDocName.text.toString().trim())
                        setResult(RESULT_OK, intent)
                        finish()
                    } catch (e: Exception) {
                        // A failure while building the result is only logged; the dialog stays
                        // open with the progress dialog already hidden.
                        e.printStackTrace()
                        showLog(TAG, "" + e.message)
                    }
                }

                override fun onError(error: ANError) {
                    // On a network or server error the dialog stays open with the same file
                    // attached, so OK can be pressed again to retry.
                    baseActivity!!.hideProgressDialog()
                    showLog(TAG, "" + error.message)
                }
            })
    }

    // Back press is ignored; the dialog is closed with its close button
    override fun onBackPressed() {
    }

    companion object {
        private val TAG = "VoluntaryDocumentDialog"
    }
}
