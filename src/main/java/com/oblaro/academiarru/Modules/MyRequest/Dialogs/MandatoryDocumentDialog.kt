package com.oblaro.academiarru.Modules.MyRequest.Dialogs

import android.os.Bundle
import android.view.View

/**
 * The upload of one mandatory document rule: VoluntaryDocumentDialog's picking, size limit,
 * compressing or zipping and upload, titled with the rule's name ("title"). The rule names the
 * document, so no name is asked for. Gives back the uploaded "path".
 */
class MandatoryDocumentDialog : VoluntaryDocumentDialog() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run first: it creates binding, which the lines below need.
        super.onCreate(savedInstanceState)
        val title = intent.getStringExtra("title") ?: ""
        binding!!.tvTitle.text = title
        // Filled with the rule's name before hiding, so the name field is never left empty.
        binding!!.etDocName.setText(title)
        binding!!.etDocName.visibility = View.GONE
    }
}
