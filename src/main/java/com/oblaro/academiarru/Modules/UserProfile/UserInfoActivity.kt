/*
 * Shows the signed-in user's profile screen: name, user code, email and photo read from shared
 * preferences, plus a pager whose only possible tab is the profile information fragment.
 * permissionSetup must run before Initialize, because Initialize and setupViewPager read the two
 * view flags it sets. A photo change starts in the bottom sheet, goes through the gallery or
 * camera launcher (which turn the image into a Base64 string) and ends in uploadProfilePicture;
 * for parent accounts the returned path is then sent on by updateProfilePicture. Server tasks
 * started here report back to onTaskComplete, keyed by their "callFor" name, and most successful
 * results redraw the header through setValues.
 */
package com.oblaro.academiarru.Modules.UserProfile

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.view.MenuItem
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.viewpager.widget.ViewPager
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.bumptech.glide.Glide
import com.oblaro.academiarru.Helpers.FileUtils
import com.oblaro.academiarru.Helpers.ScopedStorageHelper
import com.oblaro.academiarru.Helpers.ViewPagerAdapter
import com.oblaro.academiarru.Networking.OptimizedServerCallAsyncTask
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.Utils.ConnectionDetector
import com.oblaro.academiarru.Utils.Flags
import com.oblaro.academiarru.Utils.ImageRotation
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.Widgets.BottomDialog
import com.oblaro.academiarru.databinding.UserInfoActivityBinding
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class UserInfoActivity : BaseActivity() {

    /**
     * Set to 1 by permissionSetup when a matching module permission id is present. With any other
     * value setupViewPager adds no tab and shows the error state view instead.
     */
    var PERSONAL_INFORMATION_VIEW = 0
    /**
     * Set to 1 by permissionSetup when a photo permission id is present. Initialize reads it once
     * to decide whether the camera button is shown and given a click listener.
     */
    var PROFILE_PHOTO_VIEW = 0

    var binding: UserInfoActivityBinding? = null

    @JvmField
    var mContext: Context? = null
    private var bottomDialog: BottomDialog? = null
    /**
     * Target file for the camera capture, made by createImageFile. It is kept so onCamera can
     * build a FileProvider URI for it.
     */
    var cameraFile: File? = null
    /**
     * Holds the FileProvider URI while the camera runs. Each launcher callback then replaces it
     * with the URI it actually read the image from.
     */
    private var picUri: Uri? = null
    private var userName: String = ""
    private var password: String = ""
    /**
     * Module permission ids loaded in permissionSetup; only the ids tested there matter here.
     */
    var list: ArrayList<Int> = ArrayList()
    private var profileInformationFragment: ProfileInformationFragment? = null

    private var pastHistoryFragment: PastHistoryFragment? = null
    var viewPagerAdapter: ViewPagerAdapter? = null

    /**
     * Base64 PNG of the last chosen image, overwritten by each launcher callback before upload.
     * After a successful non-parent upload it is also stored as the local copy of the photo.
     */
    private var encodedImageData: String = ""
    private val TAG = UserInfoActivity::class.java.simpleName
    /**
     * Set only in createImageFile, so it can be read only after a camera launch has prepared a
     * file in this activity instance.
     */
    lateinit var currentPhotoPath: String

    /**
     * Camera callback: works out which URI holds the photo, takes a file name from its path, loads
     * a bitmap through ImageRotation.handleSamplingAndRotationBitmap, encodes it and uploads it. A
     * cancelled or failed capture only shows the cant_take_image message.
     */
    private val myCameraLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result != null && result.resultCode == RESULT_OK) {
                val selectedImageUri: Uri?
                if (result.data?.data != null) {
                    selectedImageUri = result.data!!.data
                } else {
                    // With no result Intent, or one without a data URI, the photo was written to
                    // the EXTRA_OUTPUT file. If picUri is null here (for example after the
                    // activity was recreated), the content URI saved to preferences before launch
                    // is used instead. Otherwise the "file:" path from createImageFile is used.
                    selectedImageUri =
                        if (picUri == null) {
                            Uri.parse(sharedPrefrenceManager.getStringValue("image_uri_camera"))
                        } else {
                            Uri.parse(currentPhotoPath)
                        }
                }
                // The resolved URI replaces picUri, so the path lookup and bitmap load below read
                // the same image.
                picUri = selectedImageUri;
                val filePath = FileUtils.getPath(mContext, picUri);
                // Keeps the text after the last slash: "/a/b/photo.jpg" gives "photo.jpg". A path
                // without a slash gives lastIndexOf -1, so substring(0) returns the whole path.
                val filename = filePath.substring(filePath.lastIndexOf("/") + 1);
                try {
                    // An IOException here is only logged. uploadProfilePicture has not run yet, so
                    // no progress dialog is left open and the user sees no message.
                    val srcBitmap = ImageRotation.handleSamplingAndRotationBitmap(mContext, picUri);
                    encodedImageData = BitMapToString(srcBitmap);
                    uploadProfilePicture(filename, encodedImageData);
                } catch (e1: IOException) {
                    e1.printStackTrace();
                    ProjectUtils.showLog(TAG, "" + e1.message);
                }
            }else{
                ProjectUtils.showLong(mContext, getString(R.string.cant_take_image))
            }
        }

    /**
     * Gallery callback. Unlike the camera path it needs a data URI, and it uses getRealFileName
     * and uriToBitmap with no rotation step. An OK result that carries no Intent does nothing at
     * all.
     */
    private val myImagePickLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result != null && result.resultCode == RESULT_OK) {
            if (result.data != null) {
                val myUri = result.data!!.data
                picUri = myUri
                if (picUri != null) {
                    val realFilePath = ProjectUtils.getRealFileName(myUri, mContext)
                    // Same last-slash rule as the camera path, applied to the real file path of
                    // the picked URI.
                    val filename = realFilePath.substring(realFilePath.lastIndexOf("/") + 1)
                    try {
                        val srcBitmap = ProjectUtils.uriToBitmap(mContext, picUri)
                        encodedImageData = BitMapToString(srcBitmap)
                        uploadProfilePicture(filename, encodedImageData)
                    } catch (e1: IOException) {
                        e1.printStackTrace()
                        ProjectUtils.showLog(TAG, "" + e1.message)
                    }
                } else {
                    ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                }
            }
        }else{
            ProjectUtils.showLong(mContext, getString(R.string.cant_take_image))
        }
    }

    /**
     * The order matters. mContext is set before setValues, which passes it to Glide with !!, and
     * permissionSetup runs before Initialize, which reads the view flags.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = UserInfoActivityBinding.inflate(layoutInflater)
        setContentView(binding!!.root)

        ProjectUtils.showLog(TAG, "onCreate")

        mContext = this
        permissionSetup()
        Initialize()
        setValues()
    }

    /**
     * Sets up the toolbar, the tab pager and the photo button. Both fragments are created every
     * time, but setupViewPager adds only profileInformationFragment.
     */
    private fun Initialize() {
        binding!!.includeTB.groupToolbar.title = (
                translationManager.MYPROFILE_KEY.uppercase()
                )
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorPrimary, binding!!.includeTB.groupToolbar)
        }

        binding!!.viewPager.setPagingEnabled(false)

        profileInformationFragment = ProfileInformationFragment()
        pastHistoryFragment = PastHistoryFragment()

        setupViewPager(binding!!.viewPager)
        binding!!.tabLayout.setupWithViewPager(binding!!.viewPager)

        // Android 10 and later check permission1, older versions check permission2. When
        // hasPermissionInManifest returns false, the menu opens later from
        // onRequestPermissionsResult, which handles the same request code 100.
        if (PROFILE_PHOTO_VIEW == 1) {
            binding!!.ivTakePicture.visibility = View.VISIBLE
            binding!!.ivTakePicture.setOnClickListener {
                firebaseEventLog("EDIT_PROFILE_PICTURE")
                if (ProjectUtils.hasAndroid10()) {
                    val permissionArray = ScopedStorageHelper.permission1
                    if (ProjectUtils.hasPermissionInManifest(
                            this@UserInfoActivity,
                            100,
                            permissionArray
                        )
                    ) {
                        bottomSheetMenu()
                    }
                } else {
                    val permissionArray = ScopedStorageHelper.permission2
                    if (ProjectUtils.hasPermissionInManifest(
                            this@UserInfoActivity,
                            100,
                            permissionArray
                        )
                    ) {
                        bottomSheetMenu()
                    }
                }
            }
        } else {
            binding!!.ivTakePicture.visibility = View.INVISIBLE
        }
    }

    /**
     * Fills the header from shared preferences. It is called from onCreate and again after a
     * refresh, login or photo removal succeeds, so it must tolerate being run repeatedly.
     */
    private fun setValues() {

        val middleName = ProjectUtils.getCorrectedString(
            sharedPrefrenceManager.getUserMiddleNameFromKey()
        )
        // A blank middle name (after getCorrectedString) is left out. "First", "", "Last" gives
        // "First Last" rather than two spaces between the names.
        if (!middleName.equals(
                "", ignoreCase = true
            )
        ) {
            binding!!.tvStudentName.text = (
                    sharedPrefrenceManager.getUserFirstNameFromKey()
                            + " " + middleName
                            + " " + sharedPrefrenceManager.getUserLastNameFromKey()
                    )
        } else {
            binding!!.tvStudentName.text = (
                    sharedPrefrenceManager.getUserFirstNameFromKey()
                            + " " + sharedPrefrenceManager.getUserLastNameFromKey()
                    )
        }

        binding!!.tvStudentId.text = (
                translationManager.STD_ID_KEY
                        + " : " + sharedPrefrenceManager.getUserCodeFromKey()
                )

        val emailId =
            ProjectUtils.getCorrectedString(sharedPrefrenceManager.getUserEmailFromKey())
        // The email row is hidden entirely when no address is stored, so no empty line is shown.
        if (!emailId.equals("", ignoreCase = true)) {
            binding!!.tvEmailId.visibility = View.VISIBLE
            binding!!.tvEmailId.text = emailId
        } else {
            binding!!.tvEmailId.visibility = View.GONE
        }

        // The locally stored Base64 image is preferred. uploadProfilePicture writes it after a
        // non-parent upload, and the "studentProfilePicture" result writes it from the server's
        // "value". Only when it is empty does the server URL path apply.
        val userImageLong: String = sharedPrefrenceManager.getUserImageLongFromKey()

        if (userImageLong.isNotEmpty()) {
            // Base64.DEFAULT decoding accepts the line breaks that BitMapToString's DEFAULT
            // encoding inserts.
            val decodedString: ByteArray = Base64.decode(userImageLong, Base64.DEFAULT)
            // override(600, 200) with fitCenter scales the image to fit inside a 600 by 200 box
            // and keeps its aspect ratio.
            Glide.with(mContext!!)
                .asBitmap()
                .load(decodedString)
                .placeholder(R.drawable.icon_user)
                .override(600, 200)
                .fitCenter()
                .into(binding!!.ivProfile)
            binding!!.ivProfile.setBorderWidth(0)
        } else {
            val userImage: String =
                ProjectUtils.getCorrectedString(sharedPrefrenceManager.getUserImageURLFromKey())
            var userProfileImage = ""
            // An empty stored path leaves userProfileImage as "", which is passed to Glide
            // unchanged. Otherwise the stored relative path is appended to the uploads base.
            if (!userImage.equals("", ignoreCase = true)) {
                userProfileImage = "https://portal.example/resources/images/uploads" + sharedPrefrenceManager.getUserImageURLFromKey()
            }
            Glide.with(mContext!!)
                .asBitmap()
                .load(userProfileImage)
                .placeholder(R.drawable.icon_user)
                .override(600, 200)
                .fitCenter()
                .into(binding!!.ivProfile)

            binding!!.ivProfile.setBorderWidth(0)
        }
    }

    /**
     * The adapter is attached in both branches. When PERSONAL_INFORMATION_VIEW is not 1 it holds
     * no fragments, so the tab layout linked in Initialize shows no tabs and superStateView shows
     * error_msg.
     */
    private fun setupViewPager(viewPager: ViewPager) {
        viewPagerAdapter = ViewPagerAdapter(supportFragmentManager)
        if (PERSONAL_INFORMATION_VIEW == 1) {
            viewPagerAdapter!!.addFragment(
                profileInformationFragment, translationManager.PROFILE_INFORMATION_KEY
            )
            binding!!.superStateView.visibility = View.GONE
        } else {
            binding!!.superStateView.visibility = View.VISIBLE
            binding!!.superStateView.setTitleText(getString(R.string.error_msg))
        }
        viewPager.adapter = viewPagerAdapter
    }

    /**
     * Runs from the refresh menu item. Each branch shows a progress dialog that onTaskComplete
     * hides under "switchStudent" or "userLoginEncreption". With no connection it shows only an
     * alert.
     */
    fun populateContents() {
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            // Parent accounts refresh through "switchStudent". Other accounts log in again with
            // stored credentials; the stored password is already the RSA-encrypted form.
            if (sharedPrefrenceManager.getIsParentStatusFromKey()) {
                showProgressDialog(this@UserInfoActivity)
                OptimizedServerCallAsyncTask(
                    this@UserInfoActivity,
                    this@UserInfoActivity,
                    "switchStudent"
                ).execute()
            } else {
                userName = sharedPrefrenceManager.getUserNameFromKey()
                password = sharedPrefrenceManager.getPasswordFromKey()
                showProgressDialog(this@UserInfoActivity)
                OptimizedServerCallAsyncTask(
                    this@UserInfoActivity,
                    this@UserInfoActivity,
                    "userLoginEncreption"
                ).execute(
                    userName,
                    password, "password", "CLIENT_ID", "CLIENT_SECRET"
                )
            }
        } else {
            showAlertDialog(
                this@UserInfoActivity,
                getString(R.string.network_error),
                getString(R.string.please_check_your_network_connection)
            )
        }
    }

    /**
     * Receives results from every OptimizedServerCallAsyncTask started here, plus the notification
     * calls. A null map throws at result!!. An unknown callFor matches no branch, so any open
     * progress dialog stays up.
     */
    override fun onTaskComplete(result: HashMap<String, String>?) {
        super.onTaskComplete(result)
        val callFor = result!!["callFor"]
        val returnResponse = result["returnResponse"]
        val returnResult = result["returnResult"]

        // A result without "callFor" cannot be routed, so the dialog is closed and a generic error
        // is shown.
        if (callFor == null) {
            hideProgressDialog()
            showAlertDialog(
                this,
                getString(R.string.oops), getString(R.string.unexpected_error)
            )
            return
        }
        when (callFor) {
            "userLoginEncreption" -> {
                hideProgressDialog()
                // Comparing the nullable returnResult with "true" yields false for null, so a
                // missing result takes the error branch.
                if (returnResult.equals("true")) {
                    setValues()
                } else {
                    showAlertDialog(
                        this@UserInfoActivity,
                        translationManager.WARNING_TITLE_KEY,
                        translationManager.SERVER_ERROR_MESSAGE_KEY
                    )
                    return
                }
            }
            "studentProfilePicture" -> {
                hideProgressDialog()
                try {
                    // A null or non-JSON response throws inside the try and ends in the generic
                    // error toast. The success toast shows even when "value" is absent and nothing
                    // is stored.
                    val responseObject = JSONObject(returnResponse)
                    if (responseObject.has("value")) {
                        sharedPrefrenceManager.setUserImageLongInSP(responseObject.getString("value"))
                    }
                    ProjectUtils.showLong(
                        mContext,
                        getString(R.string.profile_photo_uploaded_successfully)
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                }
            }
            "switchStudent" -> {
                hideProgressDialog()
                if (returnResult.equals("true")) {
                    setValues()
                    // A successful student switch also refreshes notifications, as the refresh
                    // menu item does.
                    getNotifications()

                } else {
                    showAlertDialog(
                        this@UserInfoActivity,
                        translationManager.INFORMATION_TITLE_KEY,
                        translationManager.SERVER_ERROR_MESSAGE_KEY
                    )
                    return
                }
            }
            "removeProfile" -> {
                hideProgressDialog()
                try {
                    val responseObject = JSONObject(returnResponse)
                    // Only a "response" of "Success" (any case) counts as removed. Both stored
                    // image fields are then cleared, so setValues falls through to the empty URL
                    // and the placeholder.
                    if (responseObject.optString("response").equals("Success", ignoreCase = true)) {
                        ProjectUtils.showLong(mContext, "Profile photo removed successfully!")
                        sharedPrefrenceManager.setUserImageURLInSP("")
                        sharedPrefrenceManager.setUserImageLongInSP("")
                        setValues()
                    } else {
                        ProjectUtils.showLong(mContext, "There is no profile photo to remove!")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                }
            }
            "notifications2" -> {
                // The notification branches do not call hideProgressDialog; their loaders are
                // handled by the helper methods they call.
                populateNotificationsList(returnResponse)
            }
            "notificationsCount" -> {
                showNotificationCount(returnResponse)
            }
        }
    }

    /**
     * Builds and shows the photo menu with three actions. Gallery and camera feed the two
     * launchers, and remove starts a server task whose result comes back as "removeProfile".
     */
    private fun bottomSheetMenu() {
        bottomDialog = BottomDialog
            .Builder(this)
            .setTitle("Profile Photo")
            .setTextColor(ContextCompat.getColor(mContext!!, R.color.colorBlack))
            .setBackgroundColor(ContextCompat.getColor(mContext!!, R.color.colorWhite))
            .onGallery {
                try {
                    val intent = Intent()
                    intent.type = "image/*"
                    intent.action = Intent.ACTION_GET_CONTENT
                    myImagePickLauncher.launch(intent)
                } catch (e: Exception) {
                    ProjectUtils.showLong(mContext, getString(R.string.please_give_permission))
                    val settingsIntent = Intent(
                        android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", packageName, null)
                    )
                    startActivity(settingsIntent)
                }
            }
            .onCamera {
                // The camera app writes the full-size photo to the EXTRA_OUTPUT URI set below.
                val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                try {
                    // File.createTempFile already creates an empty file, so the exists check below
                    // normally finds it present.
                    cameraFile = createImageFile()
                    // Continue only if the File was successfully created
                    if (!cameraFile!!.exists()) {
                        try {
                            cameraFile!!.createNewFile()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                    if (cameraFile != null) {
                        // The authority must match a FileProvider declared with the package name
                        // plus ".fileprovider". A mismatch throws IllegalArgumentException, which
                        // the outer catch only logs, so the camera never opens.
                        picUri = FileProvider.getUriForFile(
                            this,
                            applicationContext.packageName + ".fileprovider",
                            cameraFile!!
                        )
                        // The URI is saved so the camera callback can rebuild it when picUri is
                        // null.
                        sharedPrefrenceManager.setStringValue(
                            "image_uri_camera",
                            picUri.toString()
                        )
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, picUri)
                        myCameraLauncher.launch(takePictureIntent)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                }
            }
            .onRemove {
                // Needs a connection. The task's result is handled in onTaskComplete under
                // "removeProfile", which hides this dialog.
                if (ConnectionDetector.isConnectingToInternet(mContext)) {
                    showProgressDialog(mContext)

                    OptimizedServerCallAsyncTask(mContext, this, "removeProfile")
                        .execute()
                } else {
                    ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
                }
            }
            .build()

        bottomDialog?.show()
    }

    /**
     * Sends the image as a multipart request whose file part is a PNG data URL. On success the
     * photo is shown straight from the local Base64 string rather than fetched again. Parent
     * accounts then make a second call through updateProfilePicture. Other accounts store the
     * returned path and the Base64 string at once, so setValues shows the new photo on later
     * calls.
     */
    private fun uploadProfilePicture(fileName: String, encodedImageData: String) {
        showProgressDialog(mContext)

        val authToken = sharedPrefrenceManager.getAccessTokenFromKey()

        val url =
            "https://portal.example/rest/personImage/uploadeB64Image?access_token=$authToken"

        // The header is the token type, a space and the token, for example "Bearer abc". The same
        // token is also sent in the query string.
        val authorization =
            sharedPrefrenceManager.getTokenTypeFromKey() + " " + authToken

        val personID = sharedPrefrenceManager.getPersonIDFromKey().toString()

        AndroidNetworking.upload(url)
            .addHeaders("Authorization", authorization)
            .addHeaders(
                "Content-Type",
                "application/json"
            )
            .addMultipartParameter("personId", personID)
            .addMultipartParameter("fileName", fileName)
            .addMultipartParameter("file", "data:image/png;base64,$encodedImageData")
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    ProjectUtils.showLog("Upload Temp Response: ", response.toString())
                    try {
                        val jsonObject = JSONObject(response.toString())
                        // optBoolean returns false when "success" is missing or not a boolean, so
                        // such replies count as failures.
                        if (jsonObject.optBoolean("success")) {
                            val path = jsonObject.optString("path")

                            val decodedString: ByteArray =
                                Base64.decode(encodedImageData, Base64.DEFAULT)

                            Glide.with(applicationContext)
                                .asBitmap()
                                .load(decodedString)
                                .placeholder(R.drawable.icon_user)
                                .override(600, 200)
                                .fitCenter()
                                .into(binding!!.ivProfile)

                            binding!!.ivProfile.setBorderWidth(0)

                            if (sharedPrefrenceManager.getIsParentStatusFromKey()) {
                                // The dialog stays open here; the "studentProfilePicture" branch
                                // of onTaskComplete hides it when that call finishes.
                                updateProfilePicture(path)
                            } else {
                                hideProgressDialog()
                                sharedPrefrenceManager.setUserImageURLInSP(path)
                                sharedPrefrenceManager.setUserImageLongInSP(encodedImageData)
                                ProjectUtils.showLong(
                                    mContext,
                                    getString(R.string.profile_photo_uploaded_successfully)
                                )
                            }
                        } else {
                            hideProgressDialog()
                            ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        hideProgressDialog()
                        ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                    }
                }

                // Network or HTTP errors close the dialog and show the generic message. Nothing is
                // stored, so the header keeps the old photo after the next setValues.
                override fun onError(anError: ANError) {
                    hideProgressDialog()
                    ProjectUtils.showLog(TAG, "" + anError.message)
                    ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                }
            })
    }

    /**
     * Sends the server path from the upload reply to the "studentProfilePicture" task. Its reply
     * may carry a "value" that becomes the stored local image.
     */
    fun updateProfilePicture(path: String) {
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            OptimizedServerCallAsyncTask(
                mContext,
                this,
                "studentProfilePicture"
            )
                .execute(path)
        } else {
            ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
        }
    }

    /**
     * Encodes the bitmap as PNG, then as Base64 with DEFAULT flags, which breaks lines every 76
     * characters. The result goes into the upload's data URL and, after a non-parent upload, into
     * preferences.
     */
    fun BitMapToString(bitmap: Bitmap): String {
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, baos)
        val b = baos.toByteArray()
        return Base64.encodeToString(b, Base64.DEFAULT)
    }

    public override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 100, used by the photo button, is handled.
        when (requestCode) {
            // Every result must be granted (0 means granted) before the menu opens; the set may
            // hold a single permission.
            100 -> if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                bottomSheetMenu()
            } else {
                // When permissions are denied, a dialog offers to try again. Its positive action
                // repeats the same version-dependent check as the photo button, and its negative
                // action just dismisses.
                ProjectUtils.showDialog(mContext,
                    getString(R.string.app_name),
                    getString(R.string.allow_all_permissions),
                    { dialog, which ->
                        if (ProjectUtils.hasAndroid10()) {
                            val permissionArray = ScopedStorageHelper.permission1
                            if (ProjectUtils.hasPermissionInManifest(
                                    this@UserInfoActivity,
                                    100,
                                    permissionArray
                                )
                            ) {
                                bottomSheetMenu()
                            }
                        } else {
                            val permissionArray = ScopedStorageHelper.permission2
                            if (ProjectUtils.hasPermissionInManifest(
                                    this@UserInfoActivity,
                                    100,
                                    permissionArray
                                )
                            ) {
                                bottomSheetMenu()
                            }
                        }
                    },
                    { dialog, which ->
                        dialog.dismiss()
                    },
                    false
                )
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Home and the dashboard item both leave through onBackPressed, so they get the same
            // slide animation.
            android.R.id.home -> onBackPressed()
            R.id.dashboardMenu -> onBackPressed()
            R.id.refresh -> {
                firebaseEventLog("REFRESH")
                // Refresh reloads the profile data and, separately, the notifications. The method
                // then returns the superclass result rather than true.
                populateContents()
                getNotifications()

            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The slide animation is applied after the default back handling, which gives this screen its
     * left-to-right exit.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(
            R.anim.slide_in_left,
            R.anim.slide_out_right
        )
        finish()
    }

    /**
     * Both flags are reset to 0 first and then raised by any matching id. Order and duplicates in
     * the list make no difference, and an empty list leaves no tab and a hidden photo button.
     */
    private fun permissionSetup() {
        list = sharedPrefrenceManager.getModulePermissionList("module_permission")
        PERSONAL_INFORMATION_VIEW = 0
        PROFILE_PHOTO_VIEW = 0
        // Module permission ids that enable the profile information tab and the photo editing
        for (p in list) {
            when (p) {
                9384 ->
                    PERSONAL_INFORMATION_VIEW = 1

                9391 ->
                    PERSONAL_INFORMATION_VIEW = 1

                10122 ->
                    PROFILE_PHOTO_VIEW = 1

                10134 ->
                    PROFILE_PHOTO_VIEW = 1
            }
        }
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        // createTempFile adds random digits between this prefix and the ".jpg" suffix, so two
        // captures in the same second still get different files.
        val imageFileName = "JPEG_" + timeStamp + "_"
        // This is the app-specific Pictures folder. If it is unavailable and null, createTempFile
        // falls back to the system temporary directory.
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val image = File.createTempFile(imageFileName,  /* prefix */".jpg",  /* suffix */storageDir /* directory */)

        // The "file:" prefix makes Uri.parse in the camera callback return a file-scheme URI for
        // this path.
        currentPhotoPath = "file:" + image.absolutePath
        return image
    }
}
