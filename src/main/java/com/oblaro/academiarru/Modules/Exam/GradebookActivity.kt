/*
 * Shows the student's gradebook entries from the last month in a list and downloads the document
 * behind a tapped row. populateContents posts a JSON query through OptimizedServerCallAsyncTask,
 * and every reply comes back to onTaskComplete, which picks a branch by its "callFor" tag. A tap
 * stores the row's path and id in marksheetPath and marksheetId, and the download request and the
 * PDF viewer read them later, so they must be set first. Below Android 10 the download waits on a
 * storage permission, and request code 100 carries it through onRequestPermissionsResult.
 * checkEmpty switches between the list and the empty-state view.
 */
package com.oblaro.academiarru.Modules.Exam

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.oblaro.academiarru.Helpers.ScopedStorageHelper
import com.oblaro.academiarru.Interfaces.OnItemClickListener
import com.oblaro.academiarru.Modules.Dashboard.DashboardActivity
import com.oblaro.academiarru.Modules.Exam.Adapters.MarksheetAdapter
import com.oblaro.academiarru.Modules.Exam.Models.Marksheet_Dto
import com.oblaro.academiarru.Networking.OptimizedServerCallAsyncTask
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.Utils.ConnectionDetector
import com.oblaro.academiarru.Utils.Flags
import com.oblaro.academiarru.Utils.PDFActivity2
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.databinding.ExamGradebookListBinding
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class GradebookActivity : BaseActivity() {

    /**
     * Holds the id of the last tapped row as a string. downloadMarksheet sets it, and the viewer
     * intent reads it when the download reply arrives.
     */
    var marksheetId = ""
    /**
     * Holds the server path of the last tapped row. callAPIWithPermission sends it as the first
     * argument of the download call.
     */
    var marksheetPath = ""
    var binding: ExamGradebookListBinding? = null
    private var mContext: Context? = null
    var marksheetAdapter: MarksheetAdapter? = null
    var linearLayoutManager: LinearLayoutManager? = null
    private val TAG = "GradebookActivity"
    /**
     * Stays null until a list reply is parsed, and each reply gives it a new list. The click
     * listener looks up rows in it by adapter position, so it must be the same list the adapter
     * was built with.
     */
    private var marksheetList: ArrayList<Marksheet_Dto>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ExamGradebookListBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        ProjectUtils.showLog(TAG, "onCreate")

        mContext = this

        Initialize()
        populateContents()
    }

    private fun Initialize() {
        
        binding!!.includeTB.groupToolbar.title = translationManager.GRADE_BOOK_KEY.uppercase()
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The toolbar is tinted with the exam colour only when the global flag is on, and
        // otherwise it keeps the default theme.
        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorExamMark, binding!!.includeTB.groupToolbar)
        }

        linearLayoutManager = LinearLayoutManager(mContext)
        binding!!.includeRV.recyclerView.layoutManager = linearLayoutManager
        binding!!.includeRV.recyclerView.itemAnimator = DefaultItemAnimator()
        // Turning off nested scrolling lets the list scroll as one block when it sits inside a
        // scrolling parent.
        binding!!.includeRV.recyclerView.isNestedScrollingEnabled = false
    }

    private fun populateContents() {

        // The query window runs from one calendar month before today up to today, both as
        // yyyy-MM-dd. When the previous month is shorter, Calendar.add moves the start to that
        // month's last day.
        val df = SimpleDateFormat("yyyy-MM-dd")
        val today = Date()

        val endDate = df.format(today)
        val startCal = Calendar.getInstance()
        startCal.setTime(today)
        startCal.add(Calendar.MONTH, -1)
        val startDate = df.format(startCal.getTime())

        try {

            // The body always asks for the first page, offset 0, at most 25 rows. The paging
            // values are sent as strings, and the user id comes from shared preferences.
            val jsonObject = JSONObject()
                .put("userId", sharedPrefrenceManager.getUserIDFromKey())
                .put("startDate", startDate)
                .put("endDate", endDate)
                .put("page", "1")
                .put("start", "0")
                .put("limit", "25")

            val postDataJsonString = jsonObject.toString()
            // When offline, no request is sent and no progress dialog opens, so none needs hiding.
            if (ConnectionDetector.isConnectingToInternet(this@GradebookActivity)) {
                showProgressDialog(this@GradebookActivity)
                val asyncTask =
                    OptimizedServerCallAsyncTask(
                        this@GradebookActivity,
                        this,
                        "studentMarksheets"
                    )
                // The reply comes back to onTaskComplete tagged "studentMarksheets".
                asyncTask.execute(postDataJsonString)

            } else {
                showAlertDialog(
                    this@GradebookActivity,
                    getString(R.string.network_error),
                    getString(R.string.please_check_your_network_connection))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ProjectUtils.showLog(TAG, "" + e.message)
        }
    }

    public override fun onTaskComplete(result: HashMap<String, String>?) {

        val callFor = result!!["callFor"]
        val fullResponse = result["returnResponse"]

        // A reply without a tag counts as a server failure. The dialog is hidden here because none
        // of the branches below will run.
        if ( callFor == null) {

            hideProgressDialog()
            showAlertDialog(this@GradebookActivity,
                translationManager.WARNING_TITLE_KEY,
                translationManager.SERVER_ERROR_MESSAGE_KEY)
            return
        }

        when (callFor) {
            "studentMarksheets" -> {
                hideProgressDialog()
                try {
                    val mainObject = JSONObject(fullResponse.toString())
                    // The array is read from "whatever" if that key exists, otherwise from "rows".
                    // If neither is present, getJSONArray throws, and the catch below shows the
                    // empty state.
                    val rows = if (mainObject.has("whatever")) {
                        mainObject.getJSONArray("whatever")
                    } else {
                        mainObject.getJSONArray("rows")
                    }
                    // A non-empty array shows the list at once, but the filter below can still
                    // remove every row and turn the empty state back on.
                    if (rows.length() > 0) {
                        checkEmpty(false)
                        
                        // Building a new list on each reply means a refresh replaces the earlier
                        // rows instead of adding to them.
                        marksheetList = ArrayList()
                        for (i in 0 until rows.length()) {
                            val row = rows.optJSONObject(i)
                            val dto = Marksheet_Dto(
                                row.optInt("admissionId"),
                                row.optString("programName"),
                                row.optString("batchName"),
                                row.optString("periodName"),
                                row.optString("documentPath"),
                                row.optString("documentName"),
                            )
                            
                            // Marksheet reports are not listed in the gradebook
                            if (!row.optString("reportType").equals("MARKSHEET", true)) {
                                marksheetList!!.add(dto)
                            }
                        }

                        // For example, three rows that are all of type MARKSHEET leave the list
                        // empty, so the empty state shows and the return skips building an
                        // adapter. The hidden RecyclerView keeps any adapter from an earlier load.
                        if (marksheetList == null || marksheetList!!.size <= 0) {
                            checkEmpty(true)
                            return

                        } else {
                            checkEmpty(false)
                        }

                        marksheetAdapter =
                            MarksheetAdapter(mContext, marksheetList)
                        binding!!.includeRV.recyclerView.adapter = marksheetAdapter
                        // The listener reads marksheetList when the click happens, so the position
                        // maps to the list that was current then.
                        marksheetAdapter!!.setOnItemClickListener(object : OnItemClickListener {
                            override fun onItemClick(view: View?, position: Int) {
                                ProjectUtils.preventTwoClick(view)
                                val dto = marksheetList!![position]
                                downloadMarksheet(dto)
                            }
                        })

                    } else {
                        checkEmpty(true)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    checkEmpty(true)
                }
            }
            "notificationsCount" -> showNotificationCount(fullResponse)
            "notifications2" -> populateNotificationsList(fullResponse)
            "studentMarksheetsDownload" -> {
                hideProgressDialog()
                try {
                    val mainObj = JSONObject(fullResponse.toString())
                    // optBoolean gives false when the key is missing, so a reply without
                    // "downloaded" takes the not-found branch.
                    val downloaded = mainObj.optBoolean("downloaded")
                    val message = mainObj.optString("message")

                    if (downloaded) {
                        // On Android 10 and above only the server's message is shown. Below that,
                        // the returned path is opened in PDFActivity2 with the id of the tapped
                        // row.
                        if (ProjectUtils.hasAndroid10()) {
                            showAlertDialog(mContext, getString(R.string.app_name), message)
                        } else {
                            val path = mainObj.optString("path")
                            val intent = Intent(
                                mContext,
                                PDFActivity2::class.java
                            )
                            intent.putExtra("filePath", path)
                            intent.putExtra("folderName", "Result")
                            intent.putExtra("screenName", translationManager.GRADE_BOOK_KEY)
                            intent.putExtra("idForDocument", marksheetId)
                            intent.putExtra("headerColor", R.color.colorExamMark)
                            startActivity(intent)
                            this@GradebookActivity.overridePendingTransition(
                                R.anim.slide_in_right,
                                R.anim.slide_out_left
                            )
                        }
                    } else {
                        // The server answered but reported no file, so the miss is logged and a
                        // toast with the gradebook label is shown.
                        firebaseEventLog("NOT_FOUND_GRADEBOOK")
                        ProjectUtils.showLong(
                            mContext,
                            translationManager.GRADE_BOOK_KEY + " " + getString(R.string.not_found_on_server)
                        )
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    firebaseEventLog("NOT_FOUND_GRADEBOOK")
                    // A reply that cannot be parsed is logged as not found and shown as a server
                    // error instead of a toast.
                    showServerErrorDialog()
                }
            }
            else -> {}
        }
    }

    /**
     * The path and id are stored before any permission check, because the request may only be sent
     * later from onRequestPermissionsResult and must still see them.
     */
    fun downloadMarksheet(marksheet_dto: Marksheet_Dto) {
        marksheetPath = marksheet_dto.documentPath
        marksheetId = "" + marksheet_dto.id

        if (ProjectUtils.hasAndroid10()) {
            callAPIWithPermission()
        } else if (ProjectUtils.hasPermissionInManifest(this, 100, ScopedStorageHelper.permission3)) {
            callAPIWithPermission()
        }
    }

    private fun callAPIWithPermission() {
        if (ConnectionDetector.isConnectingToInternet(this)) {
            showProgressDialog(mContext)
            val asyncTask =
                OptimizedServerCallAsyncTask(mContext, this, "studentMarksheetsDownload")
            // The path and the folder name "Result" are passed to the download call, and its reply
            // comes back tagged "studentMarksheetsDownload".
            asyncTask.execute(marksheetPath, "Result")

            // The event is logged when the request starts, so it counts attempts and not
            // successful downloads.
            firebaseEventLog( "GRADEBOOK_ATTACHMENT")

        } else ProjectUtils.showLong(
            mContext,
            "Please Check Your Internet Connection!"
        )
    }

    /**
     * Only request code 100, the storage request made for downloads, is handled. Other codes are
     * ignored.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            100 -> {
                val storagePermission =
                    grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
                if (!storagePermission) {
                    ProjectUtils.showDialog(
                        mContext,
                        getString(R.string.app_name),
                        getString(R.string.permission_msg),
                        { dialog, which ->
                            dialog.dismiss()
                            // The dialog's positive button runs the manifest check again with the
                            // same code. It can ask once more and come back here, and it sends the
                            // request only if the check passes.
                            if (ProjectUtils.hasPermissionInManifest(
                                    this,
                                    100,
                                    ScopedStorageHelper.permission3
                                )
                            ) {
                                callAPIWithPermission()
                            }
                        },
                        { dialog, which ->
                            dialog.dismiss()
                        },
                        false)

                } else {
                    callAPIWithPermission()
                }
            }
            else -> {}
        }
    }

    /**
     * INVISIBLE, not GONE, is used for the hidden view, so the layout keeps its space while the
     * list and the empty state swap.
     */
    private fun checkEmpty(is_empty: Boolean) {
        if (is_empty) {
            binding!!.includeRV.recyclerView.visibility = View.INVISIBLE
            binding!!.includeRV.superStateView.visibility = View.VISIBLE
            binding!!.includeRV.superStateView.setTitleText(translationManager.GRADEBOOK_NOT_FOUND_KEY)
        } else {
            binding!!.includeRV.recyclerView.visibility = View.VISIBLE
            binding!!.includeRV.superStateView.visibility = View.INVISIBLE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.dashboardMenu -> {
                val dashboard = Intent(this@GradebookActivity, DashboardActivity::class.java)
                // Clearing the task makes the dashboard the only screen left, and finish also
                // closes this one.
                dashboard.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(dashboard)
                finish()
            }
            R.id.refresh -> {
                firebaseEventLog("REFRESH")

                // A refresh sends the date-window query again with a new window, then reloads
                // notifications. Both replies go through onTaskComplete.
                populateContents()
                getNotifications()
            }

        }
        // The result from super is returned even for items handled above.
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // These slide animations run opposite to the right-to-left slide used when the PDF viewer
        // opens.
        this@GradebookActivity.overridePendingTransition(
            R.anim.slide_in_left,
            R.anim.slide_out_right
        )
        finish()
    }
}
