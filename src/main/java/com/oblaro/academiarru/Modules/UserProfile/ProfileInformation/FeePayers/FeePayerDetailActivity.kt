/*
 * Shows one fee payer's details, handed over by the launching screen, and lets the user download
 * that payer's attached document. onCreate sets up the toolbar and translated labels, reads the
 * FeePayer_Dto from the intent and passes it to setData. setData fills the views and ends by
 * starting the "feePayerDocument" server call. Every server reply comes back through
 * onTaskComplete and is routed by its callFor value. The document reply stores documentName and
 * documentId, which a later tap on the document row sends in the "documentDownload" call. Below
 * Android 10 that tap first goes through a permission check with request code 100, and
 * onRequestPermissionsResult finishes that path.
 */
package com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.FeePayers

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.oblaro.academiarru.Helpers.ScopedStorageHelper
import com.oblaro.academiarru.Modules.Dashboard.DashboardActivity
import com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.FeePayers.Models.FeePayer_Dto
import com.oblaro.academiarru.Networking.OptimizedServerCallAsyncTask
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.Utils.ConnectionDetector
import com.oblaro.academiarru.Utils.Flags
import com.oblaro.academiarru.Utils.PDFActivity2
import com.oblaro.academiarru.Utils.ProjectUtils.getCorrectedString
import com.oblaro.academiarru.Utils.ProjectUtils.hasAndroid10
import com.oblaro.academiarru.Utils.ProjectUtils.hasPermissionInManifest
import com.oblaro.academiarru.Utils.ProjectUtils.showDialog
import com.oblaro.academiarru.Utils.ProjectUtils.showDocIcon
import com.oblaro.academiarru.Utils.ProjectUtils.showLog
import com.oblaro.academiarru.Utils.ProjectUtils.showLong
import com.oblaro.academiarru.databinding.FeePayerDetailBinding
import java.io.File
import java.util.HashMap
import java.util.Locale
import org.apache.commons.io.FilenameUtils
import org.json.JSONArray
import org.json.JSONObject

class FeePayerDetailActivity : BaseActivity() {

    private val TAG = "FeePayerDetailActivity"
    private lateinit var mContext: Context
    /**
     * Set in onCreate before Initialize or setData reads it.
     */
    var binding: FeePayerDetailBinding? = null
    var feePayer_dto: FeePayer_Dto? = null
    /**
     * Holds a dash until setData picks the home or work email.
     */
    var emailId: String = "-"
    /**
     * String form of the payer's id, set in setData. It is the argument of the document-list call
     * and is passed to the PDF viewer as idForDocument.
     */
    var fee_payer_id: String = ""
    /**
     * Filled from the first entry of the document reply and sent as the first download argument.
     */
    var documentId: String = ""
    /**
     * Sent with the download request, and its file extension decides whether the download opens in
     * PDFActivity2 or through openFile.
     */
    var documentName: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FeePayerDetailBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        showLog(TAG, "onCreate")

        // Must be assigned before Initialize and setData, because populateDocument and the
        // progress dialog read it and a lateinit field throws if read first.
        mContext = this@FeePayerDetailActivity

        Initialize()

        // The launching screen must put a FeePayer_Dto under "selected_data", because the next
        // line unwraps it with !! and throws NullPointerException if it is missing.
        feePayer_dto = intent.getSerializableExtra("selected_data") as FeePayer_Dto?

        setData(feePayer_dto!!)

        firebaseEventLog("FEE_PAYER_VIEW")
    }

    private fun Initialize() {
        binding?.includeTB?.groupToolbar?.setTitle(getString(R.string.fee_payers).uppercase())
        setSupportActionBar(binding?.includeTB?.groupToolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        // The primary theme colour is applied to the toolbar only when Flags.COLOR_FLAG is set.
        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorPrimary, binding!!.includeTB.groupToolbar)
        }

        // Translation
        binding?.tvFeePayerName1?.setText(translationManager.FEE_PAYER_NAME_KEY)
        binding?.tvFeePayerType1?.setText(translationManager.FEE_PAYER_TYPE_KEY)
        binding?.tvEmailId1?.setText(translationManager.EMAILID_KEY)
        binding?.tvWorkTelephone1?.setText(translationManager.TELEPHONE_WORK_KEY)
        binding?.tvMobileNumber1?.setText(translationManager.MOBILE_NUMBER_KEY)
        binding?.tvAddress1?.setText(translationManager.ADDRESS_KEY)
        binding?.tvCheckCredit1?.setText(translationManager.CONSENT_TO_CHECK_CREDIT_KEY)
        binding?.tvDocument1?.setText(translationManager.DOCUMENTS_KEY)
    }

    @SuppressLint("SetTextI18n")
    private fun setData(item: FeePayer_Dto) {
        val salutation = getCorrectedString(item.salutation)
        val name = getCorrectedString(item.payerName)
        // Salutation and name are joined with one space, so "Mr" and "Smith" show as "Mr Smith".
        binding?.tvFeePayerName?.setText("$salutation $name")

        val payerType = getCorrectedString(item.payerType)
        binding?.tvFeePayerType?.setText(payerType)

        // The match ignores case, so "person" or "PERSON" picks emailHome; any other payer type,
        // including an empty one, picks emailWork.
        emailId = if (payerType.equals("Person", true)) {
            getCorrectedString(item.emailHome)
        } else {
            getCorrectedString(item.emailWork)
        }
        binding?.tvEmailId?.setText(emailId)

        val workTelephone = getCorrectedString(item.workTelephone)
        // An empty work telephone shows "-" instead. The mobile number below has no such fallback
        // and is shown as returned.
        if (!workTelephone.equals("", true)) {
            binding?.tvWorkTelephone?.setText(workTelephone)
        } else {
            binding?.tvWorkTelephone?.setText("-")
        }

        val mobileNumber = getCorrectedString(item.mobileNumber)
        binding?.tvMobileNumber?.setText(mobileNumber)

        val address = getCorrectedString(item.address)
        if (!address.equals("", true)) {
            binding?.tvAddress?.setText(address)
        } else {
            binding?.tvAddress?.setText("-")
        }

        // Consent is shown as literal "Yes" or "No" text rather than a translation key, which is
        // why SetTextI18n is suppressed.
        val creditCheck: Boolean = item.feePayerConsentToCreditCheck
        if (creditCheck) {
            binding?.tvCheckCredit?.setText("Yes")
        } else {
            binding?.tvCheckCredit?.setText("No")
        }

        fee_payer_id = item.id.toString()

        populateDocument(fee_payer_id)
    }

    private fun populateDocument(fee_payer_id: String) {
        // When offline only a toast is shown, no request is sent and the document row is left as
        // it is.
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            showProgressDialog(mContext)
            OptimizedServerCallAsyncTask(mContext, this@FeePayerDetailActivity, "feePayerDocument")
                .execute(fee_payer_id)
        } else {
            showLong(mContext, "Please Check Your Internet Connection!")
        }
    }

    /**
     * result is unwrapped with !!, so the task must deliver a map; a reply with no callFor gets
     * the server error dialog. callFor values not listed below are ignored.
     */
    override fun onTaskComplete(result: HashMap<String, String>?) {
        super.onTaskComplete(result)

        val callFor: String? = result!!.get("callFor")
        val returnResponse: String? = result.get("returnResponse")

        if (callFor == null) {
            hideProgressDialog()
            showServerErrorDialog()
            return
        }

        when (callFor) {
            "notificationsCount" -> {
                // Notification replies go to BaseActivity helpers and do not hide the progress
                // dialog here.
                showNotificationCount(returnResponse)
            }

            "feePayerDocument" -> {
                hideProgressDialog()
                try {
                    // The reply must be a JSON object with an array under the key "whatever".
                    // getJSONArray throws when that key is missing, and the catch below turns this
                    // into a toast.
                    val docArray: JSONArray =
                        JSONObject(returnResponse.toString()).getJSONArray("whatever")
                    if (docArray != null && docArray.length() > 0) {
                        // Only the first document is shown; any further entries are ignored.
                        val json = docArray.optJSONObject(0)

                        // getString throws if documentName or documentId is absent, which also
                        // lands in the catch.
                        documentName = getCorrectedString(json.getString("documentName"))
                        documentId = getCorrectedString(json.getString("documentId"))

                        binding?.llDocument?.setVisibility(View.VISIBLE)
                        binding?.tvAttachment?.setText(documentName)

                        binding?.ivAttachment?.setImageResource(showDocIcon(documentName))

                        // Each reply sets a new listener, which replaces the old one.
                        binding?.llDocument?.setOnClickListener(View.OnClickListener {
                            // On Android 10 and later the download starts at once. On older
                            // versions it starts only when hasPermissionInManifest returns true;
                            // otherwise the outcome for request code 100 arrives in
                            // onRequestPermissionsResult.
                            if (hasAndroid10()) {
                                callAPIWithPermission()
                            } else {
                                val flag: Boolean =
                                    hasPermissionInManifest(this, 100, ScopedStorageHelper.permission3)
                                if (flag) {
                                    callAPIWithPermission()
                                }
                            }
                        })
                    } else {
                        binding?.llDocument?.setVisibility(View.GONE)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    showLong(mContext, getString(R.string.something_went_wrong))
                }
            }

            "documentDownload" -> {
                hideProgressDialog()
                try {
                    // The reply is read for three fields: downloaded, path and message.
                    val jsonObject = JSONObject(returnResponse)
                    val downloaded: Boolean = jsonObject.optBoolean("downloaded")
                    val filePath: String = jsonObject.optString("path")
                    // The type comes from documentName, not from the saved path. For example,
                    // "fees.pdf" gives "PDF" and opens PDFActivity2, while "scan.jpg" gives "JPG",
                    // shows a toast and calls openFile.
                    val extension = FilenameUtils.getExtension(documentName)
                    val documentType = extension.uppercase(Locale.getDefault())

                    val serverMessage: String = jsonObject.optString("message")
                    if (downloaded) {
                        // On Android 10 and later only the server message is shown, and no viewer
                        // is opened.
                        if (hasAndroid10()) {
                            showAlertDialog(mContext, getString(R.string.app_name), serverMessage)
                        } else {
                            if (documentType.equals("PDF", true)) {
                                val intent = Intent(this, PDFActivity2::class.java)
                                intent.putExtra("filePath", filePath)
                                intent.putExtra("folderName", "FeePayer")
                                intent.putExtra("screenName", "FeePayer")
                                intent.putExtra("idForDocument", fee_payer_id)
                                intent.putExtra("headerColor", R.color.colorPrimary)
                                startActivity(intent)
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                            } else {
                                showLong(mContext, serverMessage)
                                openFile(File(filePath), this)
                            }
                        }
                    } else {
                        // When downloaded is false or missing, only the server message is shown.
                        showLong(mContext, serverMessage)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    showLong(mContext, getString(R.string.something_went_wrong))
                }
            }

            "notifications2" -> {
                populateNotificationsList(returnResponse)
            }
        }
    }

    /**
     * Uses documentId and documentName from the latest document reply, with "FeePayer" as the
     * third argument. The "documentDownload" tag routes the reply back to onTaskComplete.
     */
    private fun callAPIWithPermission() {
        showProgressDialog(mContext)
        OptimizedServerCallAsyncTask(this@FeePayerDetailActivity, this@FeePayerDetailActivity, "documentDownload")
            .execute(documentId, documentName, "FeePayer")
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only request code 100 is handled, the same code passed to hasPermissionInManifest. Only
        // the first grant result is checked, and an empty array counts as denied.
        if (requestCode == 100) {
            var writeExternalStorage = false

            if (grantResults.size > 0) {
                writeExternalStorage = grantResults[0] == PackageManager.PERMISSION_GRANTED
            }

            if (!writeExternalStorage) {
                // On denial, the positive button runs the permission check again and downloads if
                // it passes; the negative button just closes the dialog.
                showDialog(
                    mContext,
                    getString(R.string.app_name),
                    getString(R.string.allow_all_permissions),
                    DialogInterface.OnClickListener { di, i ->
                        di.dismiss()
                        val flag: Boolean =
                            hasPermissionInManifest(this, 100, ScopedStorageHelper.permission3)
                        if (flag) {
                            callAPIWithPermission()
                        }
                    },
                    DialogInterface.OnClickListener { di, i ->
                        di.dismiss()
                    },
                    false
                )
            }

            if (!writeExternalStorage) {
                return
            }
            // Reached only when the first result is PERMISSION_GRANTED, and then the download
            // starts at once.
            callAPIWithPermission()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // Depends on super having added an item with id R.id.refresh, since the result is used
        // without a null check.
        val refreshMenu = menu.findItem(R.id.refresh)
        refreshMenu.isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()

            R.id.dashboardMenu -> {
                val intent = Intent(this, DashboardActivity::class.java)
                // The two flags clear the back stack so the dashboard becomes the only activity,
                // and this screen then finishes.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            }

            R.id.refresh -> {
                firebaseEventLog("REFRESH")
                getNotifications()
            }
        }
        // Returns the base class result even for items handled above.
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The slide animations run opposite to the ones used when opening PDFActivity2.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }
}
