/*
 * Runs the sign-in screen. Login goes either by username and RSA-encrypted password or by Google
 * Sign-In, and the screen also shows build, app version and instance labels. onCreate calls
 * Initialize, which may jump straight to a dashboard for a stored login. Otherwise it fetches the
 * Firebase token and starts the startup server calls. Every server call goes through
 * OptimizedServerCallAsyncTask with this activity as listener, and the reply comes back to
 * onTaskComplete, where the "callFor" tag picks the branch. A successful login saves the three
 * label texts plus the credentials to shared preferences, then opens the faculty or student
 * dashboard chosen by a stored flag.
 */
package com.oblaro.academiarru.Modules.Login

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.oblaro.academiarru.FacultyMainActivity
import com.oblaro.academiarru.Modules.Dashboard.DashboardActivity
import com.oblaro.academiarru.Modules.Dashboard.UpdateActivity
import com.oblaro.academiarru.Networking.OptimizedServerCallAsyncTask
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.Utils.ConnectionDetector
import com.oblaro.academiarru.Utils.Flags
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.Utils.RSAEncryption
import com.oblaro.academiarru.Utils.Version
import com.oblaro.academiarru.databinding.ActivityLoginBinding

import java.io.BufferedReader
import java.io.StringReader

import javax.xml.parsers.DocumentBuilderFactory

import org.json.JSONException
import org.json.JSONObject
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.xml.sax.InputSource

/**
 * Receives clicks through the onClick override and server replies through onTaskComplete, both
 * inherited from BaseActivity. That is why the activity passes itself as the listener everywhere.
 */
class LoginActivity : BaseActivity() {
    private lateinit var mContext: Context
    /**
     * Set in onCreate before anything else reads it. Every later access uses !!, so touching it
     * before setContentView would throw.
     */
    var binding: ActivityLoginBinding? = null
    /**
     * Holds the trimmed username typed for the last login attempt. On startup it is pre-filled
     * from shared preferences.
     */
    private var userName = ""
    /**
     * Holds only the RSA-encrypted password, set right before a login call and saved if that login
     * succeeds.
     */
    private var password = ""
    /**
     * Filled in appVersion(), which runs only after the build-info request succeeds. Until then it
     * stays empty.
     */
    var appVersion = ""
    private val TAG = "LoginActivity"
    /**
     * False while the password is masked; showHidePassword flips it on every tap of the eye icon.
     */
    private var isPasswordShown: Boolean = false

    /**
     * Google Sign in
     */
    private val myLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result != null && result.resultCode == RESULT_OK) {
                // Only RESULT_OK results get this far, so a cancelled Google picker does nothing.
                // An OK result without data shows the generic error toast.
                val intent = result.data
                if (intent != null) {
                    val task = GoogleSignIn.getSignedInAccountFromIntent(intent)
                    try {
                        // getResult throws ApiException when sign-in failed, which lands in the
                        // catch below. The !! assumes a successful task always carries an account.
                        val account = task.getResult(ApiException::class.java)!!
                        val email = account.email
                        val serverAuthCode = account.serverAuthCode

                        // The email is stored before the server answers, so it stays in
                        // preferences whatever the login outcome.
                        sharedPrefrenceManager.setUserEmailInSP(email)
                        showProgressDialog(this)
                        // The "googleSignin" tag routes the reply to its branch in onTaskComplete,
                        // which hides the progress dialog shown above. Arguments are positional:
                        // the empty second value takes the password's place and the server auth
                        // code goes last.
                        OptimizedServerCallAsyncTask(
                            this, this, "googleSignin"
                        ).execute(
                            email,
                            "",
                            "password",
                            "YOUR_CLIENT_ID",
                            "YOUR_CLIENT_SECRET",
                            "SSO_GOOGLE",
                            serverAuthCode
                        )
                    } catch (e: ApiException) {
                        Log.e(TAG, "Google sign in failed", e)
                        ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                    }
                } else {
                    ProjectUtils.showLong(mContext, getString(R.string.something_went_wrong))
                }
            }
        }

    /**
     * Called when the activity is first created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding has to be inflated and set as content before Initialize, because Initialize
        // reads views and attaches listeners through it.
        binding =
            ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding!!.root)

        ProjectUtils.showLog(TAG, "onCreate")

        // Needed by populateContent and the dialogs. Initialize does not read it, so setting it
        // just before is enough.
        mContext = this@LoginActivity

        Initialize()
        // A stored login has already gone on to the next screen and finished this one.
        if (isFinishing) return
        // Runs on every normal start, online or not. The token arrives later and is stored
        // asynchronously.
        fetchFirebaseDeviceToken()
        populateContent()
    }

    /**
     * Method used to initialize the component
     */
    private fun Initialize() {
        // A stored username is shown so the user only types the password. An empty stored value
        // leaves the field as the layout has it.
        userName = sharedPrefrenceManager.userNameFromKey
        if (!userName.equals("", ignoreCase = true)) binding!!.etUsername.setText(userName)

        // All four views send their clicks to this activity's onClick, which tells them apart by
        // id.
        binding!!.btnLogin.setOnClickListener(this)
        binding!!.btnForgotPassword.setOnClickListener(this)
        binding!!.btnGoogle.setOnClickListener(this)
        binding!!.ivHideShowPassword.setOnClickListener(this)

        // A stored login skips the form. The faculty flag chooses FacultyMainActivity over
        // DashboardActivity, and both paths finish this activity, which onCreate then checks.
        if (sharedPrefrenceManager.userLoginStatusFromKey) {
            if (sharedPrefrenceManager.isFacultyStatusFromKey) redirectFaculty() else goToDashboard()
        }

        binding!!.etPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            // Runs after every edit of the password, passing both the text and the field to
            // ProjectUtils.hideSpace.
            override fun afterTextChanged(e: Editable) {
                ProjectUtils.hideSpace(e, binding!!.etPassword)
            }
        })
    }

    /**
     * Method used to fetch the Firebase device token and store it
     */
    fun fetchFirebaseDeviceToken() {
        // On failure nothing is written, so whatever token was stored before is left in place.
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener { task: Task<InstanceIdResult> ->
            if (!task.isSuccessful) {
                return@addOnCompleteListener
            }
            // The !! assumes a successful task always has a result.
            val token = task.result!!.token
            sharedPrefrenceManager.setFirebaseTokenInSP(token)
        }
    }

    /**
     * Method used to populateContent the data
     */
    private fun populateContent() {
        // When offline, only a toast appears: no version check, no build info, no Google setup
        // call. The Google button keeps its layout visibility.
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            //Check version
            if (Flags.CHECK_VERSION) {
                // This startup check only offers an update. The blocking check made at login time
                // uses the "latestVersionNew" tag instead.
                OptimizedServerCallAsyncTask(
                    mContext, this, "latestVersionNew2"
                ).execute()
            }
            populateVersionsData()
            // The reply to this call decides whether the Google button is shown at all.
            OptimizedServerCallAsyncTask(mContext, this, "googleSigninSetup").execute()
        } else {
            ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
        }
    }

    /**
     * Method used to get the version name of app and portal
     */
    private fun populateVersionsData() {
        // Hidden again in both onResponse and onError, so it never outlives this request.
        showProgressDialog(this)

        AndroidNetworking.get("https://instance.erpportal.example/buildInfo.xml")
            .setPriority(Priority.HIGH)
            .build().getAsString(object : StringRequestListener {
                override fun onResponse(response: String) {
                    hideProgressDialog()
                    // The response body is parsed as XML with the standard DOM parser.
                    val tr = BufferedReader(StringReader(response))
                    val inputSource = InputSource(tr)
                    try {
                        val dbf = DocumentBuilderFactory.newInstance()
                        val db = dbf.newDocumentBuilder()
                        val doc: Document = db.parse(inputSource)
                        doc.documentElement.normalize()
                        val nList = doc.getElementsByTagName("buildInfo")
                        // Each pass overwrites the instance label, so with several buildInfo
                        // elements the last one parsed wins. For buildName "Core" and buildVersion
                        // "5.1" the label reads "Core 5.1 | ".
                        var i = 0
                        val len = nList.length
                        if (len > 0) {
                            do {
                                val nNode = nList.item(i)
                                val eElement = nNode as Element
                                val buildName = eElement.getElementsByTagName("buildName").item(i)
                                    .childNodes.item(i).nodeValue
                                val buildVersion =
                                    eElement.getElementsByTagName("buildVersion").item(i)
                                        .childNodes.item(i).nodeValue
                                binding!!.tvInstanceVersion.text = "$buildName $buildVersion | "
                            } while (++i < len)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ProjectUtils.showLog(TAG, "" + e.message)
                    }
                    // Called only on the success path, so a failed request also leaves the
                    // app-version and instance labels unset.
                    appVersion()
                }

                override fun onError(anError: ANError) {
                    hideProgressDialog()
                    // Only codes 0, 403 and 404 raise the maintenance alert and log the event. Any
                    // other error just closes the progress dialog silently.
                    if (anError.errorCode == 0 || anError.errorCode == 403 || anError.errorCode == 404) {
                        firebaseEventLog("LOGIN_FAIL_BY_SERVER_DOWN")
                        showAlertDialog2(
                            this@LoginActivity,
                            getString(R.string.alert),
                            getString(R.string.server_is_down_for_maintenance)
                        )
                    }
                }
            })
    }

    /**
     * Method used to get the version of app
     */
    private fun appVersion() {
        //get app version
        try {
            // If the lookup fails, the field and label keep their earlier values and the instance
            // label is still set below.
            appVersion = packageManager.getPackageInfo(packageName, 0).versionName
            ProjectUtils.showLog(TAG, appVersion)
            binding!!.tvAppVersion.text = "V$appVersion | "
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        val s = "https://instance.erpportal.example/"
        // The instance label is derived from this value by taking the text after "://". When that
        // text contains the portal domain suffix, only the part before the suffix is shown.
        // Otherwise the remainder goes through ProjectUtils.removeLastChar.
        if (s.contains("://")) {
            val strSep1 = s.split("://".toRegex()).toTypedArray()
            if (strSep1[1].contains(".erpportal.example")) {
                val strSep2 =
                    strSep1[1].split(".erpportal.example".toRegex()).toTypedArray()
                binding!!.tvInstanceURL.text = strSep2[0]
            } else {
                binding!!.tvInstanceURL.text = ProjectUtils.removeLastChar(strSep1[1]) + ""
            }
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // The !! means a null view throws instead of being ignored.
        when (v!!.id) {
            R.id.ivHideShowPassword -> {
                firebaseAnalytics.logEvent("SHOW_HIDE_PASSWORD", Bundle())
                showHidePassword()
            }

            R.id.btnLogin -> {
                // The username is checked first, so at most one field shows an error per tap.
                // Whitespace-only input counts as empty.
                if (binding!!.etUsername.text.toString().trim().length == 0) {
                    binding!!.etUsername.error = "Please Enter User Name"
                    binding!!.etUsername.requestFocus()
                } else if (binding!!.etPassword.text.toString().trim().length == 0) {
                    binding!!.etPassword.error = "Please Enter Password"
                    binding!!.etPassword.requestFocus()
                } else {
                    if (ConnectionDetector.isConnectingToInternet(mContext)) {
                        ProjectUtils.preventTwoClick(binding!!.btnLogin)
                        ProjectUtils.hideKeyboard(this@LoginActivity)

                        // With CHECK_VERSION on, the login itself is deferred. The
                        // "latestVersionNew" reply performs it unless a forced update blocks it,
                        // and the progress dialog stays up across both calls.
                        showProgressDialog(mContext)
                        if (Flags.CHECK_VERSION) {
                            OptimizedServerCallAsyncTask(
                                mContext, this, "latestVersionNew"
                            ).execute()
                        } else {
                            userName = binding!!.etUsername.text.toString().trim()
                            val paswd = binding!!.etPassword.text.toString().trim()

                            // Throws if encryptData returns null, before any request is made.
                            password = RSAEncryption.encryptData(paswd)!!
                            // Same positional order as the Google call, minus the last two values.
                            // The reply arrives in the "userLoginEncreption" branch.
                            OptimizedServerCallAsyncTask(
                                mContext, this, "userLoginEncreption"
                            ).execute(
                                userName, password, "password", "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET"
                            )
                        }
                    } else {
                        // Offline login shows a dialog rather than the toast used at startup.
                        showAlertDialog2(
                            mContext,
                            getString(R.string.network_error),
                            getString(R.string.please_check_your_network_connection)
                        )
                    }
                }
            }

            R.id.btnForgotPassword -> {
                firebaseAnalytics.logEvent("FORGOT_PASSWORD", Bundle())
                showForgotPasswordDialog()
            }

            R.id.btnGoogle -> {
                firebaseAnalytics.logEvent("GOOGLE_SIGN_IN", Bundle())
                loginGoogleUser()
            }
        }
    }

    /**
     * Method used to display the Forgot password dailog to allow user to reset, if forgetten the password
     */
    private fun showForgotPasswordDialog() {
        // The dialog cannot be cancelled by back or an outside touch. Only the close icon or a
        // valid send dismisses it.
        val dialog = Dialog(mContext)
        val inflater = layoutInflater
        val convertView = inflater.inflate(R.layout.forgot_password_dialog, null)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(convertView)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val tvTitle = convertView.findViewById<TextView>(R.id.titleTextView)
        val ivClose = convertView.findViewById<AppCompatImageView>(R.id.ivClose)
        val etUserName = convertView.findViewById<EditText>(R.id.etUsername)
        val btnSend = convertView.findViewById<Button>(R.id.btnSend)

        tvTitle.text = getString(R.string.forgot_password).uppercase()

        ivClose.setOnClickListener { dialog.dismiss() }
        btnSend.setOnClickListener {
            ProjectUtils.hideKeyboard(this@LoginActivity)
            val uName = etUserName.text.toString().trim()
            // An empty username keeps the dialog open with a toast. A non-empty one dismisses it
            // before the call, and the reply is handled in the "forgotPassword" branch.
            if (uName.isNotEmpty()) {
                dialog.dismiss()
                showProgressDialog(mContext)
                OptimizedServerCallAsyncTask(
                    mContext, this@LoginActivity, "forgotPassword"
                ).execute(uName)
            } else ProjectUtils.showLong(mContext, "Please enter the username")
        }

        // Copies the current window attributes, widens them to full width and applies them once
        // the dialog is showing.
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT

        dialog.show()
        dialog.window!!.attributes = lp
    }

    /**
     * Method used to start the dashboard activity
     */
    private fun goToDashboard() {
        // finish() removes the login screen from the back stack. Only this path logs
        // LOGIN_SUCCESSFUL; redirectFaculty does not.
        startActivity(Intent(this@LoginActivity, DashboardActivity::class.java))
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        firebaseEventLog("LOGIN_SUCCESSFUL")
        finish()
    }

    /* OnTaskcompleteListener Methods */
    override fun onTaskComplete(result: HashMap<String, String>?) {
        // A null map throws at the !!. A map without "callFor" closes any progress dialog and
        // shows the generic server error, since no branch could be chosen.
        super.onTaskComplete(result)
        val callFor = result!!["callFor"]
        val returnResponse = result["returnResponse"]
        val returnResult = result["returnResult"]
        if (callFor == null) {
            hideProgressDialog()
            showServerErrorDialog()
            return
        }
        when (callFor) {
            "googleSigninSetup" -> try {
                // This branch hides no progress dialog, because populateVersionsData manages its
                // own. The button shows only when the reply has a "socialId" key, and unparseable
                // JSON hides it.
                val respObj = JSONObject(returnResponse.toString())
                if (respObj.has("socialId")) {
                    binding!!.btnGoogle.visibility = View.VISIBLE
                } else binding!!.btnGoogle.visibility = View.GONE
            } catch (e: JSONException) {
                e.printStackTrace()
                binding!!.btnGoogle.visibility = View.GONE
            }

            "googleSignin" -> {
                hideProgressDialog()
                if (returnResult == "true") {
                    // The saved version string is the three labels joined. For example "Core 5.1 |
                    // " + "V2.0 | " + "campus" gives "Core 5.1 | V2.0 | campus".
                    val sInstanceVersion = binding!!.tvInstanceVersion.text.toString()
                    val sAppVersion = binding!!.tvAppVersion.text.toString()
                    val sInstanceURL = binding!!.tvInstanceURL.text.toString()
                    sharedPrefrenceManager.setVersionInSP(
                        "$sInstanceVersion$sAppVersion$sInstanceURL"
                    )

                    if (sharedPrefrenceManager.isFacultyStatusFromKey) {
                        redirectFaculty()
                    } else {
                        goToDashboard()
                    }
                } else if (returnResult == "wrong_portal_id") {
                    showAlertDialog2(
                        mContext,
                        translationManager.INFORMATION_TITLE_KEY,
                        getString(R.string.wrong_portal_id)
                    )
                } else {
                    firebaseEventLog("LOGIN_FAIL_BY_WRONG_PASSWORD")
                    firebaseEventLog("LOGIN_FAIL_BY_SERVER_ERROR")
                    showAlertDialog2(
                        mContext,
                        translationManager.INFORMATION_TITLE_KEY,
                        getString(R.string.wrong_credentials)
                    )
                }
            }

            "latestVersionNew" -> {
                try {
                    // A forced update happens only when compareTo returns exactly -1 and
                    // isForceUpdate is true. That opens UpdateActivity and skips the login. If
                    // either condition fails, the login runs with a freshly encrypted password and
                    // the progress dialog stays up until that reply arrives.
                    val jsonObject = JSONObject(returnResponse.toString())
                    if (jsonObject.has("latestVersion")) {
                        val latestVersion = jsonObject.optString("latestVersion")
                        val isForceUpdate = jsonObject.optBoolean("isForceUpdate")
                        val appVersion =
                            packageManager.getPackageInfo(packageName, 0).versionName

                        val installedVersion = Version(appVersion)
                        val newVersion = Version(latestVersion)

                        if (installedVersion.compareTo(newVersion) == -1 && isForceUpdate) {
                            hideProgressDialog()
                            showUpdatePopUp(jsonObject)
                        } else {
                            userName = binding!!.etUsername.text.toString().trim()
                            val pswd = binding!!.etPassword.text.toString().trim()
                            password = RSAEncryption.encryptData(pswd)!!
                            OptimizedServerCallAsyncTask(
                                this,
                                this,
                                "userLoginEncreption"
                            ).execute(
                                userName,
                                password,
                                "password",
                                "YOUR_CLIENT_ID",
                                "YOUR_CLIENT_SECRET"
                            )
                        }
                    } else {
                        // A reply without a version ends in the catch's alert below.
                        throw JSONException("latestVersion")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    hideProgressDialog()
                    showAlertDialog2(
                        mContext,
                        translationManager.INFORMATION_TITLE_KEY,
                        getString(R.string.versioning_api_data_not_set)
                    )
                }
            }

            "latestVersionNew2" -> {
                try {
                    // The startup check ignores isForceUpdate: any reply where compareTo returns
                    // -1 opens UpdateActivity. A reply without latestVersion does nothing, and
                    // unparseable JSON shows the alert.
                    val jsonObject = JSONObject(returnResponse.toString())
                    if (jsonObject.has("latestVersion")) {
                        val latestVersion = jsonObject.optString("latestVersion")

                        val appVersion =
                            packageManager.getPackageInfo(packageName, 0).versionName
                        val appLatestVersion = Version(appVersion)
                        val newLatestVersion = Version(latestVersion)

                        if (appLatestVersion.compareTo(newLatestVersion) == -1) {
                            showUpdatePopUp(jsonObject)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    showAlertDialog2(
                        mContext,
                        translationManager.INFORMATION_TITLE_KEY,
                        getString(R.string.versioning_api_data_not_set)
                    )
                }
            }

            "forgotPassword" -> {
                hideProgressDialog()
                try {
                    // Only "true", "false" and "error" produce a dialog. Any other message value,
                    // or a parse failure, leaves the user without feedback beyond the log.
                    val jsonObject = JSONObject(returnResponse.toString())
                    val message = jsonObject.optString("message")
                    when (message) {
                        "true" -> showAlertDialog2(
                            mContext,
                            getString(R.string.login_details_sent),
                            getString(R.string.please_check_your_registered_email)
                        )

                        "false" -> showAlertDialog2(
                            mContext,
                            translationManager.INFORMATION_TITLE_KEY,
                            getString(R.string.user_not_found)
                        )

                        "error" -> showAlertDialog2(
                            mContext,
                            translationManager.WARNING_TITLE_KEY,
                            translationManager.SERVER_ERROR_MESSAGE_KEY
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                }
            }

            "userLoginEncreption" -> {
                hideProgressDialog()
                if (returnResult == "true") {
                    // The same label-join as in the Google branch is saved, followed by the
                    // username and the encrypted password.
                    val sInstanceVersion = binding!!.tvInstanceVersion.text.toString()
                    val sAppVersion = binding!!.tvAppVersion.text.toString()
                    val sInstanceURL = binding!!.tvInstanceURL.text.toString()
                    sharedPrefrenceManager.setVersionInSP(
                        "$sInstanceVersion$sAppVersion$sInstanceURL"
                    )
                    userName = binding!!.etUsername.text.toString()
                    sharedPrefrenceManager.setUserNameInSP(userName)
                    // Only the RSA-encrypted form that was sent is kept, never the password.
                    sharedPrefrenceManager.setPasswordInSP(password)

                    // The faculty flag is read from shared preferences, not from fields of this
                    // reply.
                    if (sharedPrefrenceManager.isFacultyStatusFromKey) {
                        redirectFaculty()
                    } else {
                        goToDashboard()
                    }
                } else if (returnResult == "wrong_portal_id") {
                    showAlertDialog2(
                        mContext,
                        translationManager.INFORMATION_TITLE_KEY,
                        getString(R.string.wrong_portal_id)
                    )
                } else {
                    firebaseEventLog("LOGIN_FAIL_BY_WRONG_PASSWORD")
                    firebaseEventLog("LOGIN_FAIL_BY_SERVER_ERROR")
                    showAlertDialog2(
                        mContext,
                        translationManager.INFORMATION_TITLE_KEY,
                        getString(R.string.wrong_credentials)
                    )
                }
            }
        }
    }

    /**
     * Method used to start the Faculty Dashboard Activity
     */
    private fun redirectFaculty() {
        // Finishes like goToDashboard, so back does not return to the login form.
        startActivity(Intent(mContext, FacultyMainActivity::class.java))
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        finish()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * Method used to show that app has new version available for update or not
     */
    private fun showUpdatePopUp(jsonObject: JSONObject) {
        // The whole version reply goes to UpdateActivity as the "json" string extra. This activity
        // is not finished, so leaving the update screen lands back here.
        val i = Intent(this, UpdateActivity::class.java)
        i.putExtra("json", jsonObject.toString())
        startActivity(i)
    }

    /**
     * Method used to do the sing in with google calling
     */
    private fun loginGoogleUser() {
        // Signs out of the client first so every tap starts a new Google sign-in. The result comes
        // back through myLauncher.
        mGoogleSignInClient.signOut()
        val signInIntent = mGoogleSignInClient.signInIntent
        myLauncher.launch(signInIntent)
    }

    /**
     * Setting the transformation to null shows plain text and PasswordTransformationMethod masks
     * it again. The icon is set to ic_show when text is visible and ic_hide when masked. The
     * selection is moved to the end after each switch so typing continues after the last
     * character.
     */
    fun showHidePassword() {
        // Show or Hide Code
        if (isPasswordShown) {
            // Open Eye
            binding!!.etPassword.transformationMethod = PasswordTransformationMethod()
            binding!!.etPassword.requestFocus(0)
            binding!!.ivHideShowPassword.setImageResource(R.drawable.ic_hide)
            isPasswordShown = false
            binding!!.etPassword.setSelection(binding!!.etPassword.text.length)
        } else {
            // Hide Eye
            binding!!.etPassword.transformationMethod = null
            binding!!.etPassword.requestFocus(0)
            binding!!.ivHideShowPassword.setImageResource(R.drawable.ic_show)
            isPasswordShown = true
            binding!!.etPassword.setSelection(binding!!.etPassword.text.length)
        }
    }
}
