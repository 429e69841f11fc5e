/*
 * Shows two cards that open the positive and the negative incident screens, labels them with
 * translated text, and logs an "INCIDENTS" analytics event carrying the student id. onCreateView
 * only inflates the binding. onViewCreated then builds the context-dependent helpers from the host
 * activity, calls Initialize to wire the cards and labels, and logs the event, so those helpers
 * must exist before Initialize runs.
 */
package com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.firebase.analytics.FirebaseAnalytics
import com.oblaro.academiarru.Manager.SharedPrefrenceManager
import com.oblaro.academiarru.Manager.TranslationManager
import com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.DisciplinaryAction.IncidentNegativeActivity
import com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.DisciplinaryAction.IncidentPositiveActivity
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.databinding.DisciplinaryIncidentsFragmentBinding

class IncidentsFragment : Fragment() {
    /**
     * Set in onCreateView and read with !! afterwards, so it is only usable while the fragment's
     * view exists.
     */
    var binding: DisciplinaryIncidentsFragmentBinding? = null
    private var mContext: Context? = null
    var sharedPrefrenceManager: SharedPrefrenceManager? = null
    private val TAG = "IncidentsFragment"
    var baseActivity: BaseActivity? = null
    var firebaseAnalytics: FirebaseAnalytics? = null
    var translationManager: TranslationManager? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Inflates with the fragment's own layoutInflater and no container; the returned root
        // becomes the fragment's view.
        binding = DisciplinaryIncidentsFragmentBinding.inflate(layoutInflater)

        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ProjectUtils.showLog(TAG, "onViewCreated")

        // The host activity serves as the context for every helper below; if the fragment is
        // detached this is null and the !! on the next lines throws.
        mContext = activity
        translationManager = TranslationManager(mContext)
        sharedPrefrenceManager = SharedPrefrenceManager(mContext)
        firebaseAnalytics = FirebaseAnalytics.getInstance(mContext!!)

        // Must follow the translationManager assignment, because Initialize dereferences it to set
        // the card labels.
        Initialize()

        val bundle = Bundle()
        bundle.putInt("StudentId", sharedPrefrenceManager!!.userIDFromKey)
        firebaseAnalytics!!.logEvent("INCIDENTS", bundle)

    }

    private fun Initialize() {
        binding!!.cardPositive.setOnClickListener {
            startActivity(Intent(mContext, IncidentPositiveActivity::class.java))
            // Called right after startActivity so the new screen slides in from the right while
            // this one slides out to the left.
            requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }

        binding!!.cardNegative.setOnClickListener {
            startActivity(Intent(mContext, IncidentNegativeActivity::class.java))
            requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }

        binding!!.tvPositive.text = translationManager!!.POSITIVE_INCIDENT_KEY;
        binding!!.tvNegative.text = translationManager!!.NEGATIVE_INCEDENT_KEY;
    }
}
