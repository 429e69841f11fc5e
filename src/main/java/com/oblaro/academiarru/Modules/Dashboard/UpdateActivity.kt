/*
 * Shows the server's version answer, passed as the JSON text in extra "json": the latest version,
 * the release notes and whether the update is forced. Update opens the app's store page. Later
 * closes the screen unless the update is forced, in which case the button is hidden and back
 * closes the whole app.
 */
package com.oblaro.academiarru.Modules.Dashboard

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.databinding.ActivityUpdateBinding
import org.json.JSONObject

/**
 * Tells of a newer version of the app (extra "json": the server's version answer) and offers the
 * update. A forced update can't be put off.
 */
class UpdateActivity : BaseActivity() {
    var binding: ActivityUpdateBinding? = null
    private var isForceUpdate = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityUpdateBinding.inflate(layoutInflater)
        setContentView(binding!!.root)

        // A missing extra parses as an empty object: optBoolean gives false and optString gives
        // "", so the screen is not forced and shows a blank version and notes.
        val jsonObject = JSONObject(intent.getStringExtra("json") ?: "{}")
        isForceUpdate = jsonObject.optBoolean("isForceUpdate")
        binding!!.tvVersion.text =
            getString(R.string.new_version_available, jsonObject.optString("latestVersion"))
        binding!!.tvReleaseNotes.text = jsonObject.optString("releaseNotes")
        // A forced update leaves only the Update button.
        binding!!.btnLater.visibility = if (isForceUpdate) View.GONE else View.VISIBLE
        binding!!.btnUpdate.setOnClickListener(this)
        binding!!.btnLater.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            // The market: scheme opens the store app. When no app handles it,
            // ActivityNotFoundException sends the same package id to the store's web page instead.
            R.id.btnUpdate -> try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
            } catch (e: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=$packageName")
                    )
                )
            }

            R.id.btnLater -> finish()
        }
    }

    override fun onBackPressed() {
        // finishAffinity closes every activity of this task, so with a forced update back leaves
        // the app instead of returning to it.
        if (isForceUpdate) finishAffinity() else super.onBackPressed()
    }
}
