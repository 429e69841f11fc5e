/*
 * Runs the main screen after login. It builds every module tile for the parent or student role,
 * asks the server which feature codes the user holds, and shows only the tiles whose ids are in
 * that answer. Each server call goes through OptimizedServerCallAsyncTask with a callFor name.
 * Each reply returns to onTaskComplete, which branches on that name, and replies can arrive in any
 * order. The granted codes are saved under "module_permission" and read back later to set the
 * drawer items, the voice-assistant button and the assignment and exam sub-screens.
 */
package com.oblaro.academiarru.Modules.Dashboard

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Process
import android.util.Base64
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.cipolat.superstateview.SuperStateView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.oblaro.academiarru.Helpers.Consts
import com.oblaro.academiarru.Interfaces.AsyncTaskCompleteListener
import com.oblaro.academiarru.Interfaces.OnItemClickListener
import com.oblaro.academiarru.Modules.Assignments.Assignment.AssignmentCourseActivity
import com.oblaro.academiarru.Modules.Attendance.AttendanceMainActivity
import com.oblaro.academiarru.Modules.Assignments.AssignmentMainActivity
import com.oblaro.academiarru.Modules.Assignments.SessionDiary.SessionDiaryCourseActivity
import com.oblaro.academiarru.Modules.Dashboard.Adapters.DashboardAdapter
import com.oblaro.academiarru.Modules.Dashboard.Adapters.SwitchCampusAdapter
import com.oblaro.academiarru.Modules.Dashboard.Adapters.SwitchStudentAdapter
import com.oblaro.academiarru.Modules.Dashboard.Models.CurrencyDto
import com.oblaro.academiarru.Modules.Dashboard.Models.ModuleData
import com.oblaro.academiarru.Modules.Exam.ExamDocActivity
import com.oblaro.academiarru.Modules.Exam.ExamMainActivity
import com.oblaro.academiarru.Modules.Exam.MarksheetActivity
import com.oblaro.academiarru.Modules.Exam.Models.ExamResult_Dto
import com.oblaro.academiarru.Modules.Exam.GradebookActivity
import com.oblaro.academiarru.Modules.Login.LoginActivity
import com.oblaro.academiarru.Modules.MyRequest.Main.MyRequestMainActivity
import com.oblaro.academiarru.Modules.TimeTable.TimeTableViewTypeActivity
import com.oblaro.academiarru.Modules.UserProfile.UserInfoActivity
import com.oblaro.academiarru.Networking.OptimizedServerCallAsyncTask
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.Utils.ConnectionDetector
import com.oblaro.academiarru.Utils.Flags
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.Utils.Version
import com.oblaro.academiarru.Widgets.CustomNavigationView
import com.oblaro.academiarru.Widgets.ProfileCircularImage

import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Dashboard activity and drawer listener. It holds the state shared between the request methods
 * and the onTaskComplete branches that answer them: the tile catalogue, the granted codes, the
 * currencies and the voice-assistant switch. It also handles the drawer menu, the refresh action
 * and double-back exit.
 */
@Suppress("UNCHECKED_CAST", "NAME_SHADOWING", "SENSELESS_COMPARISON")
class DashboardActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * Set to 0 or 1 only by permissionSetupExamination, from codes 9457 or 9461. It is reset to 0
     * on each call, so a code removed since the last refresh no longer counts.
     */
    var EXAM_DOCS_VIEW: Int = 0
    /**
     * Set to 0 or 1 by permissionSetupExamination from codes 9456 or 9460. Together with
     * EXAM_DOCS_VIEW it picks one of the exam screens, or the no-permission dialog.
     */
    var RESULT_REPORT_VIEW: Int = 0
    /**
     * Set to 1 by permissionSetupAssignment when code 9030 or 9049 is stored. Otherwise it stays 0
     * after the reset at the start of that method.
     */
    var HOMEWORK_VIEW: Int = 0
    /**
     * Set to 1 by permissionSetupAssignment when code 9032 or 9051 is stored. Both flags set opens
     * the combined assignment screen, and one flag alone opens its own course screen.
     */
    var SESSION_DIARY_VIEW: Int = 0
    lateinit var mContext: Context
    private lateinit var rvModules: RecyclerView
    lateinit var superStateView: SuperStateView
    lateinit var linearLayout: LinearLayout
    lateinit var dashboardAdapter: DashboardAdapter
    /**
     * Feature codes from the last featurePrivileges reply, merged across all academy locations
     * with no duplicates. The "featurePrivileges" branch replaces it before parsing, so a refresh
     * does not keep codes from an earlier reply.
     */
    var moduleCodeList = ArrayList<Int>()
    /**
     * Working copy of the stored "module_permission" list. Each permission method reloads it from
     * shared preferences, so it reflects the last saved reply, not this field's earlier contents.
     */
    var list = ArrayList<Int>()
    /**
     * Full tile catalogue for the current role, filled once by allModules in onCreate. The
     * "featurePrivileges" branch dereferences it with !!, so allModules must run before that reply
     * arrives.
     */
    var moduleList: ArrayList<ModuleData>? = null
    /**
     * Tiles the user may open, built from moduleList filtered by moduleCodeList and then sorted.
     * This list is the one handed to the adapter.
     */
    var moduleTempList: ArrayList<ModuleData>? = null
    /**
     * Currencies parsed from the allActiveCurrency reply. The list is rebuilt on every reply and
     * then passed to dbHelper for storage.
     */
    var currencyList: ArrayList<CurrencyDto>? = null
    private lateinit var toolbar: Toolbar
    lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * True for 2000 ms after a Back press. A second press inside that window exits the app.
     */
    var doubleBackToExitPressedOnce = false

    /*........ Navigation Drawer Views...........*/
    private var navigationView: CustomNavigationView? = null
    private lateinit var mDrawerLayout: DrawerLayout
    private lateinit var profilePicHeader: ProfileCircularImage
    private lateinit var userNameDrawer: TextView
    private lateinit var userEmailIdHeader: TextView
    private lateinit var tvVersion: TextView
    private lateinit var mToggle: ActionBarDrawerToggle
    /**
     * Drawer menu. It is assigned only inside the navigationView null check in Initialize, yet
     * Initialize and permissionSetupSideDrawer read it without a check, so the layout must contain
     * nav_view.
     */
    lateinit var myMenu: Menu
    private lateinit var vaButton: AppCompatImageView
    private lateinit var ivAcademyLocation: ImageView
    private lateinit var tvAcademyLocationName: TextView
    /**
     * Set only by the "dropdownValue" reply. Until that reply arrives it is false, so tapping the
     * assistant button shows the not-configured dialog instead of opening the assistant.
     */
    private var isVoiceAssistant = false
    /**
     * Number of brand campuses read from shared preferences. The Switch brand drawer item is shown
     * only when this is above 1, so 0 or 1 hides it.
     */
    var brandCampusCount = 0

    private val TAG: String = "DashboardActivity"

    /**
     * Sets up the screen, then starts the first round of requests. Initialize must run first,
     * because the Glide load and the drawer toggle both use views it looks up. allModules must
     * come before callModulesApi, because the privileges reply filters moduleList.
     * populateContents starts the logo, version, currency and voice-assistant requests.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ProjectUtils.showLog(TAG, "onCreate start")
        mContext = this
        // Parents and students get different layouts. Both are expected to contain the same view
        // ids, because Initialize looks them up without a role check.
        if (sharedPrefrenceManager.isParentStatusFromKey) {
            setContentView(R.layout.dashboard_activity_parent)
        } else {
            setContentView(R.layout.dashboard_activity_student)
        }
        Initialize()
        // Shows the spinner animation in the logo slot until the academyImage reply replaces it
        // through setInstituteLogo. If that reply lacks "value", nothing replaces the spinner.
        Glide.with(mContext)
            .load(R.drawable.loader_spin)
            .override(150, 150)
            .fitCenter()
            .into(ivAcademyLocation)
        // Links the toolbar home button to the drawer. syncState shows the indicator that matches
        // the drawer's current open or closed state.
        mToggle = ActionBarDrawerToggle(
            this,
            mDrawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close
        )
        mDrawerLayout.addDrawerListener(mToggle)
        mToggle.syncState()
        allModules()
        callModulesApi()
        eventDictionary()
        populateContents()
    }

    /**
     * Looks up the views and wires the assistant button. It sets the translated toolbar and drawer
     * titles and applies the drawer permissions from the last saved code list. That list comes
     * from the previous session, and the featurePrivileges reply applies it again with fresh
     * codes.
     */
    private fun Initialize() {
        vaButton = findViewById<AppCompatImageView>(R.id.vaButton)
        navigationView = findViewById<CustomNavigationView>(R.id.nav_view)
        ivAcademyLocation = findViewById<ImageView>(R.id.ivAcademyLocation)
        tvAcademyLocationName = findViewById<TextView>(R.id.tvAcademyLocationName)
        mDrawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        rvModules = findViewById<RecyclerView>(R.id.rvModules)
        superStateView = findViewById<SuperStateView>(R.id.superStateView)
        linearLayout = findViewById<LinearLayout>(R.id.linearLayout)
        tvVersion = findViewById<TextView>(R.id.tvVersion)
        toolbar = findViewById<Toolbar>(R.id.group_toolbar)
        // Opens the voice assistant only if the dropdownValue reply found an assistant key.
        // Whether the button is visible at all is decided separately, by codes 10480 or 10481 in
        // permissionSetupSideDrawer.
        vaButton.setOnClickListener(View.OnClickListener {
            if (isVoiceAssistant) {
                val intent = Intent(this@DashboardActivity, VoiceAssistantActivity::class.java)
                startActivity(intent)
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                firebaseEventLog("VOICE_ASSISTANT")
            } else {
                showAlertDialog(
                    mContext, translationManager.INFORMATION_TITLE_KEY,
                    getString(R.string.voice_assistant_settings_not_configured_dropdown_kindly_contact_the_admin)
                )
            }
        })
        //Set Toolbar Title
        val title = translationManager.DASHBOARD_TITLE_KEY.uppercase(Locale.ROOT)
        toolbar.setTitle(title)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        /*..............Initialization of RecyclerView Adapter......*/linearLayoutManager =
            LinearLayoutManager(mContext)
        // Nested scrolling is turned off so the list scrolls together with its parent layout
        // rather than on its own.
        rvModules.setLayoutManager(linearLayoutManager)
        rvModules.itemAnimator = DefaultItemAnimator()
        rvModules.isNestedScrollingEnabled = false

        /*...........Setup navigationview item name...........*/
        if (navigationView != null) {
            myMenu = navigationView!!.menu
            val home = myMenu.findItem(R.id.home_drawer)
            home.title = translationManager.HOME_KEY
            myMenu.findItem(R.id.myRequest).title = translationManager.MY_REQUESTS_KEY
            myMenu.findItem(R.id.logout_drawer).title = translationManager.LOGOUT_KEY
            myMenu.findItem(R.id.myProfile).title = translationManager.MYPROFILE_KEY
            val reset = myMenu.findItem(R.id.reset_drawer)
            reset.title = translationManager.RESET_PASSWORD_KEY
            myMenu.findItem(R.id.rateReview).title = translationManager.RATE_REVIEW_KEY
            myMenu.findItem(R.id.feedback).title = translationManager.FEEDBACK_KEY

            /*.............Setup switch student .................*/if (sharedPrefrenceManager.isParentStatusFromKey) {
                val switchStudent = myMenu.findItem(R.id.switch_student)
                switchStudent.title = translationManager.SWITCH_STUDENT_KEY
            }

            /*........... Setup side drawer............*/permissionSetupSideDrawer()
        }
        /*............setUp version code for academia..........*/tvVersion.text =
            sharedPrefrenceManager.versionFromKey

        /*......Switch Brand Campus...........*/brandCampusCount =
            sharedPrefrenceManager.brandCampusCountInSP
        // Hides campus switching for users with only one brand campus. For example, a count of 2
        // shows the item and a count of 1 hides it.
        myMenu.findItem(R.id.switch_brand).isVisible =
            brandCampusCount > 1
    }

    /**
     * Builds the full tile catalogue for the role. Parent and student tiles share colours, icons
     * and titles but use different ids; for example, My courses is 9558 for parents and 9559 for
     * students. showModuleData tests both ids of each pair, so changing an id here means changing
     * it there too.
     */
    private fun allModules() {
        moduleList = ArrayList<ModuleData>()
        if (sharedPrefrenceManager.isParentStatusFromKey) {
            moduleList!!.add(
                ModuleData(9558, ContextCompat.getColor(mContext, R.color.colorMyCourse), R.mipmap.mycourses_white_2020, translationManager.MYCOURSE_KEY)
            )
            moduleList!!.add(ModuleData(9039, ContextCompat.getColor(mContext, R.color.colorAttendance), R.mipmap.attendance_white_2018, translationManager.ATTENDANCE_KEY))
            moduleList!!.add(ModuleData(9040, ContextCompat.getColor(mContext, R.color.colorFees), R.mipmap.fees_white_2018, translationManager.FEES_KEY))
            moduleList!!.add(
                ModuleData(
                    9048, ContextCompat.getColor(mContext, R.color.colorAssignment), R.mipmap.assignments_white_2018, translationManager.ASSIGNMENT_KEY
                )
            )
            moduleList!!.add(ModuleData(9052, ContextCompat.getColor(mContext, R.color.colorResults), R.mipmap.exam_white_2018, translationManager.EXAMRESULT_KEY))
            moduleList!!.add(ModuleData(9053, ContextCompat.getColor(mContext, R.color.colorEvents), R.mipmap.event_white_2021, translationManager.EVENT_KEY))
            moduleList!!.add(ModuleData(9054, ContextCompat.getColor(mContext, R.color.colorTimetable), R.mipmap.timetable_white_2018, translationManager.TIMETABLE_KEY))
            moduleList!!.add(ModuleData(9055, ContextCompat.getColor(mContext, R.color.colorCircular), R.mipmap.circulars_white_2018, translationManager.CIRCULAR_KEY))
            moduleList!!.add(ModuleData(9056, ContextCompat.getColor(mContext, R.color.colorDrive), R.mipmap.drive_white_2020, translationManager.ACADEMIA_DRIVE_KEY))
            moduleList!!.add(ModuleData(10250, ContextCompat.getColor(mContext, R.color.colorServices), R.mipmap.services_2020, translationManager.SERVICES_KEY))
            moduleList!!.add(ModuleData(10251, ContextCompat.getColor(mContext, R.color.colorGroups), R.mipmap.community_2020, translationManager.GROUPS_KEY))
        } else {
            moduleList!!.add(ModuleData(9559, ContextCompat.getColor(mContext, R.color.colorMyCourse), R.mipmap.mycourses_white_2020, translationManager.MYCOURSE_KEY))
            moduleList!!.add(ModuleData(9020, ContextCompat.getColor(mContext, R.color.colorAttendance), R.mipmap.attendance_white_2018, translationManager.ATTENDANCE_KEY))
            moduleList!!.add(ModuleData(9021, ContextCompat.getColor(mContext, R.color.colorFees), R.mipmap.fees_white_2018, translationManager.FEES_KEY))
            moduleList!!.add(
                ModuleData(
                    9029, ContextCompat.getColor(mContext, R.color.colorAssignment), R.mipmap.assignments_white_2018, translationManager.ASSIGNMENT_KEY
                )
            )
            moduleList!!.add(ModuleData(9033, ContextCompat.getColor(mContext, R.color.colorResults), R.mipmap.exam_white_2018, translationManager.EXAMRESULT_KEY))
            moduleList!!.add(ModuleData(9034, ContextCompat.getColor(mContext, R.color.colorEvents), R.mipmap.event_white_2021, translationManager.EVENT_KEY))
            moduleList!!.add(ModuleData(9035, ContextCompat.getColor(mContext, R.color.colorTimetable), R.mipmap.timetable_white_2018, translationManager.TIMETABLE_KEY))
            moduleList!!.add(ModuleData(9036, ContextCompat.getColor(mContext, R.color.colorCircular), R.mipmap.circulars_white_2018, translationManager.CIRCULAR_KEY))
            moduleList!!.add(ModuleData(9037, ContextCompat.getColor(mContext, R.color.colorDrive), R.mipmap.drive_white_2020, translationManager.ACADEMIA_DRIVE_KEY))
            moduleList!!.add(ModuleData(10248, ContextCompat.getColor(mContext, R.color.colorServices), R.mipmap.services_2020, translationManager.SERVICES_KEY))
            moduleList!!.add(ModuleData(10249, ContextCompat.getColor(mContext, R.color.colorGroups), R.mipmap.community_2020, translationManager.GROUPS_KEY))
        }
    }

    /**
     * Asks for the feature codes granted to this user. Parents and students send different portal
     * and app constants. The progress dialog opened here is closed in the "featurePrivileges"
     * branch of onTaskComplete. Offline, the empty-state view shows the connection message and no
     * request is made.
     */
    private fun callModulesApi() {
        if (ConnectionDetector.isConnectingToInternet(this@DashboardActivity)) {
            if (sharedPrefrenceManager.isParentStatusFromKey) {
                showProgressDialog(this@DashboardActivity)
                val optimizedServerCallAsyncTask = OptimizedServerCallAsyncTask(this@DashboardActivity, this, "featurePrivileges")
                optimizedServerCallAsyncTask.execute(Consts.PARENT_APP_PORTAL_ID, Consts.PARENT_MOBILE_APP)
            } else {
                showProgressDialog(this@DashboardActivity)
                val optimizedServerCallAsyncTask = OptimizedServerCallAsyncTask(this@DashboardActivity, this, "featurePrivileges")
                optimizedServerCallAsyncTask.execute(Consts.STUDENT_APP_PORTAL_ID, Consts.STUDENT_MOBILE_APP)
            }
        } else {
            checkEmpty(true, "Please Check Your Internet Connection!")
        }
    }

    /**
     * Logs an ACADEMIA_INFO analytics event on first run and after each upgrade. It does this by
     * comparing the installed version with the one saved in shared preferences, and it saves the
     * installed version after logging.
     */
    private fun eventDictionary() {
        val pInfo: PackageInfo? = try {
            packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            null
        }
        val currentDate = ProjectUtils.getAcademiaFormatLongDate(
            System.currentTimeMillis(),
            mContext
        )
        val currentTime: String = ProjectUtils.getAcademiaFormatLongTime(
            System.currentTimeMillis(),
            mContext
        )
        val currentDateTime = "$currentDate $currentTime"
        // Version.get() returns a string that is both stored and parsed with toFloat below, so it
        // must hold a plain number.
        val versionWithFloat = Version(pInfo!!.versionName)
        val current_version_sp = sharedPrefrenceManager.currentVersionFromKey
        // An empty stored version means no event has been logged on this install yet. In that case
        // the event is logged at once and the version saved.
        if (current_version_sp.equals("", ignoreCase = true)) {
            currentVersionEvent(versionWithFloat.get(), currentDateTime)
            sharedPrefrenceManager!!.setCurrentVersionSP(versionWithFloat.get())
        } else {
            val installedVersion = versionWithFloat.get().toFloat()
            val storedVersion = current_version_sp.toFloat()
            // Only a higher installed version logs again. For example, stored 2.5 and installed
            // 2.6 logs and stores 2.6, while installed 2.5 again does nothing.
            if (installedVersion > storedVersion) {
                currentVersionEvent(versionWithFloat.get(), currentDateTime)
                sharedPrefrenceManager!!.setCurrentVersionSP(versionWithFloat.get())
            }
        }
    }

    /**
     * Packs the user's profile, role, ids and settings from shared preferences, plus the installed
     * version and the formatted local date and time, into one Bundle. It sends that Bundle to
     * Firebase Analytics as the ACADEMIA_INFO event.
     */
    private fun currentVersionEvent(
        currentVersionWithFloat: String,
        current_Date_Time: String
    ) {
        val bundle = Bundle()
        bundle.putString("client_instance_url", "https://portal.example/")
        bundle.putInt("user_id", sharedPrefrenceManager!!.userIDFromKey)
        bundle.putBoolean("is_parent", sharedPrefrenceManager!!.isParentStatusFromKey)
        bundle.putString("first_name", sharedPrefrenceManager!!.userFirstNameFromKey)
        bundle.putString("last_name", sharedPrefrenceManager!!.userLastNameFromKey)
        bundle.putInt("period_id", sharedPrefrenceManager!!.periodIDFromKey)
        bundle.putString("email_address", sharedPrefrenceManager!!.userEmailFromKey)
        bundle.putString("contact_1", sharedPrefrenceManager!!.contact1FromKey)
        bundle.putString("contact_2", sharedPrefrenceManager!!.contact2FromKey)
        bundle.putString("current_version_installed", currentVersionWithFloat)
        bundle.putInt("academy_location_id", sharedPrefrenceManager!!.academyLocationIDFromKey)
        bundle.putBoolean(
            "is_course_level",
            sharedPrefrenceManager!!.isCourseLevelStatusFromKey
        )
        bundle.putBoolean(
            "is_complete_day",
            sharedPrefrenceManager!!.isCompleteDayStatusFromKey
        )
        bundle.putBoolean(
            "is_multiple_session",
            sharedPrefrenceManager!!.isMultipleSessionStatusFromKey
        )
        bundle.putString("mother_name", sharedPrefrenceManager!!.studentMothersNameFromKey)
        bundle.putString("father_name", sharedPrefrenceManager!!.studentFathersNameFromKey)
        bundle.putInt("person_id", sharedPrefrenceManager!!.personIDFromKey)
        bundle.putInt("portal_id", sharedPrefrenceManager!!.portalIDFromKey)
        bundle.putInt("program_id", sharedPrefrenceManager!!.programIDFromKey)
        bundle.putString("date_of_birth", sharedPrefrenceManager!!.dateOfBirthFromKey)
        bundle.putString("date_of_log", current_Date_Time)
        firebaseAnalytics.logEvent("ACADEMIA_INFO", bundle)
    }

    /**
     * Reloads everything on the dashboard except the module tiles. Offline, it shows the
     * connection message in the empty-state view instead of starting any request. The switch
     * replies and the refresh action call it again.
     */
    fun populateContents() {
        if (ConnectionDetector.isConnectingToInternet(this@DashboardActivity)) {
            loadDashboardItems()
        } else {
            checkEmpty(true, "Please Check Your Internet Connection!")
        }
    }

    /**
     * Starts up to four independent requests without a progress dialog. Their replies reach
     * onTaskComplete in whatever order the server answers. The version check runs only when
     * Flags.CHECK_VERSION is set.
     */
    private fun loadDashboardItems() {
        populateAcademyLogo()
        if (Flags.CHECK_VERSION) {
            OptimizedServerCallAsyncTask(this@DashboardActivity, this, "latestVersion").execute()
        }
        OptimizedServerCallAsyncTask(this@DashboardActivity, this, "allActiveCurrency").execute()
        // The "VAConfiguration" argument selects which dropdown values are returned. The
        // "dropdownValue" branch looks for the assistant key among them.
        OptimizedServerCallAsyncTask(this@DashboardActivity, this, "dropdownValue").execute("VAConfiguration")
    }

    fun populateAcademyLogo() {
        OptimizedServerCallAsyncTask(this@DashboardActivity, this, "academyImage").execute()
    }

    /**
     * The drawer header is rebuilt on every resume, so a name or photo changed on another screen
     * shows on return. Each resume also logs a LEFT_MENU event.
     */
    override fun onResume() {
        super.onResume()
        navigationHeader()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /*.........Navigation Drawer Header............*/
    private fun navigationHeader() {
        navigationView!!.setNavigationItemSelectedListener(this)
        val headerView: View = navigationView!!.getHeaderView(0)
        firebaseEventLog("LEFT_MENU")

        /*Navigation Drawer Header*/profilePicHeader =
            headerView.findViewById<ProfileCircularImage>(R.id.profilePicHeader)
        userNameDrawer = headerView.findViewById<TextView>(R.id.drawerHeaderUserName)
        userEmailIdHeader = headerView.findViewById<TextView>(R.id.drawerHeaderEmail)
        val middleName =
            ProjectUtils.getCorrectedString(sharedPrefrenceManager!!.userMiddleNameFromKey)
        // The middle name is included only when it is not empty. For example, first "Ana", middle
        // "" and last "Ruiz" gives "Ana Ruiz".
        val userName: String = if (!middleName.equals("", ignoreCase = true)) {
            (sharedPrefrenceManager!!.userFirstNameFromKey + " " + middleName + " " +
                    sharedPrefrenceManager!!.userLastNameFromKey)
        } else {
            (sharedPrefrenceManager!!.userFirstNameFromKey + " " +
                    sharedPrefrenceManager!!.userLastNameFromKey)
        }
        userNameDrawer.setText(userName)
        // A parent login shows "C/o" followed by the parent's name in place of an email address.
        if (sharedPrefrenceManager!!.isParentStatusFromKey) {
            val parentName =
                ProjectUtils.getCorrectedString(sharedPrefrenceManager!!.parentNameFromKey)
            val careOfParentName = "C/o $parentName"
            userEmailIdHeader.setText(careOfParentName)
        } else {
            val userEmail =
                ProjectUtils.getCorrectedString(sharedPrefrenceManager!!.userEmailFromKey)
            userEmailIdHeader.setText(userEmail)
        }
        /*............ Load user Image .................*/
        val userImageBase64 = sharedPrefrenceManager!!.userImageLongFromKey
        // A stored Base64 image is decoded to bytes and loaded directly. Only when none is stored
        // does the code fall back to building a URL from the saved image path.
        if (userImageBase64.length > 0) {
            val decodedString: ByteArray = Base64.decode(userImageBase64, Base64.DEFAULT)
            Glide.with(mContext)
                .asBitmap()
                .load(decodedString)
                .placeholder(R.drawable.icon_user)
                .override(600, 200)
                .fitCenter()
                .into(profilePicHeader)
            profilePicHeader.setBorderWidth(0)
        } else {
            val imagePath =
                ProjectUtils.getCorrectedString(sharedPrefrenceManager!!.userImageURLFromKey)
            // With no stored path, the URL is an empty string, and Glide gets that empty string
            // with the user icon as placeholder.
            val imageURL = if (!imagePath.equals("", ignoreCase = true)) {
                "https://portal.example/resources/images/uploads" + sharedPrefrenceManager!!.userImageURLFromKey
            } else {
                ""
            }
            Glide.with(mContext)
                .asBitmap()
                .load(imageURL)
                .placeholder(R.drawable.icon_user)
                .override(600, 200)
                .fitCenter()
                .into(profilePicHeader)
            profilePicHeader.setBorderWidth(0)
        }
    }

    /**
     * Builds the toolbar menu through the base class, then hides the dashboard item. findItem must
     * find R.id.dashboardMenu in the menu the base class builds, or the setVisible call throws.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // Hide the dashboard menu item
        menu.findItem(R.id.dashboardMenu).setVisible(false)
        return true
    }

    /**
     * Receives the reply to every request started here. It reads the callFor name, the
     * "returnResult" status and the "returnResponse" body from the map, and branches on callFor. A
     * missing callFor closes the progress dialog and shows the server error dialog. A name with no
     * branch, such as fcmLogout, falls through and is ignored.
     */
    override fun onTaskComplete(result: HashMap<String?, String?>) {
        val call_for: String? = result.get("callFor")
        val responseStatus: String? = result.get("returnResult")
        val returnResponse: String? = result.get("returnResponse")
        if (call_for == null) {
            hideProgressDialog()
            showServerErrorDialog()
        } else {
            when (call_for) {
                "latestVersion" -> {
                    try {
                        val jsonObject_data = JSONObject(returnResponse.toString())
                        if (jsonObject_data.has("latestVersion")) {
                            val latest_version = jsonObject_data.optString("latestVersion")
                            val current_version =
                                packageManager.getPackageInfo(packageName, 0).versionName
                            val installedVersion = Version(current_version)
                            val versionWithFloatFromServer: Version = Version(latest_version)
                            // A compareTo result of -1 means the installed version is older than
                            // the server's latest. The whole reply object is then passed on to the
                            // update screen.
                            if (installedVersion.compareTo(
                                    versionWithFloatFromServer
                                ) == -1
                            ) {
                                showUpdatePopUp(jsonObject_data)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        showAlertDialog(
                            this,
                            translationManager.INFORMATION_TITLE_KEY,
                            getString(R.string.versioning_api_data_not_set)
                        )
                    }
                }
                "logout" -> if (sharedPrefrenceManager!!.userGLoginStatusFromKey) {
                    mGoogleSignInClient
                        .signOut()
                        .addOnCompleteListener(
                            this
                        ) { task ->
                            if (task.isSuccessful) {
                                logoutFromApp()
                            }
                        }
                } else {
                    logoutFromApp()
                }
                "notificationsCount" -> {
                    showNotificationCount(returnResponse)
                }
                "featurePrivileges" -> {
                    hideProgressDialog()
                    try {
                        val jsonObject = JSONObject(returnResponse.toString())
                        val jsonArr_data =
                            jsonObject.getJSONArray("academyLocationPrivileges")
                        moduleCodeList = ArrayList()
                        if (jsonArr_data != null && jsonArr_data.length() > 0) {
                            val error_text = getString(R.string.error_msg)
                            checkEmpty(false, error_text)
                            for (i in 0 until jsonArr_data.length()) {
                                val myObject: JSONObject = jsonArr_data.getJSONObject(i)
                                val jArray_privilege: JSONArray =
                                    myObject.getJSONArray("featurePrivileges")
                                // Codes are merged across locations without duplicates. For
                                // example, location A [9020, 9021] and location B [9021, 9035]
                                // give [9020, 9021, 9035].
                                for (j in 0 until jArray_privilege.length()) {
                                    val module_code: Int = jArray_privilege.getInt(j)
                                    if (!moduleCodeList.contains(module_code)) moduleCodeList.add(module_code)
                                }
                                // The empty state is decided again after each location, so the
                                // final location's pass decides what shows. It shows the tiles if
                                // any catalogue id is among the merged codes.
                                val isLive = isMainModule(moduleCodeList, moduleList!!)
                                if (isLive) {
                                    checkEmpty(false, getString(R.string.error_msg))
                                } else {
                                    checkEmpty(true, getString(R.string.error_msg))
                                }
                                // All merged codes are saved, including codes with no tile,
                                // because the drawer and sub-screen checks read codes such as 9030
                                // or 9653 from this same list.
                                sharedPrefrenceManager
                                    .setModulePermissionList("module_permission", moduleCodeList)
                                // Rebuilt from every code merged so far, so the list left by the
                                // last location's pass covers all locations. With the student
                                // catalogue and [9020, 9021, 9035, 9030], it holds the attendance,
                                // fees and timetable tiles, and 9030 is skipped.
                                moduleTempList = ArrayList()
                                // Outer loop runs over the granted codes, each kept once; codes
                                // with no matching tile are skipped.
                                for (k in moduleCodeList.indices) {
                                    for (l in moduleList!!.indices) {
                                        if (moduleList!![l].id == moduleCodeList[k]) {
                                            moduleTempList!!.add(moduleList!![l])
                                        }
                                    }
                                }
                                // Sorts the tiles by ModuleData.sortModuleId, then passes them
                                // through both DashboardSort.sortColors overloads. The result of
                                // each step replaces moduleTempList.
                                Collections.sort(
                                    moduleTempList, ModuleData.sortModuleId
                                )
                                moduleTempList = DashboardSort.sortColors(
                                    this,
                                    moduleList,
                                    moduleTempList
                                )
                                moduleTempList = DashboardSort.sortColors(
                                    this,
                                    moduleTempList
                                )
                            }
                            // Runs only when the array is not empty, so moduleTempList has been
                            // built by then.
                            showModuleData(moduleTempList!!)
                        } else {
                            // With no locations, the empty state is shown and an empty code list
                            // is saved. The drawer call below then hides every optional item.
                            checkEmpty(true, getString(R.string.error_msg))
                            sharedPrefrenceManager
                                .setModulePermissionList("module_permission", moduleCodeList)
                        }
                        // Applies the drawer permissions again with the codes just saved. Items
                        // granted or removed since the last session therefore update without a
                        // restart.
                        permissionSetupSideDrawer()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        checkEmpty(true, getString(R.string.error_msg))
                        ProjectUtils.showLog(TAG, "" + e.message)
                    }
                }
                "stProgramBatch" -> {
                    try {
                        val jsonObject_program = JSONObject(returnResponse.toString())
                        val jsonArray_program = jsonObject_program.optJSONArray("whatever")
                        val jsonObject_data: JSONObject = jsonArray_program.getJSONObject(0)
                        val programId = jsonObject_data.optInt("programId")
                        val program_name = jsonObject_data.optString("programName")
                        val period_id = jsonObject_data.optInt("periodId")
                        val period_name = jsonObject_data.optString("periodName")
                        val section_id = jsonObject_data.optInt("sectionId")
                        val batch_id = jsonObject_data.optInt("batchId")
                        val batch_name = jsonObject_data.optString("batchName")
                        sharedPrefrenceManager!!.setBatchIDInSP(batch_id)
                        sharedPrefrenceManager!!.setProgramIDInSP(programId)
                        sharedPrefrenceManager!!.setPeriodIDInSP(period_id)
                        sharedPrefrenceManager!!.setSectionIDInSP(section_id)
                        val examResult_dto = ExamResult_Dto()
                        examResult_dto.setProgramName(program_name)
                        examResult_dto.setProgramId(programId.toString())
                        examResult_dto.setBatch(batch_name)
                        examResult_dto.setBatchId(batch_id.toString())
                        examResult_dto.setPeriod(period_name)
                        examResult_dto.setPeriodId(period_id.toString())
                        sharedPrefrenceManager!!.setExamResult_Dto("exam_result", examResult_dto)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ProjectUtils.showLog(TAG, "" + e.message)
                    }
                }
                "associatedSiblings" -> {
                    hideProgressDialog()
                    try {
                        val jsonObject_siblings = JSONObject(returnResponse.toString())
                        val jsonArray_siblings = jsonObject_siblings.optJSONArray("whatever")
                        val dialog = Dialog(this@DashboardActivity)
                        val inflater: LayoutInflater = layoutInflater
                        val popup_view: View = inflater.inflate(R.layout.switch_student_dialog, null)
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        dialog.setContentView(popup_view)
                        dialog.setCancelable(false)
                        dialog.setCanceledOnTouchOutside(false)
                        val jsonObjects_student = ArrayList<JSONObject>()
                        for (i in 0 until jsonArray_siblings.length()) {
                            val jsonObject_list: JSONObject = jsonArray_siblings.getJSONObject(i)
                            jsonObjects_student.add(jsonObject_list)
                        }
                        val tvTitleDialog: TextView = popup_view.findViewById<TextView>(R.id.titleTextView)
                        val listView: ListView =
                            popup_view.findViewById<ListView>(R.id.listViewForSwitchStudents)
                        val ivCloseDialog: AppCompatImageView =
                            popup_view.findViewById<AppCompatImageView>(R.id.ivClose)
                        val switchStudentAdapter: SwitchStudentAdapter =
                            SwitchStudentAdapter(mContext, jsonObjects_student)
                        listView.adapter = switchStudentAdapter
                        tvTitleDialog.text = translationManager.SWITCH_STUDENT_KEY
                        ivCloseDialog.setOnClickListener { dialog.dismiss() }
                        listView.onItemClickListener =
                            AdapterView.OnItemClickListener { adapterView, view, i, l ->
                                dialog.dismiss()
                                // The adapter was built from the same array in the same order, so
                                // the clicked position selects the matching sibling object.
                                val jsonObjectSibling: JSONObject = jsonArray_siblings.getJSONObject(i)
                                val studentId: Int = jsonObjectSibling.optInt("studentId")
                                val studentSectionId: Int = jsonObjectSibling.optInt("studentSectionId")
                                if (ConnectionDetector.isConnectingToInternet(this@DashboardActivity)) {
                                    // Sets the All_Done_Task preference to false before the switch
                                    // request is sent. Offline, only a toast is shown and nothing
                                    // is changed.
                                    sharedPrefrenceManager!!.setAll_Done_Task(false)
                                    val optimizedServerCallAsyncTask =
                                        OptimizedServerCallAsyncTask(
                                            this@DashboardActivity,
                                            this, "switchStudent"
                                        )
                                    optimizedServerCallAsyncTask.execute(
                                        studentId.toString(),
                                        studentSectionId.toString()
                                    )
                                } else {
                                    ProjectUtils.showLong(
                                        mContext,
                                        "Please Check Your Internet Connection!"
                                    )
                                }
                            }
                        // The window is widened to the full screen width. The attributes are
                        // applied after show(), once the dialog's window is in use.
                        val layoutParams = WindowManager.LayoutParams()
                        layoutParams.copyFrom(dialog.window!!.attributes)
                        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
                        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
                        dialog.show()
                        dialog.window!!.attributes = layoutParams
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ProjectUtils.showLog(TAG, "" + e.message)
                    }
                }
                "switchStudent", "switchBrand" -> {
                    hideProgressDialog()
                    if (responseStatus == "true") {
                        populateContents()
                        navigationHeader()
                    } else {
                        showServerErrorDialog()
                    }
                }
                "allActiveCurrency" -> {
                    try {
                        val jObjectType = JSONObject(returnResponse.toString())
                        val jArray_Type: JSONArray = jObjectType.getJSONArray("whatever")
                        currencyList = ArrayList()
                        for (i in 0 until jArray_Type.length()) {
                            val jo_inside: JSONObject = jArray_Type.getJSONObject(i)
                            val type_id = jo_inside.optInt("id").toString()
                            val name = jo_inside.optString("name")
                            val symbol = jo_inside.optString("currencyCode")
                            val formatItem =
                                CurrencyDto(type_id, name, symbol)
                            currencyList!!.add(formatItem)
                        }
                        //use storing method to store currencyList in DB...
                        dbHelper!!.insertAllCurrency(currencyList)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        ProjectUtils.showLog(TAG, "" + e.message)
                    }
                }
                "changeBrandCampus" -> {
                    hideProgressDialog()
                    try {
                        val jsonObject_brand = JSONObject(returnResponse.toString())
                        val jsonArray_brand = jsonObject_brand.optJSONArray("whatever")
                        val dialog = Dialog(this)
                        val inflater: LayoutInflater = layoutInflater
                        val popup_view: View = inflater.inflate(R.layout.switch_campus_dialog, null)
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        dialog.setContentView(popup_view)
                        dialog.setCancelable(false)
                        dialog.setCanceledOnTouchOutside(false)
                        val jsonObjects_brand = ArrayList<JSONObject>()
                        for (i in 0 until jsonArray_brand.length()) {
                            val jsonObject_list: JSONObject = jsonArray_brand.getJSONObject(i)
                            jsonObjects_brand.add(jsonObject_list)
                        }
                        val tvTitleDialog: TextView = popup_view.findViewById<TextView>(R.id.titleTextView)
                        val listView: ListView =
                            popup_view.findViewById<ListView>(R.id.listViewForSwitchCampus)
                        val ivCloseDialog: AppCompatImageView =
                            popup_view.findViewById<AppCompatImageView>(R.id.ivClose)
                        val brandCampusChangeAdapter: SwitchCampusAdapter =
                            SwitchCampusAdapter(this, jsonObjects_brand)
                        listView.adapter = brandCampusChangeAdapter
                        val title = getString(R.string.switch_brand).uppercase(Locale.ROOT)
                        tvTitleDialog.text = title
                        ivCloseDialog.setOnClickListener { dialog.dismiss() }
                        listView.onItemClickListener =
                            AdapterView.OnItemClickListener { adapterView, view, i, l ->
                                dialog.dismiss()
                                // The row is read from jsonObjects_brand, the list given to the
                                // adapter, so the position matches the displayed order.
                                val jsonObjectBrand: JSONObject = jsonObjects_brand.get(i)
                                val brandCampusPeriodLinkId: Int =
                                    jsonObjectBrand.optInt("brandCampusPeriodLinkId")
                                if (ConnectionDetector.isConnectingToInternet(this@DashboardActivity)) {
                                    sharedPrefrenceManager!!.setAll_Done_Task(false)
                                    val optimizedServerCallAsyncTask =
                                        OptimizedServerCallAsyncTask(
                                            this,
                                            this,
                                            "switchBrand"
                                        )
                                    optimizedServerCallAsyncTask.execute(
                                        brandCampusPeriodLinkId.toString()
                                    )
                                } else {
                                    ProjectUtils.showLong(
                                        mContext,
                                        "Please Check Your Internet Connection!"
                                    )
                                }
                            }
                        // START THE DIALOG WITH FULL SCREEN WIDTH
                        val layoutParams = WindowManager.LayoutParams()
                        layoutParams.copyFrom(dialog.window!!.attributes)
                        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
                        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
                        dialog.show()
                        dialog.window!!.attributes = layoutParams
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ProjectUtils.showLog(TAG, "" + e.message)
                    }
                }
                "notifications2" ->
                    populateNotificationsList(returnResponse)
                "academyImage" -> try {
                    val jObjectLogo = JSONObject(returnResponse.toString())
                    if (jObjectLogo.has("value")) {
                        val value = jObjectLogo.optString("value")
                        setInstituteLogo(value)
                        tvAcademyLocationName.setVisibility(View.VISIBLE)
                        tvAcademyLocationName.text = sharedPrefrenceManager!!.academyLocationNameInSP
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProjectUtils.showLog(TAG, "" + e.message)
                    ivAcademyLocation.setImageResource(R.drawable.academia_logo)
                    tvAcademyLocationName.setVisibility(View.GONE)
                }
                "dropdownValue" -> {
                    hideProgressDialog()
                    try {
                        val jsonObject = JSONObject(returnResponse.toString())
                        val jsonArray = if (jsonObject.has("whatever")) {
                            jsonObject.getJSONArray("whatever")
                        } else {
                            jsonObject.getJSONArray("rows")
                        }
                        // No rows, no matching row, or a parse failure all leave the assistant off
                        // with an empty stored key. Tapping the button then shows the
                        // not-configured dialog.
                        if (jsonArray.length() > 0) {
                            for (i in 0 until jsonArray.length()) {
                                val jsonObjectRow: JSONObject = jsonArray.getJSONObject(i)
                                val value = jsonObjectRow.optString("value")
                                val code = jsonObjectRow.optString("code")
                                // The key row ends the loop, so rows after it keep the
                                // assistant on; rows before it are overwritten by it.
                                if (code.equals("AimyboxKey", ignoreCase = true)) {
                                    isVoiceAssistant = true
                                    // Store VA key in SharedPref
                                    sharedPrefrenceManager!!.setVAKeyInSP(value)
                                    break
                                } else {
                                    isVoiceAssistant = false
                                    // Clear VA key in SharedPref
                                    sharedPrefrenceManager!!.setVAKeyInSP("")
                                }
                            }
                        } else {
                            isVoiceAssistant = false
                            // Clear VA key in SharedPref
                            sharedPrefrenceManager!!.setVAKeyInSP("")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        isVoiceAssistant = false
                        // Clear VA key in SharedPref
                        sharedPrefrenceManager!!.setVAKeyInSP("")
                        ProjectUtils.showLog(TAG, "" + e.message)
                    }
                }
            }
        }
    }

    /**
     * Clears the stored session and the currency table, then opens the login screen. CLEAR_TASK
     * with NEW_TASK removes this and every other screen of the task, so Back from the login screen
     * cannot return to the dashboard.
     */
    private fun logoutFromApp() {
        // User name and stored password (the encrypted form the login sent) are read before
        // deletePreferences and written back afterwards; the login form refills the user name.
        val userName = sharedPrefrenceManager!!.userNameFromKey
        val password = sharedPrefrenceManager!!.passwordFromKey
        // Both login flags are set to false before deletePreferences.
        sharedPrefrenceManager!!.setUserLoginStatusInSP(false)
        sharedPrefrenceManager!!.setUserGLoginStatusInSP(false)
        sharedPrefrenceManager!!.deletePreferences()
        //Delete all currency
        dbHelper!!.deleteCurrencyDB()
        /*............... Storred user name and password in sharedpreference .........*/
        sharedPrefrenceManager!!.setUserNameInSP(userName)
        sharedPrefrenceManager!!.setPasswordInSP(password)
        val intent = Intent(mContext, LoginActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }

    /**
     * Shows the academy logo from a Base64 string. An empty string shows the bundled default logo
     * instead of decoding.
     */
    fun setInstituteLogo(imageString: String) {
        if (imageString.isNotEmpty()) {
            val decodedString: ByteArray = Base64.decode(imageString, Base64.DEFAULT)
            Glide.with(mContext)
                .asBitmap().load(decodedString).override(250, 150)
                .fitCenter().placeholder(R.drawable.academia_logo)
                .into(ivAcademyLocation)
        } else {
            ivAcademyLocation.setImageResource(R.drawable.academia_logo)
        }
    }

    /**
     * Opens the update screen with the full latestVersion reply as a JSON string in the "json"
     * extra.
     */
    private fun showUpdatePopUp(jsonObject_data: JSONObject) {
        val intent = Intent(this, UpdateActivity::class.java)
        intent.putExtra("json", jsonObject_data.toString())
        startActivity(intent)
    }

    /**
     * Requests the program and batch details, which the "stProgramBatch" branch saves to shared
     * preferences. Offline, only a toast is shown.
     */
    fun populatePrograms() {
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            OptimizedServerCallAsyncTask(this@DashboardActivity, this, "stProgramBatch").execute()
        } else {
            ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
        }
    }

    /**
     * Returns true as soon as any catalogue id is among the granted codes. For example, a student
     * catalogue and codes [9030, 9653] give false, while [9030, 9021] give true because 9021 is
     * the fees tile.
     */
    private fun isMainModule(
        moduleCodeList: ArrayList<Int>,
        moduleList: ArrayList<ModuleData>
    ): Boolean {
        var isLive = false
        for (moduleData in moduleList) {
            if (moduleCodeList.contains(moduleData.id)) {
                isLive = true
                break
            }
        }
        return isLive
    }

    /**
     * Binds the tiles to the list and routes each tap by tile id. Each branch checks both the
     * parent and the student id of a module, because the role decides which one is in the list.
     * Assignment and exam taps go through the permission helpers instead of opening a screen
     * directly.
     */
    private fun showModuleData(moduleList: ArrayList<ModuleData>) {
        dashboardAdapter = DashboardAdapter(this@DashboardActivity, moduleList)
        rvModules.adapter = dashboardAdapter
        dashboardAdapter.setOnItemClickListener(OnItemClickListener { view, position ->
            // Parent and student modules use different ids
            val moduleId = moduleList[position].id
            if (moduleId == 9048 || moduleId == 9029) {
                firebaseEventLog("MODULE_ASSIGNMENT")
                permissionSetupAssignment()
            } else if (moduleId == 10250 || moduleId == 10248) {
                firebaseEventLog("MODULE_SERVICES")
                startActivity(Intent(mContext, ServicesMainActivity::class.java))
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            } else if (moduleId == 9052 || moduleId == 9033) {
                firebaseEventLog("MODULE_EXAM")
                permissionSetupExamination()
            } else if (moduleId == 9558 || moduleId == 9559) {
                firebaseEventLog("MODULE_MY_COURSES")
                firebaseEventLog("MODULE_MY_COURSES")
                val intent = Intent(mContext, MycoursesMainActivity::class.java)
                startActivity(intent)
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            } else if (moduleId == 9039 || moduleId == 9020) {
                firebaseEventLog("MODULE_ATTENDANCE")
                startActivity(Intent(mContext, AttendanceMainActivity::class.java))
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            } else if (moduleId == 9054 || moduleId == 9035) {
                firebaseEventLog("MODULE_TIMETABLE")
                startActivity(Intent(mContext, TimeTableViewTypeActivity::class.java))
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            } else if (moduleId == 9053 || moduleId == 9034) {
                firebaseEventLog("MODULE_EVENT")
                startActivity(Intent(mContext, EventMainActivity::class.java))
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            } else if (moduleId == 9040 || moduleId == 9021) {
                firebaseEventLog("MODULE_FEE")
                // The "show" extra is "1" when the stored preference says a circular must be read,
                // and "0" otherwise.
                val show = if (sharedPrefrenceManager!!.isCircularMandatoryInSP) "1" else "0"

                /**
                 * show -> 1 for open dialog of read/agreement circular(Medium priority) after reached at FeeMainActivity
                 * show -> 0 for no need open a dialog
                 */
                val intent = Intent(mContext, FeesMainActivity::class.java)
                intent.putExtra("show", show)
                startActivity(intent)
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            } else if (moduleId == 9055 || moduleId == 9036) {
                firebaseEventLog("MODULE_CIRCULAR")
                val intentSiblings = Intent(mContext, CircularMainActivity::class.java)
                // The "is_for_module" extra is set to "1" on the intent that opens the circulars
                // screen from this tile.
                intentSiblings.putExtra("is_for_module", "1")
                startActivity(intentSiblings)
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            } else if (moduleId == 9056 || moduleId == 9037) {
                firebaseEventLog("MODULE_DRIVE")
                val intentSiblings = Intent(mContext, DriveMainActivity::class.java)
                startActivity(intentSiblings)
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            } else if (moduleId == 10251 || moduleId == 10249) {
                val intentGroups = Intent(mContext, GroupsMainActivity::class.java)
                startActivity(intentGroups)
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
        })
    }

    /**
     * True shows the message in the empty-state view and hides the tiles and the logo. False shows
     * them again and ignores the message. INVISIBLE keeps the hidden views' space in the layout.
     */
    private fun checkEmpty(is_empty: Boolean, errorMessage: String) {
        if (is_empty) {
            rvModules.setVisibility(View.INVISIBLE)
            superStateView.setVisibility(View.VISIBLE)
            superStateView.setTitleText(errorMessage)
            ivAcademyLocation.setVisibility(View.INVISIBLE)
        } else {
            rvModules.setVisibility(View.VISIBLE)
            superStateView.setVisibility(View.INVISIBLE)
            ivAcademyLocation.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Refresh repeats the whole startup load: the dashboard items, the feature codes and the
     * notifications. Any item is then passed on to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.refresh) {
            firebaseEventLog("REFRESH")
            populateContents()
            callModulesApi()
            getNotifications()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Handles a drawer tap, then always closes the drawer. Returning false means the tapped item
     * is not shown as selected.
     */
    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.getItemId()) {
            R.id.feedback -> {
                val intent = Intent(mContext, FeedbackActivity::class.java)
                startActivity(intent)
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                firebaseEventLog("LEAVE_FEEDBACK")
            }
            R.id.reset_drawer -> {
                startActivity(Intent(mContext, ResetPassword::class.java))
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                firebaseEventLog("RESET_PASSWORD")
            }
            R.id.logout_drawer -> {
                // Sends the fcmLogout and logout requests together. Only the "logout" reply has a
                // branch in onTaskComplete, and that branch signs out and finishes this screen.
                if (ConnectionDetector.isConnectingToInternet(this@DashboardActivity)) {
                    showProgressDialog(this@DashboardActivity)
                    OptimizedServerCallAsyncTask(this@DashboardActivity, this, "fcmLogout").execute()
                    OptimizedServerCallAsyncTask(this@DashboardActivity, this, "logout").execute()
                    firebaseEventLog("LOGOUT")
                } else {
                    showAlertDialog(this, "Network Error", "Please Check Your Internet Connection!")
                }
            }
            R.id.home_drawer -> mDrawerLayout.closeDrawer(GravityCompat.START)
            // Fetches the linked students. The progress dialog is closed in the
            // "associatedSiblings" branch, which then shows the choice dialog.
            R.id.switch_student -> {
                if (ConnectionDetector.isConnectingToInternet(this@DashboardActivity)) {
                    showProgressDialog(this@DashboardActivity)
                    val optimizedServerCallAsyncTask =
                        OptimizedServerCallAsyncTask(
                            this@DashboardActivity,
                            this,
                            "associatedSiblings"
                        )
                    optimizedServerCallAsyncTask.execute()
                } else {
                    ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
                }
                firebaseEventLog("SWITCH_STUDENT")
            }
            // Fetches the brand campuses. The progress dialog is closed in the "changeBrandCampus"
            // branch, which then shows the choice dialog.
            R.id.switch_brand -> {
                if (ConnectionDetector.isConnectingToInternet(this@DashboardActivity)) {
                    showProgressDialog(this@DashboardActivity)
                    val optimizedServerCallAsyncTask =
                        OptimizedServerCallAsyncTask(
                            this@DashboardActivity,
                            this,
                            "changeBrandCampus"
                        )
                    optimizedServerCallAsyncTask.execute()
                } else {
                    ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
                }
                firebaseEventLog("SWITCH_BRAND_CAMPUS")
            }
            R.id.share_app -> {
                ProjectUtils.shareApp(mContext, translationManager.SHARE_APP_CONTENT_KEY)
                firebaseEventLog("SHARE_APP")
            }
            R.id.myRequest -> {
                startActivity(Intent(mContext, MyRequestMainActivity::class.java))
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                firebaseEventLog("MY_REQUESTS")
            }
            R.id.myProfile -> {
                startActivity(Intent(mContext, UserInfoActivity::class.java))
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                firebaseEventLog("MY_PROFILE")
            }
            R.id.rateReview -> {
                // A live build opens the store app. If no app handles the market link, the store's
                // web page opens instead. Otherwise the portal opens in a browser.
                if (Flags.IS_APP_LIVE) {
                    val uri = Uri.parse("market://details?id=" + mContext.getPackageName())
                    val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                    goToMarket.addFlags(
                        Intent.FLAG_ACTIVITY_NO_HISTORY or
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                    )
                    try {
                        startActivity(goToMarket)
                    } catch (e: ActivityNotFoundException) {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + mContext.getPackageName())
                            )
                        )
                    }
                } else {
                    ProjectUtils.openBrowser(mContext, "https://portal.example/")
                }
                firebaseEventLog("RATE_AND_REVIEW_APPLICATION")
            }
        }
        mDrawerLayout.closeDrawer(GravityCompat.START)
        return false
    }

    /**
     * Needs two Back presses within 2000 ms to exit. The first press closes an open drawer and
     * also starts the window, and the second ends the activity and the process.
     */
    override fun onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            finish()
            Process.killProcess(Process.myPid())
            super.onBackPressed()
            return
        }
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START)
        }
        doubleBackToExitPressedOnce = true
        val snackbar = Snackbar.make(linearLayout, getString(R.string.press_again_to_exit), Snackbar.LENGTH_SHORT)
        snackbar.show()
        // Clears the flag after 2000 ms on the handler of the current (main) thread.
        val handler = Handler()
        handler.postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
    }

    /**
     * Picks the assignment screen from the stored codes: 9030 or 9049 allow homework, and 9032 or
     * 9051 allow the session diary. Both open the combined screen, one opens its own course
     * screen, and neither shows the no-permission dialog.
     */
    fun permissionSetupAssignment() {
        list = sharedPrefrenceManager
            .getModulePermissionList("module_permission") as ArrayList<Int>
        HOMEWORK_VIEW = 0
        SESSION_DIARY_VIEW = 0
        for (i in list.indices) {
            when (list[i]) {
                9030 -> HOMEWORK_VIEW = 1
                9032 -> SESSION_DIARY_VIEW = 1
                9049 -> HOMEWORK_VIEW = 1
                9051 -> SESSION_DIARY_VIEW = 1
            }
        }
        if (HOMEWORK_VIEW != 0 && SESSION_DIARY_VIEW != 0) {
            startActivity(Intent(mContext, AssignmentMainActivity::class.java))
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        } else if (SESSION_DIARY_VIEW != 0) {
            startActivity(Intent(mContext, SessionDiaryCourseActivity::class.java))
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        } else if (HOMEWORK_VIEW != 0) {
            startActivity(Intent(mContext, AssignmentCourseActivity::class.java))
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        } else {
            showAlertDialog(
                this,
                translationManager.INFORMATION_TITLE_KEY,
                getString(R.string.permission_for_submodule_not_set)
            )
        }
    }

    /**
     * With Flags.IS_CLIENT_VELOCITY set, the marksheet opens without any code check. Otherwise
     * codes 9456 or 9460 allow results and 9457 or 9461 allow exam documents. Both open the
     * combined exam screen, one opens its own screen, and neither shows the no-permission dialog.
     */
    fun permissionSetupExamination() {
        if (Flags.IS_CLIENT_VELOCITY) {
            startActivity(Intent(mContext, MarksheetActivity::class.java))
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        } else {
            list = sharedPrefrenceManager.getModulePermissionList("module_permission") as ArrayList<Int>
            RESULT_REPORT_VIEW = 0
            EXAM_DOCS_VIEW = 0
            for (i in list.indices) {
                when (list.get(i)) {
                    9456, 9460 -> RESULT_REPORT_VIEW = 1
                    9457, 9461 -> EXAM_DOCS_VIEW = 1
                }
            }
            if (RESULT_REPORT_VIEW != 0 && EXAM_DOCS_VIEW != 0) {
                startActivity(Intent(mContext, ExamMainActivity::class.java))
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            } else if (RESULT_REPORT_VIEW != 0) {
                startActivity(Intent(mContext, GradebookActivity::class.java))
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            } else if (EXAM_DOCS_VIEW != 0) {
                startActivity(Intent(mContext, ExamDocActivity::class.java))
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            } else {
                showAlertDialog(
                    this,
                    translationManager.INFORMATION_TITLE_KEY,
                    getString(R.string.permission_for_submodule_not_set)
                )
            }
        }
    }

    /* Shows drawer items and the voice assistant button according to the stored module permissions */
    private fun permissionSetupSideDrawer() {
        // Each optional item is hidden first and shown again only if one of its codes is stored.
        // So a code removed from the user hides the item on the next call, and an empty list hides
        // them all.
        list = sharedPrefrenceManager.getModulePermissionList("module_permission") as ArrayList<Int>
        myMenu.findItem(R.id.myRequest).isVisible = false
        myMenu.findItem(R.id.rateReview).isVisible = false
        // By default FeedBack Module is invisible
        myMenu.findItem(R.id.feedback).isVisible = false
        vaButton.setVisibility(View.INVISIBLE)
        for (i in list.indices) {
            when (list.get(i)) {
                // Each pair holds the parent and the student code for the same item. Either one of
                // the pair shows the item.
                9653, 9787 -> myMenu.findItem(R.id.myRequest).isVisible = true
                9565, 9569 -> myMenu.findItem(R.id.rateReview).isVisible = true
                9566, 9570 -> myMenu.findItem(R.id.feedback).isVisible = true
                10480, 10481 -> vaButton.setVisibility(View.VISIBLE)
            }
        }
    }
}
