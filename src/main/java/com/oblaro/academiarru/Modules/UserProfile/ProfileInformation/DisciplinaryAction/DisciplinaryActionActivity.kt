/*
 * Builds a screen with a toolbar and a two-page pager and makes no server call of its own. Both
 * fragments are created fresh in onCreate and added to the pager adapter with their titles, and
 * the tab layout is then linked to the pager. The options menu hides refresh and the dashboard, so
 * only the up arrow is left, and it goes back with a slide.
 */
package com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.DisciplinaryAction

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.oblaro.academiarru.Helpers.ViewPagerAdapter
import com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Fragments.IncidentsFragment
import com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Fragments.MisconductFragment
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.Utils.Flags
import com.oblaro.academiarru.databinding.DisciplinaryActionActivityBinding
import java.util.Locale

/**
 * The student's disciplinary record, opened from the profile information tab: two tabs, the
 * misconducts (MisconductFragment) and the incidents (IncidentsFragment).
 */
class DisciplinaryActionActivity : BaseActivity() {
    var binding: DisciplinaryActionActivityBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DisciplinaryActionActivityBinding.inflate(layoutInflater)
        setContentView(binding!!.root)

        // Uppercasing with Locale.ROOT keeps the title independent of the device locale; for
        // example, "i" does not turn into a dotted capital under Turkish.
        binding!!.includeTB.groupToolbar.title = getString(R.string.disciplinary_record).uppercase(Locale.ROOT)
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        // Calling setSupportActionBar first makes supportActionBar non-null here.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (Flags.COLOR_FLAG) {
            // The toolbar is recoloured only when COLOR_FLAG is on.
            setScreenThemeColor(R.color.colorPrimary, binding!!.includeTB.groupToolbar)
        }

        binding!!.viewPager.setPagingEnabled(false)
        val adapter = ViewPagerAdapter(supportFragmentManager)
        // Tabs follow the order of addFragment: misconduct first, incidents second.
        adapter.addFragment(MisconductFragment(), getString(R.string.misconduct))
        adapter.addFragment(IncidentsFragment(), getString(R.string.incidents))
        binding!!.viewPager.adapter = adapter
        // Links the tabs to the pager, so a tab shows its page and the selected tab follows the
        // pager.
        binding!!.tabLayout.setupWithViewPager(binding!!.viewPager)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The super call runs first, so the menu holds the refresh and dashboard items that this
        // hides.
        super.onCreateOptionsMenu(menu)
        menu.findItem(R.id.refresh).isVisible = false
        menu.findItem(R.id.dashboardMenu).isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Slides out to the right, the reverse of the opening slide.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }
}
