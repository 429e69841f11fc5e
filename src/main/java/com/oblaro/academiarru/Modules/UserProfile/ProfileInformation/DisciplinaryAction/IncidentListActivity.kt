/*
 * Forms the base of incident list screens: subclasses name the server call, the title and the
 * details screen, and turn each JSON row into a Serializable incident plus its row strings.
 * onCreate attaches an adapter over two parallel lists and starts the call. onTaskComplete first
 * passes notification replies on, then rebuilds both lists from the "rows" array, parsing each
 * row's documents before the incident itself, and notifies the adapter. A tap sends the incident
 * at the tapped position to the details screen. reporterName, reporterId and studentsInvolved are
 * helpers for subclasses building incidents.
 */
package com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.DisciplinaryAction

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Models.DisciplinaryDocument_Dto
import com.oblaro.academiarru.Networking.OptimizedServerCallAsyncTask
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.Utils.ConnectionDetector
import com.oblaro.academiarru.Utils.Flags
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.databinding.DisciplinaryActionItemBinding
import com.oblaro.academiarru.databinding.IncidentListActivityBinding
import org.json.JSONObject
import java.io.Serializable
import java.util.HashMap
import java.util.Locale

/**
 * The student's positive or negative incidents from the server (call [callFor], rows like the
 * misconduct list's); a row opens [detailsScreen] with the incident as "selected_data".
 */
abstract class IncidentListActivity : BaseActivity() {
    var binding: IncidentListActivityBinding? = null
    /**
     * Filled together with rowTexts, one entry each per row, so rowTexts[i] always describes
     * incidents[i].
     */
    private val incidents = ArrayList<Serializable>()
    private val rowTexts = ArrayList<Array<String>>()

    /**
     * Used both as the request tag and as the only reply tag that gets parsed.
     */
    abstract val callFor: String
    abstract val screenTitle: String
    abstract val detailsScreen: Class<*>

    /** The incident of one row, with its documents; and the row's three lines. */
    abstract fun incidentOf(row: JSONObject, documents: ArrayList<DisciplinaryDocument_Dto>): Serializable
    /**
     * Must return at least three strings, because the adapter reads indices 0, 1 and 2.
     */
    abstract fun rowTextsOf(incident: Serializable): Array<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = IncidentListActivityBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        binding!!.includeTB.groupToolbar.title = screenTitle.uppercase(Locale.ROOT)
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (Flags.COLOR_FLAG) {
            setScreenThemeColor(R.color.colorPrimary, binding!!.includeTB.groupToolbar)
        }
        binding!!.includeRV.recyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter is attached before any data arrives and reads incidents and rowTexts
        // directly, so it shows zero rows until the reply.
        binding!!.includeRV.recyclerView.adapter = IncidentAdapter()

        if (ConnectionDetector.isConnectingToInternet(this)) {
            showProgressDialog(this)
            // Called with no arguments, so the call name alone selects the request.
            OptimizedServerCallAsyncTask(this, this, callFor).execute()
        } else {
            // When offline, no call is made and the list stays at zero rows.
            ProjectUtils.showLong(this, getString(R.string.please_check_your_network_connection))
        }
    }

    override fun onTaskComplete(result: HashMap<String, String>?) {
        // The menu's bell asks for the notifications too (BaseActivity.getNotifications).
        when (result?.get("callFor")) {
            "notificationsCount" -> return showNotificationCount(result["returnResponse"])
            "notifications2" -> return populateNotificationsList(result["returnResponse"])
        }
        // Any other reply, including a null result, ends the wait. Only the expected tag is
        // parsed; anything else shows the server error dialog and leaves the lists unchanged.
        hideProgressDialog()
        if (result?.get("callFor") != callFor) {
            showServerErrorDialog()
            return
        }
        // Cleared before parsing, so a second reply replaces the lists rather than appending to
        // them.
        incidents.clear()
        rowTexts.clear()
        try {
            // A missing returnResponse makes !! throw inside the try and lands in the catch, just
            // like malformed JSON.
            val rows = JSONObject(result["returnResponse"]!!).getJSONArray("rows")
            for (i in 0 until rows.length()) {
                val row = rows.getJSONObject(i)
                val documents = ArrayList<DisciplinaryDocument_Dto>()
                val docs = row.optJSONArray("documents")
                // When "documents" is absent, the loop runs zero times, so docs!! is reached only
                // when the array exists; missing document fields become "".
                for (j in 0 until (docs?.length() ?: 0)) {
                    val doc = docs!!.getJSONObject(j)
                    documents.add(DisciplinaryDocument_Dto(doc.optString("id"), doc.optString("name"), doc.optString("path")))
                }
                // incidentOf receives the documents already parsed, and rowTextsOf runs once per
                // incident here rather than on every bind.
                val incident = incidentOf(row, documents)
                incidents.add(incident)
                rowTexts.add(rowTextsOf(incident))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ProjectUtils.showLog("IncidentListActivity", "" + e.message)
            // Cleared again so that a failure midway, say at the third row, shows the empty state
            // instead of the first two rows.
            incidents.clear()
            rowTexts.clear()
        }
        // A whole-list refresh, since both lists were rebuilt.
        binding!!.includeRV.recyclerView.adapter!!.notifyDataSetChanged()
        val empty = incidents.isEmpty()
        // INVISIBLE rather than GONE keeps each view's space in the layout.
        binding!!.includeRV.recyclerView.visibility = if (empty) View.INVISIBLE else View.VISIBLE
        binding!!.includeRV.superStateView.visibility = if (empty) View.VISIBLE else View.INVISIBLE
        if (empty) {
            binding!!.includeRV.superStateView.setSubTitleText("No details found")
        }
    }

    /** The reporter of a row: the user's name, else the name written for others. */
    protected fun reporterName(row: JSONObject): String {
        val user = row.optJSONObject("reportedByUser")
        val name = ProjectUtils.getCorrectedString(user?.optString("value"))
        // A row without reportedByUser, or with an empty value in it, falls back to
        // "reportedByUserName".
        return if (name.isNotEmpty()) name else ProjectUtils.getCorrectedString(row.optString("reportedByUserName"))
    }

    /** The reporting user's id, "" when others reported it. */
    protected fun reporterId(row: JSONObject): String =
        ProjectUtils.getCorrectedString(row.optJSONObject("reportedByUser")?.optString("id"))

    /**
     * Counts the entries of "disciplinaryActionDetails": three entries give "3", an empty array
     * gives "0", and a missing array gives "".
     */
    protected fun studentsInvolved(row: JSONObject): String =
        row.optJSONArray("disciplinaryActionDetails")?.length()?.toString() ?: ""

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // The super call runs first, so the menu holds the items hidden here.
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
        // Slides out to the right, the reverse of the slide used when a row opens details.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    private inner class IncidentAdapter : RecyclerView.Adapter<IncidentAdapter.Holder>() {
        /**
         * Reuses the misconduct row layout, so the three strings fill the type, date and action
         * views.
         */
        inner class Holder(val item: DisciplinaryActionItemBinding) : RecyclerView.ViewHolder(item.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(DisciplinaryActionItemBinding.inflate(layoutInflater, parent, false))

        /**
         * Counts incidents; rowTexts has the same size because both lists are filled in step.
         */
        override fun getItemCount() = incidents.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val texts = rowTexts[position]
            holder.item.tvIncidentType.text = texts[0]
            holder.item.tvIncidentDate.text = texts[1]
            holder.item.tvActionTaken.text = texts[2]
            // The listener is set on each bind, and holder.adapterPosition is read at tap time, so
            // the incident sent is the one at that row now.
            holder.itemView.setOnClickListener {
                val intent = Intent(this@IncidentListActivity, detailsScreen)
                // The incident goes in as a Serializable extra under "selected_data".
                intent.putExtra("selected_data", incidents[holder.adapterPosition])
                startActivity(intent)
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
        }
    }
}
