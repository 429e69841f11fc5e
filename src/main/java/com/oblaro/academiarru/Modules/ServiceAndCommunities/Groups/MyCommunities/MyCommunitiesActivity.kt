/*
 * Shows the user's communities in two ViewPager tabs, current at position 0 and past at position
 * 1, each backed by its own fragment. Initialize sets up the toolbar, obtains both fragments,
 * fills the adapter and links the TabLayout to the pager. A page listener records the selected tab
 * in fragSelected. onResume uses AcademiaApp.DATA_UPDATE to move to a tab and reload fragment
 * content, and the refresh menu item reloads notifications plus the fragment on the visible tab.
 */
package com.oblaro.academiarru.Modules.ServiceAndCommunities.Groups.MyCommunities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.viewpager.widget.ViewPager
import com.oblaro.academiarru.Helpers.AcademiaApp
import com.oblaro.academiarru.Helpers.ViewPagerAdapter
import com.oblaro.academiarru.Modules.Dashboard.DashboardActivity
import com.oblaro.academiarru.Modules.ServiceAndCommunities.Groups.MyCommunities.Fragments.CurrentCommunityFragment
import com.oblaro.academiarru.Modules.ServiceAndCommunities.Groups.MyCommunities.Fragments.PastCommunityFragment
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.Utils.Flags
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.databinding.MyCommunitiesActivityBinding
import java.util.HashMap
import java.util.Locale

/**
 * @category used for showing the list of communities
 */

class MyCommunitiesActivity : BaseActivity() {
    var binding: MyCommunitiesActivityBinding? = null
    private lateinit var mContext: Context
    var viewPagerAdapter: ViewPagerAdapter? = null
    private lateinit var currentCommunityFragment: CurrentCommunityFragment
    private lateinit var pastCommunityFragment: PastCommunityFragment
    private val TAG = "MyCommunitiesActivity"
    /**
     * The index of the selected tab, 0 or 1. The page listener updates it, including when onResume
     * changes currentItem, and it starts at 0 to match the first tab.
     */
    var fragSelected: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MyCommunitiesActivityBinding.inflate(layoutInflater)
        setContentView(binding!!.root)

        ProjectUtils.showLog(TAG, "onCreate")
        mContext = this

        Initialize()

        // firebase event log
        firebaseEventLog("MY_COMMUNITIES")
    }

    private fun Initialize() {

        // set toolbar title
        binding!!.includeTB.groupToolbar.title =
            getTranslationManager().MY_COMMUNITY_KEY.uppercase(Locale.ROOT)
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // set the toolbar color
        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorGroups, binding!!.includeTB.groupToolbar)
        }

        // init fragments; after a recreation the pager shows the ones the FragmentManager restored
        currentCommunityFragment = supportFragmentManager.fragments
            .filterIsInstance<CurrentCommunityFragment>().firstOrNull() ?: CurrentCommunityFragment()
        pastCommunityFragment = supportFragmentManager.fragments
            .filterIsInstance<PastCommunityFragment>().firstOrNull() ?: PastCommunityFragment()
        setupViewPager(binding!!.viewPager)
        // Called after setupViewPager, so the pager already has its adapter when the tabs are
        // built from it.
        binding!!.tabLayout.setupWithViewPager(binding!!.viewPager)


    }

    private fun setupViewPager(viewPager: ViewPager) {
        // The order of the addFragment calls fixes the positions: current is 0 and past is 1. The
        // page listener, onResume and the refresh action all assume this order.
        viewPagerAdapter = ViewPagerAdapter(supportFragmentManager)
        viewPagerAdapter!!.addFragment(
            currentCommunityFragment,
            getTranslationManager().CURRENT_KEY
        )
        viewPagerAdapter!!.addFragment(pastCommunityFragment, getTranslationManager().PAST_KEY)

        viewPager.adapter = viewPagerAdapter
        // setOnPageChangeListener replaces any listener set before instead of adding another one.
        viewPager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                // Any position other than 0 maps to 1, the past tab.
                fragSelected = if (position == 0) 0 else 1
            }

        })
    }

    // if the community data was updated, switch to the matching tab and reload it
    override fun onResume() {
        super.onResume()
        // A value of 0 selects the current tab and reloads only that list. A value of 1 selects
        // the past tab and reloads both lists. Setting currentItem fires onPageSelected, which
        // keeps fragSelected in step.
        if (AcademiaApp.DATA_UPDATE == 0) {
            binding!!.viewPager.currentItem = 0
            currentCommunityFragment.populateContent()
        } else if (AcademiaApp.DATA_UPDATE == 1) {
            binding!!.viewPager.currentItem = 1
            currentCommunityFragment.populateContent()
            pastCommunityFragment.populateContent()
        }
        // Reset on every resume, so each update triggers at most one reload. Values other than 0
        // or 1 reload nothing.
        AcademiaApp.DATA_UPDATE = -1
    }

    override fun onTaskComplete(response: HashMap<String, String>?) {
        // Same dispatch as in CommunityDetailsActivity: a null response throws, a missing callFor
        // shows the server error, and unknown callFor values are ignored.
        val callFor = response!!["callFor"]
        val returnResponse = response["returnResponse"]

        if (callFor == null) {
            hideProgressDialog()
            showServerErrorDialog()
            return
        }

        when (callFor) {
            "notifications2" -> {
                populateNotificationsList(returnResponse)
            }
            "notificationsCount" -> {
                showNotificationCount(returnResponse)
            }
        }
    }

    // back arrow and menu actions
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Respond to the action bar's Up/Home button
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
            R.id.dashboardMenu -> {
                // go to dashboard
                val dashboardIntent = Intent(this, DashboardActivity::class.java)
                // Clears the whole task, so the dashboard is the only remaining screen.
                dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(dashboardIntent)
                finish()
            }
            R.id.refresh -> {
                firebaseEventLog("REFRESH")
                getNotifications()
                // Reloads only the fragment on the tab recorded by the page listener. For example,
                // fragSelected 0 refreshes the current list.
                if (fragSelected == 0) {
                    currentCommunityFragment.populateContent()
                } else {
                    pastCommunityFragment.populateContent()
                }
            }
            else -> return super.onOptionsItemSelected(item)
        }
        // Handled items also reach the base implementation, whose result is returned.
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }
}
