/*
 * Chooser screen of the exam module. It shows two rows, the result report, which opens
 * GradebookActivity, and the exam documents, which opens ExamDocActivity, each sliding in from the
 * right. It starts no server call of its own. onTaskComplete only forwards the notification
 * results handled by BaseActivity. The refresh item is hidden, and up or the dashboard item
 * finishes the screen.
 */
package com.oblaro.academiarru.Modules.Exam

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.Utils.Flags
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.databinding.ExamMainActivityBinding
import java.util.HashMap

/**
 * Landing screen of the exam module when both of its sub-modules are granted: the user picks the
 * result report (the gradebook) or the exam documents.
 */
class ExamMainActivity : BaseActivity() {

    private var binding: ExamMainActivityBinding? = null
    private val TAG = "ExamMainActivity"
    private var mContext: Context? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ExamMainActivityBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        ProjectUtils.showLog(TAG, "onCreate")

        mContext = this
        Initialize()
    }

    private fun Initialize() {
        // The toolbar title is the translated exam result name in upper case, set before the
        // toolbar becomes the action bar.
        binding!!.includeTB.groupToolbar.setTitle(translationManager.EXAMRESULT_KEY.uppercase())
        setSupportActionBar(binding!!.includeTB.groupToolbar)
        if (supportActionBar != null) supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The exam colour is applied only when Flags.COLOR_FLAG is on.
        if (Flags.COLOR_FLAG) setScreenThemeColor(R.color.colorExamMark, binding!!.includeTB.groupToolbar)

        binding!!.llResultReport.setOnClickListener {
            startActivity(Intent(this, GradebookActivity::class.java))
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }

        binding!!.llExamDocs.setOnClickListener {
            startActivity(Intent(this, ExamDocActivity::class.java))
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }

        // The gradebook row uses the academy's translation. The documents row uses a fixed string
        // resource.
        binding!!.tvResultReport.text = translationManager.GRADE_BOOK_KEY
        binding!!.tvExamDocs.text = getString(R.string.exam_documents)
    }

    /**
     * Only the notification calls reach this screen. Any other callFor, or none, is ignored, since
     * no progress dialog is open here to close.
     */
    override fun onTaskComplete(result: HashMap<String?, String?>?) {
        val callFor = result!!["callFor"]
        val returnResponse = result["returnResponse"]
        when (callFor) {
            "notifications2" -> populateNotificationsList(returnResponse)
            "notificationsCount" -> showNotificationCount(returnResponse)
            else -> {}
        }
    }

    /** The chooser has nothing to reload: the refresh item is hidden. */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menu.findItem(R.id.refresh).isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // These finish directly, without the slide-back animation that onBackPressed adds.
            android.R.id.home, R.id.dashboardMenu -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * super.onBackPressed already ends the activity, and the reverse slide runs as it closes.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }
}
