/*
 * Shared base for the two My services tabs: current decides both the request ("current" or "past")
 * and whether the Add button is wired. onCreateView builds the binding and calls populateContent,
 * which starts a "studentServices" call. onTaskComplete rebuilds serviceList from the reply's JSON
 * rows and sets a new MyServicesAdapter over it. The same serviceList instance backs every adapter
 * and the row click, so each load clears it before filling it. The binding exists only while the
 * view does, and each callback checks for it first.
 */
package com.oblaro.academiarru.Modules.ServiceAndCommunities.Services.MyServices.Fragments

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
import com.oblaro.academiarru.Modules.ServiceAndCommunities.Services.MyServices.AddServiceActivity
import com.oblaro.academiarru.Modules.ServiceAndCommunities.Services.MyServices.Adapters.MyServicesAdapter
import com.oblaro.academiarru.Modules.ServiceAndCommunities.Services.MyServices.Models.MyService_Dto
import com.oblaro.academiarru.Modules.ServiceAndCommunities.Services.MyServices.ServiceDetailActivity
import com.oblaro.academiarru.Networking.OptimizedServerCallAsyncTask
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.Utils.ConnectionDetector
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.databinding.ServiceListFragmentBinding
import org.json.JSONObject
import java.util.HashMap

/**
 * One tab of My services: the student's current services (opted in; with Add) or past services
 * (opted out), from the server's "studentServices". A row opens its details; only a current
 * service may be edited there ("isOptout").
 */
abstract class ServiceListFragment(private val current: Boolean) : Fragment(), AsyncTaskCompleteListener {
    private var binding: ServiceListFragmentBinding? = null
    /**
     * Cleared and refilled on each load rather than replaced.
     */
    private val serviceList = ArrayList<MyService_Dto>()
    private val TAG = "ServiceListFragment"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ServiceListFragmentBinding.inflate(inflater, container, false)
        binding!!.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        if (current) {
            binding!!.btnAdd.visibility = View.VISIBLE
            binding!!.btnAdd.setOnClickListener {
                startActivity(Intent(requireContext(), AddServiceActivity::class.java))
                requireActivity().overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top)
            }
        }
        // binding is already set here, so the check in populateContent passes and the first load
        // starts before the view is returned.
        populateContent()
        return binding!!.root
    }

    override fun onResume() {
        super.onResume()
        // An add screen sets IS_UPDATE once a service is stored: the list reloads once.
        if (AcademiaApp.IS_UPDATE) {
            AcademiaApp.IS_UPDATE = false
            populateContent()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /** Loads the tab's services; before the tab's view exists there is nothing to fill (onCreateView loads). */
    fun populateContent() {
        val activity = activity as BaseActivity? ?: return
        if (binding == null) return
        if (ConnectionDetector.isConnectingToInternet(activity)) {
            activity.showProgressDialog(activity)
            // The tab goes as the text "current" or "past"; the progress dialog stays up until
            // onTaskComplete runs.
            OptimizedServerCallAsyncTask(activity, this, "studentServices").execute(if (current) "current" else "past")
        } else {
            ProjectUtils.showLong(activity, "Please Check Your Internet Connection!")
        }
    }

    override fun onTaskComplete(result: HashMap<String, String>) {
        val activity = activity as BaseActivity? ?: return
        // The dialog is hidden before any check, so every reply that finds a host activity ends
        // the progress dialog.
        activity.hideProgressDialog()
        if (result["callFor"] == null) {
            activity.showServerErrorDialog()
            return
        }
        if (binding == null) return
        serviceList.clear()
        try {
            val rows = JSONObject(result["returnResponse"].toString()).getJSONArray("whatever")
            for (i in 0 until rows.length()) {
                val row = rows.getJSONObject(i)
                serviceList.add(
                    MyService_Dto(
                        row.optString("serviceName"), row.optInt("serviceNameId"), row.optLong("startDate"),
                        row.optLong("endDate"), row.optString("feePlan"), row.optInt("feePlanId"),
                        row.optInt("feePlanRuleId"), row.optString("feePlanRuleStage"),
                        row.optInt("feePlanRuleStageId"), row.optDouble("amountToBePaid", 0.0),
                        row.optString("remark"), row.optInt("id"), row.optInt("version")
                    )
                )
            }
        } catch (e: Exception) {
            ProjectUtils.showLog(TAG, "" + e.message)
            // Clearing again drops rows added before the error; for example, if the fourth row is
            // not an object, the first three are discarded and the empty state shows.
            serviceList.clear()
        }
        // A new adapter is set on every load, even after an error, so the list shows the cleared
        // or refilled serviceList.
        val adapter = MyServicesAdapter(activity, serviceList)
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                val intent = Intent(activity, ServiceDetailActivity::class.java)
                intent.putExtra("selected_data", serviceList[position])
                // isOptout carries current, so only rows opened from the current tab are flagged.
                intent.putExtra("isOptout", current)
                startActivity(intent)
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
        })
        binding!!.recyclerView.adapter = adapter
        if (serviceList.isEmpty()) {
            // An empty result hides the list and shows the not-available message in its place.
            binding!!.recyclerView.visibility = View.INVISIBLE
            binding!!.superStateView.visibility = View.VISIBLE
            binding!!.superStateView.setTitleText(getString(R.string.services_not_available))
        } else {
            binding!!.recyclerView.visibility = View.VISIBLE
            binding!!.superStateView.visibility = View.INVISIBLE
        }
    }
}
