/*
 * Filter screen for the request list, with a request type spinner and a status spinner. Each opens
 * on the filters it was given. Its choices come from the distinct values in the user's unfiltered
 * request search, and the spinners are refilled when that answer arrives. Apply returns the
 * non-"All" picks as "requestFilter". Clear returns an empty list with RESULT_OK, while Cancel
 * finishes without setting a result.
 */
package com.oblaro.academiarru.Modules.MyRequest.Filter

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.oblaro.academiarru.Manager.SharedPrefrenceManager
import com.oblaro.academiarru.Manager.TranslationManager
import com.oblaro.academiarru.Modules.MyRequest.Main.Models.RequestFilter_Dto
import com.oblaro.academiarru.Networking.ServiceCalls
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.databinding.MyrequestFilterDialogBinding
import org.json.JSONObject

/**
 * The request list's filter: a request type and a status, each "All" or one of the values the
 * user's requests hold (read from the same search, unfiltered). It opens on the filters it is
 * given ("request_filter_list") and gives back the chosen ones as "requestFilter"; Clear gives back
 * none, which shows every request again; Cancel gives back nothing.
 */
class MyRequestFilterDialog : AppCompatActivity() {
    private lateinit var binding: MyrequestFilterDialogBinding
    /**
     * The filters the screen opened with. Empty when the extra is absent, which means nothing is
     * chosen.
     */
    private var current = ArrayList<RequestFilter_Dto>()
    /**
     * Sorted sets drop duplicates across rows and list values alphabetically. For example, rows
     * with Open, Closed and Open give Closed, Open.
     */
    private val types = sortedSetOf<String>()
    private val statuses = sortedSetOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MyrequestFilterDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        (intent.getSerializableExtra("request_filter_list") as ArrayList<RequestFilter_Dto>?)?.let { current = it }
        binding.tvRequestType1.text = TranslationManager(this).REQUEST_TYPE_KEY
        // The chosen values stay choosable even before, or without, the search's answer.
        chosen(RequestFilter_Dto.REQUEST_TYPE)?.let { types.add(it) }
        chosen(RequestFilter_Dto.SERVICE_REQUEST_STATUS)?.let { statuses.add(it) }
        // Runs before the search, so the spinners already show "All" plus the given choices.
        // loadChoices refills them when its answer comes.
        showChoices()
        loadChoices()
        binding.btnApply.setOnClickListener {
            val filters = ArrayList<RequestFilter_Dto>()
            // picked gives null for "All", so a spinner left on "All" adds no filter for its
            // field.
            picked(binding.spnRequestType)?.let { filters.add(RequestFilter_Dto(RequestFilter_Dto.REQUEST_TYPE, it)) }
            picked(binding.spnStatus)?.let { filters.add(RequestFilter_Dto(RequestFilter_Dto.SERVICE_REQUEST_STATUS, it)) }
            finishWith(filters)
        }
        // An empty list with RESULT_OK tells the caller to drop every filter. Cancel's plain
        // finish leaves the result as RESULT_CANCELED.
        binding.btnClear.setOnClickListener { finishWith(ArrayList()) }
        binding.btnCancel.setOnClickListener { finish() }
    }

    /**
     * The value of the first filter whose field matches, or null when that field is not filtered.
     */
    private fun chosen(field: String): String? = current.firstOrNull { it.field == field }?.value

    private fun loadChoices() {
        val prefs = SharedPrefrenceManager(this)
        // The body is the same request search the list uses, built with an empty filter list, so
        // the choices cover all of the user's requests.
        AndroidNetworking.post("https://erp.example/rest/cb/executeBasicSearch")
            .addHeaders("Authorization", prefs.tokenTypeFromKey + " " + prefs.accessTokenFromKey)
            .addHeaders("Content-Type", "application/json")
            .addJSONObjectBody(ServiceCalls().getJSONMyRequestService(this, ArrayList()))
            .addQueryParameter("page", "1")
            .addQueryParameter("start", "0")
            .addQueryParameter("limit", "-1")
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    // An answer without "rows" leaves the current choices as they are.
                    val rows = response.optJSONArray("rows") ?: return
                    for (i in 0 until rows.length()) {
                        val row = rows.optJSONObject(i) ?: continue
                        // Values are passed through getCorrectedString, and those that come out
                        // empty are skipped, so no blank choice appears.
                        ProjectUtils.getCorrectedString(row.optString("REQUEST_TYPE")).takeIf { it.isNotEmpty() }?.let { types.add(it) }
                        ProjectUtils.getCorrectedString(row.optString("SERVICE_REQUEST_STATUS")).takeIf { it.isNotEmpty() }?.let { statuses.add(it) }
                    }
                    showChoices()
                }

                // A failed search is only logged. The spinners keep "All" plus the given filters.
                override fun onError(anError: ANError) {
                    ProjectUtils.showLog("MyRequestFilterDialog", "" + anError.message)
                }
            })
    }

    private fun showChoices() {
        fill(binding.spnRequestType, types, chosen(RequestFilter_Dto.REQUEST_TYPE))
        fill(binding.spnStatus, statuses, chosen(RequestFilter_Dto.SERVICE_REQUEST_STATUS))
    }

    /** "All" first, then the values; the spinner keeps the pick it shows, else the given filter. */
    private fun fill(spinner: Spinner, values: Set<String>, chosen: String?) {
        // A pick shown by the spinner beats the given filter, so a user's choice made before the
        // answer arrives survives the refill.
        val keep = picked(spinner) ?: chosen
        val items = listOf(getString(R.string.all)) + values
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, items)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = adapter
        // indexOf gives -1 when the kept value is no longer listed, and maxOf turns that into 0,
        // which is "All". For example, keeping "Closed" in [All, Closed, Open] selects position 1.
        spinner.setSelection(maxOf(0, items.indexOf(keep)))
    }

    /**
     * Position 0 is always the "All" entry, which means no filter.
     */
    private fun picked(spinner: Spinner): String? =
        if (spinner.selectedItemPosition > 0) spinner.selectedItem as String else null

    private fun finishWith(filters: ArrayList<RequestFilter_Dto>) {
        setResult(RESULT_OK, Intent().putExtra("requestFilter", filters))
        finish()
    }
}
