/*
 * Runs a spoken exchange with the voice-assistant service inside a fragment. Tapping the mic
 * starts the system speech recognizer through an activity-result launcher. A usable result is
 * shown as a right-aligned phrase bubble and posted as JSON together with the stored VA key. The
 * JSON reply is then inserted as a left-aligned bubble straight after its own phrase. The view
 * binding is shared by every step and is set to null when the view is destroyed, so network
 * callbacks that arrive later check it before touching any view.
 */
package com.oblaro.academiarru.AimyBox.components

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognizerIntent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.oblaro.academiarru.Manager.SharedPrefrenceManager
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.Utils.ConnectionDetector
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.databinding.AssistantFragmentBinding
import org.json.JSONObject

/**
 * The voice assistant's conversation: the mic asks the device's speech recognizer for a phrase,
 * the phrase is shown and sent with the stored VA key to the assistant service, and the service's
 * reply is shown under it.
 */
class AimyboxAssistantFragment : Fragment() {
    /**
     * Non-null only between onCreateView and onDestroyView. The network callbacks check it before
     * use, so a reply that arrives after the view is gone is dropped.
     */
    var binding: AssistantFragmentBinding? = null
    /**
     * The hosting activity, taken in onViewCreated. It is used for the toasts, the connection
     * check and the preference store.
     */
    private var mContext: Context? = null
    /**
     * Built in onViewCreated before the mic listener is set. onRecognized reads the VA key through
     * it with !!, so that relies on onViewCreated having already run.
     */
    var sharedPrefrenceManager: SharedPrefrenceManager? = null
    private val TAG = "AimyboxAssistantFragment"

    /**
     * Registered in a property initializer, so the launcher exists while the fragment is being
     * created, which the Activity Result API requires. Every recognizer result, including a
     * cancelled one, goes to onRecognized.
     */
    private val recognizer: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onRecognized(result)
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The single-argument inflate uses no parent and does not attach, so the fragment manager
        // attaches the returned root itself.
        binding = AssistantFragmentBinding.inflate(layoutInflater)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ProjectUtils.showLog(TAG, "onViewCreated")
        mContext = activity as Context?
        sharedPrefrenceManager = SharedPrefrenceManager(mContext)
        // The mic is wired only after the context and the preference store are set, so a tap can
        // always reach both.
        binding!!.ibMic.setOnClickListener { listen() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the old view tree. Any callback that runs after this sees
        // null and stops.
        binding = null
    }

    private fun listen() {
        // Asks whichever app handles the speech-recognition action for free-form speech, and shows
        // the assistant prompt in its dialog.
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.assistant_prompt))
        try {
            // With no recognizer installed, launch throws ActivityNotFoundException. That is
            // turned into a long toast instead of a crash.
            recognizer.launch(intent)
        } catch (e: ActivityNotFoundException) {
            ProjectUtils.showLong(mContext, getString(R.string.speech_recognition_not_available))
        }
    }

    /** A cancelled recognition, or one that heard nothing, sends nothing. */
    private fun onRecognized(result: ActivityResult) {
        // Takes the first recognized string, trimmed. A non-OK result code, missing data or an
        // empty result list all give null.
        val phrase = if (result.resultCode == Activity.RESULT_OK) {
            result.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull()?.trim()
        } else {
            null
        }
        // Speech that trims to "" is dropped here too, so nothing is shown or sent.
        if (phrase.isNullOrEmpty()) {
            return
        }
        // Checked before the phrase is shown, so an offline attempt leaves the conversation
        // unchanged.
        if (!ConnectionDetector.isConnectingToInternet(mContext)) {
            ProjectUtils.showLong(mContext, "Please Check Your Internet Connection!")
            return
        }
        // An index of -1 appends the bubble at the end. The returned view is kept so the reply can
        // find its phrase later.
        val phraseView = addMessage(phrase, true, -1)
        val request = JSONObject()
        request.put("query", phrase)
        // The stored VA key goes with every phrase; it is "" until setVAKeyInSP has stored one.
        request.put("key", sharedPrefrenceManager!!.vaKeyFromKey)
        // The listener below runs once, with either the parsed reply or the error.
        AndroidNetworking.post(ASSISTANT_URL)
            .addJSONObjectBody(request)
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject?) {
                    // Stops if the view was destroyed while the request was out.
                    val conversation = binding?.llConversation ?: return
                    // Under its own phrase, even when a later phrase was sent before this reply came.
                    addMessage(response?.optString("text") ?: "", false, conversation.indexOfChild(phraseView) + 1)
                }

                override fun onError(anError: ANError?) {
                    // The same guard applies here: no dialog is shown for a screen that is gone.
                    if (binding == null) return
                    ProjectUtils.showLog(TAG, "" + anError?.message)
                    // The error body is read as JSON for its "message" field. A missing body
                    // becomes "", which the JSONObject constructor rejects; that failure, like any
                    // other parse failure, gives "" so the generic text is shown.
                    val message = try {
                        JSONObject(anError?.errorBody ?: "").optString("message")
                    } catch (e: Exception) {
                        ""
                    }
                    // The host activity must be a BaseActivity, whose alert dialog and translation
                    // keys supply the dialog and its title.
                    val baseActivity = activity as BaseActivity
                    baseActivity.showAlertDialog(
                        baseActivity, baseActivity.translationManager.INFORMATION_TITLE_KEY,
                        if (message.isNotEmpty()) message else getString(R.string.something_went_wrong)
                    )
                }
            })
    }

    /** Adds a phrase (right, in the assistant's colour) or a reply (left) to the conversation. */
    private fun addMessage(text: String, isPhrase: Boolean, index: Int): TextView {
        // Uses binding!!, so this must only run while the view exists; the reply path checks
        // binding before calling it.
        val conversation = binding!!.llConversation
        // Inflating against the conversation without attaching gives the item LinearLayout layout
        // params, which can be changed before addView.
        val message = layoutInflater.inflate(R.layout.assistant_message_item, conversation, false) as TextView
        message.text = text
        val params = message.layoutParams as LinearLayout.LayoutParams
        params.gravity = if (isPhrase) Gravity.END else Gravity.START
        message.setBackgroundColor(
            ContextCompat.getColor(requireContext(), if (isPhrase) R.color.colorAssignment else R.color.colorLightGray)
        )
        message.setTextColor(ContextCompat.getColor(requireContext(), if (isPhrase) android.R.color.white else android.R.color.black))
        // A negative index appends; otherwise the message is inserted at that index and later
        // children shift down. Example: phrases sit at 0 and 1 and the reply to the first arrives.
        // indexOfChild gives 0, the reply goes to 1, and the second phrase moves to 2.
        conversation.addView(message, if (index < 0) conversation.childCount else index)
        // Posting the scroll makes it run after the new child is laid out. By then the view may be
        // gone, hence the ?. calls.
        binding!!.svConversation.post { binding?.svConversation?.fullScroll(View.FOCUS_DOWN) }
        return message
    }

    companion object {
        /** The voice-assistant service: the phrase and the key go in, the reply comes back. */
        const val ASSISTANT_URL = "https://assistant.example/request"
    }
}
