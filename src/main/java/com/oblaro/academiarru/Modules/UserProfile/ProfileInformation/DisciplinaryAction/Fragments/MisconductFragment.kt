/*
 * Fetches the user's disciplinary actions from the server and lists them, opening a detail screen
 * when a row is tapped. onViewCreated prepares the context and helpers, sets up the list layout,
 * starts the request through populateContent and logs a "MISCONDUCTS" analytics event. The request
 * runs in OptimizedServerCallAsyncTask and reports back through onTaskComplete, tagged with the
 * "callFor" key. onTaskComplete closes the progress dialog, parses each row into a
 * DisciplinaryAction_Dto with its document list, and attaches a new adapter. checkEmpty switches
 * between the list and the empty-state view, and any parsing error ends in the empty state.
 */
package com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.oblaro.academiarru.Interfaces.AsyncTaskCompleteListener
import com.oblaro.academiarru.Interfaces.OnItemClickListener
import com.oblaro.academiarru.Manager.SharedPrefrenceManager
import com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Adapters.DisciplinaryActionAdapter
import com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.DisciplinaryAction.MisconductDetailsActivity
import com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Models.DisciplinaryAction_Dto
import com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Models.DisciplinaryDocument_Dto
import com.oblaro.academiarru.Networking.OptimizedServerCallAsyncTask
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.Utils.ConnectionDetector
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.databinding.DisciplinaryMisconductFragmentBinding
import java.util.ArrayList
import java.util.HashMap
import org.json.JSONObject

class MisconductFragment : Fragment(), AsyncTaskCompleteListener {
    var binding: DisciplinaryMisconductFragmentBinding? = null
    private var mContext: Context? = null
    var sharedPrefrenceManager: SharedPrefrenceManager? = null
    private val TAG = "MisconductFragment"

    var baseActivity: BaseActivity? = null
    var firebaseAnalytics: FirebaseAnalytics? = null
    var linearLayoutManager: LinearLayoutManager? = null
    var disciplinaryActionAdapter: DisciplinaryActionAdapter? = null;
    /**
     * Replaced on each successful response; the item click looks up rows here by adapter position,
     * so it must stay the same list the adapter shows.
     */
    var showList: ArrayList<DisciplinaryAction_Dto>? = null

    /**
     * Reassigned for every parsed row so each DTO gets its own list; after parsing it holds only
     * the last row's documents.
     */
    var disciplinaryDocList: ArrayList<DisciplinaryDocument_Dto>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        binding = DisciplinaryMisconductFragmentBinding.inflate(layoutInflater)

        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ProjectUtils.showLog(TAG, "onViewCreated")

        mContext = activity
        baseActivity = BaseActivity()

        sharedPrefrenceManager = SharedPrefrenceManager(mContext)
        firebaseAnalytics = FirebaseAnalytics.getInstance(mContext!!)

        Initialize()
        // Runs after Initialize so the layout manager is already set when the response attaches
        // the adapter.
        populateContent()

        val bundle = Bundle()
        bundle.putInt("StudentId", sharedPrefrenceManager!!.userIDFromKey)
        firebaseAnalytics!!.logEvent("MISCONDUCTS", bundle)

    }

    fun populateContent() {
        // When offline, no dialog is shown and no request is sent; only a toast appears and the
        // list is left as the layout defines it.
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            baseActivity!!.showProgressDialog(mContext)

            // The third argument comes back as "callFor" in the response map, and onTaskComplete
            // compares it character for character.
            val request_api = OptimizedServerCallAsyncTask(
                mContext,
                this@MisconductFragment,
                "desciplinaryActionList"
            )
            request_api.execute()
        } else {
            ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
        }
    }

    private fun Initialize() {
        linearLayoutManager = LinearLayoutManager(mContext)
        binding!!.includeRV.recyclerView.layoutManager = linearLayoutManager
        binding!!.includeRV.recyclerView.itemAnimator = DefaultItemAnimator()
        binding!!.includeRV.recyclerView.isNestedScrollingEnabled = false

    }

    /**
     * INVISIBLE keeps the hidden view's layout space; the subtitle is only set on the empty path
     * and is not cleared on the other.
     */
    private fun checkEmpty(is_empty: Boolean) {
        if (is_empty) {
            binding!!.includeRV.recyclerView.visibility = View.INVISIBLE
            binding!!.includeRV.superStateView.visibility = View.VISIBLE
            binding!!.includeRV.superStateView.setSubTitleText("No details found")
        } else {
            binding!!.includeRV.recyclerView.visibility = View.VISIBLE
            binding!!.includeRV.superStateView.visibility = View.INVISIBLE
        }
    }

    override fun onTaskComplete(response: HashMap<String, String>?) {
        // The response map must be non-null; "callFor" names the request and "returnResponse"
        // holds the raw body text.
        val callFor = response!!["callFor"]
        val returnResponse = response["returnResponse"]

        if (callFor == "desciplinaryActionList") {
            // Hidden before parsing, so the dialog closes even when parsing later throws.
            baseActivity!!.hideProgressDialog()

            try {
                // A missing body becomes the text "null", which is not a JSON object, so it ends
                // in the catch and the empty state.
                val jsonObject = JSONObject(returnResponse.toString())
                // getJSONArray throws when "rows" is absent or is not an array, which also leads
                // to the empty state.
                val rows = jsonObject.getJSONArray("rows")
                if (rows != null && rows.length() > 0) {
                    checkEmpty(false)

                    showList = ArrayList();

                    for (i in 0 until rows.length()) {
                        val obj = rows.optJSONObject(i)

                        // The incidentType and reportedByUser objects and the
                        // disciplinaryActionDetails array are required; if any row lacks one, !!
                        // throws and the whole list falls to the empty state, not just that row.
                        val incidentType = obj.optJSONObject("incidentType");
                        val incidentTypeValue = incidentType!!.optString("value");

                        val details = obj.optString("details");

                        val reportedByUser = obj.optJSONObject("reportedByUser");

                        val reportedByUserCode = reportedByUser!!.optString("code");
                        val reportedByUserValue = reportedByUser.optString("value");

                        val reportedByUserName = obj.optString("reportedByUserName");

                        val actionTaken = obj.optString("actionTaken");
                        val remarks = obj.optString("remarks");

                        // optLong gives 0 for a missing or non-numeric date.
                        val dateOfAction = obj.optLong("dateOfAction");
                        val incidentDate = obj.optLong("incidentDate");

                        val disciplinaryActionDetails = obj.optJSONArray("disciplinaryActionDetails");

                        // Only the count of detail entries is kept, as text: three entries give
                        // "3".
                        val disciplinaryActionDetailsCount = disciplinaryActionDetails!!.length().toString();

                        val documents = obj.optJSONArray("documents");

                        disciplinaryDocList = ArrayList()

                        // Documents are optional; a missing or empty array leaves the row with an
                        // empty list.
                        if (documents != null && documents.length() > 0) {
                            for (j in 0 until documents.length()) {
                                val docObj = documents.optJSONObject(j)

                                val docId = docObj.optString("id");
                                val docName = docObj.optString("name");
                                val docPath = docObj.optString("path");

                                disciplinaryDocList!!.add(DisciplinaryDocument_Dto(docId,docName,docPath))
                            }
                        }

                        // Arguments are positional, so their order must match the DTO constructor.
                        showList!!.add(DisciplinaryAction_Dto(incidentTypeValue,details,reportedByUserName,actionTaken,remarks,dateOfAction,incidentDate,reportedByUserCode,reportedByUserValue,disciplinaryActionDetailsCount,disciplinaryDocList))
                    }

                    // A new adapter is built for every response and replaces the previous one.
                    disciplinaryActionAdapter = DisciplinaryActionAdapter(mContext, showList)
                    binding!!.includeRV.recyclerView.adapter = disciplinaryActionAdapter
                    disciplinaryActionAdapter!!.setOnItemClickListener(object : OnItemClickListener {
                        override fun onItemClick(view: View?, pos: Int) {
                            val dto = showList!![pos]

                            val intent = Intent(mContext, MisconductDetailsActivity::class.java)
                            // The DTO travels as an intent extra, so it must be Serializable or
                            // Parcelable.
                            intent.putExtra("selected_data", dto)
                            startActivity(intent)
                        }
                    })
                } else {
                    checkEmpty(true)
                }

            } catch (ex: Exception) {
                // Any failure in parsing is logged, and the empty state replaces the list.
                ex.printStackTrace()
                ProjectUtils.showLog(TAG, "" + ex.message)
                checkEmpty(true)
            }
        }
    }
}
