/*
 * Offers two choices, My communities and My committees, and opens the matching activity with a
 * forward slide. The screen loads no data of its own. onTaskComplete handles only the notification
 * answers for the toolbar, and the refresh item is hidden. Both home and the dashboard item go
 * back to the previous screen.
 */
package com.oblaro.academiarru.Modules.Dashboard

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.oblaro.academiarru.Modules.ServiceAndCommunities.Groups.MyCommittees.MyCommitteesActivity
import com.oblaro.academiarru.Modules.ServiceAndCommunities.Groups.MyCommunities.MyCommunitiesActivity
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.Utils.Flags
import com.oblaro.academiarru.databinding.GroupsMainActivityBinding
import java.util.HashMap
import java.util.Locale

/**
 * The groups tile's chooser: My communities or My committees.
 */
class GroupsMainActivity : BaseActivity() {

    private lateinit var binding: GroupsMainActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = GroupsMainActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Locale.ROOT keeps the upper-casing the same whatever the device language.
        binding.includeTB.groupToolbar.title = translationManager.GROUPS_KEY.uppercase(Locale.ROOT)
        setSupportActionBar(binding.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (Flags.COLOR_FLAG) setScreenThemeColor(R.color.colorGroups, binding.includeTB.groupToolbar)

        // Both labels come from the translation manager rather than layout text.
        binding.tvMyCommunities.text = translationManager.MY_COMMUNITY_KEY
        binding.tvMyCommittees.text = translationManager.MY_COMMITTEES_KEY
        // Each choice opens its own activity and keeps this one on the back stack.
        binding.llMyCommunities.setOnClickListener { open(Intent(this, MyCommunitiesActivity::class.java)) }
        binding.llMyCommittees.setOnClickListener { open(Intent(this, MyCommitteesActivity::class.java)) }
        // Logs one "GROUPS" event per creation of this screen.
        firebaseEventLog("GROUPS")
    }

    private fun open(intent: Intent) {
        startActivity(intent)
        // Slides forward. onBackPressed plays the opposite slide.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    override fun onTaskComplete(result: HashMap<String, String>?) {
        // Only the notification answers are handled. Any other "callFor" value is ignored.
        when (result!!["callFor"]) {
            "notifications2" -> populateNotificationsList(result["returnResponse"])
            "notificationsCount" -> showNotificationCount(result["returnResponse"])
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // There is nothing here to reload, so refresh is hidden.
        menu.findItem(R.id.refresh).isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Both items behave like back: they return to the previous screen rather than starting
            // a new dashboard.
            android.R.id.home, R.id.dashboardMenu -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Plays the slide-back animation after the system back handling.
        super.onBackPressed()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }
}
