/*
 * Shows the user's services in a two-tab pager, current services on page 0 and past services on
 * page 1. Initialize sets up the toolbar, picks the two fragment instances and fills the pager
 * with them. The pager's listener keeps the selected page in fragSelected, and the refresh menu
 * item uses it to choose which fragment reloads. onResume reads the shared AcademiaApp.DATA_UPDATE
 * flag to switch tab and reload content, then clears it to -1. Server replies reach
 * onTaskComplete, which routes them by their "callFor" key.
 */
package com.oblaro.academiarru.Modules.ServiceAndCommunities.Services.MyServices

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import androidx.viewpager.widget.ViewPager

import com.oblaro.academiarru.Helpers.AcademiaApp
import com.oblaro.academiarru.Helpers.ViewPagerAdapter
import com.oblaro.academiarru.Modules.Dashboard.DashboardActivity
import com.oblaro.academiarru.Modules.ServiceAndCommunities.Services.MyServices.Fragments.CurrentServiceFragment
import com.oblaro.academiarru.Modules.ServiceAndCommunities.Services.MyServices.Fragments.PastServiceFragment
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.Utils.Flags
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.databinding.MyServicesActivityBinding

import java.util.HashMap
import java.util.Locale

class MyServicesActivity : BaseActivity() {

    /**
     * Assigned in setupViewPager and null before that.
     */
    var viewPagerAdapter: ViewPagerAdapter? = null
    /**
     * Page index last reported by the page listener: 0 for current services, 1 for past ones.
     */
    var fragSelected: Int = 0

    /**
     * Assigned in Initialize from onCreate, which runs before onResume and the menu handlers that
     * call populateContent on these.
     */
    private lateinit var currentServiceFragment: CurrentServiceFragment
    private lateinit var pastServiceFragment: PastServiceFragment

    lateinit var binding: MyServicesActivityBinding

    private var mContext: Context? = null
    private val TAG = "MyServicesActivity"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MyServicesActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ProjectUtils.showLog(TAG, "onCreate")

        mContext = this@MyServicesActivity
        // Must run before onResume, because it assigns the lateinit fragments that onResume uses.
        Initialize()
        firebaseEventLog("MY_SERVICES")
    }

    private fun Initialize() {
        // Locale.ROOT keeps the upper-casing the same on every device locale, so a Turkish locale
        // does not turn "i" into a dotted capital.
        binding.includeTB.groupToolbar.title = translationManager.MY_SERVICES_KEY.uppercase(Locale.ROOT)
        setSupportActionBar(binding.includeTB.groupToolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorServices, binding.includeTB.groupToolbar)
        }

        // The fragments must exist before setupViewPager, since the adapter is filled with these
        // instances and onResume calls them directly. After a recreation the pager shows the
        // fragments the FragmentManager restored, so those are taken instead of new ones.
        currentServiceFragment = supportFragmentManager.fragments
            .filterIsInstance<CurrentServiceFragment>().firstOrNull() ?: CurrentServiceFragment()
        pastServiceFragment = supportFragmentManager.fragments
            .filterIsInstance<PastServiceFragment>().firstOrNull() ?: PastServiceFragment()

        setupViewPager(binding.viewPager)
        // Must follow setupViewPager, because TabLayout builds its tabs from the adapter already
        // set on the pager.
        binding.tabLayout.setupWithViewPager(binding.viewPager)

    }

    private fun setupViewPager(viewPager: ViewPager) {
        viewPagerAdapter = ViewPagerAdapter(supportFragmentManager)
        // The order of addFragment fixes the page indexes: current is 0 and past is 1.
        // fragSelected and onResume both rely on this.
        viewPagerAdapter!!.addFragment(currentServiceFragment, translationManager.CURRENT_KEY)
        viewPagerAdapter!!.addFragment(pastServiceFragment, translationManager.PAST_KEY)

        viewPager.adapter = viewPagerAdapter
        viewPager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                when (position) {
                    // Any position other than 0 counts as the past tab.
                    0 -> fragSelected = 0
                    else -> fragSelected = 1
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // DATA_UPDATE 0 opens the current tab and reloads it. DATA_UPDATE 1 opens the past tab and
        // reloads both lists. Any other value, such as -1, leaves the screen as it is.
        if (AcademiaApp.DATA_UPDATE == 0) {
            binding.viewPager.currentItem = 0
            currentServiceFragment.populateContent()
        } else if (AcademiaApp.DATA_UPDATE == 1) {
            binding.viewPager.currentItem = 1
            currentServiceFragment.populateContent()
            pastServiceFragment.populateContent()

        }
        // Reset so the reload runs once per change. ServiceDetailActivity finishes when it sees 0
        // or 1 but leaves the value set, so it lasts until this activity resumes and clears it.
        AcademiaApp.DATA_UPDATE = -1
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
            R.id.dashboardMenu -> {
                val intent = Intent(this@MyServicesActivity, DashboardActivity::class.java)
                // CLEAR_TASK with NEW_TASK empties the current task, so the dashboard becomes its
                // only activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            }

            R.id.refresh -> {
                firebaseEventLog("REFRESH")
                getNotifications()

                // Only the visible tab reloads. For example, fragSelected 1 refreshes only the
                // past-services list.
                if (fragSelected == 0) {
                    currentServiceFragment.populateContent()

                } else {
                    pastServiceFragment.populateContent()
                }
            }
        }

        // Every item, handled or not, is also passed to the superclass.
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Replaces the default exit animation with a slide to the right.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }

    override fun onTaskComplete(response: HashMap<String, String>) {
        val callFor = response["callFor"]
        val responseData = response["returnResponse"]
        // A reply without a "callFor" key counts as a server failure. The progress dialog is
        // closed and an error dialog is shown. Replies with unknown keys are ignored.
        if (callFor == null) {
            hideProgressDialog()
            showServerErrorDialog()
            return
        }

        when (callFor) {
            "notifications2" -> {
                populateNotificationsList(responseData)
            }
            "notificationsCount" -> {
                showNotificationCount(responseData)
            }
        }
    }


}
