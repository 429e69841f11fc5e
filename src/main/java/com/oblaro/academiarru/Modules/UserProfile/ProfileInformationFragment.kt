/*
 * Shows the profile information tab through view binding: two rows open the personal details and
 * disciplinary record screens with a slide animation, and on creation the fragment starts the
 * "studentFeePayers" call with itself as listener. onTaskComplete parses the reply into
 * FeePayer_Dto rows inflated into llFeePayers, each opening FeePayerDetailActivity, and every
 * failure or empty result ends in showMessage. binding exists only between onCreateView and
 * onDestroyView, and the reply handler returns early once it is gone.
 */
package com.oblaro.academiarru.Modules.UserProfile

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.oblaro.academiarru.Interfaces.AsyncTaskCompleteListener
import com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.DisciplinaryAction.DisciplinaryActionActivity
import com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.FeePayers.FeePayerDetailActivity
import com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.FeePayers.Models.FeePayer_Dto
import com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.PersonalDetails.MyPersonalDetailsActivity
import com.oblaro.academiarru.Networking.OptimizedServerCallAsyncTask
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.ConnectionDetector
import com.oblaro.academiarru.databinding.FeePayerItemBinding
import com.oblaro.academiarru.databinding.ProfileInformationFragmentBinding
import org.json.JSONObject
import java.util.HashMap

/**
 * The profile information tab: rows that open the personal details form and the disciplinary
 * record, then the student's fee payers from the server, each opening its details.
 */
class ProfileInformationFragment : Fragment(), AsyncTaskCompleteListener {
    var binding: ProfileInformationFragmentBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ProfileInformationFragmentBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.tvPersonalDetails.text = getString(R.string.personal_details)
        binding!!.tvFeePayers.text = getString(R.string.fee_payers)
        binding!!.tvPersonalDetails.setOnClickListener {
            startActivity(Intent(activity, MyPersonalDetailsActivity::class.java))
            activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }
        binding!!.tvDisciplinaryRecord.setOnClickListener {
            startActivity(Intent(activity, DisciplinaryActionActivity::class.java))
            activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }
        // Offline, no request is made; only the message appears and the list stays empty.
        if (ConnectionDetector.isConnectingToInternet(requireContext())) {
            // There are no execute arguments and no PARAMETERS entry for this call, so the request
            // goes out with no parameters.
            OptimizedServerCallAsyncTask(requireContext(), this, "studentFeePayers").execute()
        } else {
            showMessage(getString(R.string.please_check_your_network_connection))
        }
    }

    override fun onTaskComplete(result: HashMap<String, String>?) {
        // The call can finish after the view is destroyed; binding is then null and the result is
        // dropped. The local copy also spares the rest of the method the !! checks.
        val binding = binding ?: return
        // A failed call yields a map without "callFor", and a null result fails this test too, so
        // both show the generic error.
        if (result?.get("callFor") != "studentFeePayers") {
            showMessage(getString(R.string.something_went_wrong))
            return
        }
        try {
            // A reply without the "whatever" array throws JSONException, which the catch below
            // turns into the error message.
            val rows = JSONObject(result["returnResponse"]!!).getJSONArray("whatever")
            // Clearing first keeps a second result from adding its rows after the first.
            binding.llFeePayers.removeAllViews()
            for (i in 0 until rows.length()) {
                val row = rows.getJSONObject(i)
                val feePayer = FeePayer_Dto(
                    row.optInt("id"), row.optString("salutation"), row.optString("payerName"),
                    row.optString("payerType"), row.optString("emailHome"), row.optString("emailWork"),
                    row.optString("workTelephone"), row.optString("mobileNumber"),
                    row.optString("address"), row.optBoolean("feePayerConsentToCreditCheck")
                )
                // Passing true attaches the row to llFeePayers at once; each click listener
                // captures its own feePayer.
                val item = FeePayerItemBinding.inflate(layoutInflater, binding.llFeePayers, true)
                item.tvPayerName.text = feePayer.payerName
                item.tvPayerType.text = feePayer.payerType
                item.root.setOnClickListener {
                    val intent = Intent(activity, FeePayerDetailActivity::class.java)
                    intent.putExtra("selected_data", feePayer)
                    startActivity(intent)
                    activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                }
            }
            // An empty array leaves the list empty and shows the no-fee-payers text.
            if (rows.length() == 0) {
                showMessage(getString(R.string.no_fee_payers))
            }
        } catch (e: Exception) {
            // Rows added before a bad entry stay on screen, with the error text shown as well.
            e.printStackTrace()
            showMessage(getString(R.string.something_went_wrong))
        }
    }

    /**
     * Nothing in this class hides the message again once it is visible; after onDestroyView both
     * calls do nothing.
     */
    private fun showMessage(message: String) {
        binding?.tvNoFeePayers?.visibility = View.VISIBLE
        binding?.tvNoFeePayers?.text = message
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
