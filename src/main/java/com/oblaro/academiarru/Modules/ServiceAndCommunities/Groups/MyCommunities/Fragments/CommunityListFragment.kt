/*
 * Shared base for the two My communities tabs: the subclass passes isCurrent, which picks the set
 * that is fetched and whether Add shows. Once the view exists, populateContent starts a
 * "communityList" server call with "true" or "false". onTaskComplete turns the JSON rows into
 * MyCommunity_Dto entries, stores them in showList and sets a new MyCommunityAdapter. showList
 * feeds both the row click, which opens CommunityDetailsActivity, and the id list handed to the
 * add and details screens. The binding lives only between onCreateView and onDestroyView, so each
 * late callback checks for it.
 */
package com.oblaro.academiarru.Modules.ServiceAndCommunities.Groups.MyCommunities.Fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.oblaro.academiarru.Helpers.AcademiaApp
import com.oblaro.academiarru.Interfaces.AsyncTaskCompleteListener
import com.oblaro.academiarru.Interfaces.OnItemClickListener
import com.oblaro.academiarru.Modules.ServiceAndCommunities.Groups.MyCommunities.AddCommunityActivity
import com.oblaro.academiarru.Modules.ServiceAndCommunities.Groups.MyCommunities.Adapters.MyCommunityAdapter
import com.oblaro.academiarru.Modules.ServiceAndCommunities.Groups.MyCommunities.CommunityDetailsActivity
import com.oblaro.academiarru.Modules.ServiceAndCommunities.Groups.MyCommunities.Models.MyCommunity_Dto
import com.oblaro.academiarru.Networking.OptimizedServerCallAsyncTask
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.Utils.ConnectionDetector
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.databinding.CommunityListFragmentBinding
import org.json.JSONObject
import java.util.HashMap

/**
 * One tab of My communities: the student's current (opted) or past (opted out) communities from
 * the server. A row opens its details; the current tab also offers Add, and reloads after an add.
 */
abstract class CommunityListFragment(private val isCurrent: Boolean) : Fragment(), AsyncTaskCompleteListener {
    private var binding: CommunityListFragmentBinding? = null
    /**
     * Replaced whole on each successful load; a failed parse keeps the previous list.
     */
    private var showList: ArrayList<MyCommunity_Dto> = ArrayList()
    private val TAG = "CommunityListFragment"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CommunityListFragmentBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.includeRV.recyclerView.layoutManager = LinearLayoutManager(context)
        binding!!.fabAdd.visibility = if (isCurrent) View.VISIBLE else View.GONE
        binding!!.fabAdd.setOnClickListener {
            val intent = Intent(context, AddCommunityActivity::class.java)
            // The ids come from the last loaded list, so tapping Add before the first load
            // finishes sends an empty list.
            intent.putExtra("community_list", communityIds())
            startActivity(intent)
            activity?.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom)
        }
        populateContent()
    }

    override fun onResume() {
        super.onResume()
        // AddCommunityActivity sets IS_UPDATE once it stored a community.
        if (isCurrent && AcademiaApp.IS_UPDATE) {
            AcademiaApp.IS_UPDATE = false
            populateContent()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so that callbacks arriving after the view is gone return early instead of
        // touching views that no longer exist.
        binding = null
    }

    /** Loads the list; before the page's view exists there is nothing to fill (it loads once created). */
    fun populateContent() {
        val context = context ?: return
        if (binding == null) return
        if (ConnectionDetector.isConnectingToInternet(context)) {
            (activity as BaseActivity).showProgressDialog(context)
            // isCurrent goes as the text "true" or "false"; the progress dialog stays up until
            // onTaskComplete hides it.
            OptimizedServerCallAsyncTask(context, this, "communityList").execute(isCurrent.toString())
        } else {
            ProjectUtils.showLong(context, "Please Check Your Internet Connection!")
        }
    }

    /** The ids of the communities listed here, which the add form refuses. */
    private fun communityIds(): ArrayList<Int> {
        val ids = ArrayList<Int>()
        for (community in showList) {
            ids.add(community.communityNameId)
        }
        return ids
    }

    override fun onTaskComplete(result: HashMap<String, String>?) {
        val callFor = result!!["callFor"]
        // Without a host activity there is nothing to show, so the result is dropped.
        val baseActivity = activity as BaseActivity? ?: return
        if (callFor == null) {
            baseActivity.hideProgressDialog()
            baseActivity.showServerErrorDialog()
            return
        }
        if (callFor != "communityList") return
        baseActivity.hideProgressDialog()
        val binding = binding ?: return
        try {
            val rows = JSONObject(result["returnResponse"].toString()).getJSONArray("whatever")
            val list = ArrayList<MyCommunity_Dto>()
            for (i in 0 until rows.length()) {
                val row = rows.getJSONObject(i)
                // A row without a community object reads as an empty one: name "" and id 0.
                // Missing dates read as 0, which the adapter shows as "-" for joining.
                val community = row.optJSONObject("community") ?: JSONObject()
                // Arguments go in the order name, community id, joining date, remark, exit date,
                // row id, version.
                list.add(MyCommunity_Dto(community.optString("value"), community.optInt("id"), row.optLong("joiningDate"),
                        row.optString("remark"), row.optLong("exitDate"), row.optInt("id"), row.optInt("version")))
            }
            showList = list
            checkEmpty(list.isEmpty())
            val adapter = MyCommunityAdapter(requireContext(), list)
            adapter.setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    val intent = Intent(context, CommunityDetailsActivity::class.java)
                    // position indexes showList, which is the same list the adapter shows.
                    intent.putExtra("selected_data", showList[position])
                    intent.putExtra("community_list", communityIds())
                    // isOptout carries isCurrent, so it is true only for rows of the current tab.
                    intent.putExtra("isOptout", isCurrent)
                    startActivity(intent)
                    activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                }
            })
            binding.includeRV.recyclerView.adapter = adapter
        } catch (e: Exception) {
            ProjectUtils.showLog(TAG, "" + e.message)
            // Any parse error, such as a missing "whatever" array, shows the empty state; the
            // previous adapter stays set, but its list is hidden.
            checkEmpty(true)
        }
    }

    private fun checkEmpty(empty: Boolean) {
        val binding = binding ?: return
        // INVISIBLE keeps each view's layout space while the other one shows.
        binding.includeRV.recyclerView.visibility = if (empty) View.INVISIBLE else View.VISIBLE
        binding.includeRV.superStateView.visibility = if (empty) View.VISIBLE else View.INVISIBLE
        if (empty) binding.includeRV.superStateView.setTitleText(getString(R.string.no_communities))
    }
}
