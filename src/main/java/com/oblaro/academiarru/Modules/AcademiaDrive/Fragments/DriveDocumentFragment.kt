/*
 * Shows drive documents from the fragment arguments in a three-column grid, and on a tap downloads
 * the chosen file through a background server task, then opens it. onViewCreated reads the list
 * and attaches a click listener that calls downloadDocument. downloadDocument fills the URL, name
 * and id fields, then calls callDownloadApi, either directly on Android 10 and later or after a
 * storage permission check. The task reports back to onTaskComplete, which uses documentName and
 * docId from the most recent tap to pick the PDF viewer or a general file opener.
 */
package com.oblaro.academiarru.Modules.AcademiaDrive.Fragments

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.analytics.FirebaseAnalytics
import com.oblaro.academiarru.Helpers.RecyclerItemClickListener
import com.oblaro.academiarru.Helpers.ScopedStorageHelper
import com.oblaro.academiarru.Interfaces.AsyncTaskCompleteListener
import com.oblaro.academiarru.Manager.SharedPrefrenceManager
import com.oblaro.academiarru.Manager.TranslationManager
import com.oblaro.academiarru.Modules.AcademiaDrive.Adapters.DriveDocumentAdapter
import com.oblaro.academiarru.Modules.AcademiaDrive.Models.DriveFile_Dto
import com.oblaro.academiarru.Networking.OptimizedServerCallAsyncTask
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.Utils.PDFActivity2
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.databinding.DriveFileFragmentBinding

import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

import org.apache.commons.io.FilenameUtils
import org.json.JSONObject

/**
 * Implementing AsyncTaskCompleteListener lets the download task hand its result map back to
 * onTaskComplete on this fragment.
 */
class DriveDocumentFragment : Fragment(), AsyncTaskCompleteListener {
    private val TAG = "DriveDocumentFragment"
    var binding: DriveFileFragmentBinding? = null
    private var mContext: Context? = null
    var translationManager: TranslationManager? = null
    var sharedPrefrenceManager: SharedPrefrenceManager? = null
    var baseActivity: BaseActivity? = null
    var gridLayoutManager: GridLayoutManager? = null
    var driveDocumentAdapter: DriveDocumentAdapter? = null
    var documentList: ArrayList<DriveFile_Dto>? = ArrayList()
    /**
     * These four fields hold the most recent tapped document; downloadDocument writes them and
     * callDownloadApi and onTaskComplete read them.
     */
    var fileURL: String = ""
    var documentName: String = ""
    var pathName: String = ""
    var docId: String = ""
    var firebaseAnalytics: FirebaseAnalytics? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent; the returned root is attached by the fragment itself.
        binding = DriveFileFragmentBinding.inflate(layoutInflater)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ProjectUtils.showLog(TAG, "onCreateView start")
        // The host activity becomes the context for every helper, so this must run before
        // Initialize.
        mContext = activity
        Initialize()
        // The grid starts visible; the empty state is chosen only after the arguments are read.
        checkEmpty(false)

        val args = arguments
        if (args != null) {
            // The list arrives serialized under the "DocumentList" key.
            documentList = args.getSerializable("DocumentList") as ArrayList<DriveFile_Dto>?
            ProjectUtils.showLog(TAG, documentList!!.size.toString())
        }

        // Only a non-null, non-empty list gets an adapter; otherwise the empty-state view is
        // shown.
        if (documentList != null && documentList!!.size > 0) {
            checkEmpty(false)
            driveDocumentAdapter = DriveDocumentAdapter(mContext, documentList)
            binding!!.includeRV.recyclerView.adapter = driveDocumentAdapter
            binding!!.includeRV.recyclerView.addOnItemTouchListener(RecyclerItemClickListener(mContext, binding!!.includeRV.recyclerView, object : RecyclerItemClickListener.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    // The position indexes the same list the adapter was built from, so the tapped
                    // cell and its document match.
                    val document = documentList!![position]
                    downloadDocument(document)
                }

                override fun onItemLongClick(view: View, position: Int) {}
            }))
        } else {
            checkEmpty(true)
        }
    }

    private fun Initialize() {
        // This instance supplies the progress, alert and file-opening helpers used later.
        baseActivity = BaseActivity()
        translationManager = TranslationManager(mContext)
        sharedPrefrenceManager = SharedPrefrenceManager(mContext)
        firebaseAnalytics = FirebaseAnalytics.getInstance(mContext!!)

        gridLayoutManager = GridLayoutManager(mContext, 3)
        binding!!.includeRV.recyclerView.layoutManager = gridLayoutManager
        binding!!.includeRV.recyclerView.itemAnimator = DefaultItemAnimator()
        binding!!.includeRV.recyclerView.isNestedScrollingEnabled = false

        val bundle = Bundle()
        // Each analytics event carries the student id read from shared preferences.
        bundle.putInt("StudentId", sharedPrefrenceManager!!.userIDFromKey)
        firebaseAnalytics!!.logEvent("DRIVE_DOCUMENTS", bundle)
    }

    private fun checkEmpty(is_empty: Boolean) {
        if (is_empty) {
            // INVISIBLE keeps the hidden view's layout space, so the two views swap without
            // shifting the layout.
            binding!!.includeRV.recyclerView.visibility = View.INVISIBLE
            binding!!.includeRV.superStateView.visibility = View.VISIBLE
        } else {
            binding!!.includeRV.recyclerView.visibility = View.VISIBLE
            binding!!.includeRV.superStateView.visibility = View.INVISIBLE
        }
    }

    private fun downloadDocument(document: DriveFile_Dto) {
        docId = document.id.toString()
        val fileType = ProjectUtils.getCorrectedString(document.fileType)
        val fileName = ProjectUtils.getCorrectedString(document.imageName)
        // For example, imageName "notes" and fileType "pdf" give "notes.pdf"; onTaskComplete later
        // takes the extension from this name.
        documentName = "$fileName.$fileType"
        val path = ProjectUtils.getCorrectedString(document.path)
        pathName = path
        // No separator is added, so a path of "/drive/a.pdf" becomes
        // "resources/images/uploads/drive/a.pdf".
        fileURL = "resources/images/uploads" + path

        // From Android 10 on no storage permission is requested before downloading
        if (ProjectUtils.hasAndroid10()) {
            callDownloadApi()
        } else {
            // Request code 100 matches the code that onRequestPermissionsResult handles.
            if (ProjectUtils.hasPermissionInManifest2(this@DriveDocumentFragment, 100, ScopedStorageHelper.permission3)) {
                callDownloadApi()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 100) {
            var gotPermissions = false

            // Only the first grant result is checked. On denial a dialog explains the need, and
            // its positive button repeats the permission check.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) gotPermissions = true else {
                ProjectUtils.showDialog(mContext, getString(R.string.app_name), getString(R.string.permission_msg),
                        { dialog, which ->
                            dialog.dismiss()
                            if (ProjectUtils.hasPermissionInManifest2(this@DriveDocumentFragment, 100, ScopedStorageHelper.permission3)) {
                                callDownloadApi()
                            }
                        },
                        { dialog, id -> dialog.dismiss() }, false)
            }

            if (gotPermissions) {
                callDownloadApi()
            }
        }
    }

    private fun callDownloadApi() {
        // The progress dialog shown here is hidden again in onTaskComplete.
        baseActivity!!.showProgressDialog(mContext)
        // The tag "academia_drive_document" comes back as "callFor" in the result; the arguments
        // are the URL, the file name and the folder name.
        OptimizedServerCallAsyncTask(mContext,
                this@DriveDocumentFragment,
                "academia_drive_document")
                .execute(fileURL, documentName, "Academia Drive")

        // The view event is logged when the download starts, not when it succeeds.
        val bundle = Bundle()
        bundle.putInt("StudentId", sharedPrefrenceManager!!.userIDFromKey)
        firebaseAnalytics!!.logEvent("DRIVE_VIEW_DOCUMENT", bundle)
    }

    override fun onTaskComplete(response: HashMap<String, String>?) {
        // The result map is expected to carry "callFor" and "returnResponse".
        val callFor = response!!["callFor"]
        val resResponse = response["returnResponse"]

        // A result without "callFor" is treated as a server failure.
        if (callFor == null) {
            baseActivity!!.hideProgressDialog()
            baseActivity!!.showServerErrorDialog()
            return
        }

        if (callFor == "academia_drive_document") {
            baseActivity!!.hideProgressDialog()
            try {
                val jsonObject = JSONObject(resResponse.toString())
                // optBoolean returns false when the key is missing, so a reply without it ends in
                // the message toast.
                val downloaded = jsonObject.optBoolean("downloaded")
                val imagePath = jsonObject.optString("path")
                val ext = FilenameUtils.getExtension(documentName)
                // For example, "notes.pdf" yields "PDF".
                val extension = ext.uppercase(Locale.ROOT)
                val message = jsonObject.optString("message")
                if (downloaded) {
                    // On Android 10 and later only the server message is shown, and the file is
                    // not opened here.
                    if (ProjectUtils.hasAndroid10()) {
                        baseActivity!!.showAlertDialog(mContext, getString(R.string.app_name), message)
                    } else {
                        if (extension.equals("PDF", ignoreCase = true)) {
                            val intent = Intent(mContext, PDFActivity2::class.java)
                            intent.putExtra("filePath", imagePath)
                            intent.putExtra("folderName", "Academia Drive")
                            intent.putExtra("screenName", "Academia Drive")
                            intent.putExtra("idForDocument", docId)
                            // The colour is passed as a resource id, not as a resolved colour
                            // value.
                            intent.putExtra("headerColor", R.color.colorDrive)
                            startActivity(intent)
                            requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                        } else {
                            ProjectUtils.showLong(mContext, message)
                            // Files other than PDFs are handed to the general opener, using the
                            // path from the reply.
                            baseActivity!!.openFile(File(imagePath), mContext)
                        }
                    }
                } else {
                    ProjectUtils.showLong(mContext, message)
                }
            } catch (e: Exception) {
                // A parse failure produces a generic toast; the progress dialog was already hidden
                // before the try.
                e.printStackTrace()
                ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
            }
        }
    }
}
